/*
 * Shows a WishBeenLoadingView centered in a bare themed Dialog. show, dismiss and isShowing pass
 * straight through to that Dialog. The back key can cancel it by default, but outside taps cannot.
 * show(boolean) changes back-key cancelability for that showing and for later ones.
 */
package com.ixrilin.wishbeen.common.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenLoadingView;

public class LoadingDialog {

    public Dialog mDialog;
    public Context mContext;

    public LoadingDialog(Context context)
    {
        mContext = context;

        WishBeenLoadingView loadingView = new WishBeenLoadingView(context);

        mDialog = new Dialog(context, R.style.WishBeenDialogTheme_LoadingDialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.setContentView(loadingView);
        configDialogWindow();
    }

    public void dismiss()
    {
        mDialog.dismiss();
    }

    public boolean isShowing()
    {
        return mDialog.isShowing();
    }

    public void show()
    {
        // Any failure to show, including an invalid window token, is logged and swallowed here,
        // while show(boolean) lets its exceptions propagate.
        try {
            mDialog.show();

        } catch (WindowManager.BadTokenException ex) {
            Log.w(BaseWishBeenApplication.packageName, ex);

        } catch (Exception ex) {
            Log.w(BaseWishBeenApplication.packageName, ex);
        }
    }

    public void show(boolean cancelable)
    {
        mDialog.setCancelable(cancelable);
        mDialog.show();
    }

    private void configDialogWindow() {
        Window w = mDialog.getWindow();
        // Changing the attributes object has no effect until setAttributes hands it back to the
        // window.
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.CENTER;
        w.setAttributes(lp);
    }
}

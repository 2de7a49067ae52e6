/*
 * Shows a one-button message dialog whose whole content is a single padded TextView, built once in
 * the constructor and reused on every show call. Pressing OK always dismisses the dialog and then
 * calls the optional listener. The back key dismisses it and calls the listener only when a
 * listener is set. Because both callbacks read mListener when they fire, the listener can be set
 * or replaced at any time before the user acts.
 */
package com.ixrilin.wishbeen.common.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.utils.Utils;

public class SimpleDialog {
    public Context mContext;
    public Dialog mDialog;
    public TextView mTxtMessage;
    public OnDialogBtnClickListener mListener;

    /**
     * Constructor
     *
     * @param context
     */
    public SimpleDialog(final Context context) {
        this.mContext = context;

        // 10 dp is converted to pixels so the padding looks the same on every screen density.
        int pad    = Utils.getPixelFormDp(mContext, 10f);
        // The typeface is loaded from an asset whose path is held in a string resource.
        Typeface font = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.roboto_regular));

        mTxtMessage = new TextView(mContext);
        mTxtMessage.setPadding(pad, pad, pad, pad);
        // DIP units make the text size follow screen density but ignore the user's font-scale
        // setting.
        mTxtMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mTxtMessage.setTypeface(font);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.WishBeenDialogTheme_Dialog);
        builder.setView(mTxtMessage);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
                if (mListener != null) {
                    mListener.onClick();
                }
            }
        });

        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                // Without a listener, the back key falls through to the dialog's own default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && mListener != null) {
                    dialog.dismiss();
                    mListener.onClick();
                }

                // Returning false leaves the key unconsumed, so the dialog's normal back handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Set Ok Listener
     *
     * @param listener
     */
    public void setOnOkClickListener(OnDialogBtnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Show dialog
     *
     * @param message
     */
    public void show(String message) {
        show(message, false);
    }

    /**
     * Show dialog
     * @param message
     * @param isGravityCenter
     */
    public void show(String message, boolean isGravityCenter) {
        mTxtMessage.setText(message);

        // Gravity is set on every call because the same TextView is reused and would keep the last
        // alignment.
        if (isGravityCenter) {
            mTxtMessage.setGravity(Gravity.CENTER);
        } else {
            mTxtMessage.setGravity(Gravity.LEFT);

        }
        mDialog.show();
    }
}

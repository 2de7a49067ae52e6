/*
 * Shows a message in a padded 18dp TextView inside an OK/Cancel AlertDialog and reports the user's
 * choice through two optional listeners. Each button dismisses the dialog before calling its
 * listener, and a null listener is skipped. Outside taps never close the dialog. The back key goes
 * to the cancel listener only when one is set. The same TextView is reused for every showing, and
 * each show call sets its text.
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

public class ConfirmDialog {

    public Dialog mDialog;
    public TextView mTxtMessage;
    public Context mContext;

    public OnDialogBtnClickListener mOnOkClickListener;
    public OnDialogBtnClickListener mOnCancelClickListener;

    public ConfirmDialog(Context context) {
        mContext = context;

        int padding = Utils.getPixelFormDp(mContext, 10);
        Typeface regular = Typeface.createFromAsset(mContext.getAssets(), mContext.getResources().getString(R.string.roboto_regular));

        mTxtMessage = new TextView(mContext);
        mTxtMessage.setPadding(padding, padding, padding, padding);
        mTxtMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mTxtMessage.setTypeface(regular);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.WishBeenDialogTheme_Dialog);
        builder.setView(mTxtMessage);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();

                if (mOnOkClickListener != null) {
                    mOnOkClickListener.onClick();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();

                if (mOnCancelClickListener != null) {
                    mOnCancelClickListener.onClick();
                }
            }
        });

        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Back dismisses and calls the cancel listener only when that listener exists.
                // Returning false still leaves the key to the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && mOnCancelClickListener != null) {
                    dialog.dismiss();

                    mOnCancelClickListener.onClick();
                }
                return false;
            }
        });
    }

    /** 触发取消键最终事件监听器*/
    public void setOnCancelClickListener(OnDialogBtnClickListener listener) {
        mOnCancelClickListener = listener;
    }

    /** 触发确认键最终事件监听器*/
    public void setOnOkClickListener(OnDialogBtnClickListener listener) {
        mOnOkClickListener = listener;
    }

    /**
     * Any gravity set by an earlier show(String, boolean) call stays in effect, because this
     * overload does not reset it on the reused TextView.
     */
    public void show(String strMessage) {
        mTxtMessage.setText(strMessage);
        mDialog.show();
    }

    public void show(String strMessage, boolean isCenter) {

        if (isCenter == true) {
            mTxtMessage.setGravity(Gravity.CENTER);
        } else {
            mTxtMessage.setGravity(Gravity.LEFT);
        }

        mTxtMessage.setText(strMessage);
        mDialog.show();
    }
}

/*
 * Displays a progress bar, percentage text and a button in a dimmed, non-cancelable Dialog for a
 * task driven from outside. The caller pushes updates with setProgress, switches to the finished
 * state with setFinished and closes the dialog with dismiss. Neither the button nor the back key
 * dismisses; both only call the cancel listener, which decides what happens next.
 */
package com.ixrilin.wishbeen.common.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

public class ProgressDialog {

    public Dialog mDialog;
    public TextView mTxtInfo;
    public TextView mTxtProgress;
    public ProgressBar mProgress;
    public TextView mTxtButton;

    public View mProgLoading;
    public OnDialogBtnClickListener mOnCancelClickListener;
    public boolean isDismissed = false;

    public ProgressDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_progress, null, false);

        mTxtInfo = (TextView)view.findViewById(R.id.txt_info);
        mProgress = (ProgressBar)view.findViewById(R.id.progress);
        mTxtProgress = (TextView)view.findViewById(R.id.txt_progress);
        mTxtButton = (TextView)view.findViewById(R.id.txt_button);
        mProgLoading = view.findViewById(R.id.prog_loading);

        mProgress.setProgress(0);
        mTxtProgress.setText("0%");

        view.findViewById(R.id.layout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancelClickListener != null) {
                    mOnCancelClickListener.onClick();
                }
            }
        });

        mDialog = new Dialog(context, R.style.WishBeenDialogTheme_LoadingDialog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.setContentView(view);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Checking ACTION_UP fires the listener once per press instead of on both key down
                // and key up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnCancelClickListener != null) {

                    mOnCancelClickListener.onClick();
                }

                // Returning true consumes every key, so back never closes the dialog itself, even
                // when no listener is set.
                return true;
            }
        });

        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // 0.7 dims the content behind to 70 percent. FLAG_DIM_BEHIND, added above, is what makes
        // dimAmount take effect.
        lp.dimAmount = 0.7f;
        mDialog.getWindow().setAttributes(lp);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void setFinished() {
        // Changes only the info text and button label and hides the loading indicator. The bar and
        // percentage keep their last values.
        mTxtInfo.setText(R.string.message_058);
        mTxtButton.setText(R.string.close2);

        mProgLoading.setVisibility(View.GONE);
    }

    public void setOnCancelClickListener(OnDialogBtnClickListener listener) {
        mOnCancelClickListener = listener;
    }

    public void setProgress(int value) {

        if (mProgress != null) {
            mProgress.setProgress(value);
        }

        if (mTxtProgress != null) {
            // The label shows the int as given, so 45 becomes "45%" and 120 becomes "120%", while
            // the ProgressBar itself keeps its value within its own range.
            mTxtProgress.setText(value + "%");
        }
    }

    public void show() {
        mDialog.show();
    }
}

/*
 * Turns an exception into a one-button AlertDialog message. On OK it runs follow-up actions chosen
 * by the stored error code, then calls the listener. show picks the text by exception type: a
 * RequestException supplies its first error text and result code, an HttpErrorException gets a
 * fixed string resource, and any other exception shows its own message. The OK handler reads
 * mErrorCode, so the code from show must be in place before the button is pressed.
 */
package com.ixrilin.wishbeen.common.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.exception.HttpErrorException;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

public class ErrorDialogFragment {

    public Context mContext;
    public int mErrorCode;
    public AlertDialog mDialog;
    public OnDialogBtnClickListener mOnOkClickListener;

    public ErrorDialogFragment(Context context) {
        this.mContext = context;

        mDialog = new AlertDialog.Builder(context, R.style.WishBeenDialogTheme_Dialog)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mErrorCode == Constants.ERROR_CODE_ON_CONSTRUCTION) {
                            /** 점검 관련 오류는 현재의 activity를 종료시킨다.  */
                            BroadcastHandler.sendRequestFinish(mContext);

                        }else if(mErrorCode == Constants.ERROR_CODE_NO_MEMBER_SESSION){
                            //clear account
                            Initializer.getInstance().account.clearLogin();
                            // clearLogin runs before checkLogin, so the check sees the account
                            // with its login already cleared.
                            WishBeenUtils.checkLogin(mContext);

                        }

                        dialog.dismiss();

                        // This runs after dismiss for every error code. A listener must be set
                        // beforehand, since it is called without a null check.
                        mOnOkClickListener.onClick();
                    }
                })
                .create();
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 触发确认键最终事件监听器
     */
    public void setOnOkClickListener(OnDialogBtnClickListener listener) {
        mOnOkClickListener = listener;
    }

    public void show(Exception err) {
        // Only the RequestException branch assigns mErrorCode. The other branches keep the value
        // from any earlier call, and the OK handler acts on that value.
        String message = "";

        if (err instanceof RequestException) {
            Log.w(BaseWishBeenApplication.packageName, err.getMessage(), err);

            RequestException ex = (RequestException)err;
            // The message is the text of the first entry in getErrors().
            message = ex.getErrors().path(0).asText();
            mErrorCode = ex.getResultCode();

        } else if (err instanceof HttpErrorException) {
            Log.e(BaseWishBeenApplication.packageName, err.getMessage(), err);

            message = mContext.getResources().getString(R.string.message_050);

        } else {
            message = err.getMessage();      //其他错误，我们向用户展示错误信息
            Log.e(BaseWishBeenApplication.packageName, err.getMessage(), err);
        }

        mDialog.setMessage(message);

        try {
            // show can throw BadTokenException when the context's window is no longer valid, for
            // example after its activity has finished. That case is only logged.
            mDialog.show();

        } catch (WindowManager.BadTokenException ex) {       // 只打印日志
            Log.w(BaseWishBeenApplication.packageName, ex);
        }
    }
}

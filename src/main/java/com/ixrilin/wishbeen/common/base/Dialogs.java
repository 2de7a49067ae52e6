/*
 * A dialog helper bound to one BaseActivity. The overloads resolve string resource ids through the
 * activity's resources and fill in defaults (not cancelable, null listeners), then reach one full
 * method per dialog kind, which builds a new dialog on every call. One LoadingDialog is created in
 * the constructor and shared by every show and hide call.
 */
package com.ixrilin.wishbeen.common.base;

import com.ixrilin.wishbeen.common.common.dialog.ConfirmDialog;
import com.ixrilin.wishbeen.common.common.dialog.ErrorDialogFragment;
import com.ixrilin.wishbeen.common.common.dialog.LoadingDialog;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.dialog.SimpleDialog;

/**
 * Dialog framework
 * <p/>
 * <div><b>note:</b> 다이얼로그를 관리하여, dialog 생성/setContentView 등의 중복 코딩을 줄여준다.</div>
 * 
 *
 */
public class Dialogs
{

    public static String TAG_DIALOG = "dialog";

    public BaseActivity mActivity;

    /**
     * Created once per Dialogs instance and reused, so all loading show/hide calls act on the same
     * dialog.
     */
    public LoadingDialog mLoadingDialog;

    public Dialogs(BaseActivity activity)
    {
        mActivity = activity;
        mLoadingDialog = new LoadingDialog(mActivity);
    }

    /**
     * Shows only when the dialog is not already showing, so repeated calls do not stack. Shown as
     * not cancelable.
     */
    public void showLoadingDialog()
    {
        if (!mLoadingDialog.isShowing())
        {
            mLoadingDialog.show(false);
        }
    }

    /**
     * If the dialog is already showing, the call returns at once and the passed cancelable flag is
     * ignored.
     */
    public void showLoadingDialog(boolean cancelable)
    {
        if (!mLoadingDialog.isShowing())
        {
            mLoadingDialog.show(cancelable);
        }
    }

    public void hideLoadingDialog()
    {
        mLoadingDialog.dismiss();
    }

    public void showSimpleDialog(String msg)
    {
        // Defaults: not cancelable, no OK listener.
        showSimpleDialog(msg, false, null);
    }

    public void showSimpleDialog(int msgResId)
    {
        // getString throws Resources.NotFoundException for an unknown id before any dialog is
        // built.
        showSimpleDialog(mActivity.getResources().getString(msgResId), false, null);
    }

    public void showSimpleDialog(int msgResId, boolean cancelable)
    {
        showSimpleDialog(mActivity.getResources().getString(msgResId), cancelable, null);
    }

    public void showSimpleDialog(int msgResId, OnDialogBtnClickListener onOkClick)
    {
        showSimpleDialog(mActivity.getResources().getString(msgResId), false, onOkClick);
    }

    public void showSimpleDialog(int msgResId, boolean cancelable, OnDialogBtnClickListener onOkClick)
    {
        showSimpleDialog(mActivity.getResources().getString(msgResId), cancelable, onOkClick);
    }

    public void showSimpleDialog(String msg, OnDialogBtnClickListener onOkClick)
    {
        showSimpleDialog(msg, false, onOkClick);
    }

    public void showSimpleDialog(String msg, boolean cancelable, OnDialogBtnClickListener onOkClick)
    {
        // A new SimpleDialog is created per call, so two calls give two separate dialogs. The
        // listener is set before show and may be null as passed by the overloads.
        SimpleDialog dialog = new SimpleDialog(mActivity);
        dialog.setOnOkClickListener(onOkClick);
        dialog.show(msg, cancelable);
    }

    public void showConfirmDialog(String msg, OnDialogBtnClickListener onOkClick)
    {
        // Chains 301 → 321 → 324, ending with no cancel listener and not cancelable.
        showConfirmDialog(msg, onOkClick, null);
    }

    public void showConfirmDialog(String msg, OnDialogBtnClickListener onOkClick, boolean cancelable)
    {
        showConfirmDialog(msg, onOkClick, null, cancelable);
    }

    public void showConfirmDialog(int msgResId, OnDialogBtnClickListener onOkClick)
    {
        showConfirmDialog(msgResId, onOkClick, null);
    }

    public void showConfirmDialog(int msgResId, OnDialogBtnClickListener onOkClick, boolean cancelable)
    {
        showConfirmDialog(msgResId, onOkClick, null,cancelable);
    }

    public void showConfirmDialog(String msg, OnDialogBtnClickListener onOkClick, OnDialogBtnClickListener onCancelClick)
    {
        showConfirmDialog(msg, onOkClick, onCancelClick, false);
    }

    public void showConfirmDialog(String msg, OnDialogBtnClickListener onOkClick,
            OnDialogBtnClickListener onCancelClick,boolean cancelable)
    {
        // Both listeners are set before show, and either may be null.
        ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);
        confirmDialog.setOnOkClickListener(onOkClick);
        confirmDialog.setOnCancelClickListener(onCancelClick);
        confirmDialog.show(msg, cancelable);
    }

    public void showConfirmDialog(int msgResId, OnDialogBtnClickListener onOkClick,
            OnDialogBtnClickListener onCancelClick)
    {
        // The int overloads without a flag default to not cancelable.
        showConfirmDialog(mActivity.getResources().getString(msgResId), onOkClick, onCancelClick,false);
    }

    public void showConfirmDialog(int msgResId, OnDialogBtnClickListener onOkClick,
            OnDialogBtnClickListener onCancelClick,boolean cancelable)
    {
        showConfirmDialog(mActivity.getResources().getString(msgResId), onOkClick, onCancelClick,cancelable);
    }

    public void showErrorDialog(Exception exception, OnDialogBtnClickListener onOkClick)
    {
        // A fresh error dialog receives the exception itself to present, with the optional OK
        // listener.
        ErrorDialogFragment errorDialog = new ErrorDialogFragment(mActivity);
        errorDialog.setOnOkClickListener(onOkClick);
        errorDialog.show(exception);
    }

}

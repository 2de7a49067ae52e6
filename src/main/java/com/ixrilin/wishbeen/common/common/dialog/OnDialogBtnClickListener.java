/*
 * Callback base with two empty onClick overloads, so a subclass overrides only the one its dialog
 * calls.
 */
package com.ixrilin.wishbeen.common.common.dialog;

public class OnDialogBtnClickListener<T> {

    public int mResId = -1;      // 버튼의 리소스 ID (미설정 시 -1)

    public OnDialogBtnClickListener() {

    }

    public int getResId() {
        return mResId;
    }

    public OnDialogBtnClickListener(int resId) {
        mResId = resId;
    }

    public void onClick() {

    }

    public void onClick(T param1) {

    }
}

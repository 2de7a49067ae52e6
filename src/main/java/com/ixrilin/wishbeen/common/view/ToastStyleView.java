package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 이전에 보여졌던(ViewParent를 가진) View를 재사용하는 layout.
 * 장점 : 한번 생성 이후 재사용 가능하기 때문에 추가 생성이 불필요함.
 * 특징 : 독립적이지 않기 때문에 visible 속성을 가지며 부모를 가지는 형태.
 *      즉, 위치등을 shwon, hide 에 상관 없이 가지므로 이에 대한 처리는 별도로 해주어야 함.
 */
public class ToastStyleView {

    public Context mContext;
    public View mLayout;

    /**
     * @param rootView 이 value 는 첫 view 를 생성할 때만 사용됩니다.
     * @param layoutId 이 value 도 첫 view 를 생성할 때만 사용됩니다.
     */
    public ToastStyleView(Context context, ViewGroup rootView, int layoutId) {
        mContext = context;
        // With a null root, the layout's root layout_ attributes are not applied.
        mLayout = LayoutInflater.from(mContext).inflate(layoutId, null);
        mLayout.setVisibility(View.GONE);
        // Added as the last child so it draws above its siblings; it stays GONE until show.
        rootView.addView(mLayout, rootView.getChildCount());
    }

    public void show() {
        // Calls made while the view is already in the requested state do nothing.
        if (mLayout != null && mLayout.getVisibility() != View.VISIBLE) {
            mLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (mLayout != null && mLayout.getVisibility() == View.VISIBLE) {
            mLayout.setVisibility(View.GONE);
        }
    }

    public ToastStyleView setAlpha(float alpha) {
        mLayout.setAlpha(alpha);
        return this;
    }
}

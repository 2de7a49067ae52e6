/*
 * A base page view for the pager adapters: setParam binds one item of type T, and the adapters
 * call selected when they mark this page as selected.
 */
package com.ixrilin.wishbeen.common.common.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrilin.wishbeen.common.base.BaseView;

public abstract class ViewPage<T> extends BaseView {
    public ViewPage(Context context) {
        super(context);
    }

    public ViewPage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    };

    public abstract void setParam(T p);
    public abstract void selected();
}

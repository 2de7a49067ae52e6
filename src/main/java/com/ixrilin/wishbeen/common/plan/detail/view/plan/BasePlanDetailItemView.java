/*
 * Abstract base for plan detail rows: the constructor stores the context and then calls init(), so
 * subclasses inflate their layout before their own field initializers run.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.plan;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 제목 : 상세 상품
 */
public abstract class BasePlanDetailItemView extends LinearLayout {
    public Context mContext;

    public BasePlanDetailItemView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public abstract void init();

    abstract public void setIsLastView(boolean isLast);
}

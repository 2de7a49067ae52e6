/*
 * Shows a comment button with a badge holding the comment count; init inflates the button layout
 * into this VisibleLayout and keeps the count TextView, which setData then fills and shows or
 * hides.
 */
package com.ixrilin.wishbeen.common.plan.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import c.a.a.a.ViewInjector;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;

public class CommentButton extends VisibleLayout {
    public TextView mTvCount;

    public CommentButton(Context context) {
        super(context);
        init();
    }

    public CommentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTvCount = (TextView) ViewInjector.inflateAndFind(this, R.layout.view_floating_comment_button, this, R.id.tv_comment_count);
    }

    /**
     * The count must not be null; only the exact string "0" hides the badge, and INVISIBLE keeps
     * its space so the button keeps its size.
     */
    public void setData(String count) {
        mTvCount.setText(count);
        if (count.equals("0"))
            mTvCount.setVisibility(View.INVISIBLE);
        else
            mTvCount.setVisibility(View.VISIBLE);
    }
}

/*
 * Abstract base for the summary preview cards. Subclasses call init with their layout from their
 * constructors. Every such layout must include img_delete, which stays hidden until a delete
 * listener is set. Setting a click listener also adds a selection foreground, so only clickable
 * cards show touch feedback.
 */
package com.ixrilin.wishbeen.common.view.summary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.Utils;

public abstract class PreviewView extends BaseView {
    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int resId) {
        LayoutInflater.from(getContext()).inflate(resId, this, true);
        // Runs before the subclass finds its views, so the delete icon is hidden by default.
        findViewById(R.id.img_delete).setVisibility(View.GONE);
    }

    @Override
    public void setOnClickListener(final OnClickListener onClickListener) {
        // Sets the selection foreground from Utils at the same time as the listener, so touch
        // feedback appears only when a click handler exists.
        setForeground(Utils.getSelectedItemDrawable(getContext()));
        super.setOnClickListener(onClickListener);
    }

    public void setOnDeleteBtnClickListener(final DefaultEventListener<PreviewView> onDeleteBtnClickListener) {
        // Setting a delete listener makes the icon visible.
        findViewById(R.id.img_delete).setVisibility(View.VISIBLE);
        findViewById(R.id.img_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole card, not the tapped icon v, so the handler knows which preview
                // to remove.
                onDeleteBtnClickListener.onEvent(PreviewView.this);
            }
        });
    }
}

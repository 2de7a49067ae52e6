/*
 * Toggle button built from an inflated layout whose txt_text view holds all of its state. Checked
 * is that view's activated flag, and click, activation and performClick calls are forwarded to it.
 * The XML constructor reads the layout, text, initial checked state and android:clickable, then
 * inflates; a click flips the state and then notifies the registered listener.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import c.a.a.a.ViewInjector;

import com.ixrilin.wishbeen.R;

public class WishbeenToggleButton extends FrameLayout {
    public View.OnClickListener mOnClickListener;
    public TextView mTxtText;
    public boolean isClickable = true;

    public WishbeenToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WishbeenToggleButton);
        try {
            // Styleable indices map to this view's attributes: 1 is the layout resource, 2 the
            // text and 0 the initial checked state.
            int resId = typedArray.getResourceId(1, -1);
            String text = typedArray.getString(2);
            boolean defChecked = typedArray.getBoolean(0, false);
            // Must be read before setResLayoutId, which uses it to decide whether to attach the
            // toggling click handler.
            isClickable = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "clickable", true);
            setResLayoutId(resId);
            setText(text);
            setChecked(defChecked);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading or inflating aborts construction; the finally block still
            // recycles the TypedArray.
            throw new IllegalStateException(e);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * isClickable keeps its default of true here, so the toggle handler is always attached.
     */
    public WishbeenToggleButton(Context context, int resId) {
        super(context);
        setResLayoutId(resId);
    }


    private void setResLayoutId(int resLayoutId) {
    	mTxtText = (TextView) ViewInjector.inflateAndFind(this, resLayoutId, this, R.id.txt_text);
        if (isClickable) {
	        // Flips the state before notifying, so the listener reads the new value; it receives
	        // this wrapper, not the inner text view.
	        mTxtText.setOnClickListener(v -> {
		        setChecked(!isChecked());
		        if (mOnClickListener != null) mOnClickListener.onClick(WishbeenToggleButton.this);
	        });
        }
    }

	@Override
	public boolean callOnClick() {
		return mTxtText.callOnClick();
	}

	@Override
    public boolean isActivated() {
		return mTxtText.isActivated();
    }

	public boolean isChecked() {
		return mTxtText.isActivated();
	}

    @Override
    public boolean performClick() {
        return mTxtText.performClick();
    }

    @Override
    public void setActivated(boolean activated) {
    	mTxtText.setActivated(activated);
    }

	public void setChecked(boolean checked) {
		mTxtText.setActivated(checked);
	}

	/**
	 * The listener is stored instead of being registered on the frame, so it only runs from the
	 * inner view's click handler and never runs when isClickable is false.
	 */
	@Override
    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setText(String text) {
    	mTxtText.setText(text);
    }
}

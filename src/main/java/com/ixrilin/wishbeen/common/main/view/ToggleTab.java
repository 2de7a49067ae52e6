/*
 * A toggle button built as a FrameLayout around an inflated TextView, whose activated state serves
 * as the checked state. A click on the text flips that state first and then calls the listener
 * given to setOnClickListener, passing the ToggleTab itself. The checked and activated accessors,
 * performClick and callOnClick all delegate to the inner text view, so programmatic clicks toggle
 * the same way as user clicks.
 */
package com.ixrilin.wishbeen.common.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

public class ToggleTab extends FrameLayout{

	public TextView mTxtText;

	public OnClickListener mOnClickListener;

	public ToggleTab(Context context, AttributeSet attrs) {
		super(context, attrs);

		// init must run before the attributes are applied, since setText and setChecked write to
		// mTxtText.
		init();

		// Styled attributes are read by index, 2 as the text and 0 as the initial checked flag.
		// The array is recycled in finally even if reading fails.
		TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.WishbeenToggleButton);

		try {
			String text = attr.getString(2);
			boolean checked = attr.getBoolean(0, false);

			if(text != null)
				setText(text);

			setChecked(checked);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			attr.recycle();
		}

	}

	public ToggleTab(Context context) {
		super(context);

		init();
	}

	private void init() {
		mTxtText = (TextView) inflate(getContext(), R.layout.view_button_toggle, this).findViewById(R.id.txt_text);
		mTxtText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state flips before the listener runs, so the listener sees the new checked
				// value.
				setChecked(!isChecked());

				if(mOnClickListener != null){
					mOnClickListener.onClick(ToggleTab.this);
				}
			}
		});
	}

	public boolean isChecked(){
		return mTxtText.isActivated();
	}

	public void setChecked(boolean b){
		mTxtText.setActivated(b);
	}

	public void setText(String text){
		mTxtText.setText(text);
	}

	/**
	 * The listener is stored rather than passed to super, so it fires only through the inner text
	 * view's click handler.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	@Override
	public boolean isActivated() {
		return mTxtText.isActivated();
	}

	@Override
	public void setActivated(boolean activated) {
		mTxtText.setActivated(activated);
	}

	@Override
	public boolean performClick() {
		return mTxtText.performClick();
	}

	@Override
	public boolean callOnClick() {
		return mTxtText.callOnClick();
	}
}

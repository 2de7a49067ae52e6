/*
 * Filter button built from the btn_filter_menu layout, in which a background image and a label
 * follow a checked flag. setChecked updates the flag, the image's selected state and the label
 * colour together. The text setters forward to the label.
 */
package com.ixrilin.wishbeen.common.view.roboto;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrilin.wishbeen.R;

public class RobotoFilterButton extends FrameLayout {

    /**
     * Label colours resolved once in init: default_enable when checked, default_disable otherwise.
     */
    public int mColorSelected;

    public int mColorNormal;

    public ImageView mIvBackground;

    public RobotoTextView mTvBtnName;

    /**
     * Starts false, but init applies no colour, so the label keeps the layout's colour until
     * setChecked is first called.
     */
    public boolean mIschecked = false;

    public RobotoFilterButton(Context context) {

        super(context);

        init(context);
    }

    public RobotoFilterButton(Context context, AttributeSet attrs) {

        super(context, attrs);

        init(context);
    }

    public RobotoFilterButton(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout with this frame as parent, so its views become children that
        // findViewById can reach next.
        inflater.inflate(R.layout.btn_filter_menu, this);

        // The layout must hold iv_background and a RobotoTextView with id tv_btn_name, or the
        // casts and later calls fail.
        mIvBackground = (ImageView) findViewById(R.id.iv_background);
        mTvBtnName = (RobotoTextView) findViewById(R.id.tv_btn_name);
        mColorSelected = ContextCompat.getColor(getContext(), R.color
                .default_enable);
        mColorNormal = ContextCompat.getColor(getContext(), R.color.default_disable);
    }

    public boolean isChecked() {

        return mIschecked;
    }

    /**
     * The parameter has the same name as the field, so the field is written through this.
     */
    public void setChecked(boolean mIschecked) {

        this.mIschecked = mIschecked;
        // The selected state lets a selector drawable on the background show the checked look.
        mIvBackground.setSelected(this.mIschecked);

        if (this.mIschecked) {
            mTvBtnName.setTextColor(mColorSelected);
        } else {
            mTvBtnName.setTextColor(mColorNormal);
        }
    }

    public void setText(CharSequence text) {

        mTvBtnName.setText(text);
    }

    public void setText(int resId) {

        mTvBtnName.setText(resId);
    }
}

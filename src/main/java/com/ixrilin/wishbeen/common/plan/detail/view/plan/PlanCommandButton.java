/*
 * Compound button made of an inflated layout whose title TextView holds both the label and the
 * selection state. The XML constructors first inflate through init() and then apply styled
 * attributes. Selection reads and writes only take effect while isSelectable is true.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.plan;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import c.a.a.a.ViewInjector;

import com.ixrilin.wishbeen.R;

public class PlanCommandButton extends FrameLayout {
    public TextView mBtnTitle;
    /**
     * Read by getSelected and setSelected; the XML attribute can set it at inflation, and
     * setSelectable can change it later.
     */
    public boolean isSelectable = false;

    public PlanCommandButton(Context context) {
        super(context);
        init();
    }

    public PlanCommandButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PlanCommandButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init() {
        // Must run before any attribute handling, because setText and setDrawable write to
        // mBtnTitle.
        mBtnTitle = (TextView) ViewInjector.inflateAndFind(this, R.layout.view_plan_command, this, R.id.txt_btn_name);
    }

    private void init(AttributeSet attr) {
        init();
        TypedArray typedArray = getContext().obtainStyledAttributes(attr, R.styleable.PlanCommandButton);
        try {
            // Styleable indexes as this code reads them: 2 is the title string, 1 is the
            // selectable flag, and 0 is a drawable resource, with -1 meaning none.
            String title = typedArray.getString(2);
            isSelectable = typedArray.getBoolean(1, false);
            int resDrawableId = typedArray.getResourceId(0, -1);

            if (title != null) {
                setText(title);
            }

            if (resDrawableId != -1) {
                setDrawable(resDrawableId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally so the TypedArray is returned even when reading an attribute
            // throws.
            typedArray.recycle();
        }
    }

    /**
     * When the button is not selectable this reports false, even if the title view was selected
     * earlier.
     */
    public boolean getSelected() {
        if (isSelectable) {
            return mBtnTitle.isSelected();
        } else {
            return false;
        }
    }

    public void setDrawable(int resId) {
        // The drawable goes in the top slot, above the title text, at its intrinsic size.
        mBtnTitle.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    public void setSelectable(boolean isSelectValue) {
        isSelectable = isSelectValue;
    }

    /**
     * Overrides View.setSelected without calling super, so only the title view changes state, and
     * only while isSelectable is true.
     */
    public void setSelected(boolean isSelected) {
        if (isSelectable) {
            mBtnTitle.setSelected(isSelected);
        }
    }

    public void setText(String text) {
        mBtnTitle.setText(text);
    }
}

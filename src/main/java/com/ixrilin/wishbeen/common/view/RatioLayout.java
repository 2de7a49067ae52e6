/*
 * FrameLayout that fixes one side as a multiple of the other. By default the height is the width
 * times ratio, and with fixedOrientation "vertical" the width is the height times ratio. Both
 * settings come from the RatioLayout XML attributes.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;

public class RatioLayout extends FrameLayout {
    public String fixedOrientation;
    public float ratio;

    public RatioLayout(Context context) {
        super(context);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        fixedOrientation = ta.getString(0);
        // ratio falls back to -1 when the attribute is absent. The code-only constructor leaves
        // both fields at their Java defaults (null and 0).
        ratio = ta.getFloat(1, -1);

        // An empty string becomes horizontal. A missing attribute yields null, and onMeasure also
        // treats null as horizontal because only the exact text "vertical" switches branches.
        if("".equals(fixedOrientation)) {
            fixedOrientation = "horizontal";
        }

        ta.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if("vertical".equals(fixedOrientation)) {
            // Only the size of the other spec is used and its mode is dropped; for example, height
            // 400 with ratio 0.5 gives an exact width of 200.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)(MeasureSpec.getSize(heightMeasureSpec) * ratio), MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(MeasureSpec.getSize(widthMeasureSpec) * ratio), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

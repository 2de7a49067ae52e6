/*
 * Two-thumb slider that picks a span of days from MIN_VALUE to MAX_VALUE, with a bar filled
 * between the thumbs and a day label for each thumb. Touches anywhere on the view move a thumb
 * through setButtonValue, which turns a pixel position into a day value. setButtonPos does the
 * reverse for values given to setInitialValue or redrawn when the window gains focus. The pixel
 * scale (mMaxWidth, mWidthPerDay) is only computed on focus, so thumbs placed before then use a
 * zero scale until drawButtons runs again. mStartPos and mEndPos hold the thumb centres that both
 * paths share.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.utils.Utils;

public class RangeBarView extends LinearLayout {
    public static final int MAX_VALUE = 30;
    public static final int MIN_VALUE = 0;
    public View mBtnStart, mBtnEnd;
    public TextView mTvStartValue, mTvEndValue;
    public FrameLayout mRangeBarBG;
    public FrameLayout mBar;
    public float mStartPos = 0, mEndPos = 0;
    public int mStartValue = 0, mEndValue = 0;
    public int mMaxWidth = 0, mWidthPerDay = 0;

    public RangeBarView(Context context) {
        super(context);
        init(context);
    }

    public RangeBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public RangeBarView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    public int getEndValue() {
        return mEndValue;
    }

    public int getStartValue() {
        return mStartValue;
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.rangeview, this);

        mBtnStart = findViewById(R.id.btn_range_start);
        mBtnEnd = findViewById(R.id.btn_range_end);
        mRangeBarBG = (FrameLayout) findViewById(R.id.rangebar_bg);
        mBar = (FrameLayout) findViewById(R.id.range_bar);
        mTvStartValue = (TextView) findViewById(R.id.tv_start_value);
        mTvEndValue = (TextView) findViewById(R.id.tv_end_value);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Holding the disallow flag from down to up stops parent containers from taking
                // over the drag while the finger moves.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) view.getParent().requestDisallowInterceptTouchEvent(true);
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) view.getParent().requestDisallowInterceptTouchEvent(false);

                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    float x = motionEvent.getX();

                    // A touch whose thumb would stick out past either edge is ignored, and
                    // returning false leaves the event unconsumed.
                    if(x - mBtnStart.getWidth()/2 < 0 || x + mBtnEnd.getWidth()/2 > view.getWidth())
                        return false;
                    else if(x < mBtnStart.getX()) {
                        // A touch left of the start thumb's left edge drags the start thumb there.
                        setButtonValue(mBtnStart, x - mBtnStart.getWidth()/2, x);
                    } else if(x > mEndPos) {
                        // A touch right of the end thumb's centre drags the end thumb there.
                        setButtonValue(mBtnEnd, x - mBtnEnd.getWidth()/2, x);
                    } else {
                        // Move whichever button is closer; the end button keeps at least one day's distance
                        if(Math.abs(x - mStartPos) > Math.abs(x - mEndPos)) {
                            // Example: with 20 px per day and the start centre at 100, a touch at
                            // 115 that is nearer the end thumb is refused.
                            if(x >= mStartPos + mWidthPerDay) setButtonValue(mBtnEnd, x - mBtnEnd.getWidth()/2, x);
                            else return false;
                        } else {
                            setButtonValue(mBtnStart, x - mBtnStart.getWidth()/2, x);
                        }
                    }

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // getWidth is only meaningful after layout. Example: a width of 620 and a 40 px end
            // thumb give mMaxWidth 600 and 20 px per day, using integer division.
            mMaxWidth = getWidth() - mBtnEnd.getWidth()/2;
            mWidthPerDay = mMaxWidth/MAX_VALUE;
            drawButtons();
        }
    }

    public void setInitialValue(int startValue, int endValue) {
        mStartValue = startValue;
        mEndValue = endValue;

        drawButtons();
    }

    private void drawButtons() {
        // Each call recomputes both centres and the bar, so the bar is correct once the second
        // call finishes.
        setButtonPos(mBtnEnd, mEndValue);
        setButtonPos(mBtnStart, mStartValue);
    }

    private void setButtonPos(View button, int value) {
        setTextViewValue(button, value);

        // MIN_VALUE sits flush at 0, and MAX_VALUE is pulled 1dp inside the right end. Any other
        // value centres the thumb on value*mMaxWidth/MAX_VALUE; for example, 15 with mMaxWidth 600
        // centres at 300. Multiplying first keeps integer division from truncating early.
        if(value == MIN_VALUE) button.setX(0);
        else if(value == MAX_VALUE) {
            int offset = Utils.getPixelFormDp(getContext(), 1);
            button.setX(mMaxWidth - mBtnEnd.getWidth()/2 - offset);
        }
        else button.setX(((value * mMaxWidth)/MAX_VALUE) - button.getWidth()/2);

        mStartPos = mBtnStart.getX() + mBtnStart.getWidth()/2;
        mEndPos = mBtnEnd.getX() + mBtnEnd.getWidth()/2;

        // The bar runs from one thumb centre to the other.
        ViewGroup.LayoutParams layoutParams = mBar.getLayoutParams();
        layoutParams.width = (int)(mEndPos - mStartPos);
        mBar.setLayoutParams(layoutParams);
        mBar.setX(mStartPos);
    }

    private void setButtonValue(View button, float pos, float barPos) {
        // Rounds to the nearest day by adding 0.5 before the int cast. Example: a left edge at
        // 290, mMaxWidth 600 and a 40 px thumb give 290/560*30 = 15.5, which is stored as 16. Only
        // the upper bound is clamped, and the edge check in the touch handler keeps pos from going
        // negative.
        int value = (int)(((pos/(mMaxWidth - button.getWidth())) * MAX_VALUE) + 0.5);
        if(value > MAX_VALUE) value = MAX_VALUE;

        setTextViewValue(button, value);

        button.setX(pos);

        // Only the start thumb moves the bar's left edge; the end thumb changes just its width
        // below.
        if(button == mBtnStart) {
            mStartValue = value;
            mBar.setX(barPos);
            mStartPos = barPos;
        } else {
            mEndValue = value;
            mEndPos = barPos;
        }

        ViewGroup.LayoutParams layoutParams = mBar.getLayoutParams();
        layoutParams.width = (int)(mEndPos - mStartPos);
        mBar.setLayoutParams(layoutParams);
    }

    private void setTextViewValue(View button, int value) {
        // Any view other than mBtnStart updates the end label, which gains a trailing "+" at
        // MAX_VALUE, as in "30 day(s)+".
        String strValue = value + " day(s)";

        if(button.equals(mBtnStart)) {
            mTvStartValue.setText(strValue);
        } else {
            if(value == MAX_VALUE) strValue = strValue + "+";
            mTvEndValue.setText(strValue);
        }
    }
}

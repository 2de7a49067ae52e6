/*
 * GridLayout that sizes its children to split the available width evenly across its columns, with
 * optional column and row gaps and optional square cells. onMeasure rewrites every child's layout
 * params before the normal GridLayout measure pass, so the widths follow the current width spec.
 * Gaps come from XML attributes or from setSize, where -1 means unset.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.utils.Utils;

public class FitGridLayout extends GridLayout {


    /**
     * -1 means no column gap was given; layout then treats it as 0.
     */
    public int mColMargin  = -1;
    /**
     * -1 means rows fall back to the column gap as their top margin.
     */
    public int mRowMargin  = -1;
    public boolean mIsSquare = false;

    public FitGridLayout(Context context) {
        super(context);
    }

    public FitGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.FitGridLayout);

        mColMargin = attr.getDimensionPixelSize(0, -1);
        mRowMargin = attr.getDimensionPixelSize(1, -1);
        mIsSquare = attr.getBoolean(2, false);

        attr.recycle();
    }

    private void init() {

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void layout(int widthMeasureSpec, int heightMeasureSpec) {

        int fitWidth = MeasureSpec.getSize(widthMeasureSpec);

        int itemCount = getColumnCount();
        int itemWidth = fitWidth / itemCount;
        int itemHeight = -1;
        int colMargin = mColMargin != -1 ? mColMargin : 0;
        // Each cell gives up an equal share of the total gap width. For example, with 3 columns, a
        // 300 px width and a 12 px gap, itemWidth is 100 and the share is 12*2/3 = 8, so the cells
        // are 92 px each and the two 12 px gaps bring the row back to 300.
        int itemMarginLastLeft = colMargin * (itemCount - 1) / itemCount;

        for(int i=0; i<getChildCount(); i++) {

            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // pos is 1 for the first child of a row and 0 for the last, and the first child gets
            // no left gap; with a single column pos is always 0, which is why the itemCount check
            // is needed.
            int pos = (i+1) % itemCount;

            if(pos != 1 && itemCount > 1) {
                lp.leftMargin = colMargin;
            } else {
                lp.leftMargin = 0;
            }

            // Only children after the first row get a top gap.
            if(i + 1 > itemCount) {

                if(mRowMargin != -1) {
                    lp.topMargin = mRowMargin;
                } else {
                    lp.topMargin = colMargin;
                }

            } else {
                lp.topMargin = 0;
            }

            // The last column takes whatever width is left after the others, which absorbs the
            // remainder from integer division.
            int width = pos == 0 ? fitWidth - (itemWidth * (itemCount - 1)) - itemMarginLastLeft : itemWidth - itemMarginLastLeft;

            // The height is taken from the first child's width and reused for every child when
            // cells are square.
            if(itemHeight == -1) {
                itemHeight = width;
            }

            lp.width = width;

            if(mIsSquare) lp.height = itemHeight;

            child.setLayoutParams(lp);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        layout(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSize(float colMargin, float rowMargin, boolean isSquare) {

        if(colMargin != -1) {
            mColMargin = Utils.getPixelFormDp(getContext(), colMargin);
        }

        if(rowMargin != -1) {
            mRowMargin = Utils.getPixelFormDp(getContext(), rowMargin);
        }

        mIsSquare = isSquare;

    }
}

/*
 * Row of dot indicators for a paged view. makeImageIndicators rebuilds the row with one image per
 * page and selects the first, and setPosition moves the selected state to a single dot.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.utils.Utils;

public class ImageIndicatorView extends LinearLayout {

    public ImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Three dots are shown only in the layout editor preview.
        if(isInEditMode()) {
            makeImageIndicators(3);
        }
    }

    public void makeImageIndicators(int count) {

        removeAllViews();

        for(int i=0; i<count; i++) {

            ImageView imgIndicator = new ImageView(getContext());
            imgIndicator.setImageResource(R.drawable.ic_intro_indicator);

            addView(imgIndicator);

            LayoutParams lp = (LayoutParams) imgIndicator.getLayoutParams();
            // The margin is set after addView because the LinearLayout params exist only once the
            // view is added; every dot, the first one included, gets an 8 dp left margin.
            lp.setMargins(Utils.getPixelFormDp(getContext(), 8), 0, 0, 0);

        }

        if(count > 0) setPosition(0);;
    }

    public void setPosition(int position) {

        int childCount = getChildCount();
        for(int i=0; i<childCount; i++) {

            ImageView imgView = (ImageView)getChildAt(i);
            imgView.setSelected(false);
        }


        // getChildAt returns null for an out-of-range position, so every dot is then left
        // unselected.
        ImageView imgView = (ImageView)getChildAt(position);

        if(imgView == null) return;

        imgView.setSelected(true);

    }
}

/*
 * A tab view inflated from a layout resource with a text label and a "new" indicator image that
 * starts hidden. setNew shows or hides the indicator. When measured, the view widens the width it
 * is offered by 10 dp.
 */
package com.ixrilin.wishbeen.common.view.wishBeen.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.utils.Utils;

public class WishBeenTabView extends FrameLayout {
    public WishBeenTabView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Set before inflating: 10 dp converted to pixels, which onMeasure adds to the offered
        // width.
        mExtraSize = Utils.getPixelFormDp(getContext(), 10.0f);
        LayoutInflater.from(getContext()).inflate(R.layout.view_default_tab, this);
        findViewById(R.id.img_new).setVisibility(View.GONE);
    }

    public int mExtraSize;
    public WishBeenTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public String getText() {
        TextView view = (TextView) findViewById(R.id.txt_text);
        return view.getText().toString();
    }

    public void setNew(boolean isNew) {
        if (isNew) {
            findViewById(R.id.img_new).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.img_new).setVisibility(View.GONE);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Example: offered 100 px in EXACTLY mode with mExtraSize at 30 px, the view measures
        // against 130 px in the same mode.
        int size = MeasureSpec.getSize(widthMeasureSpec) + mExtraSize;
        int mode = MeasureSpec.getMode(widthMeasureSpec);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setText(String titleText) {
        TextView view = (TextView) findViewById(R.id.txt_text);
        view.setText(titleText);
    }
}

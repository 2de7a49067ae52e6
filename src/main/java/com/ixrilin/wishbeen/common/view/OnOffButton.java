/*
 * Two-state setting switch backed by a pair of inflated layouts. setOn makes one layout visible
 * and the other invisible, and isOn reads the state back from the on view's visibility, so no
 * separate flag is kept.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixrilin.wishbeen.R;

public class OnOffButton extends FrameLayout {

    public LinearLayout mOnView;
    public LinearLayout mOffView;

    public OnOffButton(Context context) {
        super(context);
        init(context);
    }

    public OnOffButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OnOffButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(infService);
        inflater.inflate(R.layout.btn_setting_on_off, this);

        mOnView = (LinearLayout) findViewById(R.id.on);
        mOffView = (LinearLayout) findViewById(R.id.off);


    }

    /**
     * INVISIBLE rather than GONE keeps the space of both layouts reserved, so the button's size
     * does not change when it is toggled.
     */
    public void setOn(boolean isOn) {

        if (isOn) {
            mOnView.setVisibility(View.VISIBLE);
            mOffView.setVisibility(View.INVISIBLE);
        } else {
            mOnView.setVisibility(View.INVISIBLE);
            mOffView.setVisibility(View.VISIBLE);
        }

    }

    public boolean isOn() {

        // Before the first setOn call, the result depends on the visibility set in the inflated
        // layout.
        boolean isOn = mOnView.getVisibility() == View.VISIBLE ? true : false;

        return isOn;
    }
}

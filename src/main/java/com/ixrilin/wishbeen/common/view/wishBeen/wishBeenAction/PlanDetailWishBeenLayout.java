/*
 * Shows a wish count and a been count, each in a clickable group with a text and an icon, inflated
 * from a layout resource. Clicks go to a WishBeenHelper that setNodeSpot builds from the spot's
 * JSON node and the hosting activity. The helper gets this view back as its
 * WishBeenActionInterface, and calls setWishOnOff and setBeenOnOff to redraw the counts and the
 * on/off state. setNodeSpot must run before any click, because the click listeners call the helper
 * directly.
 */
package com.ixrilin.wishbeen.common.view.wishBeen.wishBeenAction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenActionInterface;

public class PlanDetailWishBeenLayout extends LinearLayout implements WishBeenActionInterface {


    public PlanDetailWishBeenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflates into this view, so the layout's views become children and the findViewById
        // calls below can reach them.
        LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.layout_spot_list_wish_been2, this);

        mTxtWishCount = (TextView) findViewById(R.id.txt_wish_count);
        mImgSpotWish = (ImageView) findViewById(R.id.img_spot_wish);
        mLayoutWish = (ViewGroup) findViewById(R.id.layout_wish);

        mTxtBeenCount = (TextView) findViewById(R.id.txt_been_count);
        mImgSpotBeen = (ImageView) findViewById(R.id.img_spot_been);
        mLayoutBeen = (ViewGroup) findViewById(R.id.layout_been);

        mLayoutWish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws a NullPointerException if setNodeSpot has not been called yet.
                mWishBeenHelper.wish();
            }
        });

        mLayoutBeen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mWishBeenHelper.been();
            }
        });
    }

    public TextView mTxtWishCount;
    public ImageView mImgSpotWish;
    public ViewGroup mLayoutWish;
    public TextView mTxtBeenCount;
    public ImageView mImgSpotBeen;
    public ViewGroup mLayoutBeen;

    @Override
    public void setWishOnOff(int wishCount, boolean isWishFlag) {
        mTxtWishCount.setText(wishCount + "");

        if (isWishFlag) {
            mLayoutWish.setActivated(true);
            mTxtWishCount.setActivated(true);
            mImgSpotWish.setActivated(true);
        } else {
            mLayoutWish.setActivated(false);
            mTxtWishCount.setActivated(false);
            mImgSpotWish.setActivated(false);
        }
    }

    @Override
    public void setBeenOnOff(int beenCount, boolean isBeenFlag) {
        mTxtBeenCount.setText(beenCount + "");
        if (isBeenFlag) {
            mLayoutBeen.setActivated(true);
            mTxtBeenCount.setActivated(true);
            mImgSpotBeen.setActivated(true);
        } else {
            mLayoutBeen.setActivated(false);
            mTxtBeenCount.setActivated(false);
            mImgSpotBeen.setActivated(false);
        }
    }


    public WishBeenHelper mWishBeenHelper;

    public void setNodeSpot(JsonNode nodeSpot) {
        // The context must be a BaseActivity; any other context fails this cast.
        BaseActivity baseActivity = (BaseActivity) getContext();
        // Each call creates a new helper, which replaces the one used by both click listeners.
        mWishBeenHelper = new WishBeenHelper(baseActivity, nodeSpot, this);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}

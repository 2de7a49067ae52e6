/*
 * Shows wish and been counts for one spot, each in a clickable group with a text and an icon,
 * inflated from a layout resource. Clicking a group calls wish or been on a WishBeenHelper, which
 * setNodeSpot creates from the spot's JSON node and the hosting activity. The helper receives this
 * view as its WishBeenActionInterface and updates it through setWishOnOff and setBeenOnOff. Clicks
 * before setNodeSpot find no helper.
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

public class SpotListWishBeenLayout  extends LinearLayout implements WishBeenActionInterface {
    /**
     * Only an XML constructor exists, so this view is made by layout inflation.
     */
    public SpotListWishBeenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this view, so the views looked up below are its
        // children.
        factory.inflate(R.layout.layout_spot_list_wish_been, this);

        mTxtWishCount = (TextView) findViewById(R.id.txt_wish_count);
        mImgSpotWish = (ImageView) findViewById(R.id.img_spot_wish);
        mLayoutWish = (ViewGroup) findViewById(R.id.layout_wish);

        mTxtBeenCount = (TextView) findViewById(R.id.txt_been_count);
        mImgSpotBeen = (ImageView) findViewById(R.id.img_spot_been);
        mLayoutBeen = (ViewGroup) findViewById(R.id.layout_been);

        mLayoutWish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mWishBeenHelper is null until setNodeSpot runs, and then this throws.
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
        // Fails with a ClassCastException unless the context is a BaseActivity.
        BaseActivity baseActivity = (BaseActivity) getContext();
        // Replaces any earlier helper, so later clicks go to the helper for the newest spot node.
        mWishBeenHelper = new WishBeenHelper(baseActivity, nodeSpot, this);
    }


}

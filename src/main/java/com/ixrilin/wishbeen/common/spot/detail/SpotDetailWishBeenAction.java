/*
 * Connects a spot detail screen's top action bar to a WishBeenHelper that performs the been and
 * wish actions. The helper exists only after setNodeSpot, so been and wish do nothing before it.
 * This object is handed to the helper as its WishBeenActionInterface, and the two on/off callbacks
 * switch the bar's third and fourth right buttons between on and off icons.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenActionInterface;
import com.ixrilin.wishbeen.common.view.wishBeen.wishBeenAction.WishBeenHelper;

public class SpotDetailWishBeenAction implements WishBeenActionInterface {

    public SpotDetailActivity mActivity;
    public WishBeenDefaultActionBar mActionBar;

    public WishBeenHelper mWishBeenHelper;

    public SpotDetailWishBeenAction(SpotDetailActivity activity) {
        mActivity = activity;
        mActionBar = (WishBeenDefaultActionBar) activity.getTopActionBar();
    }

    public void setNodeSpot(JsonNode nodeSpot) {
        // Each call replaces the helper, so later actions use the latest spot node.
        mWishBeenHelper = new WishBeenHelper(mActivity, nodeSpot, this);
    }

    public void been() {
        if (mWishBeenHelper == null)
            return;

        mWishBeenHelper.been();
    }

    public void wish() {
        if (mWishBeenHelper == null)
            return;

        mWishBeenHelper.wish();
    }

    @Override
    public void setBeenOnOff(int beenCount, boolean isBeen) {
        // With the activity's mOnOffType at 2 the icon is left as it is; the count argument is not
        // shown in either case.
        if (mActivity.mOnOffType == 2) {
            return;
        }

        if (isBeen) {
            mActionBar.showRightBtn3(R.drawable.ico_top_been_01);
        } else {
            mActionBar.showRightBtn3(R.drawable.ico_top_been_00);
        }
    }

    @Override
    public void setWishOnOff(int wishesCount, boolean isWish) {
        if (mActivity.mOnOffType == 2) {
            return;
        }

        if (isWish) {
            mActionBar.showRightBtn4(R.drawable.ico_top_wish_01);
        } else {
            mActionBar.showRightBtn4(R.drawable.ico_top_wish_00);
        }
    }
}

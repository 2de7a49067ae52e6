/*
 * Builds the shared-content revenues screen. It inflates a layout with a frame, creates a
 * SharedContentRevenuesView in code, gives it a fresh SharedContentRevenueParam, and adds it to
 * the frame. The action bar is reset, titled for shared contents, and both right buttons are
 * hidden.
 */
package com.ixrilin.wishbeen.common.influencer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;

public class InfluencerRevenuesFragment extends BaseFragment {
    public View mRootView;
    public SharedContentRevenueParam param;
    public SharedContentRevenuesView sharedContentRevenuesView;

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) this.getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.title_shared_contents);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendEvent("sharedContentRevenues", "view", "sharedContentRevenues");
        this.mRootView = inflater.inflate(R.layout.activity_shared_content_revenues, container, false);
        sharedContentRevenuesView = new SharedContentRevenuesView(this.getContext());
        // A new param with its default values is made each time the view is created.
        SharedContentRevenueParam param = new SharedContentRevenueParam();
        sharedContentRevenuesView.setParam(param);
        setActionBar();
        FrameLayout frameLayout = mRootView.findViewById(R.id.frame_layout);
        // The revenues view is built in code and attached here, because the layout holds only the
        // empty frame.
        frameLayout.addView(sharedContentRevenuesView);
        return mRootView;
    }
}

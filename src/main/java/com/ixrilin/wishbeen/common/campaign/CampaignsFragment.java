/*
 * A screen fragment that shows the campaign list. onCreateView logs a view event and inflates a
 * container layout. It then builds a CampaignsView with a default CampaignParam and sets up the
 * shared top action bar. Finally it places the list inside frame_layout.
 */
package com.ixrilin.wishbeen.common.campaign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;

public class CampaignsFragment extends BaseFragment  {
    public WishBeenDefaultActionBar actionBar;
    public CampaignsView campaignsView;
    public View mRootView;

    public CampaignParam param;

    /**
     * The action bar is shared across screens, so reset clears the previous screen's state before
     * the title is set and both right buttons are hidden.
     */
    private void setActionBar() {
        WishBeenDefaultActionBar topAppbar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        topAppbar.reset();
        topAppbar.showTitle(R.string.title_campaign);
        topAppbar.hideRightBtn();
        topAppbar.hideRightBtn2();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendEvent("campaign", "view", "campaigns");
        mRootView = inflater.inflate(R.layout.activity_campaigns, container, false);
        campaignsView = new CampaignsView(getContext());
        // setParam shows the loading view and sends the request for page 0 at once, before the
        // list is attached to the fragment's layout.
        campaignsView.setParam(new CampaignParam());

        setActionBar();
        ((FrameLayout) mRootView.findViewById(R.id.frame_layout)).addView(campaignsView);
        return mRootView;
    }
}

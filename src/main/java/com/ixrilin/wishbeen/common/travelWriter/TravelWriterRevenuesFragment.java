/*
 * Hosts the published-plan revenue list in a fragment. onCreateView logs a view event, inflates
 * the container layout, builds a PublishedPlanRevenuesView, sets up the activity's action bar and
 * places the list into frame_layout.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;

public class TravelWriterRevenuesFragment extends BaseFragment {
    
    public View mRootView;
    public WishBeenDefaultActionBar actionBar;
    public PublishedPlanRevenueParam param;
    
    public PublishedPlanRevenuesView publishedPlanRevenuesView;
    
    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.title_revenue_of_publish);
        
        
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
    
        sendEvent("publishedPlanRevenue", "view", "publishedPlanRevenues");
        
        mRootView = inflater.inflate(R.layout.activity_published_plan_revenues, container, false);
        
        publishedPlanRevenuesView = new PublishedPlanRevenuesView(getContext());
        // A fresh param means sort by firstPublishDateForPVR, page 0 and 20 per page. setParam
        // starts the first request at once, before the view is attached to the layout.
        publishedPlanRevenuesView.setParam(new PublishedPlanRevenueParam());
        setActionBar();
        ((FrameLayout) mRootView.findViewById(R.id.frame_layout)).addView(publishedPlanRevenuesView);
        
        return mRootView;
    }
}

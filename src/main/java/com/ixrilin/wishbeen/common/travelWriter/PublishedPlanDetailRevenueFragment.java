/*
 * Shows the revenue list of the plan held in
 * PublishedPlanDetailRevenueActivity.currentPublishedPlan. It builds a
 * PublishedPlanDetailRevenueParam from the plan's "_id" and hands it to a
 * PublishedPlanDetailRevenueView placed in the frame layout. The plan node is written to the saved
 * state as JSON text and read back on recreation.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

public class PublishedPlanDetailRevenueFragment extends BaseFragment{
    public View mRootView;
    public PublishedPlanRevenueParam param;
    public PublishedPlanDetailRevenueView publishedPlanDetailRevenueView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Records a view event each time the view is created.
        sendEvent("publishedPlanDetailRevenue", "view", "publishedPlanDetailRevenue");
        mRootView = inflater.inflate(R.layout.activity_published_plan_detail_revenue, container, false);
        // A new process starts without the static handoff, so the saved one is put back before
        // the view reads it.
        if (savedInstanceState != null) {
            PublishedPlanDetailRevenueActivity.currentPublishedPlan = JsonUtils.stringToJsonNode(savedInstanceState.getString("publishedPlan"));
        }
        publishedPlanDetailRevenueView = new PublishedPlanDetailRevenueView(getContext());
        JsonNode publishedPlan = PublishedPlanDetailRevenueActivity.currentPublishedPlan;
        PublishedPlanDetailRevenueParam param = new PublishedPlanDetailRevenueParam();
        // A plan node without "_id" makes get return null, and this call then throws.
        param.setPlanId(publishedPlan.get("_id").asText());

        publishedPlanDetailRevenueView.setParam(param);
        // Resets the shared top bar to this screen's title with both right buttons hidden.
        setActionBar();

        ((FrameLayout)mRootView.findViewById(R.id.frame_layout)).addView(publishedPlanDetailRevenueView);
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Stored as the node's JSON text, the form stringToJsonNode reads back on restore; the
        // static field must be non-null when state is saved.
        outState.putString("publishedPlan", PublishedPlanDetailRevenueActivity.currentPublishedPlan.toString());
    }

    private void setActionBar(){
        WishBeenDefaultActionBar topActionBar = (WishBeenDefaultActionBar)getBaseActivity().getTopActionBar();
        topActionBar.reset();
        topActionBar.showTitle(R.string.title_revenue_of_published_plan);
        topActionBar.hideRightBtn();
        topActionBar.hideRightBtn2();
    }
}

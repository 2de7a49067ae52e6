/*
 * Shows revenue for one shared content item. On view creation it reads "cType" and "cId" from the
 * activity's static currentSharedContent, builds the param, and adds the detail view to the frame.
 * onSaveInstanceState writes that node as a JSON string, and onCreateView parses it back on
 * restore. currentSharedContent must be non-null and hold both fields whenever the view is
 * created.
 */
package com.ixrilin.wishbeen.common.influencer;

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

public class SharedContentDetailRevenueFragment extends BaseFragment {
    public View mRootView;
    public SharedContentDetailRevenueParam param;
    public SharedContentDetailRevenueView sharedContentDetailRevenueView;

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) this.getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.title_shared_contents);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendEvent("sharedContentDetailRevenue", "view", "sharedContentDetailRevenue");
        this.mRootView = inflater.inflate(R.layout.activity_shared_content_revenues, container, false);
        // A new process starts without the static hand-off, so the saved one is put back before
        // the view reads it.
        if (savedInstanceState != null) {
            SharedContentDetailRevenueActivity.currentSharedContent = JsonUtils.stringToJsonNode(savedInstanceState.getString("sharedContent"));
        }
        sharedContentDetailRevenueView = new SharedContentDetailRevenueView(this.getContext());
        SharedContentDetailRevenueParam param = new SharedContentDetailRevenueParam();
        JsonNode currentSharedContent = SharedContentDetailRevenueActivity.currentSharedContent;
        // Both ids are read as text. Jackson's get returns null for a missing field, so a node
        // without "cType" or "cId" fails right here.
        String cType = currentSharedContent.get("cType").asText();
        String cId = currentSharedContent.get("cId").asText();
        param.setCTypeAndCId(cType, cId);
        sharedContentDetailRevenueView.setParam(param);
        setActionBar();
        FrameLayout frameLayout = mRootView.findViewById(R.id.frame_layout);
        frameLayout.addView(sharedContentDetailRevenueView);
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Jackson's toString gives the node's JSON text, which stringToJsonNode parses back in
        // onCreateView.
        outState.putString("sharedContent", SharedContentDetailRevenueActivity.currentSharedContent.toString());
    }
}

/*
 * Lists the writer's published plans with their revenue as a paged RecyclerView of
 * PublishedPlanRevenueItemView rows and a loading footer. setParam stores the query and calls
 * reset, which clears the rows and requests page 0 through append. The load-more scroll listener
 * requests later pages while a footer item exists. Tapping a row stores its node in
 * PublishedPlanDetailRevenueActivity.currentPublishedPlan and then starts that activity, and the
 * detail view relies on this hand-off when it is constructed.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.requester.TravelWriterRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

public class PublishedPlanRevenuesView extends ViewPage<PublishedPlanRevenueParam> {
    
    public View rootView;
    public ExtRecyclerView listContent;
    
    public ExtLinearLayoutManager layoutManager;
    public PublishedPlanRevenuesAdapter adapter;
    
    /**
     * Next page to request. It is post-incremented in append and reset to 0 by reset.
     */
    public int currPage = 0;
    
    public PublishedPlanRevenueParam param;
    
    public PublishedPlanRevenuesView(Context context) {
        super(context);
        init();
    }
    
    public PublishedPlanRevenuesView(Context context, AttributeSet set) {
        super(context, set);
        init();
    }
    
    @Override
    public void selected() {
    }
    
    /**
     * One scroll listener drives the top action bar's visibility through VisibleLayoutController,
     * and the other triggers append near the end of the list.
     */
    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
        addView(rootView);
        listContent = (ExtRecyclerView) findViewById(R.id.listView1);
        listContent.setItemAnimation();
        layoutManager = new ExtLinearLayoutManager(getBaseActivity(), RecyclerView.VERTICAL, false);

        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
    
    
        listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, visibleLayoutController));
    
        
        adapter = new PublishedPlanRevenuesAdapter();
        listContent.setAdapter(adapter);
        listContent.setLayoutManager(layoutManager);
        listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void value) {
                // No footer item means no further paging. reset clears the footer before the first
                // request, so only response handling can allow later pages.
                if (adapter.getFooterItems().size() == 0) return;
                append();
            }
        }));
    }
    
    private void append() {
        
        // Sends currPage and then advances it. After reset, the first request carries pageNum 0
        // and the next carries 1.
        param.setPageNum(currPage++);
        
        new TravelWriterRequester.List(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                ArrayNode nodeData = (ArrayNode) response.nodeData;
                // PublishedPlanRevenueParam.toMap always puts the per-page value as a boxed
                // Integer under this same List key. The cast therefore holds for requests built
                // from that param, and the response is checked against the size actually sent (20
                // by default).
                int perPage = (int) response.httpQuery.getParam().get(TravelWriterRequester.List.PARAM_PER_PAGE);
                RecyclerViewUtils.checkAndSetListData(adapter, nodeData, perPage, null, false);
                adapter.notifyDataSetChangedWithAnimation();
                hideLoadingView();
            }
        });
    }
    
    @Override
    public void setParam(PublishedPlanRevenueParam param) {
        showLoadingView();
        
        this.param = param;
        reset();
        
    }
    
    /**
     * There is no header row here, so only body and footer are cleared before refetching from page
     * 0.
     */
    public void reset() {
        adapter.clearBodyItems();
        adapter.clearFooterItems();
        currPage = 0;
        append();
    }
    
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        listContent.addOnScrollListener(listener);
    }
    
    public void setPaddingTop(int top) {
        listContent.setPadding(listContent.getPaddingLeft(), top, listContent.getPaddingRight(), listContent.getPaddingBottom());
    }
    
    
    static class PublishedPlanRevenuesAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
        
        @Override
        public void addBodyItems(ArrayNode nodes) {
            super.addBodyItems(nodes);
        }
        
        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            PublishedPlanRevenueItemView itemView = new PublishedPlanRevenueItemView(parent.getContext());
            return new ViewItemHolder(itemView);
        }
        
        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            LinearLayout itemView = new LinearLayout(parent.getContext());
            itemView.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);
            View loadingItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false);
            itemView.addView(loadingItem);
            return new ViewItemHolder(itemView);
        }
        
        @Override
        public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode node, int position, int viewType) {
            PublishedPlanRevenueItemView itemView = (PublishedPlanRevenueItemView) holder.itemView;
            itemView.setData(node);
            itemView.setOnItemClickListener(new DefaultEventListener<PublishedPlanRevenueItemView>() {
                @Override
                public void onEvent(final PublishedPlanRevenueItemView publishedPlanRevenueItemView) {
                    // The static field must be set before startActivity, because the detail view
                    // reads it in its constructor rather than from the intent.
                    PublishedPlanDetailRevenueActivity.currentPublishedPlan = publishedPlanRevenueItemView.getNodePublishedPlanRevenue();
                    Intent intent = new Intent(publishedPlanRevenueItemView.getContext(), PublishedPlanDetailRevenueActivity.class);
                    publishedPlanRevenueItemView.getContext().startActivity(intent);
                }
            });
        }
        
        @Override
        public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode node, int position, int viewType) {
            ViewGroup vg = (ViewGroup) holder.itemView;
            // The footer's only child is the loading_list view. It is hidden first because holders
            // are recycled, and it is shown only when the footer node is an ObjectNode.
            View c = vg.getChildAt(0);
        
            
            c.setVisibility(View.GONE);
    
            if (node instanceof ObjectNode) {
                c.setVisibility(View.VISIBLE);
            }
        }
        
        
    }
}

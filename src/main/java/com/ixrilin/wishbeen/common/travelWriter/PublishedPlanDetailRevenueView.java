/*
 * Shows the revenue breakdown of one published plan as a paged list, with one header row for the
 * plan, body rows for its revenue entries and a footer row holding a loading indicator. The plan
 * node is read in the constructor from the static
 * PublishedPlanDetailRevenueActivity.currentPublishedPlan, so that field must be set before this
 * view is built. setParam stores the query and calls reset, which rebuilds the list and requests
 * page 0 through append. Later pages come from the load-more scroll listener, and each successful
 * response goes to RecyclerViewUtils.checkAndSetListData with the page size that was sent.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import android.content.Context;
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
import com.ixrilin.wishbeen.common.common.contents.Content;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.requester.TravelWriterRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

public class PublishedPlanDetailRevenueView extends ViewPage<PublishedPlanDetailRevenueParam> {
    
    public View rootView;
    public ExtRecyclerView listContent;
    
    public ExtLinearLayoutManager layoutManager;
    public PublishedPlanDetailRevenueAdapter adapter;
    
    /**
     * Next page number to request. append sends the current value and then advances it, and reset
     * sets it back to 0.
     */
    public int currPage = 0;
    
    public PublishedPlanDetailRevenueParam param;
    /**
     * Plan node shown as the header row. It is captured once in init from the activity's static
     * field, and setParam and reset never refresh it.
     */
    public JsonNode publishedPlan;
    
    public PublishedPlanDetailRevenueView(Context context) {
        super(context);
        init();
        
    }
    
    public PublishedPlanDetailRevenueView(Context context, AttributeSet set) {
        super(context, set);
        init();
    }
    
    @Override
    public void selected() {
    
    }
    
    /**
     * Builds the list and adds two scroll listeners. One lets the VisibleLayoutController show or
     * hide the activity's top action bar as the list scrolls, and the other asks for the next page
     * near the end of the list.
     */
    private void init() {
        this.publishedPlan = PublishedPlanDetailRevenueActivity.currentPublishedPlan;
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
        addView(rootView);
        listContent = (ExtRecyclerView) findViewById(R.id.listView1);
        listContent.setItemAnimation();
    
        layoutManager = new ExtLinearLayoutManager(getBaseActivity(), RecyclerView.VERTICAL, false);
        
        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
    
    
        listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, visibleLayoutController));
        
        adapter = new PublishedPlanDetailRevenueAdapter();
        listContent.setAdapter(adapter);
        listContent.setLayoutManager(layoutManager);
        listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void value) {
                // Paging stops while the adapter holds no footer item. reset empties the footer,
                // and after that the only call in this file that receives the adapter is
                // checkAndSetListData on a successful response.
                if (adapter.getFooterItems().size() == 0) return;
                append();
            }
        }));
    

    }
    
    /**
     * Requests one page with the current param. Because the page number is post-incremented, the
     * first call after reset sends pageNum 0 and leaves currPage at 1, and the next call sends 1.
     * param is read here without a null check, so setParam must run before any paging.
     */
    private void append() {
        
        param.setPageNum(currPage++);
        
        new TravelWriterRequester.PublishedPlanDetailRevenueList(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                ArrayNode nodeData = (ArrayNode) response.nodeData;
                // The page size is read back from the query that was actually sent, so the
                // response is checked against the same value the request carried. The cast
                // requires that map entry to hold an Integer.
                int perPage = (int) response.httpQuery.getParam().get(TravelWriterRequester.PublishedPlanDetailRevenueList.PARAM_PER_PAGE);
                RecyclerViewUtils.checkAndSetListData(adapter, nodeData, perPage, null, false);
                adapter.notifyDataSetChangedWithAnimation();
                // Hides the loading view that setParam shows. This is reached only from the
                // success callback.
                hideLoadingView();
            }
        });
    }
    
    /**
     * Entry point for a new query. It shows the loading view, keeps the param for every later
     * append and restarts the list from page 0.
     */
    @Override
    public void setParam(PublishedPlanDetailRevenueParam param) {
        showLoadingView();
        
        this.param = param;
        reset();
    }
    
    /**
     * Resetting currPage before append is what makes the fresh request start at the first page,
     * after the body and footer rows are cleared and the plan is added as a header.
     */
    public void reset() {
        adapter.clearBodyItems();
        adapter.clearFooterItems();
        adapter.addHeaderItem(publishedPlan);
        currPage = 0;
        append();
    }
    
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        listContent.addOnScrollListener(listener);
    }
    
    public void setPaddingTop(int top) {
        listContent.setPadding(listContent.getPaddingLeft(), top, listContent.getPaddingRight(), listContent.getPaddingBottom());
    }
    
    
    static class PublishedPlanDetailRevenueAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
        
        @Override
        public void addBodyItems(ArrayNode nodes) {
            super.addBodyItems(nodes);
        }
        
        
        @Override
        public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            PublishedPlanRevenueItemView itemView = new PublishedPlanRevenueItemView(parent.getContext());
            return new ViewItemHolder(itemView);
        }
        
        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            PublishedPlanDetailRevenueItemView itemView = new PublishedPlanDetailRevenueItemView(parent.getContext());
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
        public void onBindHeaderViewHolder(ViewItemHolder holder, JsonNode node, int position, int viewType) {
            PublishedPlanRevenueItemView itemView = (PublishedPlanRevenueItemView) holder.itemView;
            itemView.setData(node);
            itemView.setOnItemClickListener(new DefaultEventListener<PublishedPlanRevenueItemView>() {
                @Override
                public void onEvent(PublishedPlanRevenueItemView publishedPlanRevenueItemView) {
                    // Opens the plan as a "plan" content item, using the text of the _id field
                    // from the node that the clicked view last received in setData.
                    Content.open(publishedPlanRevenueItemView.getContext(), "plan", publishedPlanRevenueItemView.getNodePublishedPlanRevenue().get("_id").asText());
                }
            });
        }
        
        @Override
        public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode node, int position, int viewType) {
            PublishedPlanDetailRevenueItemView itemView = (PublishedPlanDetailRevenueItemView) holder.itemView;
            itemView.setData(node);
            itemView.setOnItemClickListener(new DefaultEventListener<PublishedPlanDetailRevenueItemView>() {
                @Override
                public void onEvent(PublishedPlanDetailRevenueItemView publishedPlanDetailRevenueItemView) {
                }
            });
        }
        
        @Override
        public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode node, int position, int viewType) {
            // Child 0 is the loading_list view added in onCreateFooterViewHolder. It is hidden
            // first because holders are reused, then shown only when the footer node is an
            // ObjectNode, so any other node, including null, leaves it hidden.
            ViewGroup vg = (ViewGroup) holder.itemView;
            View c = vg.getChildAt(0);
            
            c.setVisibility(View.GONE);
            
    
            if (node instanceof ObjectNode) {
                c.setVisibility(View.VISIBLE);
            }
        }
        
        
    }
    
}

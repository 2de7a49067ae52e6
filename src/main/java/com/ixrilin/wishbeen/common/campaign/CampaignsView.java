/*
 * An endlessly scrolling list of campaigns. setParam stores the param and calls reset, which
 * empties the adapter and requests page 0. Each later append requests the next page. When a
 * response succeeds, its array is passed to RecyclerViewUtils.checkAndSetListData together with
 * the page size, and the loading view is hidden. A load-more scroll listener calls append only
 * while the adapter holds footer items. A second scroll listener receives a
 * VisibleLayoutController holding the top action bar. append dereferences param, so setParam must
 * run before any load.
 */
package com.ixrilin.wishbeen.common.campaign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.ixrilin.wishbeen.common.requester.CampaignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

/**
 * Desc : + ListAppend + 맨 밑으로 스크롤 -> 새로운 List 추가 request
 */
public class CampaignsView extends ViewPage<CampaignParam> {
    public View rootView;

    public ExtRecyclerView listContent;
    public ExtLinearLayoutManager layoutManager;

    public CampaignParam param;
    public CampaignsAdapter adapter;

    /**
     * The next page number to send. append post-increments it, so the requests carry 0, 1, 2 and
     * so on.
     */
    public int currPage = 0;

    private void init() {
        // Inflated with attachToRoot false and then added explicitly, so rootView refers to the
        // inflated layout root.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
        this.addView(rootView);

        this.listContent = (ExtRecyclerView) findViewById(R.id.listView1);
        listContent.setItemAnimation();
        this.layoutManager = new ExtLinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);
        // The top action bar is registered here, and the controller is given to the scroll
        // listener below together with the layout manager.
        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
        RecyclerView.OnScrollListener onScrollListener = new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(this.layoutManager, visibleLayoutController);
        this.listContent.addOnScrollListener(onScrollListener);
        this.adapter = new CampaignsAdapter();

        this.listContent.setAdapter(this.adapter);

        this.listContent.setLayoutManager(this.layoutManager);


        this.listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(this.layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void aVoid) {
                // With no footer items, reaching the bottom triggers no request.
                if (CampaignsView.this.adapter.getFooterItems().size() == 0) return;
                append();
            }
        }));
    }


    /**
     * Clears both body and footer items and rewinds to page 0, so the first append after a new
     * param loads the list from the start.
     */
    public void reset() {
        this.adapter.clearBodyItems();

        this.adapter.clearFooterItems();
        this.currPage = 0;
        append();
    }

    private void append() {
        // This mutates the caller's param object. After reset it sends pageNum 0 and leaves
        // currPage at 1.
        this.param.setPageNum(currPage++);
        new CampaignRequester.List(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response res) {
                ArrayNode nodeList = (ArrayNode) res.nodeData;
                // This reads back the Integer that toMap put into the request. With the default
                // param it is 20.
                int perPage = (int) res.httpQuery.getParam().get(CampaignRequester.List.PARAM_PER_PAGE);
                RecyclerViewUtils.checkAndSetListData(CampaignsView.this.adapter, nodeList, perPage, null, false);
                CampaignsView.this.adapter.notifyDataSetChangedWithAnimation();
                // The loading view is hidden only in onSuccess, so it stays visible until a page
                // arrives.
                CampaignsView.this.hideLoadingView();
            }
        });
    }

    @Override
    public void setParam(CampaignParam param) {
        // Shown before reset, so the loading view covers the list until the first page succeeds.
        showLoadingView();
        this.param = param;

        reset();
    }

    @Override
    public void selected() {

    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        // Adds a listener rather than replacing one; the load-more and visibility listeners stay
        // active.
        this.listContent.addOnScrollListener(listener);
    }

    public void setPaddingTop(int padding) {
        // Only the top padding changes; left, right and bottom keep their current values.
        this.listContent.setPadding(this.listContent.getPaddingLeft(), padding, this.listContent.getPaddingRight(), this.listContent.getPaddingBottom());
    }


    /**
     * Body items are campaign nodes, each bound into a new CampaignItemView. Footer items are
     * bound into a row that wraps a loading view.
     */
    static class CampaignsAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {

        @Override
        public void addBodyItems(ArrayNode nodes) {
            super.addBodyItems(nodes);
        }

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            CampaignItemView cardView = new CampaignItemView(parent.getContext());
            ViewItemHolder holder = new ViewItemHolder(cardView);
            return holder;
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            LinearLayout layout = new LinearLayout(parent.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false));
            ViewItemHolder holder = new ViewItemHolder(layout);
            return holder;
        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode nodeCurrent, int adapterPosition, int position) {
            CampaignItemView cardView = (CampaignItemView) holder.itemView;
            cardView.setData(nodeCurrent);
            // The listener is set on every bind. A tap opens the post named by the node's
            // postIdForDesc, which is null when that key is missing.
            cardView.setOnItemClickListener(new DefaultEventListener<CampaignItemView>() {
                @Override
                public void onEvent(CampaignItemView view) {
                    Content.open(view.getContext(), "post", view.getDescriptionPostId());
                }
            });
        }

        @Override
        public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode c, int adapterPosition, int pos) {
            // Child 0 is the loading_list view that onCreateFooterViewHolder added to the wrapper.
            View loadingView = ((ViewGroup) holder.itemView).getChildAt(0);
            // Holders are recycled, so the view is hidden first and shown only when the footer
            // item is an ObjectNode.
            loadingView.setVisibility(View.GONE);

            if (c instanceof ObjectNode) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    public CampaignsView(Context context) {
        super(context);
        init();
    }

    public CampaignsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}

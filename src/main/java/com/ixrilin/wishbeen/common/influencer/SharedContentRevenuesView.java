/*
 * Shows a paged, vertically scrolling list of shared-content revenue entries inside a view page.
 * setParam stores the query parameters and calls reset, which empties the adapter, rewinds the
 * page counter and requests the first page. Each later page is requested through append by the
 * load-more scroll listener. Responses go to RecyclerViewUtils.checkAndSetListData, whose body and
 * footer items drive the adapter: body rows become item views that open a detail screen, and a
 * footer row shows a loading indicator. param must be set before append runs, since append reads
 * it.
 */
package com.ixrilin.wishbeen.common.influencer;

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
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

public class SharedContentRevenuesView extends ViewPage<SharedContentRevenueParam> {

    /**
     * Page number sent with the next request; append uses it and then increments it, so after the
     * first request it is 1.
     */
    public int currPage = 0;

    public View rootView;
    public ExtRecyclerView listContent;
    public ExtLinearLayoutManager layoutManager;
    public SharedContentRevenuesViewAdapter adapter;

    public SharedContentRevenueParam param;

    public SharedContentRevenuesView(Context context) {
        super(context);
        init();
    }

    public SharedContentRevenuesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Adapter whose body rows are revenue JSON nodes and whose footer row carries the loading
     * indicator.
     */
    static class SharedContentRevenuesViewAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
        public SharedContentRevenuesViewAdapter() {
        }

        @Override
        public void addBodyItems(ArrayNode arrBody) {
            super.addBodyItems(arrBody);
        }

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            SharedContentRevenueItemView item = new SharedContentRevenueItemView(parent.getContext());
            return new ViewItemHolder(item);
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            // The loading layout is wrapped in a vertical LinearLayout so onBindFooterViewHolder
            // can find it as child 0 and toggle it.
            LinearLayout wrapper = new LinearLayout(parent.getContext());
            wrapper.setOrientation(LinearLayout.VERTICAL);
            wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            wrapper.addView(LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false));
            return new ViewItemHolder(wrapper);
        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode itemData, int position, int viewType) {
            SharedContentRevenueItemView view = (SharedContentRevenueItemView) holder.itemView;
            view.setData(itemData);
            view.setOnItemClickListener(new DefaultEventListener<SharedContentRevenueItemView>() {
                @Override
                public void onEvent(SharedContentRevenueItemView _view) {
                    // The detail activity gets the selected node from this static field rather
                    // than from intent extras, so the field is set before startActivity.
                    SharedContentDetailRevenueActivity.currentSharedContent = _view.getNodeSharedContentRevenue();
                    Intent intent = new Intent(_view.getContext(), SharedContentDetailRevenueActivity.class);
                    _view.getContext().startActivity(intent);
                }
            });
        }

        @Override
        public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode itemData, int position, int viewType) {
            ViewGroup wrapper = (ViewGroup) holder.itemView;
            View loadingView = wrapper.getChildAt(0);
            // Reset to hidden first because holders are reused; it is shown only when the footer
            // item is a JSON object.
            loadingView.setVisibility(View.GONE);
            if (itemData instanceof ObjectNode) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void init() {
        // Inflated with attachToRoot false and added explicitly, so the findViewById below finds
        // the list among this view's own children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
        addView(rootView);

        listContent = findViewById(R.id.listView1);
        listContent.setItemAnimation();
        layoutManager = new ExtLinearLayoutManager(getBaseActivity(), RecyclerView.VERTICAL, false);

        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        // The top action bar is registered so that scrolling the list can show or hide it.
        visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
        listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, visibleLayoutController));

        adapter = new SharedContentRevenuesViewAdapter();
        listContent.setAdapter(adapter);
        listContent.setLayoutManager(layoutManager);
        listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void _var) {
                // An empty footer list means no further page, or no request made yet, so load-more
                // does nothing.
                if (adapter.getFooterItems().size() == 0) return;
                SharedContentRevenuesView.this.append();
            }
        }));
    }

    private void append() {
        // Post-increment: the request carries the current page and the counter moves on, so reset
        // sends page 0 and the next load-more sends page 1.
        param.setPageNum(currPage++);
        new InfluencerRequester.List(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                ArrayNode data = (ArrayNode) response.nodeData;
                // Page size is read back from this request's own query parameters, so it matches
                // what was actually asked for.
                int resultsPerPage = (Integer) response.httpQuery.getParam().get(InfluencerRequester.List.PARAM_PER_PAGE);
                RecyclerViewUtils.checkAndSetListData(adapter, data, resultsPerPage, null, false);
                adapter.notifyDataSetChangedWithAnimation();
                SharedContentRevenuesView.this.hideLoadingView();
            }
        });
    }

    public void reset() {
        // The footer is cleared too, so a stale footer cannot trigger load-more for the old query
        // before the first page returns.
        adapter.clearBodyItems();
        adapter.clearFooterItems();
        currPage = 0;
        this.append();
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        // Adds rather than replaces, so this listener runs alongside the action-bar and load-more
        // listeners.
        listContent.addOnScrollListener(listener);
    }

    public void setPaddingTop(int px) {
        // Only the top padding changes; the other sides keep their current values.
        listContent.setPadding(listContent.getPaddingLeft(), px, listContent.getPaddingRight(), listContent.getPaddingBottom());
    }

    @Override
    public void setParam(SharedContentRevenueParam param) {
        // The loading view is shown here and hidden in append's success callback once the first
        // page arrives.
        this.showLoadingView();
        this.param = param;
        reset();
    }

    /**
     * Selecting the page does nothing; data loads only through setParam.
     */
    @Override
    public void selected() {
    }
}

/*
 * A paged list of daily revenue rows for one shared content, with that content's summary card as
 * the list header. setParam shows the loading view, stores the param and calls reset. reset
 * rebuilds the adapter's header, body and footer and then calls append for page 0. append posts
 * the param's map. On success it hands the returned array and the page size that was sent to
 * RecyclerViewUtils.checkAndSetListData, then hides the loading view. Scrolling to the end calls
 * append again only while the adapter holds a footer item. currPage is the shared counter that
 * every request advances.
 */
package com.ixrilin.wishbeen.common.influencer;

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
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

public class SharedContentDetailRevenueView extends ViewPage<SharedContentDetailRevenueParam> {
    public View rootView;
    public ExtRecyclerView listContent;

    /**
     * Holds the index of the next page to request. append sends the current value and then
     * increments it, so after reset's first request it holds 1.
     */
    public int currPage = 0;

    /**
     * This must be set through setParam before any append runs, because append reads it without a
     * null check.
     */
    public SharedContentDetailRevenueParam param;

    /**
     * Copied from SharedContentDetailRevenueActivity's static field once, when the view is built.
     * A later change to that field does not reach this view. reset adds this value as the list
     * header.
     */
    public JsonNode sharedContent;
    public SharedContentDetailRevenueAdapter adapter;
    public ExtLinearLayoutManager layoutManager;

    public SharedContentDetailRevenueView(Context context) {
        super(context);
        init();
    }

    public SharedContentDetailRevenueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        sharedContent = SharedContentDetailRevenueActivity.currentSharedContent;

        // With attachToRoot set to false and addView called next, rootView refers to the inflated
        // layout itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
        addView(rootView);

        // This lookup works only after addView, because findViewById searches this view's
        // children.
        listContent = (ExtRecyclerView) findViewById(R.id.listView1);

        listContent.setItemAnimation();

        layoutManager = new ExtLinearLayoutManager(getBaseActivity(), 1, false);

        // The top action bar is registered with the controller that the scroll listener on the
        // next line receives.
        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
        listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, visibleLayoutController));

        adapter = new SharedContentDetailRevenueAdapter();
        listContent.setAdapter(adapter);
        listContent.setLayoutManager(layoutManager);
        listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void param) {
                // An empty footer section is treated as nothing left to load, so no request is
                // made.
                if (adapter.getFooterItems().size() == 0) {
                    return;
                }
                append();
            }
        }));
    }

    /**
     * Restarts from page 0. Header, body and footer are cleared, the shared content is added as header,
     * and the first page is requested.
     */
    public void reset() {
        // All three sections are cleared before the header is added, so the header holds only the
        // current shared content.
        adapter.clearBodyItems();
        adapter.clearFooterItems();
        adapter.clearHeaderItems();
        adapter.addHeaderItem(sharedContent);
        // Zeroed before append so the first request after a reset is page 0.
        currPage = 0;
        append();
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        listContent.addOnScrollListener(listener);
    }

    public void setPaddingTop(int top) {
        listContent.setPadding(listContent.getPaddingLeft(), top, listContent.getPaddingRight(), listContent.getPaddingBottom());
    }

    @Override
    public void setParam(SharedContentDetailRevenueParam param) {
        // The loading view stays up until a successful response calls hideLoadingView.
        showLoadingView();

        this.param = param;

        reset();
    }

    private void append() {
        // Post-increment: if currPage is 2, the request sends page 2 and currPage becomes 3. The
        // counter advances when the request is sent, not when it succeeds.
        param.setPageNum(currPage++);
        new InfluencerRequester.SharedContentDetailRevenueList(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response res) {
                final ArrayNode datas = (ArrayNode) res.nodeData;
                // The page size comes from the query that was actually sent, not from param, so it
                // matches this response even if param has changed since.
                final int perPage = (Integer) res.httpQuery.getParam().get(InfluencerRequester.SharedContentDetailRevenueList.PARAM_PER_PAGE);
                RecyclerViewUtils.checkAndSetListData(adapter, datas, perPage, null, false);
                adapter.notifyDataSetChangedWithAnimation();

                hideLoadingView();
            }
        });
    }

    /**
     * The header holds the summary card for the shared content, the body holds one daily revenue
     * row per node, and the footer holds the loading row. Every section's item type is JsonNode.
     */
    static class SharedContentDetailRevenueAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
        public SharedContentDetailRevenueAdapter() {
        }

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            SharedContentDetailRevenueItemView view = new SharedContentDetailRevenueItemView(parent.getContext());
            ViewItemHolder holder = new ViewItemHolder(view);
            return holder;
        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder viewHolder, final JsonNode node, int position, int dataPosition) {
            // The cast holds because onCreateBodyViewHolder always creates a
            // SharedContentDetailRevenueItemView.
            SharedContentDetailRevenueItemView view = (SharedContentDetailRevenueItemView) viewHolder.itemView;
            view.setData(node);
            view.setOnItemClickListener(new DefaultEventListener<SharedContentDetailRevenueItemView>() {
                @Override
                public void onEvent(SharedContentDetailRevenueItemView param) {

                }
            });
        }

        @Override
        public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            SharedContentRevenueItemView view = new SharedContentRevenueItemView(parent.getContext());
            ViewItemHolder holder = new ViewItemHolder(view);
            return holder;
        }

        @Override
        public void onBindHeaderViewHolder(ViewItemHolder viewHolder, final JsonNode node, int position, int dataPosition) {
            SharedContentRevenueItemView view = (SharedContentRevenueItemView) viewHolder.itemView;
            view.setData(node);
            view.setOnItemClickListener(new DefaultEventListener<SharedContentRevenueItemView>() {
                @Override
                public void onEvent(SharedContentRevenueItemView param) {
                    // Tapping the header card opens the content by its cType and cId fields. If
                    // either key is missing, get returns null and the asText call fails.
                    String cType = param.getNodeSharedContentRevenue().get("cType").asText();
                    String cId = param.getNodeSharedContentRevenue().get("cId").asText();
                    Content.open(param.getContext(), cType, cId);
                }
            });
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            // The loading layout is wrapped in a vertical LinearLayout so that
            // onBindFooterViewHolder can reach it as child 0.
            LinearLayout layout = new LinearLayout(parent.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false));
            ViewItemHolder holder = new ViewItemHolder(layout);
            return holder;
        }

        @Override
        public void onBindFooterViewHolder(ViewItemHolder viewHolder, JsonNode node, int position, int dataPosition) {
            ViewGroup layout = (ViewGroup) viewHolder.itemView;
            View view = layout.getChildAt(0);
            // Hidden first because holders are recycled, so a row that was visible before must be
            // reset. It is shown again only when the footer item is an ObjectNode.
            view.setVisibility(View.GONE);

            if (node instanceof ObjectNode) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void addBodyItems(ArrayNode items) {
            super.addBodyItems(items);
        }
    }

    @Override
    public void selected() {

    }
}

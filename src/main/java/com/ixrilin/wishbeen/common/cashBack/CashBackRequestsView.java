/*
 * Paged list of the user's cash-back requests in a recycler view. setParam stores the query and
 * calls reset, which empties the adapter and requests page 0. Later pages come from the load-more
 * scroll listener calling append, which sends currPage and then advances it. Each response goes to
 * RecyclerViewUtils.checkAndSetListData, after which the list refreshes and the loading view
 * hides. A my-info update triggers the same reset.
 */
package com.ixrilin.wishbeen.common.cashBack;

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
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.requester.CashBackRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

public class CashBackRequestsView extends ViewPage<CashBackRequestParam> {
    public View rootView;
    public NoDataLayout noDataLayout;
    /**
     * Must be set through setParam before append runs, because append changes its pageNum on every
     * request.
     */
    public CashBackRequestParam param;
    public ExtLinearLayoutManager layoutManager;
    /**
     * Next page number to request; reset puts it back to 0, and append uses it and then increments
     * it.
     */
    public int currPage = 0;
    public ExtRecyclerView listContent;
    public CashBackRequestsAdapter adapter;

    public CashBackRequestsView(Context context) {
        super(context);
        init();
    }

    public CashBackRequestsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void selected() {

    }

    private void append() {
        // Post-increment sends the current value and advances it for the next call: after reset,
        // the first request asks for page 0 and leaves currPage at 1, and the next request asks
        // for page 1.
        param.setPageNum(currPage++);
        CashBackRequester.CashBackRequestList requester = new CashBackRequester.CashBackRequestList(getBaseActivity(), param.toMap());
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                ArrayNode nodeData = (ArrayNode) response.nodeData;

                // The page size is read back from the request's own parameter map; the cast holds
                // because toMap stored perPage as a boxed Integer.
                int perPage = (Integer) response.httpQuery.getParam().get(CashBackRequester.CashBackRequestList.PARAM_PER_PAGE);
                RecyclerViewUtils.checkAndSetListData(adapter, nodeData, perPage, noDataLayout, false);
                adapter.notifyDataSetChangedWithAnimation();
                hideLoadingView();
            }
        });
    }

    private void init() {
        // Inflated with attachToRoot false and then added explicitly, so the wrapper layout
        // becomes a child of this view before findViewById looks up the list and the no-data
        // layout.
        rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.wrapper_recycler_view, this, false);
        this.addView(rootView);

        listContent = (ExtRecyclerView) findViewById(R.id.listView1);
        listContent.setItemAnimation();
        layoutManager = new ExtLinearLayoutManager(getBaseActivity(), LinearLayout.VERTICAL, false);

        // Registers the top action bar with a visibility controller that the scroll listener below
        // drives.
        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
        listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, visibleLayoutController));

        adapter = new CashBackRequestsAdapter();

        listContent.setAdapter(adapter);
        listContent.setLayoutManager(layoutManager);
        // Second scroll listener; its callback calls append only while the adapter still holds
        // footer items.
        listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void v) {
                // An empty footer means there are no more pages to load
                if (adapter.getFooterItems().size() == 0) {
                    return;
                }
                append();
            }
        }));

        noDataLayout = (NoDataLayout) findViewById(R.id.layout_nodata);
        noDataLayout.showTitle(R.string.no_cashback_requests);
        noDataLayout.showMessage(R.string.no_cashback_requests);
    }

    @Override
    public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command) {
        showLoadingView();
        reset();
    }

    // Clears the list and loads again from the first page
    public void reset() {
        // Footer items are cleared as well, so the load-more callback does nothing until the
        // footer is filled again.
        adapter.clearBodyItems();
        adapter.clearFooterItems();
        currPage = 0;
        append();
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        listContent.addOnScrollListener(listener);
    }

    public void setPaddingTop(int i) {
        listContent.setPadding(listContent.getPaddingLeft(), i,
                listContent.getPaddingRight(), listContent.getPaddingBottom());
    }

    @Override
    public void setParam(CashBackRequestParam o) {
        // The loading view is shown before reset so it covers the first request; the success
        // handler in append hides it.
        showLoadingView();
        this.param = o;
        reset();
    }

    /**
     * All three item types are JsonNode; body rows bind to CashBackRequestItemView, and the footer
     * binds to a wrapper around the loading layout.
     */
    static class CashBackRequestsAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
        public CashBackRequestsAdapter() {
            super();
        }

        @Override
        public void addBodyItems(ArrayNode arrayNode) {
            super.addBodyItems(arrayNode);
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup p, int viewType) {
            // The loading layout is wrapped in a LinearLayout so the binder can find it as child 0
            // and toggle its visibility.
            LinearLayout linearLayout = new LinearLayout(p.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            View loadingLayout = LayoutInflater.from(p.getContext()).inflate(R.layout.loading_list, p, false);
            linearLayout.addView(loadingLayout);

            return new ViewItemHolder(linearLayout);
        }

        @Override
        public void onBindFooterViewHolder(ViewItemHolder viewHolder, JsonNode jsonNode, int position, int footerPosition) {
            // The loading row is hidden first and shown only when the footer item is an
            // ObjectNode, so any other node type, such as an array or text node, binds as an
            // invisible footer.
            ViewGroup vGroup = (ViewGroup) viewHolder.itemView;
            View v = vGroup.getChildAt(0);
            v.setVisibility(View.GONE);
            if (jsonNode instanceof ObjectNode) {
                v.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup p, int viewType) {
            CashBackRequestItemView v = new CashBackRequestItemView(p.getContext());
            return new ViewItemHolder(v);
        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder viewHolder, JsonNode jsonNode, int position, int bodyPosition) {
            // Body holders always come from onCreateBodyViewHolder, so the cast holds, and setData
            // overwrites every field of a recycled row.
            CashBackRequestItemView v = (CashBackRequestItemView)viewHolder.itemView;
            v.setData(jsonNode);
        }
    }
}

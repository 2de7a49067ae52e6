/*
 * Shows a searchable, filterable list of travel plans loaded page by page from the server. The
 * activity reads a PlanParam from the launching intent, builds the action bar and search box, and
 * embeds a SubView whose adapter is filled from PlanRequester.List responses. Search text changes
 * and filter results both reach SubView.reset, which clears the adapter, bumps a generation
 * counter and requests page 0 again. Scrolling near the end requests the next page. The search
 * box's measured height becomes the list's top padding, and the box moves with the first item
 * until that item scrolls away.
 */
package com.ixrilin.wishbeen.common.plan.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;
import com.ixrilin.wishbeen.common.view.SearchBoxView;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenFootLoadingLayout;

public class PlanListActivity extends BaseActivity {

    public PlanParam param;
    public WishBeenServiceHelper.Service service;
    public WishBeenDefaultActionBar actionBar;
    public SubView listView;
    public SearchBoxView viewSearchBox;

    /**
     * Opens PlanFilterActivity with the current param under request code 1, and only when
     * Utils.enableKey() returns true; the edited param comes back through onActivityResult.
     */
    public View.OnClickListener filterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.enableKey()) {
                Intent intent = new Intent(getBaseActivity(), PlanFilterActivity.class);
                intent.putExtra("param", param);
                startActivityForResult(intent, 1);
            }
        }
    };

    private void setActionBar() {
        actionBar = setDefaultTopActionBar(true);
        actionBar.showLeftBackBtn();
        // A non-empty param title wins; otherwise the title is built from the service's region
        // name plus a fixed suffix.
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) param.getTitle()))
            actionBar.showTitle(param.getTitle());
        else
            actionBar.showTitle(service.getRegionName() + " 여행일정");
        actionBar.showRightBtn(R.drawable.ico_top_filter_00, filterListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored before data is read, so a null intent from a
        // cancelled filter screen is never touched.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 1) {
            // The returned param replaces the current one entirely. The filter icon switches to
            // reflect isFilterApplied, and setData restarts the list from page 0 with the new
            // criteria.
            param = (PlanParam) data.getSerializableExtra("param");
            if (param.isFilterApplied()) {
                actionBar.showRightBtn(R.drawable.ico_top_filter_01, filterListener);
            } else {
                actionBar.showRightBtn(R.drawable.ico_top_filter_00, filterListener);
            }
            listView.setData(param);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry a PlanParam under "param"; the service and initial
        // search text are both taken from it.
        param = (PlanParam) getIntent().getSerializableExtra("param");

        service = param.getService();

        if (service != null) {
            sendEvent(service.getRegionNameForEvent(), "plan", "-");
        }
        setContentView(R.layout.view_curation_list);
        setActionBar();

        ViewGroup viewHolder = (ViewGroup) findViewById(R.id.view_holder);
        listView = new SubView(this);
        viewHolder.addView(listView);

        viewSearchBox = (SearchBoxView) findViewById(R.id.view_searchBox);
        // Pushes the search box content below the action bar height, so the box starts under the
        // overlaid action bar.
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.action_bar_platform_height_with_margin);
        viewSearchBox.setPadding(viewSearchBox.getPaddingLeft(), paddingTop, viewSearchBox.getPaddingRight(), viewSearchBox.getPaddingBottom());
        // The listener removes itself on its first call, so the height is measured once. That
        // height becomes initItemTop and the list's top padding, which lets the first item start
        // just below the search box.
        findViewById(R.id.view_searchBox).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Utils.removeOnGlobalLayoutListener(viewSearchBox, this);
                initItemTop = viewSearchBox.getMeasuredHeight();
                listView.setPaddingTop(initItemTop);
            }
        });

        // The search box scrolls along with the first item and is hidden once it leaves the screen
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                ExtLinearLayoutManager layoutManager = (ExtLinearLayoutManager) recyclerView.getLayoutManager();

                // Once the layout manager reports a first visible position past 0, the first item
                // has left the screen and the box is hidden.
                if (layoutManager.findFirstVisibleItemPosition2() > 0) {
                    viewSearchBox.setVisibility(View.GONE);
                } else {
                    viewSearchBox.setVisibility(View.VISIBLE);
                    int marginTop;
                    View v = layoutManager.getChildAt(0);
                    if (v != null) {
                        // The first child's top minus the padding gives how far the list has
                        // scrolled. For example, with initItemTop 150 the unscrolled first child
                        // sits at 150, giving 0; after scrolling 40px it sits at 110, giving -40,
                        // so the box moves up with it.
                        marginTop = v.getTop() - initItemTop;
                        viewSearchBox.setTop(marginTop);
                    }
                }
            }
        });

        // Every text change restarts the list with the new query text.
        viewSearchBox.setOnTextChangedListener(new DefaultEventListener<String>() {
            @Override
            public void onEvent(String r) {
                listView.reset(r);
            }
        });
        viewSearchBox.reset(param.getText());

        // Starts the first page request with the intent's param.
        listView.setData(param);
    }

    /**
     * Height of the search box, 0 until the first global layout measures it.
     */
    public int initItemTop;

    //************************************************************************************************
    // Override
    //************************************************************************************************
    @Override
    public void onPlanUpdated(String planId, BroadcastHandler.CRUDCommand cmd) {
    }

    //************************************************************************************************
    // SubView for List
    //************************************************************************************************
    public class SubView extends BaseView {
        public NoDataLayout mLayoutNoData;
        public ExtRecyclerView listContent;
        public ExtLinearLayoutManager layoutManager;
        public PlanListAdapter adapter;
        public PlanParam param;
        /**
         * Next page number to request; append posts-increments it.
         */
        public int currPage = 0;
        public DefaultEventListener<Void> onLoadFinishedListener;
        /**
         * Incremented on every reset so responses to requests sent before the reset can be
         * recognised and dropped.
         */
        private int loadGeneration = 0;

        public SubView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.wrapper_recycler_view2, this);
            listContent = (ExtRecyclerView) findViewById(R.id.listView1);
            listContent.setItemAnimation();
            // 1 : vertical orientation
            layoutManager = new ExtLinearLayoutManager(getBaseActivity(), 1, false);

            // Registers the activity's top action bar with a VisibleLayoutController driven by
            // this list's scroll listener.
            VisibleLayoutController controller = new VisibleLayoutController();
            controller.addVisibleLayout(getBaseActivity().getTopActionBar());
            listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, controller));

            adapter = new PlanListAdapter();
            listContent.setAdapter(adapter);
            mLayoutNoData = (NoDataLayout) findViewById(R.id.layout_nodata);
            mLayoutNoData.showTitle(R.string.message_no_data_plan_list_01);
            mLayoutNoData.showMessage(R.string.message_no_data_plan_list_02);
            mLayoutNoData.setVisibility(View.GONE);

            listContent.setLayoutManager(layoutManager);
            listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
                @Override
                public void onEvent(Void r) {
                    // Requests the next page only while the adapter has at least one footer item,
                    // so no request is made once the footer list is empty.
                    if (adapter.getFooterItems().size() == 0) return;
                    append();
                }
            }));
        }

        /**
         * Installs a header view and adds its placeholder header item before loading starts.
         */
        public void setData(View headerView, PlanParam param) {
            adapter.setHeaderView(headerView);
            setData(param);
        }

        /**
         * Requires param to have been set through setData first, since the text is written into
         * it. The generation is bumped before the new request, so results from the previous query
         * that are still in flight are discarded.
         */
        public void reset(String text) {
            showLoadingView();
            adapter.clearBodyItems();
            adapter.clearFooterItems();
            currPage = 0;
            loadGeneration++;
            param.setText(text);
            adapter.notifyDataSetChangedWithAnimation();
            append();
        }

        public void setData(PlanParam param) {
            this.param = param;
            reset(this.param.getText());
        }

        /**
         * The page number is taken before incrementing: after a reset the first call requests page
         * 0 and leaves currPage at 1.
         */
        private void append() {
            param.setPageNum(currPage++);
            final int generation = loadGeneration;
            new PlanRequester.List(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener() {
                @Override
                public void onSuccess(Response response) {
                    // A stale response is dropped. For example, a page requested at generation 0
                    // that returns after a reset moved loadGeneration to 1 is ignored.
                    if (generation != loadGeneration)
                        return;
                    hideLoadingView();
                    ArrayNode arrayNode = (ArrayNode) response.nodeData.get("plans");
                    // The per-page size is read back from the query that was sent, not from the
                    // response body, and is passed with the plan array to checkAndSetListData.
                    int totalSize = (Integer) response.httpQuery.getParam().get(PlanRequester.List.PARAM_PER_PAGE);
                    RecyclerViewUtils.checkAndSetListData(adapter, arrayNode, totalSize, mLayoutNoData, false);
                    adapter.notifyDataSetChangedWithAnimation();
                    // Fires after each accepted page, including an empty one.
                    if (onLoadFinishedListener != null) onLoadFinishedListener.onEvent(null);
                }
            });
        }

        public void setOnLoadFinishedListener(DefaultEventListener<Void> onLoadFinishedListener) {
            this.onLoadFinishedListener = onLoadFinishedListener;
        }

        /**
         * Adds the listener alongside the existing load-more and action-bar listeners; nothing is
         * replaced.
         */
        public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
            listContent.addOnScrollListener(onScrollListener);
        }

        public void setPaddingTop(int paddingTop) {
            listContent.setPadding(listContent.getPaddingLeft(), paddingTop, listContent.getPaddingRight(), listContent.getPaddingBottom());
        }

        class PlanListAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
            public View headerView;

            public void setHeaderView(View headerView) {
                this.headerView = headerView;
                // A placeholder TextNode gives the base adapter a header position; the actual view
                // comes from headerView.
                addHeaderItem(new TextNode(""));
            }

            @Override
            public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
                return new ViewItemHolder(headerView);
            }

            @Override
            public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
                PlanListItemView itemView = new PlanListItemView(parent.getContext());
                return new ViewItemHolder(itemView);
            }

            @Override
            public void onBindBodyViewHolder(ViewItemHolder viewItemHolder, JsonNode node, int index, int residue) {
                PlanListItemView itemView = (PlanListItemView) viewItemHolder.itemView;
                itemView.setData(node);
                // Set on every bind, so a recycled view always opens the plan it currently shows;
                // the detail screen gets the plan id and onOffType 1.
                itemView.setOnItemClickListener(new DefaultEventListener<PlanListItemView>() {
                    @Override
                    public void onEvent(PlanListItemView itemView) {
                        Intent intent = new Intent(getBaseActivity(), PlanDetailActivity.class);
                        intent.putExtra("planId", itemView.getPlanId());
                        intent.putExtra("onOffType", 1);
                        getBaseActivity().startActivity(intent);
                    }
                });
            }

            @Override
            public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
                WishBeenFootLoadingLayout footLoadingLayout = new WishBeenFootLoadingLayout(parent.getContext());
                return new ViewItemHolder(footLoadingLayout);
            }
        }
    }
}

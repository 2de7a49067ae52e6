/*
 * Provides one pager page of recommended content: a search box floating above a grid of curation
 * items fetched page by page. setParam hides the page behind a loading view and hands the param to
 * the inner SubView, which clears the list and requests page zero. The first successful reply
 * reveals the page. Typing in the search box restarts the list with the new keyword, while
 * scrolling either hides the search box or slides it with the first row.
 */
package com.ixrilin.wishbeen.common.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtGridLayoutManager;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.requester.core.CurationRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;
import com.ixrilin.wishbeen.common.view.SearchBoxView;

public class RecommendListView extends ViewPage<RecommendParam> {
    public SubView listView;
    public SearchBoxView viewSearchBox;

    /**
     * Top padding of the list, in pixels, that keeps the first row below the search box. It is set
     * once, after the first layout.
     */
    public int initItemTop;

    public View rootView;

    public RecommendListView(Context context) {
        super(context);

        init();
    }

    public RecommendListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }
    
    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_curation_list, this, false);

        addView(rootView);
        
        ViewGroup viewHolder = findViewById(R.id.view_holder);
        
        listView = new SubView(getContext());
        viewHolder.addView(listView);
        listView.setOnLoadFinishedListener(new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void item) {
                hideLoadingView();
                
                rootView.setVisibility(VISIBLE);
            }
        });

        viewSearchBox = findViewById(R.id.view_searchBox);

        findViewById(R.id.view_searchBox).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call, so the offset is measured only once,
                // after the search box has a height.
                Utils.removeOnGlobalLayoutListener(viewSearchBox, this);


                int searchBoxHeight = viewSearchBox.getMeasuredHeight();
                int defaultMargin = getResources().getDimensionPixelSize(R.dimen.content_default_padding);

                // For example, a 120 px search box and a 16 px default padding give 136 px.
                initItemTop = searchBoxHeight + defaultMargin;
                listView.setPaddingTop(initItemTop);
            }
        });

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                ExtGridLayoutManager layoutManager = ((ExtGridLayoutManager)recyclerView.getLayoutManager());

                // Once the first visible item is past position zero, the box is hidden. Otherwise
                // it moves by as much as the first row has scrolled: a first row at top 100 with
                // initItemTop 136 puts the box at -36, which is 36 px above its start.
                if (layoutManager.findFirstVisibleItemPosition2() > 0) {
                    viewSearchBox.setVisibility(GONE);
                } else {
                    viewSearchBox.setVisibility(VISIBLE);

                    View firstView = layoutManager.getChildAt(0);

                    if (firstView != null) {
                        int y = firstView.getTop() - initItemTop;
                        viewSearchBox.setTop(y);
                    }
                }
            }
        });
        
        viewSearchBox.setOnTextChangedListener(new DefaultEventListener<String>() {
            @Override
            public void onEvent(String keyword) {
                listView.reset(keyword);
            }
        });
    }

    @Override
    public void selected() {

    }

    @Override
    public void setParam(RecommendParam param) {
        // The page stays invisible until SubView reports a loaded page through the load-finished
        // listener.
        rootView.setVisibility(View.INVISIBLE);
        showLoadingView();

        viewSearchBox.reset(param.getText());

        listView.setData(param);
    }
    
    /**
     * Grid list that owns the paging state: the param, the next page number and a generation
     * counter. reset starts a fresh fetch and append requests the next page. The load-more scroll
     * listener calls append only while the adapter has a footer.
     */
    public static class SubView extends BaseView {

        public RecommendAdapter adapter;
        public RecyclerView listContent;

        public NoDataLayout mLayoutNoData;

        public DefaultEventListener<Void> onLoadFinishedListener;

        public RecommendParam param = new RecommendParam();
        
        /**
         * Next page number to request. reset sets it back to 0, and each append uses it and then
         * increments it.
         */
        public int currPage = 0;

        /**
         * Incremented on every reset. Each request remembers the value it started with, and its
         * reply is dropped if the two differ.
         */
        private int requestGeneration = 0;
        
        public int padding;

        public ExtGridLayoutManager layoutManager;

        /**
         * Four columns on a tablet, two otherwise.
         */
        public int 
                columnCount = Utils.isTablet(getContext()) ? 4 : 2;
        
        public SubView(Context context) {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.wrapper_recycler_view2, this);

            listContent = findViewById(R.id.listView1);
            layoutManager = new ExtGridLayoutManager(getContext(), columnCount);

            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A single footer, the loading row, spans the whole width when it sits at the
                    // last position; every other cell takes one column.
                    if (adapter.getFooterItems().size() == 1 && adapter.getItemCount() - 1 == position) {
                        return columnCount;
                    }

                    return 1;
                }
            });

            listContent.setLayoutManager(layoutManager);
            
            padding = getResources().getDimensionPixelSize(R.dimen.curation_margin);
            
            int paddingTop = listContent.getPaddingTop();
            int listMargin = getResources().getDimensionPixelSize(R.dimen.list_margin);

            // The list gets half the curation margin on each side, matching RecommendAdapter's
            // half-margin cell padding, plus extra top space from list_margin.
            listContent.setPadding(padding/2, paddingTop + listMargin, padding/2, listContent.getPaddingBottom());
            
            adapter = new RecommendAdapter(context);
            listContent.setAdapter(adapter);

            listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
                @Override
                public void onEvent(Void data) {
                    // Without a footer, reaching the end of the list requests nothing more.
                    if (adapter.getFooterItems().size() == 0) {
                        return;
                    }

                    append();
                }
            }));

            VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
            // The activity's top action bar is registered with a controller driven by this list's
            // scrolling.
            visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
            listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, visibleLayoutController));
            
            mLayoutNoData = findViewById(R.id.layout_nodata);
            mLayoutNoData.showTitle(R.string.message_no_data_recommend_list_01);
            mLayoutNoData.setVisibility(GONE);
        }

        private void append() {
            // Sends the current page number and then advances it, so the first call after reset
            // asks for page 0 and the next for page 1.
            param.setPageNum(currPage++);
            final int generation = requestGeneration;

            final CurationRequester.List req = new CurationRequester.List(getBaseActivity(), param.toMap());
            req.req(new Requester.OnRequestFinishListener() {
                @Override
                public void onSuccess(Response res) {
                    // A reset happened after this request was sent, so its items belong to an
                    // older keyword or param.
                    if (generation != requestGeneration) {
                        return;
                    }

                    hideLoadingView();

                    final ArrayNode nodeItems = (ArrayNode) res.nodeData.get("specialTips");
                    // The page size is read back from the sent query rather than from param,
                    // because toMap picks it by device type.
                    int perPage = (Integer) res.httpQuery.getParam().get(CurationRequester.List.PARAM_PER_PAGE);

                    RecyclerViewUtils.checkAndSetListData(adapter, nodeItems, perPage, mLayoutNoData, false);

                    adapter.notifyDataSetChangedWithAnimation();

                    if (onLoadFinishedListener != null) {
                        // Called after every successful page, not just the first.
                        onLoadFinishedListener.onEvent(null);
                    }
                }
            });
        }

        public void reset(String text) {
            showLoadingView();

            // Clearing the footer here makes the load-more listener return early until the new
            // first page arrives.
            adapter.clearBodyItems();
            adapter.clearFooterItems();
            
            currPage = 0;
            requestGeneration++;
            
            param.setText(text);
            
            append();
        }
        
        public void setData(RecommendParam param) {
            this.param = param;

            // The adapter needs the event region name and the tag name for its click events.
            adapter.setData(param.getService().getRegionNameForEvent(), param.getCurationTagName());

            reset(param.getText());
        }

        public void setData(View headerView, RecommendParam param) {
            adapter.setHeaderView(headerView);
            
            // Replaces the constructor's lookup so that the header at position 0 also spans all
            // columns.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0) {
                        return columnCount;
                    }

                    if (adapter.getFooterItems().size() == 1 && adapter.getItemCount() - 1 == position) {
                        return columnCount;
                    }

                    return 1;
                }
            });

            setData(param);
        }

        public void setOnLoadFinishedListener(DefaultEventListener<Void> onLoadFinishedListener) {
            this.onLoadFinishedListener = onLoadFinishedListener;
        }
        
        public void setOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
            listContent.addOnScrollListener(scrollListener);
        }

        public void setPaddingTop(int padding) {
            listContent.setPadding(listContent.getPaddingLeft(), padding, listContent.getPaddingLeft(), listContent.getPaddingBottom());
        }
    }
}

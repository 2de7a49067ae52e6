/*
 * Builds one pager page: a search box sitting above a paged post list (SubView), plus a write
 * button. setParam hides the page and shows a loading view, then passes the param to SubView.
 * SubView clears its list and requests the first page of posts; when that result arrives,
 * onLoadFinishedListener reveals the page. Typing in the search box reloads the list from its
 * first page with the new text. Scrolling past the first item hides the search box; otherwise the
 * box moves up together with the first row.
 */
package com.ixrilin.wishbeen.common.post.list;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import c.a.a.a.ViewInjector;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostRegActivity;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;
import com.ixrilin.wishbeen.common.view.SearchBoxView;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenFootLoadingLayout;

public class PostListView extends ViewPage<PostParam> {

    /**
     * A RecyclerView list that loads posts a page at a time through PostRequester.List using an
     * offset. loadGeneration lets it drop responses to requests made before the most recent reset.
     */
    public static class SubView extends BaseView {
        public ExtRecyclerView listContent;
        public ExtLinearLayoutManager layoutManager;
        public PostParam param;
        /**
         * Index of the next page to request; append uses it and then advances it.
         */
        public int currPage = 0;
        public NoDataLayout mLayoutNoData;
        public PostListAdapter adapter;
        public DefaultEventListener<Void> onLoadFinishedListener;
        /**
         * Raised by every reset; each request remembers the value it started with.
         */
        private int loadGeneration = 0;

        public SubView(Context context) {
            super(context);
            listContent = (ExtRecyclerView) ViewInjector.inflateAndFind(this, R.layout.wrapper_recycler_view2, this,
                    R.id.listView1);

            listContent.setItemAnimation();

            layoutManager = new ExtLinearLayoutManager(getBaseActivity(), ExtLinearLayoutManager.VERTICAL, false);

            VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
            // Registers the top action bar so that scrolling this list can show or hide it.
            visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
            listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, visibleLayoutController));

            adapter = new PostListAdapter(

            );

            listContent.setAdapter(adapter);

            mLayoutNoData = (NoDataLayout) findViewById(R.id.layout_nodata);
            mLayoutNoData.showTitle(R.string.message_no_data_post_list_01);
            mLayoutNoData.showMessage(R.string.message_no_data_post_list_02);
            mLayoutNoData.setVisibility(GONE);

            listContent.setLayoutManager(layoutManager);
            listContent.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
                @Override
                public void onEvent(Void data) {
                    // reset clears the footer, so while the first load is running, reaching the
                    // list end starts no second request.
                    if (adapter.getFooterItems().size() == 0)
                        return;

                    append();
                }
            }));
        }

        private void append() {
            // The offset is the page size times the page index, and the index then advances. With
            // size 20, the calls use offsets 0, 20, 40 and so on.
            param.setOffset(param.getSize() * currPage++);
            final int generation = loadGeneration;

            PostRequester.List requester = new PostRequester.List(getBaseActivity(), param.toMap());
            requester.req(new Requester.OnRequestFinishListener() {

                @Override
                public void onSuccess(Response response) {
                    // A response from a request made before the latest reset is dropped. For
                    // example, results for an earlier search text never reach the list after the
                    // text changes.
                    if (generation != loadGeneration)
                        return;
                    hideLoadingView();

                    ArrayNode jsonArray = (ArrayNode) response.nodeData.get("notes");
                    // The page size is read back from the query that was actually sent, not from
                    // param.
                    int size = (Integer) response.httpQuery.getParam().get(PostRequester.List.PARAM_SIZE);

                    RecyclerViewUtils.checkAndSetListData(adapter, jsonArray, size, mLayoutNoData, false);
                    adapter.notifyDataSetChangedWithAnimation();


                    // Lets PostListView hide its loading view and reveal its content once data has
                    // arrived.
                    if (onLoadFinishedListener != null) {
                        onLoadFinishedListener.onEvent(null);
                    }
                }
            });
        }

        /**
         * Restarts the list: it clears body and footer items (header items stay), stores the
         * search text, rewinds to page 0 and raises loadGeneration so responses still in flight
         * are ignored.
         */
        public void reset(String keyword) {
            showLoadingView();


            adapter.clearBodyItems();
            adapter.clearFooterItems();
            param.setText(keyword);
            currPage = 0;
            loadGeneration++;

            append();
        }

        /**
         * Must be called before any reset or load, because both dereference param.
         */
        public void setData(PostParam param) {
            this.param = param;
            reset(param.getText());
        }

        public void setOnLoadFinishedListener(DefaultEventListener<Void> onLoadFinishedListener) {
            this.onLoadFinishedListener = onLoadFinishedListener;
        }

        public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
            listContent.addOnScrollListener(listener);
        }

        public void setPaddingTop(int top) {
            listContent.setPadding(listContent.getPaddingLeft(),
                    top,
                    listContent.getPaddingRight(),
                    listContent.getPaddingBottom());
        }

        /**
         * The header is attached before setData starts the first load.
         */
        public void setData(View headerView, PostParam param) {
            adapter.setHeaderView(headerView);
            setData(param);
        }

        /**
         * Holds an optional header, the post rows (PostListItemView) and a footer loading view.
         */
        class PostListAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {

            public View headerView;

            @Override
            public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
                PostListItemView row = new PostListItemView(parent.getContext());
                return new ViewItemHolder(row);
            }

            @Override
            public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
                WishBeenFootLoadingLayout row = new WishBeenFootLoadingLayout(parent.getContext());
                return new ViewItemHolder(row);
            }

            @Override
            public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
                return new ViewItemHolder(headerView);
            }


            public void setHeaderView(View headerView) {
                this.headerView = headerView;
                // An empty placeholder item, so the adapter counts one header row;
                // onCreateHeaderViewHolder returns the stored headerView for it.
                addHeaderItem(new TextNode(""));
            }

            @Override
            public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode entity, int position, int itemCount) {
                PostListItemView row = (PostListItemView) holder.itemView;
                row.setData(entity, PostListItemView.Type.LIST);
                // Tapping a row opens PostDetailActivity with that row's post id under "postId".
                row.setOnItemClickListener(new DefaultEventListener<PostListItemView>() {
                    @Override
                    public void onEvent(PostListItemView postListItemView) {
                        Context context = postListItemView.getContext();
                        Intent intent = new Intent(context, PostDetailActivity.class);
                        intent.putExtra("postId", postListItemView.getPostId());
                        context.startActivity(intent);
                    }
                });
            }
        }

    }

    public PostListView(Context context) {
        super(context);
        init();
    }

    public PostListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public View rootView;

    public SubView listView;
    public View btnWrite;
    public SearchBoxView viewSearchBox;
    public PostParam param;
    public int initItemTop;

    private void init() {
        // Inflated without attaching and then added explicitly, so rootView refers to the layout's
        // own root view.
        rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.view_curation_list, this, false);
        addView(rootView);

        ViewGroup holder = (ViewGroup) findViewById(R.id.view_holder);
        listView = new SubView(getContext());
        holder.addView(listView);

        // Paired with setParam: the page stays invisible with a loading view until the first
        // response arrives.
        listView.setOnLoadFinishedListener(new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void data) {
                hideLoadingView();
                rootView.setVisibility(View.VISIBLE);
            }
        });


        viewSearchBox = (SearchBoxView) findViewById(R.id.view_searchBox);
        // Runs once, after the first layout, when the search box has a measured height. It removes
        // itself, stores that height and pads the top of the list by it, so the first row starts
        // below the box. A 120px box gives a padding of 120.
        viewSearchBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Utils.removeOnGlobalLayoutListener(viewSearchBox, this);

                initItemTop = viewSearchBox.getMeasuredHeight();
                listView.setPaddingTop(initItemTop);
            }
        });

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                ExtLinearLayoutManager layoutManager = (ExtLinearLayoutManager) recyclerView.getLayoutManager();
                // Once the first visible position is past 0, the box is hidden and left where it
                // is.
                if (layoutManager.findFirstVisibleItemPosition2() > 0) {
                    viewSearchBox.setVisibility(GONE);
                    return;
                }

                viewSearchBox.setVisibility(VISIBLE);

                View itemView = layoutManager.getChildAt(0);
                if (itemView != null) {
                    // Moves the box with the first row. With initItemTop 120, the resting first
                    // row has top 120 and the box sits at 0; after scrolling 30px the row's top is
                    // 90 and the box moves to -30.
                    int top = itemView.getTop() - initItemTop;
                    viewSearchBox.setTop(top);
                }
            }
        });


        viewSearchBox.setOnTextChangedListener(new DefaultEventListener<String>() {
            @Override
            public void onEvent(String text) {
                // Every text change reloads the list from page 0 with the new text.
                listView.reset(text);
            }
        });

        btnWrite = findViewById(R.id.btn_write);
        btnWrite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a logged-in user can open the post editor, which receives this page's
                // param.
                if (WishBeenUtils.checkLogin(getContext())) {
                    Intent intent = new Intent(getBaseActivity(), PostRegActivity.class);
                    intent.putExtra("param", param);
                    getBaseActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void selected() {

    }

    @Override
    public void setParam(PostParam param) {
        // The page stays hidden behind the loading view until SubView reports its first load.
        rootView.setVisibility(INVISIBLE);
        showLoadingView();

        this.param = param;

        // The write button shows only when the page's setting enables post writing; a page without
        // a setting hides it.
        if (param.getParamSetting() != null && param.getParamSetting().displayPostWriteYn) {
            btnWrite.setVisibility(VISIBLE);
        } else {
            btnWrite.setVisibility(GONE);
        }

        // The search box is set to the param's text before the list loads with that same text.
        viewSearchBox.reset(param.getText());
        listView.setData(param);
    }
}

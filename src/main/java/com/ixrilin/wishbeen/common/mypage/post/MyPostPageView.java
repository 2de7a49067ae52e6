/*
 * Shows the posts written by the my-page owner as a vertical recycler list that pages in more
 * posts as the user scrolls. Loading starts on the first selected() call or on any post-update
 * broadcast: reset() empties the adapter and requests offset 0. Scrolling near the end calls
 * appendPost with the current body count as the offset. prevOffset is shared by the scroll
 * callback and reset(), so one offset is requested only once. Each response goes to
 * RecyclerViewUtils.checkAndSetListData with the page size that was actually sent, and the no-data
 * layout.
 */
package com.ixrilin.wishbeen.common.mypage.post;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.mypage.MyPageFragment;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.list.PostListItemView;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenFootLoadingLayout;

public class MyPostPageView extends ViewPage {

    public MyPageFragment mMyPageFragment;
    public ExtRecyclerView mListContent;

    /**
     * Query for every page, filled once in init with the owner as author, sort "latestCreated" and
     * duration "all"; appendPost overwrites only its offset before each request.
     */
    public PostParam mPostParam = new PostParam();

    /**
     * Set after the first selected() so that switching back to this page does not reload;
     * onPostUpdated reloads whether or not this is set.
     */
    public boolean isSelected = false;

    // Body size at the last request. It persists across scroll events and is cleared by reset(),
    // so one offset is requested only once per load.
    public int prevOffset = 0;

    /**
     * Body rows are PostListItemView and footer rows are loading layouts. Tapping a row opens
     * PostDetailActivity with the row's post id under the "postId" extra.
     */
    public RecycleHFAdapter mAdapter = new RecycleHFAdapter<JsonNode, JsonNode, JsonNode>() {
        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            PostListItemView itemView = new PostListItemView(parent.getContext());
            itemView.setOnItemClickListener(new DefaultEventListener<PostListItemView>() {
                @Override
                public void onEvent(PostListItemView v) {
                    Intent intent = new Intent(v.getContext(), PostDetailActivity.class);
                    intent.putExtra("postId", v.getPostId());
                    v.getContext().startActivity(intent);
                }
            });
            return new ViewItemHolder(itemView);
        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode data, int position, int viewType) {
            ((PostListItemView)holder.itemView).setData(data, PostListItemView.Type.LIST);
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            WishBeenFootLoadingLayout footLoadingLayout = new WishBeenFootLoadingLayout(parent.getContext());
            return new ViewItemHolder(footLoadingLayout);
        }
    };

    public NoDataLayout mLayoutNoData;

    public MyPostPageView(MyPageFragment parent) {
        super(parent.getContext());
        mMyPageFragment = parent;

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.wrapper_recycler_view2, this);

        mPostParam.setAuthorId(mMyPageFragment.ownerId);
        mPostParam.setSortBy("latestCreated");
        mPostParam.setDuration("all");

        mListContent = (ExtRecyclerView) findViewById(R.id.listView1);
        mListContent.setItemAnimation();

        ExtLinearLayoutManager layoutMgr = new ExtLinearLayoutManager(getContext());
        layoutMgr.setOrientation(ExtLinearLayoutManager.VERTICAL);
        mListContent.setLayoutManager(layoutMgr);

        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();

        RecyclerViewUtils.OnLoadMoreListener onLoadMoreListener =
                new RecyclerViewUtils.OnLoadMoreListener(
                        layoutMgr,
                        new DefaultEventListener<Void>(){
                            @Override
                            public void onEvent(Void v) {
                                // No further page is requested while the footer list is empty, so
                                // whatever adds or clears footer items decides whether paging goes
                                // on.
                                if(mAdapter.getFooterItems().size() == 0) return;

                                // prevent duplicated execution
                                int offset = mAdapter.getBodyItems().size();
                                // Example: after a first page of 20 posts the offset is 20, and
                                // every scroll event at the end returns here until the body grows
                                // past 20.
                                if(prevOffset == offset) return;

                                appendPost(offset);

                                // Recorded as soon as the request is sent, not when it finishes,
                                // so scroll events during the request cannot send it again.
                                prevOffset = offset;
                            }
                        });
        mListContent.addOnScrollListener(onLoadMoreListener);

        // A second scroll listener drives the controller, which holds the activity's top action
        // bar (added below).
        RecyclerViewUtils.OnVisibleLayoutControlScrollListener scrollListener = new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutMgr, visibleLayoutController);
        mListContent.addOnScrollListener(scrollListener);



        mListContent.setAdapter(mAdapter);

        mLayoutNoData = (NoDataLayout) findViewById(R.id.layout_nodata);
        mLayoutNoData.showTitle(R.string.message_no_data_post_list_01);
        mLayoutNoData.showMessage(R.string.message_no_data_post_list_02);
        mLayoutNoData.setVisibility(GONE);

        visibleLayoutController.addVisibleLayout(mMyPageFragment.getBaseActivity().getTopActionBar());

        setBtnGoToTop(mListContent, visibleLayoutController);

        // Stays visible until the first successful response calls hideLoadingView in appendPost.
        showLoadingView();
    }

    /**
     * Sets the offset on the shared mPostParam and requests that page. On success it takes the
     * "notes" array, hands it to checkAndSetListData with the page size, and refreshes with
     * animation.
     */
    private void appendPost(int offset){
        mPostParam.setOffset(offset);

        new PostRequester.List(mMyPageFragment, mPostParam.toMap()).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoadingView();

                ArrayNode mData = (ArrayNode) response.nodeData.get("notes");
                // Reads the size back from the request's own query parameters, so it matches what
                // this request actually sent.
                Integer size = (Integer) response.httpQuery.getParam().get(PostRequester.List.PARAM_SIZE);
                RecyclerViewUtils.checkAndSetListData(mAdapter, mData, size, mLayoutNoData, false);

                mAdapter.notifyDataSetChangedWithAnimation();
            }
        });
    }

    /**
     * Clears the rows and the offset guard before loading again, so the first page is always
     * requested at the body size left after clearAll.
     */
    private void reset(){
        mAdapter.clearAll();
        mAdapter.notifyDataSetChanged();

        prevOffset = 0;
        appendPost(mAdapter.getBodyItems().size());
    }

    @Override
    public void onPostUpdated(String postId, BroadcastHandler.CRUDCommand command) {
        // Any change to any post reloads the whole list from offset 0; postId and command are not
        // inspected.
        reset();
    }

    @Override
    public void selected() {
        if(isSelected) return;

        // load posts
        reset();

        isSelected = true;
    }

    @Override
    public void setParam(Object param) {

    }
}

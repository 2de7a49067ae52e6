/*
 * Shows the comments of one plan as a screen over a dimmed backdrop and loads them from the server
 * page by page. reset and appendComments form the loading path: reset sets the page counter back
 * to zero, empties the adapter and asks for the first page, and the scroll listener calls
 * appendComments for each later page. Posting through the input view and a confirmed delete both
 * call reset, so after any change the list is rebuilt from page zero instead of being patched.
 */
package com.ixrilin.wishbeen.common.plan.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.comment.CommentInputView;
import com.ixrilin.wishbeen.common.common.comment.CommentItemView;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.requester.CommentRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommentListActivity extends BaseActivity {
    public View mLayoutTotalCount;
    public TextView mTxtTotalCount;
    public NoDataLayout mNoDataLayout;
    public CommentListAdapter mAdapter;
    public CommentInputView mCommentInputView;

    /**
     * Page index sent with the next list request. appendComments sends the current value and then
     * increments it, and reset sets it back to zero.
     */
    public int mPageNum;
    /**
     * Plan id taken from the launching intent's planId extra. It is the discussion id for the list
     * requests and for the input view.
     */
    public String mPlanId;

    /**
     * Handles clicks from each comment row. The thumbnail opens the author's page, a tap on a
     * comment makes it the reply target of the input view, and delete goes through a dialog.
     */
    public CommentItemView.OnCommentClickListener mOnCommentClickListener = new CommentItemView.OnCommentClickListener() {
        @Override
        public void onUserThumbnailClick(String authorId) {
            Intent intent = new Intent(CommentListActivity.this, MyPageActivity.class);
            intent.putExtra("authorId", authorId);
            startActivity(intent);
        }

        @Override
        public void onCommentClick(String commentId, String userId, String nickname, String text) {
            mCommentInputView.setParent(userId, nickname, text);
        }

        @Override
        public void onBtnDeleteClick(final String commentId, boolean isMyComment) {
            // When isMyComment is true, only a simple message dialog appears and no request is
            // sent. Otherwise the confirm dialog must be accepted before the delete request goes
            // out.
            if (isMyComment) {
                dialogs.showSimpleDialog(R.string.message_002);
            } else {
                dialogs.showConfirmDialog(R.string.message_003, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        Map<UUID, String> params = new HashMap<>();
                        params.put(CommentRequester.Delete.PARAM_ID, commentId);

                        showLoadingView();
                        new CommentRequester.Delete(getBaseActivity(), params).req(new Requester.OnRequestFinishListener() {
                            @Override
                            public void onSuccess(Response res) {
                                hideLoadingView();
                                // After a successful delete the whole list reloads from page 0,
                                // which also refreshes the total count.
                                reset();
                            }
                        });
                    }
                });
            }
        }
    };

    private void appendComments() {
        Map<UUID, Object> params = new HashMap<>();
        params.put(CommentRequester.List.PARAM_DISCUSSION_TYPE, "plan");
        params.put(CommentRequester.List.PARAM_DISCUSSION_ID, mPlanId);
        // Post-increment: after reset the first call sends page 0 and leaves mPageNum at 1, the
        // next load-more sends 1, and so on.
        params.put(CommentRequester.List.PARAM_PAGE_NUM, mPageNum++);

        new CommentRequester.List(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response res) {
                hideLoadingView();

                int totalCount = res.nodeData.get("totalCount").asInt();
                mTxtTotalCount.setText(totalCount + "");
                mLayoutTotalCount.setVisibility(View.VISIBLE);

                ArrayNode nodes = (ArrayNode) res.nodeData.get("comments");
                // The page size is read back from the query this request actually sent, not from
                // the response body.
                int pageCount = (Integer) res.httpQuery.getParam().get(CommentRequester.List.PARAM_PER_PAGE);

                // The helper gets the page, that page size and the no-data view; the adapter is
                // then redrawn in full.
                RecyclerViewUtils.checkAndSetListData(mAdapter, nodes, pageCount, mNoDataLayout, false);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The counter and the adapter are cleared before the request, so the first page lands in an
     * empty list.
     */
    private void reset() {
        mPageNum = 0;
        mAdapter.clearAll();

        showLoadingView();
        appendComments();
    }

    @Override
    public void onSignCompleted(boolean signIn) {
        // Relaunches this activity with its own original intent, so the same planId extra is
        // reused, then finishes the current instance. NO_ANIMATION keeps the swap from showing a
        // transition.
        Intent oldIntent = getIntent();
        oldIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(oldIntent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the dim backdrop at once so it does not linger while the slide-down exit animation
        // runs.
        findViewById(R.id.layout_dimm).setAlpha(0.0f);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

        Intent intent = getIntent();
        mPlanId = intent.getStringExtra("planId");

        setContentView(R.layout.activity_comment_list);

        findViewById(R.id.layout_dimm).setAlpha(0.0f);
        // The backdrop starts transparent and fades in over 500 ms.
        findViewById(R.id.layout_dimm).animate().alpha(1.0f).setDuration(500).start();
        
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_content);
        ExtLinearLayoutManager layoutMgr = new ExtLinearLayoutManager(this);
        layoutMgr.setOrientation(ExtLinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutMgr);
        // Each load-more event from the scroll listener fetches the next page through
        // appendComments.
        recyclerView.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(layoutMgr, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void ignore) {
                appendComments();
            }
        }));

        mTxtTotalCount = (TextView) findViewById(R.id.txt_total_count);
        mLayoutTotalCount = findViewById(R.id.layout_total_count);
        // The count and no-data views stay hidden until a response arrives.
        mLayoutTotalCount.setVisibility(View.GONE);

        mNoDataLayout = (NoDataLayout) findViewById(R.id.layout_nodata);
        mNoDataLayout.setVisibility(View.GONE);

        mAdapter = new CommentListAdapter(this, mOnCommentClickListener);
        recyclerView.setAdapter(mAdapter);

        mCommentInputView = (CommentInputView) findViewById(R.id.layout_register_comment);
        // Comments posted through the input view go to this plan, and a successful post reloads
        // the list through reset.
        mCommentInputView.init("plan", mPlanId, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void data) {
                reset();
            }
        });

        // Tapping the backdrop and tapping the close button both close the screen through the
        // overridden finish.
        findViewById(R.id.layout_dimm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Initial load of page 0.
        reset();
    }
}

/*
 * Shows one post with its paged comments in a RecyclerView, plus swipe-to-close, a comment input,
 * an overflow menu and share actions. reset() clears the state and the adapter, then setPostInfo()
 * fetches the post, and on success appendComments() fetches the first comment page. initData()
 * fills the adapter only once both mNodePost and mNodeComments are set. Later pages are requested
 * by the load-more scroll listener. Deleting a comment, posting a comment and post-update
 * broadcasts all call reset() to reload everything. Sharing builds a text link from mNodePost, and
 * an influencer can first register the share with the server.
 */
package com.ixrilin.wishbeen.common.post.detail;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.comment.CommentInputView;
import com.ixrilin.wishbeen.common.common.comment.CommentItemView;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.popupWindow.MenuPopupWindow;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.post.common.PostTypeHelper;
import com.ixrilin.wishbeen.common.post.transaction.PostModActivity;
import com.ixrilin.wishbeen.common.requester.CommentRequester;
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.ReportActivity;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;
import com.ixrilin.wishbeen.common.viewer.Viewer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the loaded post JSON and the latest comment page in public fields. The menu, share and
 * action bar methods read mNodePost directly after it has loaded.
 */
public class PostDetailActivity extends BaseActivity {

    public String mPostId;

    public PostDetailAdapter mAdapter;
    public WishBeenDefaultActionBar actionBar;
    public RecyclerView mListContent;
    public VisibleLayoutController mVisibleLayoutController;
    public CommentInputView mCommentInputView;
    /**
     * Becomes true only when the list is at its bottom and every comment page has loaded. Layout
     * changes and the go-to-top button set it back to false. The swipe intercept check reads it.
     */
    public boolean mIsScrollBottom = false;
    /**
     * Set once a page comes back with fewer than 20 comments, which stops further load-more
     * requests. reset() clears it.
     */
    public boolean isCompleteLoadedComments = false;

    public MenuPopupWindow mMenuPopup;
    /**
     * Stays null until the detail request succeeds, and reset() sets it back to null.
     */
    public JsonNode mNodePost;
    /**
     * Holds only the most recently fetched page, not the whole comment list. While it is null,
     * appendComments treats the response as the first page.
     */
    public ArrayNode mNodeComments;

    public Viewer viewer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view setup because every later request uses this id.
        mPostId = getIntent().getStringExtra("postId");
        setContentView(R.layout.activity_post_detail);
        SwipeCloseLayout swipeCloseLayout = getFrameLayout();
        swipeCloseLayout.setDimmEnabled(true);
        swipeCloseLayout.setDirection(1);
        swipeCloseLayout.setOnSwipeListener(new DefaultEventListener() {
            @Override
            public void onEvent(Object o) {
                finish();
                // Passing zero animations means the swipe gesture is not followed by a second exit
                // transition.
                overridePendingTransition(0, 0);
            }
        });

        // Swipe-to-close only takes over an upward drag when the list is at its end or cannot scroll
        swipeCloseLayout.setInterceptTouchEventListener(new SwipeCloseLayout.InterceptOnTouchListener() {
            @Override
            public boolean isIntercepted(MotionEvent e1, MotionEvent e2) {
                return e1.getY() > e2.getY() && (mIsScrollBottom == true || RecyclerViewUtils.hasScroll(mListContent) == false);
            }
        });

        mVisibleLayoutController = new VisibleLayoutController();

        mListContent = findViewById(R.id.list_content);
        ExtLinearLayoutManager layoutManager = new ExtLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListContent.setLayoutManager(layoutManager);

        // Once isCompleteLoadedComments is true, reaching the end of the list no longer sends a
        // request.
        RecyclerViewUtils.OnLoadMoreListener onLoadMoreListener = new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void aVoid) {
                if (isCompleteLoadedComments) {
                    return;
                }

                appendComments();
            }
        });
        mListContent.addOnScrollListener(onLoadMoreListener);

        // Shows and hides the layouts registered with mVisibleLayoutController while scrolling;
        // setActionBar registers the action bar there.
        RecyclerViewUtils.OnVisibleLayoutControlScrollListener onVisibleLayoutControlScrollListener = new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, mVisibleLayoutController);
        mListContent.addOnScrollListener(onVisibleLayoutControlScrollListener);

        // The flag is recomputed on every callback. It is cleared first and set again only if the
        // bottom is reached with all pages loaded, so reaching the bottom before the last page
        // does not enable swipe-close.
        RecyclerViewUtils.OnScrollBottomListener onScrollBottomListener = new RecyclerViewUtils.OnScrollBottomListener(layoutManager, new DefaultEventListener<Boolean>() {
            @Override
            public void onEvent(Boolean aBoolean) {
                mIsScrollBottom = false;
                if (aBoolean && isCompleteLoadedComments) {
                    mIsScrollBottom = true;
                }
            }
        });
        mListContent.addOnScrollListener(onScrollBottomListener);

        // The adapter passes mOnCommentClickListener to its rows, which is where the delete,
        // profile and reply callbacks below come from.
        mAdapter = new PostDetailAdapter(this);
        mAdapter.setListener(mOnCommentClickListener);
        mListContent.setAdapter(mAdapter);

        mCommentInputView = findViewById(R.id.layout_register_comment);
        // Comments are posted to the "note" discussion of this post. The callback reloads the
        // whole screen so the new comment appears.
        mCommentInputView.init("note", mPostId, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void aVoid) {
                reset();
            }
        });

        final View layoutFitWindow = findViewById(R.id.layout_fit_window);
        ViewTreeObserver observer = layoutFitWindow.getViewTreeObserver();
        // Runs on every layout pass, for example when the keyboard moves the input view. The
        // list's bottom padding is the container height minus the input's bottom edge: a 1800px
        // container with the input ending at 1650 gives 150px. Changing the layout can move the
        // list away from its end, so the bottom flag is cleared.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mIsScrollBottom = false;
                int bottom = mCommentInputView.getBottom();
                int padding = layoutFitWindow.getHeight() - bottom;
                mListContent.setPadding(mListContent.getPaddingLeft(), mListContent.getPaddingTop(), mListContent.getPaddingRight(), padding);
            }
        });

        // Must run after mVisibleLayoutController and mListContent are assigned, because
        // setActionBar passes both to setBtnGoToTop.
        setActionBar();

        // Called last because reset() needs mAdapter to exist.
        reset();
    }

    @Override
    public void onDestroy() {
        // The viewer is started in initData, so it may still be null if the data never finished
        // loading.
        if(viewer != null)
            viewer.stopView();

        super.onDestroy();
    }

    public CommentItemView.OnCommentClickListener mOnCommentClickListener = new CommentItemView.OnCommentClickListener() {
        @Override
        public void onBtnDeleteClick(final String commentId, boolean isHasChildCommentData) {
            // A comment that has replies is not deleted; the user only gets an informational
            // dialog.
            if (isHasChildCommentData) {
                dialogs.showSimpleDialog(R.string.message_002);
                return;
            }

            dialogs.showConfirmDialog(R.string.message_003, new OnDialogBtnClickListener() {
                @Override
                public void onClick() {
                    Map<UUID, String> sendDatas = new HashMap<>();
                    sendDatas.put(CommentRequester.Delete.PARAM_ID, commentId);

                    showLoadingView();
                    CommentRequester.Delete requester = new CommentRequester.Delete(getBaseActivity(), sendDatas);
                    requester.req(new Requester.OnRequestFinishListener() {
                        @Override
                        public void onSuccess(Response response) {
                            hideLoadingView();
                            // The whole post and the first comment page are reloaded rather than
                            // removing one row.
                            reset();
                        }
                    });
                }
            });
        }

        @Override
        public void onUserThumbnailClick(String authorId) {
            Intent intent = new Intent(PostDetailActivity.this, MyPageActivity.class);
            intent.putExtra("authorId", authorId);
            startActivity(intent);
        }

        @Override
        public void onCommentClick(String postId, String commentId, String authorId, String authorName) {
            // Makes the next comment typed in the input a reply to the clicked comment and its
            // author.
            mCommentInputView.setParent(commentId, authorId, authorName);
        }
    };

    /**
     * Reloads for any command type, not only updates to this post.
     */
    @Override
    public void onPostUpdated(String postId, BroadcastHandler.CRUDCommand commandType) {
        reset();
    }

    /**
     * The loading view shown here is hidden by the comment request's success callback. Clearing
     * mNodeComments and the adapter makes the next appendComments request page 0 and go through
     * initData.
     */
    private void reset() {
        showLoadingView();

        mNodePost = null;
        mNodeComments = null;
        isCompleteLoadedComments = false;
        mAdapter.clearAll();
        setPostInfo();
    }

    private void setActionBar() {
        actionBar = setDefaultTopActionBar(true);
        actionBar.showTitle(R.string.title_post);
        actionBar.showLeftBackBtn();
        // mMenuPopup is built in initData, so tapping this button before the post loads does
        // nothing.
        actionBar.showRightBtn(R.drawable.ico_top_more_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuPopup != null) {
                    mMenuPopup.show(v);
                }
            }
        });
        actionBar.showRightBtn2(R.drawable.ico_top_share_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePost(v);
            }
        });

        mVisibleLayoutController.addVisibleLayout(actionBar);
        // Jumping to the top leaves the list's end, so the bottom flag is cleared.
        setBtnGoToTop((FrameLayout) findViewById(R.id.layout_inner_content), mListContent, mVisibleLayoutController, 50, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void aVoid) {
                mIsScrollBottom = false;
            }
        });
    }

    /**
     * Keys are the values passed to the click switch. Keys 0 (modify) and 1 (delete) are added
     * only for the post's author; key 2 (report) is always added.
     */
    private void setMenuPopup(boolean isMine) {
        SparseArray<String> menus = new SparseArray<>();
        if (isMine) {
            menus.put(0, getResources().getString(R.string.post_menu_modify));
            menus.put(1, getResources().getString(R.string.post_menu_delete));
        }
        menus.put(2, getResources().getString(R.string.report));

        mMenuPopup = new MenuPopupWindow(this);
        mMenuPopup.setMenus(menus);
        mMenuPopup.setOnMenuClickListener(new DefaultEventListener<Integer>() {
            @Override
            public void onEvent(Integer integer) {
                switch (integer) {
                    case 0:
                        Intent intent = new Intent(PostDetailActivity.this, PostModActivity.class);
                        intent.putExtra("postId", mPostId);
                        startActivity(intent);
                        break;
                    case 1:
                        deletePost();
                        break;
                    case 2:
                        Intent report = new Intent(PostDetailActivity.this, ReportActivity.class);
                        report.putExtra("reportCategory", 2);
                        report.putExtra("contentId", mPostId);
                        startActivity(report);
                        break;
                }
            }
        });
    }

    private void setPostInfo() {
        Map<UUID, Object> sendDatas = new HashMap<>();
        sendDatas.put(PostRequester.Detail.PARAM_POST_ID, mPostId);

        PostRequester.Detail requester = new PostRequester.Detail(this, sendDatas);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // initData does nothing yet because mNodeComments is null after reset(). The first
                // comment page is then requested, and its callback completes the setup.
                mNodePost = response.nodeData;

                initData();
                appendComments();
            }
        });
    }

    /**
     * The page number is the adapter's body item count divided by 20 with integer division. An
     * empty adapter after reset gives page 0, and 40 loaded comments give page 2.
     */
    private void appendComments() {
        // Comments are paged 20 at a time
        int pageNum = mAdapter.getBodyItems().size() / 20;

        Map<UUID, Object> sendDatas = new HashMap<>();
        sendDatas.put(CommentRequester.List.PARAM_DISCUSSION_TYPE, "note");
        sendDatas.put(CommentRequester.List.PARAM_DISCUSSION_ID, mPostId);
        sendDatas.put(CommentRequester.List.PARAM_PAGE_NUM, pageNum);

        CommentRequester.List requester = new CommentRequester.List(this, sendDatas);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoadingView();
                // First page: initData builds the header, body and footer in one pass.
                if (mNodeComments == null) {
                    mNodeComments = (ArrayNode) response.nodeData.get("comments");

                    initData();
                }
                else {
                    // Later page: the rows are appended. A page of 7 marks the list complete and
                    // hides the loading image. A full page of 20 keeps loading enabled, so a total
                    // that is an exact multiple of 20 needs one more request that returns fewer.
                    mNodeComments = (ArrayNode) response.nodeData.get("comments");
                    mAdapter.addBodyItems(mNodeComments);

                    if (mNodeComments.size() < 20) {
                        isCompleteLoadedComments = true;
                        mAdapter.hideLoadingImage();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Called from both request callbacks and continues only after both have arrived, so the
     * header, comment rows and footer are added in that order exactly once per reset.
     */
    private void initData() {
        if (mNodePost == null || mNodeComments == null) {
            return;
        }

        mAdapter.addHeaderItem(mNodePost);
        String authorId = mNodePost.get("author").get("_id").asText();
        // The author id from the post JSON decides whether the modify and delete entries appear.
        if (User.getInstance().getId().equals(authorId)) {
            setMenuPopup(true);
        }
        else {
            setMenuPopup(false);
        }

        mAdapter.addBodyItems(mNodeComments);
        // The footer item is an empty JSON object; the adapter only needs a row to exist there.
        mAdapter.addFooterItem(new ObjectMapper().createObjectNode());

        if (mNodeComments.size() < 20) {
            isCompleteLoadedComments = true;
            mAdapter.hideLoadingImage();
        }
        mAdapter.notifyDataSetChanged();

        // Started once per activity. reset() does not clear viewer, so reloading never starts a
        // second one.
        if(viewer == null)
            viewer = Viewer.startView(getBaseActivity(), "post", mPostId);

        // The share icon depends on the loaded post's sharedByInfluencer field, so it can only be
        // set after the post arrives.
        refreshShareButton();
    }

    /**
     * After confirmation and a successful delete, a success dialog is shown. Only when the user
     * acknowledges it are the deletion and the post-count change broadcast and the screen closed.
     */
    private void deletePost() {
        dialogs.showConfirmDialog(R.string.message_003, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                Map<UUID, Object> sendData = new HashMap<>();
                sendData.put(PostRequester.Delete.PARAM_POST_ID, mPostId);

                showLoadingView();
                PostRequester.Delete requester = new PostRequester.Delete(getBaseActivity(), sendData);
                requester.req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        hideLoadingView();
                        dialogs.showSimpleDialog(R.string.message_058, new OnDialogBtnClickListener() {
                            @Override
                            public void onClick() {
                                BroadcastHandler.sendPostUpdated(PostDetailActivity.this, mNodePost, BroadcastHandler.CRUDCommand.DELETE);
                                BroadcastHandler.sendMyInfoUpdated(PostDetailActivity.this, BroadcastHandler.MyInfoUpdateCommand.POST_COUNT);
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * If the post is already marked as shared, the server request and confirmation are skipped and
     * the link carrying the user id is shared directly.
     */
    public void sharePostByInfluencer() {
        if (didShareByInfluencer()) {
            sharePost(true);
        } else {
            showShareConfirmByInfluencer();
        }
    }

    public void showShareConfirmByInfluencer() {
        dialogs.showConfirmDialog(R.string.share_this_content, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                requestSharePostByInfluecer();
            }
        });
    }

    /**
     * On success the local post node is marked sharedByInfluencer. didShareByInfluencer, the share
     * icon and the menu label then update without refetching, and other screens are notified
     * through the broadcast.
     */
    public void requestSharePostByInfluecer() {
        Map<UUID, Object> params = new HashMap<>();
        params.put(InfluencerRequester.Share.PARAM_C_ID, mPostId);
        params.put(InfluencerRequester.Share.PARAM_C_TYPE, "post");

        showLoadingView();
        InfluencerRequester.Share requester = new InfluencerRequester.Share(this, params);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoadingView();
                ((ObjectNode) mNodePost).put("sharedByInfluencer", true);
                sharePost(true);
                BroadcastHandler.sendPostUpdated(getBaseContext(), mNodePost, BroadcastHandler.CRUDCommand.UPDATE);
                refreshShareButton();
            }
        });
    }

    /**
     * A campaign's shareButtonText takes priority over the post's own top-level shareButtonText.
     */
    public String getShareButtonTextOfInfluencer() {
        JsonNode campaignNode = mNodePost.get("campaign");
        if (campaignNode != null && campaignNode.get("shareButtonText") != null) {
            return campaignNode.get("shareButtonText").asText();
        } else {
            return mNodePost.get("shareButtonText").asText();
        }
    }

    /**
     * A missing field counts as not shared.
     */
    public boolean didShareByInfluencer() {
        JsonNode didShareByInfluencer = mNodePost.get("sharedByInfluencer");
        if (didShareByInfluencer == null) {
            return false;
        } else {
            return didShareByInfluencer.asBoolean();
        }
    }

    /**
     * Checked in this order: already shared, then the user is an influencer, then the default
     * label.
     */
    public String getShareButtonText() {
        if (didShareByInfluencer()) {
            return getString(R.string.sharing_to_copy_link);
        } else if (User.getInstance().isInfluencer()) {
            return getShareButtonTextOfInfluencer();
        } else {
            return getString(R.string.share);
        }
    }

    /**
     * Icon 01 is used after an influencer share and 00 otherwise.
     */
    public void refreshShareButton() {
        int resId;

        if(didShareByInfluencer())
            resId = R.drawable.ico_top_share_01;
        else
            resId = R.drawable.ico_top_share_00;

        actionBar.showRightBtn2(resId);
    }

    /**
     * Key 0 runs the influencer share flow and key 1 runs a plain share without the user id.
     */
    private void showSharePostMenuPopup(View v) {
        SparseArray<String> menus = new SparseArray<>();
        menus.put(0, getShareButtonText());
        menus.put(1, getString(R.string.general_share));

        MenuPopupWindow menuPopup = new MenuPopupWindow(this);
        menuPopup.setMenus(menus);
        menuPopup.setOnMenuClickListener(new DefaultEventListener<Integer>() {
            @Override
            public void onEvent(Integer integer) {
                switch (integer) {
                    case 0:
                        sharePostByInfluencer();
                        break;
                    case 1:
                        sharePost(false);
                        break;
                }
            }
        });
        menuPopup.show(v);
    }

    /**
     * Non-influencers skip the menu and go straight to a plain share.
     */
    public void sharePost(View v) {
        if (User.getInstance().isInfluencer()) {
            showSharePostMenuPopup(v);
        } else {
            sharePost(false);
        }
    }

    /**
     * Builds "[type] title | text\nlink". With useId the link also gets "?ifId=" plus the current
     * user id. The text goes into both sms_body and EXTRA_TEXT. Any exception is swallowed, so a
     * failure shows no chooser and sends no event.
     */
    public void sharePost(boolean useId) {
        try {
            String shareTitle = getResources().getString(R.string.share_using);

            int postType = mNodePost.get("type").asInt();
            PostTypeHelper.PostType type = PostTypeHelper.postTypeHelper.getPostType(postType);
            String typeName = getResources().getString(type.getStringId());

            // path() yields a missing node for an absent title, whose text is empty, so the title
            // segment is left out without a null check; get() is used only once the title is known
            // to be non-empty.
            String title = mNodePost.path("title").asText().isEmpty() ? "" : mNodePost.get("title").asText() + " | ";
            String message = "[" + typeName + "] " + title + getResources().getString(R.string.message_023) + "\n";
            String link = Initializer.getInstance().requestHostRoot + "/post/" + mPostId;
            if (useId) {
                link += "?ifId=" + User.getInstance().getId();
            }
            String shareMessage = message + link;

            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.putExtra("sms_body", shareMessage);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(sendIntent, shareTitle));

            // Logged after the chooser is started, whether or not the user actually picks an app.
            sendEvent("post", "share", mPostId);
        } catch (Exception e) {

        }
    }
}

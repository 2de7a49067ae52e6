/*
 * Loads like, comment and share counts plus pages of comments for a list of social post ids
 * through SocialRequester. requestData resets all state, then requests the counts for every id at
 * once and the comments of the first id. checkAndReturnComments keeps following the current id's
 * next-page link, then moves to the next id, until mRequireCommentCnt comments are gathered or the
 * ids run out, and keeps any surplus for requestMoreComments. With an OnLoadFinishedListener the
 * counts and each page are delivered separately; otherwise the one-time listener gets both
 * together once both have arrived.
 */
package com.ixrilin.wishbeen.common.common.social;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.requester.SocialRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class SocialHelper
{
    public BaseActivity mActivity;

    public class SocialComment
    {
        public final String imgUrl;
        public final String createdTime;
        public final String message;
        public final String userName;

        public SocialComment(JsonNode node)
        {
            // Replaces dashes with dots and keeps the text before 'T', so an ISO timestamp becomes
            // a dotted date; every field read here must exist or the constructor throws.
            createdTime = node.get("created_time").asText().replace('-', '.').split("T")[0];
            message = node.get("message").asText();
            userName = node.get("from").get("name").asText();
            imgUrl = node.get("from").get("picture").get("data").get("url").asText();
        }
    }

    public class SocialCommentOverview
    {
        public int likeCount, commentsCount, shareCount;
    }

    public ArrayNode mNodeSicialIds;
    /**
     * Number of comments delivered per page.
     */
    public int mRequireCommentCnt;
    /**
     * Comments fetched beyond the current page, used first by requestMoreComments.
     */
    public List<SocialComment> mListRemainingSocialComment;
    public int mCurrentSocialIndex;
    /**
     * Next-page link of the current id; null means that id has no further pages, so the next
     * request starts the next id without a page parameter.
     */
    public String mNextPage;
    public List<SocialComment> mListSocialComment = new ArrayList<>();
    public SocialCommentOverview mSocialCommentOverview;

    public OnLoadFinishedListener mOnLoadFinishedListener;

    public OnOneTimeLoadFinishedListener mOnOneTimeLoadFinishedListener;

    public interface OnLoadFinishedListener
    {
        void onLoadOverView(SocialCommentOverview socialCommentOverview);

        void onLoadComments(List<SocialComment> listSocialComment);
    }

    public SocialHelper(BaseActivity activity)
    {
        mActivity = activity;
        mNextPage = "";
        mCurrentSocialIndex = 0;
        mListRemainingSocialComment = new ArrayList<>();
    }

    private void requestCount()
    {
        HashMap<UUID, Object> map = new HashMap<>();
        map.put(SocialRequester.FacebookCount.PARAM_POST_IDS, mNodeSicialIds.toString());
        new SocialRequester.FacebookCount(mActivity, map).req(new Requester.OnRequestFinishListener()
        {
            @Override
            public void onSuccess(Response response)
            {
                mSocialCommentOverview = new SocialCommentOverview();
                // path with asInt(0) turns a missing field into 0 instead of throwing.
                mSocialCommentOverview.likeCount = response.nodeData.path("likeCount").asInt(0);
                mSocialCommentOverview.commentsCount = response.nodeData.path("commentCount").asInt(0);
                mSocialCommentOverview.shareCount = response.nodeData.path("shareCount").asInt(0);

                if (mOnLoadFinishedListener != null)
                {
                    mOnLoadFinishedListener.onLoadOverView(mSocialCommentOverview);
                }
                else
                {
                    returnOneTimeRequestData();
                }
            }
        });
    }

    public boolean isCommentsLoaded = false;

    private void requestComments()
    {
        String socialId = mNodeSicialIds.get(mCurrentSocialIndex).asText();
        HashMap<UUID, Object> map = new HashMap<>();
        map.put(SocialRequester.FacebookComments.PARAM_POST_ID, socialId);
        if (mNextPage != null)
        {
            map.put(SocialRequester.FacebookComments.PARAM_NEXT_PAGE, mNextPage);
        }
        new SocialRequester.FacebookComments(mActivity, map).req(new Requester.OnErrorRequestFinishListener()
        {
            @Override
            public void onSuccess(Response response)
            {
                if (response.nodeData.has("paging") && response.nodeData.get("paging").has("next"))
                {
                    mNextPage = response.nodeData.get("paging").get("next").asText();
                }
                else
                {
                    mNextPage = null;
                }

                ArrayNode nodeData = (ArrayNode) response.nodeData.get("data");
                for (JsonNode jsonData : nodeData)
                {
                    mListSocialComment.add(new SocialComment(jsonData));
                }

                checkAndReturnComments();
            }

            @Override
            public void onError(Exception e)
            {
                Log.w(BaseWishBeenApplication.packageName, e);
                // The failed id's remaining pages are skipped and fetching moves to the next id.
                mNextPage = null;
                checkAndReturnComments();
            }
        });
    }

    // Fills the current page from the next social id/page until enough comments are collected;
    // any surplus is kept for the next requestMoreComments() call.
    private void checkAndReturnComments()
    {
        // With 20 required and 15 gathered after an id's last page, the index advances; past the
        // last id the 15 go out as the final page, otherwise the next id's first page is
        // requested.
        if (mListSocialComment.size() < mRequireCommentCnt)
        {
            if (mNextPage == null)
            {
                mCurrentSocialIndex++;
                if (mCurrentSocialIndex >= mNodeSicialIds.size())
                {
                    isCommentsLoaded = true;
                    if (mOnLoadFinishedListener != null)
                    {
                        mOnLoadFinishedListener.onLoadComments(mListSocialComment);
                    }
                    else
                    {
                        returnOneTimeRequestData();
                    }
                    return;
                }
            }

            requestComments();
        }
        else
        {
            // With 40 gathered and 20 required, indices 39 down to 20 move to the surplus list and
            // 20 are delivered.
            for (int i = mListSocialComment.size() - 1; i >= mRequireCommentCnt; i--)
            {
                SocialComment socialComment = mListSocialComment.remove(i);
                mListRemainingSocialComment.add(socialComment);
            }

            isCommentsLoaded = true;
            if (mOnLoadFinishedListener != null)
            {
                mOnLoadFinishedListener.onLoadComments(mListSocialComment);
            }
            else
            {
                returnOneTimeRequestData();
            }
        }
    }

    public boolean hasMoreComments()
    {
        // True while the current id has another page, another id follows it, or surplus comments
        // are held.
        return (mNextPage != null || mCurrentSocialIndex < mNodeSicialIds.size() - 1 || mListRemainingSocialComment.size() > 0);
    }

    /**
     * Resets every paging field before requesting, so a helper can be reused for a new id list;
     * the count and comment requests are started together.
     */
    private void requestData(ArrayNode sicialIds, int requireCommentCnt)
    {
        mCurrentSocialIndex = 0;

        mNodeSicialIds = sicialIds;
        mRequireCommentCnt = requireCommentCnt;
        mSocialCommentOverview = null;
        mListSocialComment.clear();
        mListRemainingSocialComment.clear();
        mNextPage = null;
        isCommentsLoaded = false;

        requestCount();
        requestComments();
    }

    public void requestMoreComments()
    {
        // A fresh list rather than clear(), so the list handed to the listener for the last page
        // is not emptied afterwards; if the surplus already fills a page it is delivered without a
        // request.
        mListSocialComment = new ArrayList<>();

        mListSocialComment.addAll(mListRemainingSocialComment);

        mListRemainingSocialComment.clear();

        checkAndReturnComments();
    }

    public interface OnOneTimeLoadFinishedListener
    {
        void onLoad(SocialCommentOverview socialCommentOverview, List<SocialComment> listSocialComment);
    }

    public void requestData(ArrayNode sicialIds, int comments, OnOneTimeLoadFinishedListener onOneTimeLoadFinishedListener)
    {
        mOnOneTimeLoadFinishedListener = onOneTimeLoadFinishedListener;

        requestData(sicialIds, comments);
    }

    /**
     * Each overload sets only its own listener; once mOnLoadFinishedListener is set it is checked
     * first in every delivery, so the one-time listener is then never called.
     */
    public void requestData(ArrayNode sicialIds, int comments, OnLoadFinishedListener onLoadFinishedListener)
    {
        mOnLoadFinishedListener = onLoadFinishedListener;

        requestData(sicialIds, comments);
    }

    private void returnOneTimeRequestData()
    {
        // Called from both the count and comment callbacks; it fires only when both results are
        // present, so whichever arrives second delivers them.
        if (mSocialCommentOverview != null && isCommentsLoaded)
        {
            mOnOneTimeLoadFinishedListener.onLoad(mSocialCommentOverview, mListSocialComment);
        }
    }


}

/*
 * Shows the comments of several social posts whose ids arrive as a JSON array string in the
 * KEY_SOCIAL_IDS extra, over a dimmed background that fades in. A SocialHelper fetches the total
 * comment count and pages of PAGE_ITEM_CNT comments. Each page is appended to
 * SocialCommentAdapter, and a loading footer is kept while hasMoreComments is true. Scrolling to
 * the end asks for the next page only while that footer exists, and tapping the dim area or the
 * close button finishes with a slide animation.
 */
package com.ixrilin.wishbeen.common.common.social;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class SocialCommentListActivity extends BaseActivity
{
    public static String KEY_SOCIAL_IDS = "KEY_SOCIAL_IDS";

    public static int PAGE_ITEM_CNT = 20;

    public SocialHelper.OnLoadFinishedListener mOnLoadFinishedListener = new SocialHelper.OnLoadFinishedListener()
    {
        @Override
        public void onLoadComments(List<SocialHelper.SocialComment> listSocialComment)
        {
            // The old footer is cleared before appending, so at most one loading footer exists and
            // it is re-added only when more comments remain.
            mAdapter.clearFooterItems();
            mAdapter.addBodyItems(listSocialComment);
            if (mSocialHelper.hasMoreComments())
            {
                mAdapter.addFooterItem(new Object());
            }

            mAdapter.notifyDataSetChangedWithAnimation();


            // Closes the loading view shown at the end of onCreate.
            hideLoadingView();
        }

        @Override
        public void onLoadOverView(SocialHelper.SocialCommentOverview socialCommentOverview)
        {
            // Locale.US grouping turns 12345 into 12,345.
            String mCommentCount = NumberFormat.getNumberInstance(Locale.US).format(socialCommentOverview.commentsCount);
            mCommentCount = String.format("%s", mCommentCount);
            mTvCommentCount.setText(mCommentCount);

        }
    };

    public SocialHelper mSocialHelper;

    public SocialCommentAdapter mAdapter;
    public TextView mTvCommentCount;

    @Override
    public void finish()
    {
        super.finish();
        // Hides the dim layer at once so it does not linger during the slide-out.
        findViewById(R.id.layout_dimm).setAlpha(0);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

        // content must be set before finish() below, which touches layout_dimm
        setContentView(R.layout.activity_social_comment_list);

        String stringSocialIds = getIntent().getStringExtra(KEY_SOCIAL_IDS);

        if (stringSocialIds != null)
        {
            ArrayNode nodeSocialIds = (ArrayNode) JsonUtils.stringToJsonNode(stringSocialIds);

            mSocialHelper = new SocialHelper(this);
            mSocialHelper.requestData(nodeSocialIds, PAGE_ITEM_CNT, mOnLoadFinishedListener);
        }
        else
        {
            // finish does not end onCreate; the rest still runs, and mSocialHelper stays null.
            finish();
        }

        findViewById(R.id.layout_dimm).setAlpha(0);
        findViewById(R.id.layout_dimm).animate().alpha(1f).setDuration(500).start();

        findViewById(R.id.layout_dimm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        mTvCommentCount = (TextView) findViewById(R.id.tv_comments);

        RecyclerView recycleViewList = (RecyclerView) findViewById(R.id.list_content);

        ExtLinearLayoutManager extLinearLayoutManager = new ExtLinearLayoutManager(this);
        extLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recycleViewList.setLayoutManager(extLinearLayoutManager);
        recycleViewList.addOnScrollListener(new RecyclerViewUtils.OnLoadMoreListener(extLinearLayoutManager, new DefaultEventListener<Void>()
        {
            @Override
            public void onEvent(Void listener)
            {
                // Footer items exist only after the helper reported more comments, so this also
                // keeps a load from being requested when no helper or no further page exists.
                if (mAdapter.getFooterItems().size() > 0)
                {
                    mSocialHelper.requestMoreComments();
                }
            }
        }));

        mAdapter = new SocialCommentAdapter();
        recycleViewList.setAdapter(mAdapter);

        showLoadingView(true);
    }
}

/*
 * Renders a spot's post summary block: setData fills the wrapper with one PostListItemView per
 * post, reusing existing rows, adding missing ones and hiding the rest, then shows how many more
 * posts exist. Tapping a row opens PostDetailActivity with that post's id, and tapping the "more"
 * area calls the listener given to setOnMoreClickListener.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.a.a.a.ViewInjector;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.list.PostListItemView;

public class SpotPostView extends BaseView {
    public DefaultEventListener<Void> onMoreClickListener;

    public SpotPostView(Context context) {
        super (context);

        View moreLayout = ViewInjector.inflateAndFind(this, R.layout.view_spot_post, this, R.id.layout_more);
        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before the "more" area is tapped; otherwise this throws
                // NullPointerException.
                onMoreClickListener.onEvent(null);
            }
        });

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    /**
     * nodeData must be an array with at least one element; every element but the last is a post,
     * and the last carries moreCnt, so 4 elements show 3 posts and read moreCnt from index 3.
     */
    public void setData(JsonNode nodeData) {
        ViewGroup layoutPost = findViewById(R.id.layout_post_wrapper);

        // Hiding every row first keeps rows left from an earlier, longer call hidden when fewer
        // posts arrive.
        for(int i = 0; i < layoutPost.getChildCount(); ++i) {
            layoutPost.getChildAt(i).setVisibility(GONE);
        }

        for(int i = 0; i < nodeData.size() - 1; ++i) {
            JsonNode nodePost = nodeData.get(i);

            // getChildAt returns null past the last child, so missing rows are created and
            // appended; the cast assumes every child of the wrapper is a PostListItemView.
            PostListItemView postListItem = (PostListItemView)layoutPost.getChildAt(i);
            if(postListItem == null) {
                postListItem = new PostListItemView(getContext());
                layoutPost.addView(postListItem);
            }

            postListItem.setData(nodePost, PostListItemView.Type.SUMMARY);
            postListItem.setOnItemClickListener(new DefaultEventListener<PostListItemView>() {
                @Override
                public void onEvent(PostListItemView v) {
                    Intent _intent = new Intent(getContext(),  PostDetailActivity.class);
                    _intent.putExtra("postId", v.getPostId() );
                    getContext().startActivity(_intent);
                }
            });

            layoutPost.getChildAt(i).setVisibility(VISIBLE);
        }

        // The count of further posts is formatted through the post_count_format string resource.
        int morePostCnt = nodeData.get(nodeData.size() - 1).get("moreCnt").asInt();
        String morePostCntStr = String.format(getContext().getString(R.string.post_count_format), morePostCnt);
        ((TextView)findViewById(R.id.txt_morePostCnt)).setText( morePostCntStr );
    }

    public void setOnMoreClickListener(DefaultEventListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

}

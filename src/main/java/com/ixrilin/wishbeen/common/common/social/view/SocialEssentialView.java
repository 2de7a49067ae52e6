/*
 * Shows a social summary block: formatted like, comment and share counts, then up to five comment
 * rows already in the layout, and a show-more control. setData fills the counts, then either hides
 * the whole comment area or binds the first rows from the list and hides the rest. The dividers
 * depend on whether show-more stays visible, so that check must run before the row loop.
 * setMoreClickListener forwards taps on show-more to a caller-supplied listener.
 */
package com.ixrilin.wishbeen.common.common.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.social.SocialHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SocialEssentialView extends LinearLayout {

    public View mCommentLayout;
    public View mShowMore;

    /**
     * Row slots in display order. Comment i of the list passed to setData binds to slot i, so the
     * list's order is the on-screen order.
     */
    public ArrayList<SocialCommentItemView> mCommentViews;

    public SocialEssentialView(Context context) {
        super(context);
        init();
    }

    public SocialEssentialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SocialEssentialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        LayoutInflater.from(getContext()).inflate(R.layout.layout_social_essential, this);

        mCommentLayout = findViewById(R.id.layout_comment);
        mShowMore = findViewById(R.id.show_more);

        mCommentViews = new ArrayList<>();
        mCommentViews.add((SocialCommentItemView) findViewById(R.id.social_comment_1));
        mCommentViews.add((SocialCommentItemView) findViewById(R.id.social_comment_2));
        mCommentViews.add((SocialCommentItemView) findViewById(R.id.social_comment_3));
        mCommentViews.add((SocialCommentItemView) findViewById(R.id.social_comment_4));
        // Capacity is fixed at these five ids. Every size check in setData uses
        // mCommentViews.size(), so adding a slot needs only a new id in the layout and here.
        mCommentViews.add((SocialCommentItemView) findViewById(R.id.social_comment_5));
    }

    public void setData(SocialHelper.SocialCommentOverview socialCommentOverview,  List<SocialHelper.SocialComment> comments) {

        String likeCount;
        String commentsCount;
        String shareCount;

        // Each count is grouped with US separators before it goes into its string resource,
        // whatever the device locale. For example, a likeCount of 12345 is formatted as "12,345".
        likeCount = String.format(
                getResources().getString(R.string.social_like),
                NumberFormat.getNumberInstance(Locale.US).format(socialCommentOverview.likeCount)
        );
        commentsCount = String.format(
                getResources().getString(R.string.social_comments),
                NumberFormat.getNumberInstance(Locale.US).format(socialCommentOverview.commentsCount)
        );
        shareCount = String.format(
                getResources().getString(R.string.social_share),
                NumberFormat.getNumberInstance(Locale.US).format(socialCommentOverview.shareCount)
        );

        ((TextView) findViewById(R.id.tv_like)).setText(likeCount);
        ((TextView) findViewById(R.id.tv_comments)).setText(commentsCount);
        ((TextView) findViewById(R.id.tv_share)).setText(shareCount);


        // The decision uses the overview's total, not the list. An empty list with a nonzero total
        // still shows the comment area, with all five rows hidden.
        if (socialCommentOverview.commentsCount == 0) {

            mCommentLayout.setVisibility(View.GONE);

        } else {

            mCommentLayout.setVisibility(View.VISIBLE);

            int itemSize = comments.size();

            // Show-more is hidden only when both the fetched list and the reported total fit in
            // the slots. A total of 7 with 3 fetched comments keeps it visible. This branch never
            // sets it VISIBLE, so otherwise it keeps its current state.
            if(itemSize <= mCommentViews.size() && socialCommentOverview.commentsCount <= mCommentViews.size()){

                mShowMore.setVisibility(View.GONE);
            }

            // Slots past the list size are hidden. A list longer than five is cut to its first
            // five entries.
            for (int i = 0; i < mCommentViews.size(); i++) {

                if (i < itemSize) {

                    mCommentViews.get(i).setData(comments.get(i));

                    // Every bound row except the last gets a divider. The last row gets one only
                    // when show-more sits below it. Example: 3 comments with a total of 3 gives
                    // dividers on rows 0 and 1, none on row 2, and rows 3 and 4 hidden.
                    if(i < itemSize - 1){
                        mCommentViews.get(i).showDivider();
                    }else if (mShowMore.getVisibility() == View.VISIBLE) {
                        mCommentViews.get(i).showDivider();
                    }

                    mCommentViews.get(i).setVisibility(View.VISIBLE);

                } else {

                    mCommentViews.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    public void setMoreClickListener(final DefaultEventListener<Integer> listener){

        mShowMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap reports 0. The value carries no row or comment index.
                listener.onEvent(0);
            }
        });

    }
}

/*
 * Adapts SocialHelper.SocialComment items to full-width SocialCommentItemView rows in a
 * RecycleHFAdapter with no header and an Object footer type, whose footer shows the loading_list
 * layout. SocialCommentListActivity adds one footer item while more comments can be loaded.
 */
package com.ixrilin.wishbeen.common.common.social;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.social.view.SocialCommentItemView;

public class SocialCommentAdapter extends RecycleHFAdapter<Void, SocialHelper.SocialComment, Object>
{
    @Override
    public void onBindBodyViewHolder(ViewItemHolder holder, SocialHelper.SocialComment data, int index, int count)
    {
        SocialCommentItemView view = (SocialCommentItemView) holder.itemView;
        // The divider is turned on at every bind, so each row shows it.
        view.showDivider();
        view.setData(data);
    }

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int index)
    {
        SocialCommentItemView view = new SocialCommentItemView(parent.getContext());
        // Rows are built in code, so width MATCH_PARENT and height WRAP_CONTENT are set
        // explicitly.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new ViewItemHolder(view);
    }

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int index)
    {
        // No header views exist; header items must not be added.
        return null;
    }

    @Override
    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int index)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false);

        return new ViewItemHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(ViewItemHolder holder, Void data, int index, int count)
    {
    }

    @Override
    public void onBindFooterViewHolder(ViewItemHolder holder, Object data, int index, int count)
    {
    }
}

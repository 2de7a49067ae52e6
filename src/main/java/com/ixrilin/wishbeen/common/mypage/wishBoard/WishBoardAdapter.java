/*
 * Recycler adapter for wish board rows that builds only body rows. Each row is a full-width
 * WishBoardItemView bound with this adapter's Type. The two click listeners are copied into each
 * row only when that row is created, so WishBoardView sets them right after setAdapter and before
 * any data arrives. The header and footer creators return null.
 */
package com.ixrilin.wishbeen.common.mypage.wishBoard;

import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;

public class WishBoardAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode>
{

    public DefaultEventListener<String> mOnAddSpotClickListener;
    public DefaultEventListener<String> mOnItemClickListener;

    /**
     * Fixed at construction. WishBoardItemView uses it to decide whether empty image slots offer
     * adding a spot (MINE) or stay hidden (OTHER).
     */
    public WishBoardView.Type mType;

    public WishBoardAdapter(WishBoardView.Type type) {
        mType = type;
    }

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Returns no holder. Rows here come only from body items.
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(ViewItemHolder holder, JsonNode data, int position, int viewType) {

    }

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        WishBoardItemView wishBoardItemView =
                new WishBoardItemView(parent.getContext());
        wishBoardItemView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // The current listener references are passed when the row is created, so a later setter
        // call does not reach rows that already exist.
        wishBoardItemView.setOnAddSpotClickListener(mOnAddSpotClickListener);
        wishBoardItemView.setOnItemClickListener(mOnItemClickListener);

        return new ViewItemHolder(wishBoardItemView);
    }

    public void setOnAddSpotClickListener(DefaultEventListener<String> onAddSpotClickListener) {
        mOnAddSpotClickListener = onAddSpotClickListener;
    }

    public void setOnItemClickListener(DefaultEventListener<String> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode data, int position, int viewType) {
        ((WishBoardItemView)holder.itemView).setData(data, mType);
    }

    @Override
    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode data, int position, int viewType) {

    }
}

/*
 * Wraps every row of a header, body and footer list of JSON nodes in a card frame, so that the
 * rows read together as one card. onCreateViewHolder inflates the frame and places inside it the
 * holder from the subclass's create hook for that section. onBindViewHolder picks the top and
 * bottom edge views from the row's position and then passes the inner holder to the bind hooks
 * inherited from RecycleHFAdapter.
 */
package com.ixrilin.wishbeen.common.common.recyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;

public abstract class CardListAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
    /**
     * Extra bottom padding in pixels for the last row. Only values above zero are applied.
     */
    private int mPaddingBottom = -1;

    public CardListAdapter() {
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder cardViewHolder = (CardViewHolder) holder;

        // The first row shows the opening edge and top space, and every other row shows the
        // joining variant. In a one-row list, position 0 is also the last row, so both the opening
        // and closing edges show.
        if(position == 0) {
            cardViewHolder.layoutTop.setVisibility(View.VISIBLE);
            cardViewHolder.layoutTop2.setVisibility(View.GONE);
            cardViewHolder.spaceTop.setVisibility(View.VISIBLE);
        } else {
            cardViewHolder.layoutTop.setVisibility(View.GONE);
            cardViewHolder.layoutTop2.setVisibility(View.VISIBLE);
            cardViewHolder.spaceTop.setVisibility(View.GONE);
        }

        if(position == getItemCount() - 1) {
            cardViewHolder.layoutBottom.setVisibility(View.VISIBLE);
            cardViewHolder.layoutBottom2.setVisibility(View.GONE);
            cardViewHolder.spaceBottom.setVisibility(View.VISIBLE);
        } else {
            cardViewHolder.layoutBottom.setVisibility(View.GONE);
            cardViewHolder.layoutBottom2.setVisibility(View.VISIBLE);
            cardViewHolder.spaceBottom.setVisibility(View.GONE);
        }

        int typeIndex = this.getTypeIndex(position);
        int subViewType = this.getSubItemViewType(position);
        // The top four bits give the section: 8192 is VIEW_TYPE_HEADER, 12288 is VIEW_TYPE_FOOTER
        // and 4096 is VIEW_TYPE_BODY. Headers can be indexed by position because they start at
        // position 0.
        int hfViewType = this.getItemViewType(position) & 0xF000;

        if(hfViewType == 8192) {
            JsonNode headerItem = this.mHeaderItems.get(position);
            this.onBindHeaderViewHolder(cardViewHolder.getContentViewHolder(), headerItem, typeIndex, subViewType);
        } else if(hfViewType == 12288) {
            JsonNode footerItem = this.mFooterItems.get(typeIndex);
            this.onBindFooterViewHolder(cardViewHolder.getContentViewHolder(), footerItem, typeIndex, subViewType);
        } else if(hfViewType == 4096) {
            JsonNode bodyItem = this.mBodyItems.get(typeIndex);
            this.onBindBodyViewHolder(cardViewHolder.getContentViewHolder(), bodyItem, typeIndex, subViewType);

        }

        // Other rows are reset to 0 because a recycled frame may still carry padding from a time
        // when it was the last row.
        if(position == this.getItemCount() -1 && mPaddingBottom > 0) {
            cardViewHolder.setPaddingBottom(mPaddingBottom);
        } else {
            cardViewHolder.setPaddingBottom(0);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_card_list, parent, false);
        CardListAdapter.CardViewHolder cardViewHolder = new CardListAdapter.CardViewHolder(itemLayout);
        int hfViewType = viewType & '\uf000';
        if(hfViewType == 8192) {
            // The default header and footer hooks return null, and setContentViewHolder
            // dereferences the holder. A subclass that adds header or footer items must therefore
            // override the matching create hook.
            ViewItemHolder holder = this.onCreateHeaderViewHolder(parent, viewType & 4095);
            cardViewHolder.setContentViewHolder(holder);
        } else if(hfViewType == 12288) {
            ViewItemHolder holder = this.onCreateFooterViewHolder(parent, viewType & 4095);
            cardViewHolder.setContentViewHolder(holder);
        } else if(hfViewType == 4096) {
            ViewItemHolder holder = this.onCreateBodyViewHolder(parent, viewType & 4095);
            cardViewHolder.setContentViewHolder(holder);
        }

        return cardViewHolder;
    }

    /**
     * RecyclerView only sees this frame. The content holder is created together with its frame, is
     * reused with it, and is only handed to the bind hooks.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        private View mItemLayoutView;
        private ViewGroup layoutContent;
        private View spaceTop;
        private View spaceBottom;
        private View layoutTop;
        private View layoutTop2;
        private View layoutBottom;
        private View layoutBottom2;
        private ViewItemHolder contentViewHolder;

        public CardViewHolder(View itemView) {
            super(itemView);
            mItemLayoutView = itemView;
            layoutContent = (ViewGroup)itemView.findViewById(R.id.layout_card_content);
            spaceTop = itemView.findViewById(R.id.space_top);
            spaceBottom = itemView.findViewById(R.id.space_bottom);
            layoutTop = itemView.findViewById(R.id.layout_top);
            layoutTop2 = itemView.findViewById(R.id.layout_top2);
            layoutBottom = itemView.findViewById(R.id.layout_bottom);
            layoutBottom2 = itemView.findViewById(R.id.layout_bottom2);
        }

        public ViewItemHolder getContentViewHolder() {
            return this.contentViewHolder;
        }

        public void setContentViewHolder(ViewItemHolder holder) {
            this.contentViewHolder = holder;
            // Index 0 puts the content ahead of any children the frame layout already places in
            // layoutContent.
            this.layoutContent.addView(holder.itemView, 0);
        }

        public void setPaddingBottom(int paddingBottom) {
            mItemLayoutView.setPadding(mItemLayoutView.getPaddingLeft(), mItemLayoutView.getPaddingTop(), mItemLayoutView.getPaddingRight(), paddingBottom);
        }

    }
}

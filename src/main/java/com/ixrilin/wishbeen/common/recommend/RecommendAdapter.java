/*
 * Binds curation items as grid cells in a header/body/footer recycler adapter, with an optional
 * caller-supplied header view and a loading footer. Clicking a cell opens the item's linkUrl and
 * logs an event with the region and tag names passed in through setData.
 */
package com.ixrilin.wishbeen.common.recommend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.horizontal.CurationItemView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenFootLoadingLayout;

public class RecommendAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
    public Context context;

    public String regionName;
    public String curationTagName;

    public View headerView;
    
    public int padding;
    
    public RecommendAdapter(Context context) {
        this.context = context;
        this.padding = context.getResources().getDimensionPixelSize(R.dimen.curation_margin);
    }

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Returns the view given to setHeaderView, which is null unless that method was called
        // first.
        return new ViewItemHolder(headerView);
    }

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        CurationItemView itemView = new CurationItemView(parent.getContext());
        return new ViewItemHolder(itemView);
    }

    @Override
    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        WishBeenFootLoadingLayout loading = new WishBeenFootLoadingLayout(parent.getContext());
        return new ViewItemHolder(loading);
    }

    public void setData(String regionName, String curationTagName) {
        this.regionName = regionName;
        this.curationTagName = curationTagName;
    }

    public void setHeaderView(View view) {
        headerView = view;

        // The header row is drawn from headerView, so the added item is only a placeholder that
        // gives the adapter a header entry.
        addHeaderItem(new TextNode(""));
    }

    @Override
    public void onBindBodyViewHolder(ViewItemHolder viewHolder, JsonNode item, int position, int relativePosition) {
        CurationItemView itemView = (CurationItemView) viewHolder.itemView;

        // Half the curation margin on each side of a cell, plus the list's own half-margin side
        // padding, gives a full margin at the edges and between cells. With a margin of 16, the
        // edges get 8 + 8 and neighbouring cells get 8 + 8.
        itemView.setPadding(padding/2, itemView.getPaddingTop(), padding/2, padding);

        itemView.setData(item);
        // Holders are recycled, so the click handler reads the item from the tag rather than
        // capturing the one bound here.
        itemView.setTag(item);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonNode item = (JsonNode) v.getTag();

                String url = item.get("linkUrl").asText();
                WishBeenUtils.doActionByUrl(context, url);

                BaseActivity activity = BaseWishBeenApplication.currentActivity;
                activity.sendEvent(regionName, curationTagName, url);
            }
        });

    }
}

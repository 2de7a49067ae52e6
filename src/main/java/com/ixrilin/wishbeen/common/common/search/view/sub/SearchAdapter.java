/*
 * Binds JsonNode items to SimpleListItemView rows, showing the text field named by mTextKey, and
 * passes the clicked node to the listener set through setOnItemClickListener. Footer items show
 * the loading_list layout, header creation returns null, and header and footer binding do nothing.
 */
package com.ixrilin.wishbeen.common.common.search.view.sub;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.recyclerView.CardListAdapter;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.view.SimpleListItemView;

public class SearchAdapter extends CardListAdapter
{
    /**
     * Field name read from each item; every item must contain it, since a missing field gives null
     * and asText then throws.
     */
    public String mTextKey;
    public DefaultEventListener<JsonNode> mListener;

    public SearchAdapter(String textKey)
    {
        super();
        mTextKey = textKey;
    }

    @Override
    public void onBindBodyViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode data, int index, int count)
    {
        SimpleListItemView view = (SimpleListItemView) holder.itemView;
        view.setText(data.get(mTextKey).asText());
        // Clicks read the node from the view's tag, which each bind overwrites, so a recycled row
        // reports its current item.
        view.setTag(data);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                JsonNode data = (JsonNode) v.getTag();
                mListener.onEvent(data);
            }
        });
    }

    @Override
    public RecycleHFAdapter.ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int index)
    {
        SimpleListItemView view = new SimpleListItemView(parent.getContext());

        return new RecycleHFAdapter.ViewItemHolder(view);
    }

    @Override
    public RecycleHFAdapter.ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int index)
    {
        // No header view is built, so header items must not be added to this adapter.
        return null;
    }

    @Override
    public RecycleHFAdapter.ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int index)
    {
        // attachToRoot false leaves attaching the footer to the RecyclerView.
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false);

        return new RecycleHFAdapter.ViewItemHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode data, int index, int count)
    {
    }

    @Override
    public void onBindFooterViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode data, int index, int count)
    {
    }

    public void setOnItemClickListener(DefaultEventListener<JsonNode> listener)
    {
        mListener = listener;
    }
}

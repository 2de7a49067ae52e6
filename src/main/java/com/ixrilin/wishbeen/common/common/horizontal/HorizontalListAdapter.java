/*
 * Base for horizontal lists of JSON items that always end with one extra "more" cell. The view
 * type for a position comes from comparing it with the data size. The base class creates and binds
 * only that trailing cell, wiring its click to the listener from setOnMoreClickListener.
 * Subclasses handle TYPE_NORMAL themselves and pass TYPE_MORE back to these methods.
 */
package com.ixrilin.wishbeen.common.common.horizontal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;

public abstract class HorizontalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_MORE = 1;

    public ArrayNode mData;

    public DefaultEventListener<Void> mOnMoreClickListener;

    public class ViewItemHolder extends RecyclerView.ViewHolder {
        public View view;

        public ViewItemHolder(View itemView) {
            super(itemView);
            view = itemView;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, positions 0 to 2 are TYPE_NORMAL and position 3 is TYPE_MORE; with no
        // data, every position is the more cell.
        if(mData != null && position < mData.size()){
            return TYPE_NORMAL;
        }else{
            return TYPE_MORE;
        }
    }

    @Override
    public int getItemCount() {
        // The more cell is counted even when there is no data.
        if(mData == null) return 1;
        return mData.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewItemHolder) holder).view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnMoreClickListener.onEvent(null);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_horizontal_more, viewGroup, false);
        return new ViewItemHolder(view);
    }

    public void setData(ArrayNode data){
        mData = data;
    }

    public void setOnMoreClickListener(DefaultEventListener<Void> onMoreClickListener){
        mOnMoreClickListener = onMoreClickListener;
    }
}

/*
 * Shows a titled, horizontally scrolling row of spot cards with a "more" entry, backed by a JSON
 * array. init inflates the layout, wires a horizontal RecyclerView to an inner adapter and hooks
 * the header's more area to a listener. Callers then use setData to fill both labels and the list,
 * and setMoreClickListener so that both the header area and the adapter's more item report to one
 * DefaultEventListener. Tapping a card starts SpotDetailActivity for that card's spot id.
 */
package com.ixrilin.wishbeen.common.common.horizontal;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.a.a.a.ViewInjector;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView;
import com.ixrilin.wishbeen.common.utils.Utils;

public class HorizontalSpotListView extends FrameLayout {

    public RecyclerView mListContent;
    public HorizontalSpotListAdapter adapter;
    public TextView mTxtLabel;
    public TextView mTxtLabel2;
    /**
     * Assigned only by setMoreClickListener. The click handler in init dereferences it, so it must
     * be set before the user can tap the more area.
     */
    public DefaultEventListener<Void> mOnMoreClickListener;

    public HorizontalSpotListView(Context context) {
        super(context);
        init();
    }

    public HorizontalSpotListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalSpotListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The labels and layout_more are looked up on this frame right after, so this call must
        // leave layout_layout_horizontal_list's views attached under this view.
        this.mListContent = (RecyclerView) ViewInjector.inflateAndFind(this, R.layout.layout_horizontal_list, this, R.id.listContent);
        this.mTxtLabel = (TextView) findViewById(R.id.txt_label);
        this.mTxtLabel2 = (TextView) findViewById(R.id.txt_label2);

        View layoutMore = findViewById(R.id.layout_more);

        // Horizontal and not reversed, so item 0 sits at the left edge.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mListContent.setLayoutManager(layoutManager);

        layoutMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, not captured in init, so a listener set
                // later still takes effect.
                mOnMoreClickListener.onEvent(null);
            }
        });

        adapter = new HorizontalSpotListAdapter();
        mListContent.setAdapter(adapter);
        // Default params for when the view is added without its own: full parent width, height
        // from the row's content.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Both labels get the same title. notifyDataSetChanged rebinds every item, including the base
     * adapter's more item.
     */
    public void setData(ArrayNode spotList, String headerTitle) {
        this.mTxtLabel.setText(headerTitle);
        this.mTxtLabel2.setText(headerTitle);
        adapter.setData(spotList);
        adapter.notifyDataSetChanged();
    }

    public void setMoreClickListener(DefaultEventListener<Void> onMoreClickListener) {
        // One listener serves two entry points: the adapter's more item and the header's
        // layout_more area.
        this.adapter.setOnMoreClickListener(onMoreClickListener);
        this.mOnMoreClickListener = onMoreClickListener;
    }

    /**
     * A non-static inner class, so getContext() here resolves to the enclosing view's context.
     * Type 1 rows are left to HorizontalListAdapter; every other type is a SpotListItemView.
     */
    class HorizontalSpotListAdapter extends HorizontalListAdapter {

        public HorizontalSpotListAdapter() {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // view type 1 is the "more" item handled by the base adapter
            if (holder.getItemViewType() == 1) {
                super.onBindViewHolder(holder, position);
            } else {
                // The position indexes mData directly, so the base class must place the type 1
                // item where it is never bound through this branch.
                JsonNode data = mData.get(position);
                SpotListItemView spotListItemView = (SpotListItemView) ((ViewItemHolder) holder).view;
                spotListItemView.setData(data, true, false);
                // A new listener is attached on every bind. Because it reads obj.getSpotId() at
                // click time, a recycled card opens the spot it currently shows.
                spotListItemView.setOnItemClickListener(new DefaultEventListener<SpotListItemView>() {
                    @Override
                    public void onEvent(SpotListItemView obj) {
                        Intent intent = new Intent(getContext(), SpotDetailActivity.class);
                        intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                        intent.putExtra("spotId", obj.getSpotId());
                        // The extras screen_type, spotId and onOffType are read by
                        // SpotDetailActivity. onOffType is always 1 from this row.
                        intent.putExtra("onOffType", 1);
                        getContext().startActivity(intent);
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 1) {
                holder = super.onCreateViewHolder(parent, viewType);
            } else {
                // Each card gets a fixed width of 300dp and a 6dp left margin, converted to pixels
                // for the current density, so several cards scroll sideways instead of stretching
                // to fill the row.
                int width = Utils.getPixelFormDp(getContext(), 300f);
                int margin = Utils.getPixelFormDp(getContext(), 6f);
                View view = new SpotListItemView(getContext());
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = margin;
                view.setLayoutParams(params);
                holder = new ViewItemHolder(view);
            }

            return holder;
        }
    }

}

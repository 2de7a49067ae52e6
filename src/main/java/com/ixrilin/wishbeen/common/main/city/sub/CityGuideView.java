/*
 * Shows one contents group as a titled list of guide entries, capped at five until the user
 * expands it. setData takes a row descriptor, stores its "contents" array in guides and refreshes
 * the inner adapter, which reads guides and isAddMore on every count and bind. The more/less
 * button flips isAddMore and refreshes the list, so getItemCount switches between the first five
 * entries and all of them. The button is hidden when a group has five or fewer entries.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import c.a.a.a.ViewInjector;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

public class CityGuideView extends BaseView {
    public RobotoTextView title;
    public RecyclerView listView;
    public JsonNode guideGroup;
    public ArrayNode guides;
    /**
     * Expanded state. setData does not reset it, so a recycled view keeps its previous expansion.
     */
    public boolean isAddMore = false;
    public FrameLayout addMoreButton;
    public RobotoTextView addMoreText;
    public CityView.OnMoreClickListener onMoreClickListener;

    public CityGuideView(Context context) {
        super(context);
        init();
    }

    public CityGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        title = (RobotoTextView) ViewInjector.inflateAndFind(this, R.layout.item_city_guide_view, this, R.id.guide_group_title);
        addMoreButton = (FrameLayout) findViewById(R.id.layout_more);
        addMoreText = (RobotoTextView)findViewById(R.id.add_more_text);
        // Flips the expanded state and its label, then refreshes the list. getItemCount re-reads
        // isAddMore on that refresh.
        findViewById(R.id.layout_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAddMore) {
                    isAddMore = false;
                    addMoreText.setText(R.string.more);
                } else {
                    isAddMore = true;
                    addMoreText.setText(R.string.less);
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView = (RecyclerView) findViewById(R.id.list_view);
        // 1 = vertical orientation
        ExtLinearLayoutManager linearLayoutManager = new ExtLinearLayoutManager(getContext(), 1, false);
        listView.setLayoutManager(linearLayoutManager);
        // Field initializers run before the constructor body calls init, so adapter is already
        // non-null here.
        listView.setAdapter(adapter);
    }

    public void setData(JsonNode data) {
        // Expects the descriptor built by CityViewAdapter, whose "data" is a contents group with
        // "contents" and "groupName".
        guideGroup = data.get("data");
        guides = (ArrayNode)guideGroup.get("contents");
        title.setText(guideGroup.get("groupName").asText());
        adapter.notifyDataSetChanged();
        // Five matches the collapsed count in getItemCount, so the button appears only when there
        // is more to show. For example, 7 entries show 5 with the button, while 5 entries show all
        // 5 without it.
        if(guides.size() <= 5) {
            addMoreButton.setVisibility(GONE);
        } else {
            addMoreButton.setVisibility(VISIBLE);
        }
    }

    public RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CityGuideItemView cityGuideItemView = new CityGuideItemView(parent.getContext());
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(cityGuideItemView) {
            };
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(guides == null) {
                return;
            }
            JsonNode data = guides.get(position);
            CityGuideItemView itemView = (CityGuideItemView) holder.itemView;
            setData(data, itemView);

            // The last visible row drops its divider only when no button follows it. With 7
            // collapsed entries, row 4 keeps its divider because the button is shown.
            if(position == getItemCount() - 1 && addMoreButton.getVisibility() == GONE) {
                itemView.hideDivider();
            } else {
                itemView.showDivider();
            }

        }

        @Override
        public int getItemCount() {
            if(guides == null) return 0;
            if(isAddMore) {
                return guides.size();
            } else {
                return guides.size() > 5 ? 5 : guides.size();
            }
        }

        private void setData(JsonNode data, CityGuideItemView view) {
            // A null element hides the item view, and INVISIBLE keeps its slot in the list.
            if(data == null) {
                view.setVisibility(INVISIBLE);
                return;
            } else {
                view.setData(data);
            }
        }
    };

    public void setOnMoreClickListener(CityView.OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }
}

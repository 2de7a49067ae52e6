/*
 * Shows one spot category for a city as a horizontal list in which each column stacks two spot
 * item views. setData stores the category, the service from the CityParam and the JSON spot array.
 * It then fills the labels, refreshes the adapter and chooses between the list and a no-data
 * layout. The anonymous adapter reads nodeItems, category1 and service from the enclosing view, so
 * real rows only appear after setData. A tapped spot opens the detail screen and sends an event,
 * and the more button passes category1 to the listener from setOnMoreClickListener.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.CityParam;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView;
import com.ixrilin.wishbeen.common.utils.Utils;

public class CitySpotView extends BaseView {
    public TextView txtContentType1;
    public TextView txtContentType2;
    public TextView txtCityName;

    public JsonNode nodeItems;

    public CityView.OnMoreClickListener onMoreClickListener;

    public WishBeenServiceHelper.Service service;

    /**
     * Category codes used to fetch the label through getCategory1Name and compared with category1
     * to pick the event action when a spot is tapped.
     */
    public static String CATEGORY1_ATTRACTION = "0";
    public static String CATEGORY1_FOOD = "1";
    public static String CATEGORY1_SLEEP = "2";
    public String category1;

    public CitySpotView(Context context) {
        super(context);
        init();
    }

    public CitySpotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_city_spot, this);
        txtContentType1 = (TextView) findViewById(R.id.txt_contentType1);
        txtContentType2 = (TextView) findViewById(R.id.txt_contentType2);
        txtCityName = (TextView) findViewById(R.id.txt_cityName);
        // The listener is used without a check, so setOnMoreClickListener has to be called before
        // this button can be tapped; this view passes false as the second argument, while the
        // header's nearby buttons pass true.
        findViewById(R.id.layout_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClickListener.spot(category1, false);
            }
        });
        listView = (RecyclerView) findViewById(R.id.listView1);
        // Horizontal orientation lays each two-spot column out left to right. The adapter field is
        // assigned by its initializer, which Java runs before the constructor body calls init, so
        // it is already non-null here.
        listView.setLayoutManager(new ExtLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        listView.setAdapter(adapter);
    }

    public RecyclerView listView;

    /**
     * Expects non-null cityParam and nodeItems, because getService and size are called on them
     * without a check; an empty array hides the list and shows the no-data layout instead.
     */
    public void setData(String category1, CityParam cityParam, JsonNode nodeItems) {
        this.category1 = category1;
        this.service = cityParam.getService();
        this.nodeItems = nodeItems;
        txtCityName.setText(service.getRegionName() + " ");
        txtContentType1.setText(Initializer.getInstance().spotCategories.getCategory1Name(category1));
        txtContentType2.setText(Initializer.getInstance().spotCategories.getCategory1Name(category1));
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();

        if (this.nodeItems.size() == 0) {
            listView.setVisibility(GONE);
            findViewById(R.id.layout_no_data).setVisibility(VISIBLE);
        } else {
            listView.setVisibility(VISIBLE);
            findViewById(R.id.layout_no_data).setVisibility(GONE);
        }
    }

    public void setOnMoreClickListener(CityView.OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

    // Each row is a vertical pair of spots
    public RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        // Number of placeholder columns created before setData supplies items; they are left
        // unbound, so their item views stay blank.
        public final int INIT_VIEW_COUNT = 3;

        @Override
        public int getItemCount() {
            if (nodeItems == null) {
                return INIT_VIEW_COUNT;
            }

            // Two spots per column, rounded up: 5 spots give ceil(5 / 2.0) = 3 columns, and the
            // last column holds one spot.
            return (int) Math.ceil((double) nodeItems.size() / (double) 2);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (nodeItems == null) {
                return;
            }

            // Column p covers items 2p and 2p+1. For 5 spots, column 2 asks for index 5, which is
            // past the end; Jackson's get returns null for it, and the helper below turns that
            // null into an invisible slot.
            int i = position * 2;
            JsonNode spot1 = nodeItems.get(i);
            JsonNode spot2 = nodeItems.get(i + 1);

            ViewGroup layout = (ViewGroup) holder.itemView;
            SpotListItemView lvi1 = (SpotListItemView) layout.getChildAt(0);
            SpotListItemView lvi2 = (SpotListItemView) layout.getChildAt(1);
            setData(spot1, lvi1);
            setData(spot2, lvi2);
        }

        private void setData(JsonNode spot, SpotListItemView lvi1) {
            // INVISIBLE rather than GONE keeps the empty slot's height, so a lone spot's column
            // stays as tall as a full one.
            if (spot == null) {
                lvi1.setVisibility(INVISIBLE);
                return;
            }
            lvi1.setVisibility(VISIBLE);
            lvi1.setData(spot, true, false);
            // Each spot needs an _id field, because get returns null for a missing one and asText
            // would then throw.
            lvi1.setTag(spot.get("_id").asText());
            lvi1.setOnItemClickListener(new DefaultEventListener<SpotListItemView>() {
                @Override
                public void onEvent(SpotListItemView view) {
                    // Sends the detail screen the normal-spot screen type, the tapped view's spot
                    // id and an onOffType of 1. The event then pairs the region's event name with
                    // visit, eat or sleep; a category1 matching none of the three constants sends
                    // no event.
                    Intent intent = new Intent(getContext(), SpotDetailActivity.class);
                    intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                    intent.putExtra("spotId", view.getSpotId());
                    intent.putExtra("onOffType", 1);
                    getContext().startActivity(intent);

                    if (category1 == CATEGORY1_ATTRACTION) {
                        sendEvent(service.getRegionNameForEvent(), "visit", view.getSpotId());
                    } else if (category1 == CATEGORY1_FOOD) {
                        sendEvent(service.getRegionNameForEvent(), "eat", view.getSpotId());
                    } else if (category1 == CATEGORY1_SLEEP) {
                        sendEvent(service.getRegionNameForEvent(), "sleep", view.getSpotId());
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each column is 300dp wide with a 6dp gap on its left, converted to pixels for the
            // device.
            int width = Utils.getPixelFormDp(getContext(), 300);
            int rightMargin = Utils.getPixelFormDp(getContext(), 6);

            LinearLayout lineLayout = new LinearLayout(getContext());
            lineLayout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    width,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lp.leftMargin = rightMargin;
            lineLayout.setLayoutParams(lp);
            lineLayout.addView(new SpotListItemView(parent.getContext()));
            lineLayout.addView(new SpotListItemView(parent.getContext()));

            return new RecyclerView.ViewHolder(lineLayout) {
            };
        }
    };
}

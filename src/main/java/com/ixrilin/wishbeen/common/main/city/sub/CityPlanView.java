/*
 * Shows a city's travel plans as a horizontally scrolling strip. setData stores the service and
 * the plan array, writes the region name into the header, refreshes the adapter and switches
 * between the list and the no-data layout. The adapter packs two plans into each column: every
 * ViewHolder is a vertical LinearLayout with two PreviewPlanView children. Tapping a plan opens
 * PlanDetailActivity with the plan id and sends an event. Tapping the "more" area calls
 * onMoreClickListener.plan().
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.a.a.a.ViewInjector;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.CityParam;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.summary.PreviewPlanView;

public class CityPlanView extends BaseView {

    public CityView.OnMoreClickListener onMoreClickListener;

    public JsonNode nodeItems;
    public WishBeenServiceHelper.Service service;

    public RecyclerView listView;
    public TextView txtCityName;

    public CityPlanView(Context context) {
        super(context);
        init();
    }

    public CityPlanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // Each row holds two plans stacked vertically.
    public RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

        // Column count reported before setData supplies items; these placeholder columns are
        // created but never bound.
        private final int INIT_VIEW_COUNT = 3;

        @Override
        public int getItemCount() {
            if (nodeItems == null) return INIT_VIEW_COUNT;
            // Two plans per column, rounded up: 5 plans give ceil(2.5) = 3 columns, and the last
            // column's second slot reads index 5.
            return (int) Math.ceil((double) nodeItems.size() / 2.0);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder ViewHolder, int position) {
            if (nodeItems == null) {
                return;
            }
            final JsonNode nodePlan1 = nodeItems.get(position * 2);
            // For an odd count the last column asks for an index one past the end; Jackson's
            // ArrayNode.get(int) returns null there, and the null branch of setData handles it.
            final JsonNode nodePlan2 = nodeItems.get((position * 2) + 1);

            ViewGroup layoutPlan = (ViewGroup) ViewHolder.itemView;
            PreviewPlanView itemView1 = (PreviewPlanView) layoutPlan.getChildAt(0);
            PreviewPlanView itemView2 = (PreviewPlanView) layoutPlan.getChildAt(1);

            setData(nodePlan1, itemView1);
            setData(nodePlan2, itemView2);
        }

        private void setData(JsonNode nodePlan, PreviewPlanView itemView) {
            // INVISIBLE rather than GONE keeps the empty slot's space, so the lone last plan stays
            // in the top half of its column.
            if (nodePlan == null) {
                itemView.setVisibility(View.INVISIBLE);
                return;
            }
            final String title = nodePlan.get("name").asText();
            final int maxDay = nodePlan.get("maxDay").asInt();
            String countriesText = nodePlan.get("countriesText").asText();
            // Fills the plan_days string resource with the plan's day count.
            String plansDaysFormat = String.format(getContext().getResources().getString(R.string.plan_days), maxDay);
            final String tourState = nodePlan.get("tourState").asText();
            final JsonNode nodePlanImgs = nodePlan.get("planImg");

            itemView.reset();
            itemView.showTitle(title);
            // Joins countries, day count and tour state with "·" into one description line.
            itemView.showDescription(countriesText + "·" + plansDaysFormat + "·" + tourState);
            itemView.showImage(nodePlanImgs);

            // The plan id stored as the tag is read back in the click handler to build the detail
            // Intent.
            itemView.setTag(nodePlan.get("_id").asText());
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = (String) v.getTag();
                    final Intent i = new Intent(getContext(), PlanDetailActivity.class);
                    i.putExtra("planId", id);
                    i.putExtra("onOffType", 1);
                    getContext().startActivity(i);

                    // Logs the region event name, the "plan" category and the clicked plan id.
                    sendEvent(service.getRegionNameForEvent(), "plan", id);
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Each column is 300dp wide and fills the strip's height, with a 6dp left margin
            // between columns.
            int itemWidth = Utils.getPixelFormDp(CityPlanView.this.getContext(), 300);
            int itemMargin = Utils.getPixelFormDp(CityPlanView.this.getContext(), 6);

            LinearLayout layout = new LinearLayout(CityPlanView.this.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            marginLayoutParams.leftMargin = itemMargin;
            layout.setLayoutParams(marginLayoutParams);

            PreviewPlanView itemView;
            itemView = new PreviewPlanView(viewGroup.getContext());
            layout.addView(itemView);

            itemView = new PreviewPlanView(viewGroup.getContext());
            layout.addView(itemView);

            // itemView now points at the second child. LinearLayout.addView gives it
            // LinearLayout.LayoutParams, a MarginLayoutParams subclass, so the cast holds and the
            // top margin separates it from the first plan.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            lp.topMargin = itemMargin;


            RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(layout) {
            };
            return viewHolder;
        }

    };

    /**
     * Runs from both constructors after field initializers, so adapter is already assigned when it
     * is attached to the list.
     */
    private void init() {
        txtCityName = (TextView) ViewInjector.inflateAndFind(this, R.layout.item_city_plan, this, R.id.txt_cityName);
        findViewById(R.id.layout_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onMoreClickListener must be set through setOnMoreClickListener before the user
                // taps here, or this call fails on null.
                onMoreClickListener.plan();
            }
        });

        listView = findViewById(R.id.listView1);
        listView.setLayoutManager(new ExtLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        listView.setAdapter(adapter);
    }

    /**
     * cityParam must supply a service, and nodeItems must be non-null because its size is read
     * below; the region name gets a trailing space.
     */
    public void setData(CityParam cityParam, JsonNode nodeItems) {
        service = cityParam.getService();
        this.nodeItems = nodeItems;
        txtCityName.setText(service.getRegionName() + " ");
        // Rebinding happens before the visibility switch, so the list holds the new items whenever
        // it becomes visible.
        adapter.notifyDataSetChanged();

        if (this.nodeItems.size() == 0) {
            listView.setVisibility(View.GONE);
            findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_no_data).setVisibility(View.GONE);
        }
    }

    public void setOnMoreClickListener(CityView.OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }
}

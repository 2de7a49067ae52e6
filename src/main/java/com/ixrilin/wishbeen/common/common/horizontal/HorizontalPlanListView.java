/*
 * Shows a labelled, horizontally scrolling row of plan previews that ends in a "more" cell, with a
 * separate more button in the inflated layout. setData puts the same text in both labels and hands
 * the JSON array to the inner adapter. setMoreClickListener gives one listener to both the button
 * and the adapter's trailing cell. Tapping a plan preview opens PlanDetailActivity for that plan's
 * id.
 */
package com.ixrilin.wishbeen.common.common.horizontal;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.summary.PreviewPlanView;

public class HorizontalPlanListView extends FrameLayout{

    public RecyclerView mListContent;
    public HorizontalPlanListAdapter adapter;
    public TextView mTxtLabel;
    public TextView mTxtLabel2;

    public HorizontalPlanListView(Context context) {
        super(context);
        init();
    }

    public HorizontalPlanListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalPlanListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // Inflates with attachToRoot true, so the layout's views become children of this
        // FrameLayout and the lookups below search them.
        mListContent = (RecyclerView) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_horizontal_list, this, true).findViewById(R.id.listContent);
        mTxtLabel = findViewById(R.id.txt_label);
        mTxtLabel2 = findViewById(R.id.txt_label2);

        View moreButton = findViewById(R.id.layout_more);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mListContent.setLayoutManager(layoutManager);
        // Reads mOnMoreClickListener at click time, so a listener set later through
        // setMoreClickListener is still used.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnMoreClickListener.onEvent(null);
            }
        });

        adapter = new HorizontalPlanListAdapter();
        mListContent.setAdapter(adapter);
        // Fills the parent's width and wraps its height unless a parent replaces these params.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setData(ArrayNode data, String text){
        mTxtLabel.setText(text);
        mTxtLabel2.setText(text);
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    public void setMoreClickListener(DefaultEventListener<Void> listener){
        adapter.setOnMoreClickListener(listener);
        // The more button and the adapter's trailing cell share this one listener.
        mOnMoreClickListener = listener;
    }

    public DefaultEventListener<Void> mOnMoreClickListener;

    class HorizontalPlanListAdapter extends HorizontalListAdapter{

        /**
         * Binds plan JSON to a PreviewPlanView, and the MORE cell goes to the base binding.
         * Positions index mData directly because the more cell comes last.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if(viewHolder.getItemViewType() == TYPE_MORE){
                super.onBindViewHolder(viewHolder, position);
                return;
            }

            int index = position;

            JsonNode info = mData.get(index);

            String name = info.get("name").asText();
            int maxDay = info.get("maxDay").asInt();
            String countriesText = info.get("countriesText").asText();

            // The plan_days resource is formatted with maxDay and then joined with the countries
            // text and tour state as "countries·days·state".
            String dayText = String.format(getContext().getResources().getString(R.string.plan_days), maxDay);

            String tourStateText = info.get("tourState").asText();

            JsonNode planImg = info.get("planImg");

            PreviewPlanView itemView = (PreviewPlanView) ((ViewItemHolder) viewHolder).view;

            itemView.showTitle(name);
            itemView.showDescription(countriesText + "·" + dayText + "·" + tourStateText);
            itemView.showImage(planImg);
            // The plan id rides on the view's tag so the click listener reads the id of the plan
            // the recycled view currently shows; it is sent as "planId" together with an
            // "onOffType" of 1.
            itemView.setTag(info.get("_id").asText());

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = (String) view.getTag();
                    Intent intent = new Intent(getContext(), PlanDetailActivity.class);
                    intent.putExtra("planId", id);
                    intent.putExtra("onOffType", 1);
                    getContext().startActivity(intent);
                }
            });
        }

        /**
         * Normal cells are PreviewPlanViews built in code, 300 dp wide with 6 dp left and top
         * margins; the more cell comes from the base layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            RecyclerView.ViewHolder viewHolder;
            if (i == TYPE_MORE) {
                viewHolder = super.onCreateViewHolder(viewGroup, i);
            } else {
                int width = Utils.getPixelFormDp(getContext(), 300);
                int topMargin = Utils.getPixelFormDp(getContext(), 6);
                FrameLayout view = new PreviewPlanView(getContext());
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = topMargin;
                params.topMargin = topMargin;
                view.setLayoutParams(params);
                viewHolder = new ViewItemHolder(view);
            }
            return viewHolder;
        }
    }
}

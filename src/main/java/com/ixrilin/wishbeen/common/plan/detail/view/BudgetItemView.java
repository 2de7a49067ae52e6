/*
 * Renders one row of a budget list from a JSON item whose "type" field picks the form: a day
 * header showing a date, or a day entry for a transit leg (from and to) or a spot (name) followed
 * by its cost lines. The layout is inflated once in init, which also records the vertical line's
 * original top margin. setData may be called again and again on the same view, so it first hides
 * every optional section and then shows only what the current item needs. Cost rows are kept as
 * child views and reused across binds instead of being rebuilt.
 */
package com.ixrilin.wishbeen.common.plan.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.utils.Utils;

public class BudgetItemView extends FrameLayout {

    /**
     * These values are compared with the item's "type" field; any other value leaves both the day
     * and the content sections hidden.
     */
    public static int TYPE_DAY = 1;
    public static int TYPE_DAY_CONTENT_TRANS = 2;
    public static int TYPE_DAY_CONTENT_SPOT = 3;

    public ViewGroup layoutDay;
    public ViewGroup layoutDayContent;
    public ViewGroup layoutBudgetItems;
    public View layoutLine;
    public View layoutTopBlank;
    public View layoutBottomBlank;

    public View verticalLine;

    /**
     * Saved from the freshly inflated layout before setData changes the line's LayoutParams, so a
     * view once bound as the first row can get its normal margin back when bound again.
     */
    private int defaultLineTopMargin;

    public BudgetItemView(Context context) {
        super(context, null);
        init();
    }

    public BudgetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_budget_list, this, true);
        layoutDay = findViewById(R.id.layout_day);
        layoutDayContent = findViewById(R.id.layout_day_content);
        layoutBudgetItems = findViewById(R.id.layout_budget_items);
        layoutLine = findViewById(R.id.layout_line);
        layoutTopBlank = findViewById(R.id.layout_top_blank);
        layoutBottomBlank = findViewById(R.id.layout_bottom_blank);

        verticalLine = findViewById(R.id.vertical_line);
        defaultLineTopMargin = ((LayoutParams) verticalLine.getLayoutParams()).topMargin;
    }

    public void setData(JsonNode item, boolean isFirst, boolean isLast) {
        // A reused view may still show sections from its previous item, so all optional ones are
        // hidden before the current type turns some back on.
        layoutDay.setVisibility(GONE);
        layoutDayContent.setVisibility(GONE);
        layoutBottomBlank.setVisibility(GONE);

        FrameLayout.LayoutParams layoutParams = (LayoutParams) verticalLine.getLayoutParams();
        // Only the first row moves the line down to a 12dp top margin; every other row goes back
        // to the margin saved in init.
        layoutParams.topMargin = isFirst ? Utils.getPixelFormDp(getContext(), 12) : defaultLineTopMargin;
        verticalLine.setLayoutParams(layoutParams);
        // Each field read by the chosen branch must exist, because Jackson's get returns null for
        // a missing field and the chained asInt or asText call would then throw.
        int type = item.get("type").asInt();
        if (type == TYPE_DAY) {
            layoutDay.setVisibility(VISIBLE);
            layoutLine.setVisibility(GONE);
            TextView txtDate = layoutDay.findViewById(R.id.txt_date);
            txtDate.setText(item.get("date").asText());
        } else if (type == TYPE_DAY_CONTENT_TRANS || type == TYPE_DAY_CONTENT_SPOT) {
            layoutDayContent.setVisibility(VISIBLE);
            layoutLine.setVisibility(VISIBLE);

            if (type == TYPE_DAY_CONTENT_TRANS) {

                layoutDayContent.findViewById(R.id.layout_spot_name).setVisibility(GONE);
                layoutDayContent.findViewById(R.id.layout_transit_name).setVisibility(VISIBLE);

                TextView txtFrom = layoutDayContent.findViewById(R.id.txt_from);
                TextView txtTo = layoutDayContent.findViewById(R.id.txt_to);

                txtFrom.setText(item.get("from").asText());
                txtTo.setText(item.get("to").asText());


            } else if (type == TYPE_DAY_CONTENT_SPOT) {

                layoutDayContent.findViewById(R.id.layout_spot_name).setVisibility(VISIBLE);
                layoutDayContent.findViewById(R.id.layout_transit_name).setVisibility(GONE);

                TextView txtText = layoutDayContent.findViewById(R.id.txt_text);
                txtText.setText(item.get("name").asText());
            }

            // Hiding every cost row first keeps rows beyond the new cost count hidden; a view last
            // bound with three costs and now given one shows child 0 and leaves children 1 and 2
            // gone.
            for (int i = 0; i < layoutBudgetItems.getChildCount(); i++) {
                View child = layoutBudgetItems.getChildAt(i);
                child.setVisibility(GONE);
            }
            JsonNode costs = item.get("costs");
            for (int i = 0; i < costs.size(); i++) {
                JsonNode cost = costs.get(i);
                ViewGroup child;
                // getChildAt returns null past the last child, so a row is inflated and appended
                // only when this item has more costs than any earlier bind created.
                child = (ViewGroup) layoutBudgetItems.getChildAt(i);
                if (child == null) {
                    child = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_budget_item, layoutBudgetItems, false);
                    layoutBudgetItems.addView(child);
                } else {
                    child.setVisibility(VISIBLE);
                }

                TextView txtMoneyUsage = child.findViewById(R.id.txt_moneyUsage);
                TextView txtDetail = child.findViewById(R.id.txt_detail);
                TextView txtCost = child.findViewById(R.id.txt_cost);

                txtMoneyUsage.setText(cost.get("moneyUsageName").asText());
                // A missing or whitespace-only detail, such as "  ", hides the detail line instead
                // of leaving an empty gap.
                if (cost.get("detail") == null || cost.get("detail").asText().trim().equals("")) {
                    txtDetail.setVisibility(GONE);
                } else {
                    txtDetail.setVisibility(VISIBLE);
                    txtDetail.setText(cost.get("detail").asText());
                }

                // Joins the currency name and the already formatted amount with a space, so "USD"
                // and "12.00" give "USD 12.00".
                txtCost.setText(String.format("%s %s", cost.get("currencyName").asText(), cost.get("formatedMoney").asText()));
            }
        }

        // The bottom blank was hidden at the start, so only the last row ends with the extra
        // space.
        if (isLast) {
            layoutBottomBlank.setVisibility(VISIBLE);
        }
    }
}

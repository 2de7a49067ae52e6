/*
 * Feeds a budget list made of one header and a body of JSON rows. The header receives an array of
 * per-category amounts, shows eight of them in fixed slots, and shows their total beside the
 * current currency name. Each body row is a BudgetItemView bound with its JSON item and with
 * whether it is the first or last body row.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.a.a.a.Shorthand;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.plan.detail.view.BudgetItemView;
import com.ixrilin.wishbeen.common.utils.Utils;

public class BudgetListAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {

    /**
     * Same values as the type constants in BudgetItemView, which compares them with each item's
     * "type" field.
     */
    static public int TYPE_DAY = 1;
    static public int TYPE_DAY_CONTENT_TRANS = 2;
    static public int TYPE_DAY_CONTENT_SPOT = 3;

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = Shorthand.inflate(parent, R.layout.plan_detail_budget_header, parent, false);
        return new ViewItemHolder(view);
    }

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        // Built in code rather than inflated from a parent, so it gets explicit match-parent width
        // and wrap-content height params for the list.
        View view = new BudgetItemView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewItemHolder(view);
    }

    /**
     * Position 0 counts as first and getBodyItems().size() - 1 as last, which sets the line's top
     * margin and the bottom blank in BudgetItemView.
     */
    @Override
    public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode item, int position, int type) {
        ((BudgetItemView) holder.itemView).setData(item, position == 0, position == getBodyItems().size() - 1);
    }

    @Override
    public void onBindHeaderViewHolder(ViewItemHolder item, JsonNode item1, int position, int type) {

        View holder = item.itemView;
        // The header item must be an ArrayNode with at least eight elements, since indices 0 to 7
        // are read below; the total adds every element, including any past index 7.
        ArrayNode jsonNodes = (ArrayNode) item1;

        // For example, [10, 20, 0, 0, 0, 0, 0, 5] gives a total of 35, while txtCost0 shows 5 from
        // index 7.
        double sum = 0.0;
        for (int i = 0; i < jsonNodes.size(); i++) {
            sum += jsonNodes.get(i).asDouble();
        }

        View layoutOverview = holder.findViewById(R.id.layout_budget_overview);


        TextView txtCost0 = layoutOverview.findViewById(R.id.txt_cost0);
        TextView txtCost1 = layoutOverview.findViewById(R.id.txt_cost1);
        TextView txtCost2 = layoutOverview.findViewById(R.id.txt_cost2);
        TextView txtCost3 = layoutOverview.findViewById(R.id.txt_cost3);
        TextView txtCost4 = layoutOverview.findViewById(R.id.txt_cost4);
        TextView txtCost5 = layoutOverview.findViewById(R.id.txt_cost5);
        TextView txtCost6 = layoutOverview.findViewById(R.id.txt_cost6);
        TextView txtCost7 = layoutOverview.findViewById(R.id.txt_cost7);

        // Each overview slot shows a fixed index of the per-category cost array
        txtCost0.setText(Utils.numberCommaFormat(jsonNodes.get(7).asDouble()));
        txtCost1.setText(Utils.numberCommaFormat(jsonNodes.get(2).asDouble()));
        txtCost2.setText(Utils.numberCommaFormat(jsonNodes.get(6).asDouble()));
        txtCost3.setText(Utils.numberCommaFormat(jsonNodes.get(0).asDouble()));
        txtCost4.setText(Utils.numberCommaFormat(jsonNodes.get(1).asDouble()));
        txtCost5.setText(Utils.numberCommaFormat(jsonNodes.get(4).asDouble()));
        txtCost6.setText(Utils.numberCommaFormat(jsonNodes.get(3).asDouble()));
        txtCost7.setText(Utils.numberCommaFormat(jsonNodes.get(5).asDouble()));

        TextView txtUnit = holder.findViewById(R.id.txt_cost_unit);
        TextView txtTotal = holder.findViewById(R.id.txt_cost_total);

        // The unit label is read from the current currency held by Initializer, not from the
        // header data.
        txtUnit.setText(Initializer.getInstance().currencies.getCurrentCurrencyName());
        txtTotal.setText(Utils.numberCommaFormat(sum));
    }
}

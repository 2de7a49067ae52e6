/*
 * Adapter for plan list rows held as Jackson nodes. Each incoming batch is decorated in place
 * through PlanListItemView.decoratePlan before the base adapter stores it. Row views take the
 * click and delete listeners when they are created, so the setters must run before the list first
 * lays out. setPlanItem merges an updated plan into the stored row with the same _id.
 */
package com.ixrilin.wishbeen.common.plan.list;

import android.content.Context;
import android.view.ViewGroup;

import c.a.a.a.Shorthand;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;

public class PlanListAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
    public Context mContext;
    public boolean mIsShowAlways;
    public DefaultEventListener<PlanListItemView> mOnItemClickListener;
    public DefaultEventListener<String> mOnDeleteClickListener;

    public PlanListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Every element must be an ObjectNode; any other node type fails the cast.
     */
    private void decoratePlans(ArrayNode nodePlans) {
        for (int i = 0; i < nodePlans.size(); i++) {
            PlanListItemView.decoratePlan((ObjectNode) nodePlans.get(i));
        }
    }

    @Override
    public void addBodyItems(ArrayNode bodyItemsNode) {
        // Decorating before super stores the items means stored rows are always already decorated.
        decoratePlans(bodyItemsNode);
        super.addBodyItems(bodyItemsNode);
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(ViewItemHolder viewItemHolder, JsonNode jsonNode, int index, int residue) {

    }

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        // Listeners are read only at view creation, so changing them later affects only views
        // created afterwards.
        PlanListItemView itemView = new PlanListItemView(mContext);
        itemView.setOnItemClickListener(mOnItemClickListener);
        itemView.setOnDeleteClickListener(mOnDeleteClickListener, mIsShowAlways);
        return new ViewItemHolder(itemView);
    }

    @Override
    public void onBindBodyViewHolder(ViewItemHolder viewItemHolder, JsonNode node, int index, int residue) {
        PlanListItemView itemView = (PlanListItemView) viewItemHolder.itemView;
        itemView.setData(node);
    }

    @Override
    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        ViewGroup vgLoading = (ViewGroup) Shorthand.inflate(parent, R.layout.loading_list, parent, false);
        return new ViewItemHolder(vgLoading);
    }

    @Override
    public void onBindFooterViewHolder(ViewItemHolder viewItemHolder, JsonNode jsonNode, int index, int residue) {

    }

    /**
     * The show-always flag travels with the delete listener and is applied to each newly created
     * item view.
     */
    public void setOnDeleteClickListener(DefaultEventListener<String> onDeleteClickListener, boolean isShowAlways) {
        mOnDeleteClickListener = onDeleteClickListener;
        mIsShowAlways = isShowAlways;

    }

    public void setOnItemClickListener(DefaultEventListener<PlanListItemView> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Scans rows for the first one whose _id text matches. putAll overwrites or adds the plan's
     * fields on that stored node in place, then refreshes the whole list. With no match, nothing
     * changes and no refresh happens.
     */
    public void setPlanItem(ObjectNode plan) {
        for (int i = 0; i < getBodyItems().size(); i++) {
            ObjectNode objectNode = (ObjectNode) getBodyItems().get(i);
            if (objectNode.get("_id").asText().equals(plan.get("_id").asText())) {
                objectNode.putAll(plan);
                notifyDataSetChanged();
                break;
            }
        }
    }

}

/*
 * Flattens a city-detail JSON object into an ordered list of row descriptors and shows each row
 * with a matching sub-view in a RecyclerView. setData must run before binding, because it stores
 * the param and service that onBindViewHolder reads. It also clears nodeItems and appends small
 * objects that each hold an integer "type", a "data" payload and, for spot rows, a "category1".
 * getItemViewType reads that "type" back and onCreateViewHolder builds the view for it, handing
 * over the shared more-click listener. onBindViewHolder then pulls out the payload and passes it
 * to the view's own setData.
 */
package com.ixrilin.wishbeen.common.main.city;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import c.a.a.a.Shorthand;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.sub.CityGuideView;
import com.ixrilin.wishbeen.common.main.city.sub.CityHeaderView;
import com.ixrilin.wishbeen.common.main.city.sub.CityPlanView;
import com.ixrilin.wishbeen.common.main.city.sub.CityPostView;
import com.ixrilin.wishbeen.common.main.city.sub.CityRecommendView;
import com.ixrilin.wishbeen.common.main.city.sub.CitySpotView;
import com.ixrilin.wishbeen.common.main.city.sub.HomeHeaderView;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

public class CityViewAdapter extends RecyclerView.Adapter
{
    /**
     * Row kinds stored under "type" in each nodeItems entry. setData produces every kind except
     * TYPE_HEADER3, which is still handled when creating and binding views.
     */
    public final static int TYPE_HEADER1 = 1;
    public final static int TYPE_HEADER2 = 2;
    public final static int TYPE_HEADER3 = 3;
    public final static int TYPE_CURATION = 4;
    public final static int TYPE_COMMUNITY = 5;
    public final static int TYPE_PLAN = 6;
    public final static int TYPE_SPOT = 7;
    public static final int TYPE_CITY_GUIDE = 8;

    /**
     * Given to each created sub-view except the guide rows, the spacer row and the caller-supplied
     * header. Taps on those sub-views' "more" controls reach the owner of this adapter.
     */
    public CityView.OnMoreClickListener onMoreClickListener;
    /**
     * The caller's header view, used as the single TYPE_HEADER2 row. It is set only when setData
     * receives a non-null header.
     */
    public View headerView;
    /**
     * Row descriptors in display order. Each setData call clears and rebuilds it.
     */
    public ArrayNode nodeItems;
    public Context context;
    public CityParam param;
    public WishBeenServiceHelper.Service service;

    public CityViewAdapter(Context context, CityView.OnMoreClickListener onMoreClickListener)
    {
        super();

        nodeItems = new ObjectMapper().createArrayNode();
        this.context = context;
        this.onMoreClickListener = onMoreClickListener;
    }

    @Override
    public int getItemCount()
    {
        // Zero until setData has run.
        return nodeItems.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        JsonNode nodeBind = nodeItems.get(position);
        // Every descriptor built by setData has an integer "type". A descriptor without one would
        // make get return null here.
        return nodeBind.get("type").asInt();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // TYPE_HEADER2 rows carry no "data", so nodeData is null for them. Their case is not
        // handled below.
        JsonNode nodeData = nodeItems.get(position).get("data");

        // This switches on the holder's view type rather than re-reading the descriptor, which
        // matches the view onCreateViewHolder built.
        switch (holder.getItemViewType())
        {
            case TYPE_HEADER1 :
            {
                // The header layout holds the global header at child 0 and the city header at
                // child 1, wired that way in onCreateViewHolder. Both are hidden first, so a
                // recycled holder shows only the one picked below.
                HomeHeaderView homeHeaderView = (HomeHeaderView)((ViewGroup)holder.itemView).getChildAt(0);
                CityHeaderView cityHeaderView = (CityHeaderView)((ViewGroup)holder.itemView).getChildAt(1);

                homeHeaderView.setVisibility(View.GONE);
                cityHeaderView.setVisibility(View.GONE);

                // Global services get the banner image array that setData stored, and other
                // services get the cityInfo object. This matches the two branches in setData.
                if (service.isGlobal())
                {
                    homeHeaderView.setData(nodeData);
                    homeHeaderView.setVisibility(View.VISIBLE);
                }
                else
                {
                    cityHeaderView.setData(service, nodeData);
                    cityHeaderView.setVisibility(View.VISIBLE);
                }
                break;
            }

            case TYPE_HEADER3:
                break;

            case TYPE_CURATION :
            {
                // setData builds curation payloads with exactly these two keys: the tip list and a
                // tag object. When only one curation tag exists, the tag object is built locally
                // with an empty _id.
                JsonNode nodeSpecialTips = nodeData.get("specialTips");
                JsonNode nodeTag = nodeData.get("curationTag");

                ((CityRecommendView)holder.itemView).setData(param, nodeTag, nodeSpecialTips);
                break;
            }

            case TYPE_COMMUNITY :
            {
                ((CityPostView)holder.itemView).setData(param, nodeData.get("posts"));
                break;
            }

            case TYPE_PLAN :
            {
                ((CityPlanView)holder.itemView).setData(param, nodeData);
                break;
            }

            case TYPE_SPOT :
            {
                // The category sits on the descriptor rather than inside data, because the three
                // spot rows share one type and differ only in this value.
                String category = nodeItems.get(position).get("category1").asText();
                ((CitySpotView)holder.itemView).setData(category, param, nodeData);
                break;
            }
            case TYPE_CITY_GUIDE :
            {
                ((CityGuideView)holder.itemView).setData(nodeItems.get(position));
                break;
            }
            default: break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = null;

        switch (viewType)
        {
            case TYPE_HEADER1 :
            {
                // The inflated header contains both header variants, so both get the listener.
                // onBindViewHolder later picks which one to show.
                v = Shorthand.inflate(parent, R.layout.item_city_header, null, false);

                ViewGroup vg = (ViewGroup)v;
                ((HomeHeaderView)vg.getChildAt(0)).setOnMoreClickListener(onMoreClickListener);
                ((CityHeaderView)vg.getChildAt(1)).setOnMoreClickListener(onMoreClickListener);
                break;
            }

            case TYPE_HEADER2 :
            {
                // The caller's header instance itself becomes the row view, so this row type
                // relies on that single view object.
                v = this.headerView;
                break;
            }

            case TYPE_HEADER3 :
            {
                // A spacer sized from the list_margin dimension. It shows no data and is left
                // untouched on bind.
                v = WishBeenUtils.createEmptyView(parent.getContext().getResources().getDimensionPixelSize(R.dimen.list_margin));
                break;
            }

            case TYPE_CURATION :
            {
                v = new CityRecommendView(parent.getContext());
                ((CityRecommendView)v).setOnMoreClickListener(onMoreClickListener);
                break;
            }

            case TYPE_COMMUNITY :
            {
                v = new CityPostView(parent.getContext());
                ((CityPostView)v).setOnMoreClickListener(onMoreClickListener);
                break;
            }

            case TYPE_PLAN :
            {
                v = new CityPlanView(parent.getContext());
                ((CityPlanView)v).setOnMoreClickListener(onMoreClickListener);
                break;
            }

            case TYPE_SPOT :
            {
                v = new CitySpotView(parent.getContext());

                ((CitySpotView)v).setOnMoreClickListener(onMoreClickListener);
                break;
            }
            case TYPE_CITY_GUIDE :
            {
                v = new CityGuideView(parent.getContext());
                break;
            }
            default: break;
        }

        // Each row spans the parent's width and wraps its height, replacing any layout params the
        // view already had.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(v){};
        return holder;
    }

    /**
     * Rebuilds nodeItems in a fixed order: one header row, one guide row per contents group, the
     * curation rows, then community, plan and three spot rows. No notify call is made here, so
     * refreshing the list is left to the caller. Example: a non-global city with two contents
     * groups and a single curation tag whose "all" list has items gives 1 + 2 + 1 + 1 + 1 + 3 = 9
     * rows.
     */
    public void setData(View headerView, CityParam param, JsonNode nodeCityDetail)
    {
        this.param = param;
        // onBindViewHolder reads service for the header branch, so this must be set before any
        // bind.
        this.service = param.getService();
        nodeItems.removeAll();

        ObjectNode nodeBind = new ObjectMapper().createObjectNode();
        // A null header means the built-in TYPE_HEADER1 row is used. Otherwise the supplied view
        // becomes a TYPE_HEADER2 row with no data.
        if (headerView == null)
        {
            nodeBind.put("type", TYPE_HEADER1);

            // Global services expect introBanners.images to exist as an array node, which the cast
            // requires.
            if (service.isGlobal())
                nodeBind.put("data", (ArrayNode)nodeCityDetail.get("introBanners").get("images"));
            else
                nodeBind.put("data", nodeCityDetail.get("cityInfo"));

            nodeItems.add(nodeBind);
        }
        else
        {
            this.headerView = headerView;
            nodeBind.put("type", TYPE_HEADER2);
            nodeItems.add(nodeBind);
        }


        // cityInfo and its contentsGroups are both optional. If either is missing, no guide rows
        // are added.
        JsonNode nodeCityInfo = nodeCityDetail.get("cityInfo");
        if(nodeCityInfo != null) {
            ArrayNode nodeCityInfoGroups = (ArrayNode) nodeCityInfo.get("contentsGroups");
            if(nodeCityInfoGroups != null) {
                for (int i = 0; i < nodeCityInfoGroups.size(); i++) {
                    JsonNode nodeGroup = nodeCityInfoGroups.get(i);

                    ObjectNode guideBind = new ObjectMapper().createObjectNode();
                    guideBind.put("type", TYPE_CITY_GUIDE);
                    guideBind.put("data", nodeGroup);
                    nodeItems.add(guideBind);
                }
            }
        }

        JsonNode nodeList1 = nodeCityDetail.get("specialTipsByTag");
        // With exactly one curation tag, the "all" list is shown under a tag built here from the
        // recommend-contents string. With any other count, each tag with a non-empty _id gets its
        // own row from the list keyed by that _id. Zero tags add no curation rows.
        if (this.service.getNodeCurationTags().size() == 1)
        {
            if (nodeList1 != null)
            {
                JsonNode nodeListAll = nodeList1.get("all");
                if (nodeListAll != null && nodeListAll.size() > 0)
                {
                    ObjectNode nodeCurationBind = new ObjectMapper().createObjectNode();
                    nodeCurationBind.put("type", TYPE_CURATION);

                    ObjectNode nodeCurationTmp = new ObjectMapper().createObjectNode();
                    nodeCurationTmp.put("specialTips", nodeListAll);

                    ObjectNode nodeCurationTag = new ObjectMapper().createObjectNode();
                    nodeCurationTag.put("name", context.getResources().getString(R.string.contents_type_recommend_contents));
                    nodeCurationTag.put("_id", "");
                    nodeCurationTmp.put("curationTag", nodeCurationTag);

                    nodeCurationBind.put("data", nodeCurationTmp);
                    nodeItems.add(nodeCurationBind);
                }
            }
        }
        else
        {
            for (int i = 0; i < this.service.getNodeCurationTags().size(); i++)
            {
                JsonNode nodeTag = this.service.getNodeCurationTags().get(i);
                String tagId = nodeTag.get("_id").asText();

                // A tag with an empty _id is skipped before any lookup.
                if (tagId.isEmpty())
                    continue;

                // If specialTipsByTag is absent, every tag is skipped.
                JsonNode nodeListAll = nodeList1 == null ? null : nodeList1.get(tagId);
                // A tag whose list is missing or empty adds no row.
                if (nodeListAll == null || nodeListAll.size() == 0)
                    continue;

                ObjectNode nodeCurationBind = new ObjectMapper().createObjectNode();
                nodeCurationBind.put("type", TYPE_CURATION);
                ObjectNode nodeCurationTmp = new ObjectMapper().createObjectNode();

                nodeCurationTmp.put("specialTips", nodeListAll);
                nodeCurationTmp.put("curationTag", nodeTag);

                nodeCurationBind.put("data", nodeCurationTmp);
                nodeItems.add(nodeCurationBind);
            }
        }

        // The community, plan and spot rows are always appended, even when their source keys are
        // missing from the city detail.
        ObjectNode nodePostBind = new ObjectMapper().createObjectNode();
        nodePostBind.put("type", TYPE_COMMUNITY);
        ObjectNode nodePostsTmp = new ObjectMapper().createObjectNode();
        nodePostsTmp.put("posts", nodeCityDetail.get("notes"));
        nodePostBind.put("data", nodePostsTmp);
        nodeItems.add(nodePostBind);

        ObjectNode nodePlanBind = new ObjectMapper().createObjectNode();
        nodePlanBind.put("type", TYPE_PLAN);
        nodePlanBind.put("data", nodeCityDetail.get("plans"));
        nodeItems.add(nodePlanBind);

        ObjectNode nodeAttractionBind = new ObjectMapper().createObjectNode();
        nodeAttractionBind.put("type", TYPE_SPOT);
        // The three spot rows (attractions, foods, sleeps) share TYPE_SPOT and are told apart by
        // category1, which onBindViewHolder passes to CitySpotView.
        nodeAttractionBind.put("category1", CitySpotView.CATEGORY1_ATTRACTION);
        nodeAttractionBind.put("data", nodeCityDetail.get("attractions"));
        nodeItems.add(nodeAttractionBind);

        ObjectNode nodeFoodBind = new ObjectMapper().createObjectNode();
        nodeFoodBind.put("type", TYPE_SPOT);
        nodeFoodBind.put("category1", CitySpotView.CATEGORY1_FOOD);
        nodeFoodBind.put("data", nodeCityDetail.get("foods"));
        nodeItems.add(nodeFoodBind);

        ObjectNode nodeSleepBind = new ObjectMapper().createObjectNode();
        nodeSleepBind.put("type", TYPE_SPOT);
        nodeSleepBind.put("category1", CitySpotView.CATEGORY1_SLEEP);
        nodeSleepBind.put("data", nodeCityDetail.get("sleeps"));
        nodeItems.add(nodeSleepBind);
    }
}

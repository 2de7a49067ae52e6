/*
 * Feeds the spot detail screen's list from a flat JSON array of rows, each tagged with a
 * "viewType". setData appends the rows in a fixed order: spot overview, posts, nearby spots, plans
 * containing the spot, an ad banner with an 80dp spacer, then the caller's bottom padding.
 * getItemViewType reads the tag, onCreateViewHolder picks the view for it, and onBindViewHolder
 * passes that row's payload. The post, nearby-spot and plan views are single instances built in
 * the constructor and reused, so each of those rows appears at most once.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.banner.AdMobBannerView;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.horizontal.HorizontalPlanListView;
import com.ixrilin.wishbeen.common.common.horizontal.HorizontalSpotListView;
import com.ixrilin.wishbeen.common.utils.Utils;

public class SpotInfoAdapter extends RecyclerView.Adapter {

    /**
     * Values stored under "viewType" and returned unchanged by getItemViewType; each row type
     * needs a distinct number.
     */
    public static final int TYPE_SPOT_DETAIL = 1;
    public static final int TYPE_POST = 2;
    public static final int TYPE_EXTRA_SPOTS = 3;
    public static final int TYPE_EXTRA_PLANS = 4;

    public static final int TYPE_PADDING = 5;
    public static final int TYPE_AD_MOB_BANNER = 6;

    public BaseActivity mActivity;

    /**
     * Passed to each SpotOverview; canShowAdMob allows the banner only when it is 1.
     */
    public int mOnOffType;

    /**
     * One shared view per type: onCreateViewHolder hands out these same objects rather than
     * creating new ones.
     */
    public SpotPostView spotPostView;
    public HorizontalSpotListView mHorizontalSpotListView;
    public HorizontalPlanListView mHorizontalPlanListView;

    public boolean mIsMySpot;
    public boolean mHasPost;

    /**
     * Rows for the list; setData only appends and clearAll empties it, so calling setData twice
     * without clearAll duplicates every row.
     */
    public ArrayNode mNodeSpotDetails = new ObjectMapper().createArrayNode();

    public SpotDetailActivity.SpotEventActionListener mSpotEventActionListener;
    public SpotDetailActivity.OnImageClickListener mOnImageClickListener;

    public SpotInfoAdapter(BaseActivity activity, int onOffType) {
        this.mActivity = activity;
        this.mOnOffType = onOffType;
        spotPostView = new SpotPostView(activity);
        mHorizontalSpotListView = new HorizontalSpotListView(activity);
        mHorizontalPlanListView = new HorizontalPlanListView(activity);
    }

    @Override
    public int getItemViewType(int position) {
        return mNodeSpotDetails.get(position).get("viewType").asInt();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        if (viewType == TYPE_SPOT_DETAIL) {
            // A fresh overview for each holder, given the listener saved by setData, so setData
            // has to run before holders are created.
            view = new SpotOverview(parent.getContext());
            ((SpotOverview)view).setWishBeenAction(mSpotEventActionListener);
        } else if (viewType == TYPE_POST) {
            view = spotPostView;
        } else if (viewType == TYPE_EXTRA_SPOTS) {
            view = mHorizontalSpotListView;
        } else if (viewType == TYPE_EXTRA_PLANS) {
            view = mHorizontalPlanListView;
        } else if (viewType == TYPE_PADDING) {
            // Blank spacer whose height is set from the row's "size" when bound.
            view = new View(parent.getContext());
        } if (viewType == TYPE_AD_MOB_BANNER) {
            view = new AdMobBannerView(parent.getContext(), "ca-app-pub-0000000000000000/0000000000");
        }

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JsonNode nodeSpotDetail = mNodeSpotDetails.get(position);

        int viewType = holder.getItemViewType();

        if (viewType == TYPE_SPOT_DETAIL) {
            ((SpotOverview)holder.itemView).setData(nodeSpotDetail, mOnOffType, mIsMySpot, mHasPost, mOnImageClickListener);
        } else if (viewType == TYPE_POST) {
            ((SpotPostView)holder.itemView).setData(nodeSpotDetail.get("posts"));
        } else if (viewType == TYPE_EXTRA_SPOTS) {
            ArrayNode nodeSpots = (ArrayNode) nodeSpotDetail.get("spots");
            ((HorizontalSpotListView)holder.itemView).setData(nodeSpots, mActivity.getResources().getString(R.string.spot_extra_spots));
        } else if (viewType == TYPE_EXTRA_PLANS) {
            ArrayNode nodePlans = (ArrayNode) nodeSpotDetail.get("plans");
            ((HorizontalPlanListView)holder.itemView).setData(nodePlans, mActivity.getResources().getString(R.string.spot_extra_plans));
        } else if (viewType == TYPE_PADDING) {
            int padding = nodeSpotDetail.get("size").asInt();
            // Height in pixels from "size"; for the ad spacer that is 80dp converted to pixels.
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding));
        } else if (viewType == TYPE_AD_MOB_BANNER) {
            ((AdMobBannerView)holder.itemView).init();
        }
    }

    @Override
    public int getItemCount() {
        return mNodeSpotDetails.size();
    }

    /**
     * Stores the listeners and flags, then appends one row per non-empty input in display order;
     * the overview row is always added.
     */
    public void setData(ObjectNode nodeSpots
            , ArrayNode nodePosts
            , ArrayNode nodeSpotsNearBy
            , ArrayNode nodePlansWithSpot
            , SpotDetailActivity.SpotEventActionListener spotEventActionListener
            , SpotDetailActivity.OnImageClickListener onImageClickListener
            , boolean isMySpot
            , final int padding
    ) {
        mSpotEventActionListener = spotEventActionListener;
        mOnImageClickListener = onImageClickListener;
        mIsMySpot = isMySpot;
        // Reset here and set to true only when a posts row is added; the overview receives it as
        // mHasPost.
        mHasPost = false;

        // Tags the caller's node itself, so the passed ObjectNode gains a "viewType" field.
        nodeSpots.put("viewType", TYPE_SPOT_DETAIL);
        mNodeSpotDetails.add(nodeSpots);

        // The posts row needs more than one post: with zero or one, no row is added and mHasPost
        // stays false.
        if (nodePosts != null && nodePosts.size() > 1) {
            mHasPost = true;
            ObjectNode nodePostsDetail = new ObjectMapper().createObjectNode();
            nodePostsDetail.put("viewType", TYPE_POST);
            nodePostsDetail.put("posts", nodePosts);
            mNodeSpotDetails.add(nodePostsDetail);
        }

        if (nodeSpotsNearBy != null && nodeSpotsNearBy.size() > 0) {
            ObjectNode nodeExtraSpots = new ObjectMapper().createObjectNode();
            nodeExtraSpots.put("viewType", TYPE_EXTRA_SPOTS);
            nodeExtraSpots.put("spots", nodeSpotsNearBy);
            mNodeSpotDetails.add(nodeExtraSpots);
        }

        if (nodePlansWithSpot != null && nodePlansWithSpot.size() > 0) {
            ObjectNode nodeExtraPlans = new ObjectMapper().createObjectNode();
            nodeExtraPlans.put("viewType", TYPE_EXTRA_PLANS);
            nodeExtraPlans.put("plans", nodePlansWithSpot);
            mNodeSpotDetails.add(nodeExtraPlans);
        }

        // canShowAdMob reads mIsMySpot, which is why that flag is assigned at the top.
        if(canShowAdMob()) {
            ObjectNode stringStringHashMap = new ObjectMapper().createObjectNode();
            stringStringHashMap.put("viewType", TYPE_AD_MOB_BANNER);

            mNodeSpotDetails.add(stringStringHashMap);

            DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
            ObjectNode nodePadding = new ObjectMapper().createObjectNode();
            nodePadding.put("viewType", TYPE_PADDING);
            // An 80dp spacer converted to pixels is placed right after the banner row.
            nodePadding.put("size", Utils.getPixelFormDp(mActivity, 80));
            mNodeSpotDetails.add(nodePadding);
        }

        // Caller padding goes last, so it always ends up at the bottom of the list.
        if (padding > 0) {
            ObjectNode nodePadding = new ObjectMapper().createObjectNode();
            nodePadding.put("viewType", TYPE_PADDING);
            nodePadding.put("size", padding);
            mNodeSpotDetails.add(nodePadding);
        }
    }

    private boolean canShowAdMob() {
        // Lowercased so any capitalisation of "global" matches.
        String appType = AppInfos.mAppInfos.whoAmI().APP_TYPE.toLowerCase();

        return (mOnOffType == 1) && !mIsMySpot && appType.equals("global");
    }

    public void setOnClickListener(DefaultEventListener<Void> onPostMoreClick, DefaultEventListener<Void> onSpotMoreClick, DefaultEventListener<Void> onPlanMoreClick) {
        mHorizontalSpotListView.setMoreClickListener(onSpotMoreClick);
        mHorizontalPlanListView.setMoreClickListener(onPlanMoreClick);
        spotPostView.setOnMoreClickListener(onPostMoreClick);
    }

    public void clearAll() {
        // Empties the rows without notifying, so the RecyclerView sees the change only when the
        // caller notifies it.
        mNodeSpotDetails.removeAll();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * RecyclerView adapter for spot JSON items with a loading-indicator footer. Each body row is a
 * SpotListItemView bound with the online flag. When a current position has been set, items that
 * are added or replaced get a "meters" distance string written into their "location" object before
 * display. setLocation must therefore be called before items arrive for distances to show, and
 * changeSpotItem swaps in an updated item matched by "_id".
 */
package com.ixrilin.wishbeen.common.spot;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView;
import com.ixrilin.wishbeen.common.utils.LatLng;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.Locale;

public class SpotListAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
    public ScreenPage mScreenPage;
    /**
     * Passed to every row's setData when it is bound.
     */
    public boolean isOnline;
    /**
     * Null means no distance decoration is added.
     */
    public LatLng mCurrPosition;
    /**
     * Handed to each row when it is created, so rows created before setOnItemClickListener keep
     * the earlier listener.
     */
    public DefaultEventListener<SpotListItemView> mOnItemClickListener;



    public SpotListAdapter(ScreenPage screenPage, boolean isOnline) {
        mScreenPage = screenPage;
        this.isOnline = isOnline;
    }

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false);
        return new ViewItemHolder(view);
    }

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        SpotListItemView spotListItemView = new SpotListItemView(mScreenPage.getBaseActivity());
        spotListItemView.setOnItemClickListener(mOnItemClickListener);
        spotListItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ViewItemHolder(spotListItemView);
    }

    @Override
    public void onBindHeaderViewHolder(ViewItemHolder viewItemHolder, JsonNode jsonNode, int typeIndex, int subViewType) {

    }

    @Override
    public void onBindBodyViewHolder(ViewItemHolder viewItemHolder, JsonNode jsonNode, int typeIndex, int subViewType) {
        ((SpotListItemView) viewItemHolder.itemView).setData(jsonNode, isOnline, true, false);
    }

    @Override
    public void onBindFooterViewHolder(ViewItemHolder viewItemHolder, JsonNode jsonNode, int typeIndex, int subViewType) {
    }

    /**
     * Affects only items added or replaced afterwards; items already stored keep their earlier
     * "meters" value or none.
     */
    public void setLocation(LatLng location) {
        mCurrPosition = location;
    }

    public void setOnItemClickListener(DefaultEventListener<SpotListItemView> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Decorates the nodes in place before the superclass stores them, so the stored items already
     * carry the distance string.
     */
    @Override
    public void addBodyItems(ArrayNode arrayNode) {
        decorateData(arrayNode);
        super.addBodyItems(arrayNode);
    }

    /**
     * Reads "location.loc.coordinates" as [lng, lat]. When km rounds to 0 (under about 500 m) it
     * shows whole meters, e.g. 420.6 becomes "421m"; otherwise it uses two decimals, e.g. 1234 m
     * becomes "1.23km". The decimal separator follows the default locale, and "location" must be
     * an ObjectNode.
     */
    private void decorateData(JsonNode jsonNode) {
        if (mCurrPosition != null) {
            ObjectNode location = (ObjectNode) jsonNode.get("location");
            double lng = location.get("loc").get("coordinates").get(0).asDouble();
            double lat = location.get("loc").get("coordinates").get(1).asDouble();

            double meters = Utils.getMeters(mCurrPosition.latitude, mCurrPosition.longitude, lat, lng);
            double km = meters / 1000;

            String meterString = (int) Math.round(km) == 0 ? (int) Math.round(meters) + "m" : String.format(Locale.getDefault(), "%.2fkm", km);
            location.put("meters", meterString);
        }
    }

    private void decorateData(ArrayNode arrayNode) {
        for (int i = 0; i < arrayNode.size(); i++)
            decorateData(arrayNode.get(i));
    }

    /**
     * Compares "_id" as text. Each matching index gets the decorated spotItem at the same position
     * and a full refresh. If nothing matches, the list is left unchanged.
     */
    public void changeSpotItem(JsonNode spotItem) {
        for (int i = 0; i < getBodyItems().size(); i++) {
            if(getBodyItems().get(i).get("_id").asText().equals(spotItem.get("_id").asText())) {
                decorateData(spotItem);
                getBodyItems().remove(i);
                getBodyItems().add(i, spotItem);
                notifyDataSetChanged();
            }
        }
    }
}

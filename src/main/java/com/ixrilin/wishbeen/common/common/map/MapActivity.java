/*
 * Shows a list of plan or spot events on a map screen. The events arrive either as a JSON array in
 * the jsonEvents extra or, when that extra is missing, are fetched as plan details by the _id
 * extra and reduced to spot entries. Both paths end in setMapView, which adds an inner MapView;
 * its onMapLoaded passes the events to setNodeSpots or setNodeEvents according to the screen_type
 * extra.
 */
package com.ixrilin.wishbeen.common.common.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.spot.search.map.SpotMapActivity;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

import java.util.HashMap;
import java.util.UUID;

public class MapActivity extends BaseActivity {
    /**
     * Chosen by the screen_type extra: SPOT shows image markers, PLAN shows events from index 0,
     * and TRANSIT shows them from the idx extra.
     */
    public enum Type {
        PLAN, SPOT, TRANSIT
    }

    public ArrayNode nodeEvents;
    public int startIdx;
    public Type type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String strJsonEvents = intent.getStringExtra("jsonEvents");
        // Defaults to -1 when the extra is absent; only TRANSIT uses it.
        startIdx = intent.getIntExtra("idx", -1);
        type = (Type) getIntent().getSerializableExtra("screen_type");

        // Content is set before either path runs, so layout_view_holder exists when the map view
        // is added.
        setContentView(R.layout.wrapper_default);

        if (strJsonEvents != null) {
            nodeEvents = (ArrayNode) JsonUtils.stringToJsonNode(strJsonEvents);
            setMapView();
        } else {
            String planId = intent.getStringExtra("_id");
            requestData(planId);
        }
    }

    public void requestData(String planId) {
        showLoadingView();

        HashMap<UUID, Object> reqParam = new HashMap<>();
        reqParam.put(PlanRequester.Detail.PARAM_ID, planId);

        Requester req = new PlanRequester.Detail(this, reqParam);
        req.req(mRequestFinishListener);
    }

    /**
     * Only success is handled here; the response data goes to parseData, which then builds the
     * map.
     */
    public Requester.OnRequestFinishListener mRequestFinishListener = new Requester.OnRequestFinishListener() {
        @Override
        public void onSuccess(Response response) {
            JsonNode data = response.nodeData;

            parseData(data);
        }
    };

    /**
     * Expects events to be an array of arrays. Only entries of type spot whose spot has all of
     * _id, name, location, spotImages, city and popularity are copied into a flat array; the
     * others are skipped. Optional fields get defaults, e.g. a spot without noteCount or costs
     * gets 0 for each, and one without cat1 gets 99.
     */
    private void parseData(JsonNode data) {
        ArrayNode spotNodes = new ObjectMapper().createArrayNode();

        JsonNode nodesEvent = data.get("events");
        for (JsonNode nodeList : nodesEvent) {
            for (JsonNode node : nodeList) {
                String type = node.get("type").asText();

                if (type.equals("spot")) {
                    JsonNode spot = node.get("spot");
                    if (spot == null || spot.get("_id") == null || spot.get("name") == null || spot.get("location") == null
                            || spot.get("spotImages") == null || spot.get("city") == null || spot.get("popularity") == null) {
                        continue;
                    }

                    ObjectNode spotNode = new ObjectMapper().createObjectNode();
                    spotNode.put("_id", spot.get("_id"));
                    spotNode.put("name", spot.get("name"));
                    spotNode.put("location", spot.get("location"));
                    spotNode.put("spotImages", spot.get("spotImages"));
                    // The type comes from the outer event, so every copied entry carries "spot".
                    spotNode.put("type", node.get("type"));
                    spotNode.put("city", spot.get("city"));
                    spotNode.put("popularity", spot.get("popularity"));
                    spotNode.put("noteCount", spot.path("noteCount").asInt(0));
                    spotNode.put("shortDesc", spot.path("shortDesc").asText());
                    spotNode.put("cat1", spot.path("cat1").asInt(99));
                    spotNode.put("description", spot.path("description").asText());
                    spotNode.put("costs", spot.path("costs").asInt(0));

                    spotNodes.add(spotNode);
                }
            }
        }

        nodeEvents = spotNodes;

        hideLoadingView();

        setMapView();
    }

    private void setMapView() {
        ViewGroup layoutholder = (ViewGroup) findViewById(R.id.layout_view_holder);
        // Each call adds a new map view; the map itself comes up asynchronously inside
        // BaseMapView.
        layoutholder.addView(new MapView(this));
    }

    public class MapView extends BaseMapView {
        public MapView(Context context) {
            super(context);

            // This screen hides the extra-functions panel of the shared map layout.
            findViewById(R.id.layout_extra_functions).setVisibility(GONE);

            // The nearby button opens SpotMapActivity with a SpotParam built from the card's
            // LatLng and 100.
            mSpotInfoPagerAdapter.setOnNearbyBtnClickListener(new DefaultEventListener<LatLng>() {
                @Override
                public void onEvent(LatLng latLng) {
                    SpotParam param = new SpotParam();
                    param.setLatLng(latLng, 100);

                    Intent intent = new Intent(MapActivity.this, SpotMapActivity.class);
                    intent.putExtra("param", param);
                    MapActivity.this.startActivity(intent);
                }
            });
        }

        @Override
        public void onMapLoaded() {
            switch (type) {
                case SPOT:
                    setNodeSpots(nodeEvents);
                    break;
                case PLAN:
                    setNodeEvents(nodeEvents, 0);
                    break;
                case TRANSIT:
                    setNodeEvents(nodeEvents, startIdx);
                    break;
            }
        }
    }
}

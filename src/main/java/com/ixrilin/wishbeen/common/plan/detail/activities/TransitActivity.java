/*
 * Shows the route between two plan events, either as a manual list of transport legs or as an
 * automatically computed route, with one inflated row per leg or step. onCreate reads the intent
 * extras and picks a layout from screen_type, then fills mTransitInfoView. For automatic routes
 * the map area is shown in one of two ways: when onOffType is 1 a Google map fragment loads
 * asynchronously, and any other value shows a static map image from a downloaded file. onMapReady
 * reads the same extras again to draw markers and paths. After the map area is measured, its
 * height becomes the scroll view's top padding, and a button hands the start and end coordinates
 * to an external directions view.
 */
package com.ixrilin.wishbeen.common.plan.detail.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.common.map.MapActivity;
import com.ixrilin.wishbeen.common.common.map.MapHelper;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.ExtScrollView;

public class TransitActivity extends BaseActivity implements OnMapReadyCallback{
    /**
     * These are matched against the screen_type extra. Any other value, including the default -1,
     * leaves the content list empty.
     */
    public static int TYPE_TRANS_MANUAL = 0;
    public static int TYPE_TRANS_AUTO = 1;

    /**
     * Set from the onOffType extra, where 1 means online and 2 means offline (default -1).
     * onCreate treats every value other than 1 as offline, while inflateGraphLayout gives no icon
     * for values other than 1 and 2.
     */
    public int mOnOffType;
    /**
     * The scroll view whose top padding is set to the map area's height once that area has been
     * laid out.
     */
    public ExtScrollView mScrollTransit;
    public LinearLayout mMapAre;
    public LinearLayout mTransitInfoView;

    @SuppressWarnings("deprecation")
    private void inflateSimpleLayout(final JsonNode nodeRoute){
        final JsonNode nodeSteps =  nodeRoute.get("legs").get(0).get("steps");

        for (int i=0; i<nodeSteps.size(); i++) {
            String strStep = nodeSteps.get(i).get("instructions").asText();
            String strDuration = nodeSteps.get(i).get("duration").get("text").asText();
            String strDistance = nodeSteps.get(i).get("distance").get("text").asText();
            // The non-greedy pattern strips each HTML tag on its own, so "Turn <b>left</b>"
            // becomes "Turn left".
            String strStepTag = strStep.replaceAll("<.*?>", "");
            // For a duration of "3 mins" and a distance of "200 m", the row reads "(3 mins, 200
            // m)".
            String strInfo = "(" + strDuration + ", " + strDistance + ")";

            // The row is inflated against the container with attachToRoot false, so it gets the
            // container's layout params but is only added by the explicit addView at the end of
            // the loop.
            ViewGroup viewItem = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.plan_detail_trans_view, mTransitInfoView, false);
            TextView txtInstructions = (TextView) viewItem.findViewById(R.id.txt_place);
            TextView txtInfo = (TextView) viewItem.findViewById(R.id.txt_memo);
            TextView txtCost = (TextView) viewItem.findViewById(R.id.txt_cost);

            txtCost.setVisibility(View.GONE);
            if (i==0){
                viewItem.findViewById(R.id.layout_vertical_line_top).setVisibility(View.INVISIBLE);
            }
            if (i==(nodeSteps.size()-1)){
                viewItem.findViewById(R.id.layout_memo).setVisibility(View.GONE);
                viewItem.findViewById(R.id.layout_vertical_line_bottom).setVisibility(View.INVISIBLE);
            }
            txtInstructions.setText(strStepTag);
            txtInfo.setText(strInfo);
            mTransitInfoView.addView(viewItem);
        }
    }

    /**
     * Builds rows for a transit route from its "stops" array. Fields are read with path, so a
     * missing field gives empty text instead of an exception. The last stop shows only its name
     * and departure time, with no icon.
     */
    private void inflateGraphLayout(final JsonNode nodeRoute){
        final JsonNode nodeSteps =  nodeRoute.get("stops");

        for (int i=0; i<nodeSteps.size(); i++) {
            final JsonNode nodeStep = nodeSteps.get(i);
            // A null entry is skipped without adding a row, but the first and last decorations
            // still key off the index.
            if(nodeStep == null) continue;

            String strTitle;
            String strTime;
            String imgUrl;
            if(i == (nodeSteps.size() - 1)){
                strTitle = nodeStep.path("name").asText();
                strTime = nodeStep.path("departure_time").asText();
                imgUrl = "";
            }else{
                strTitle = nodeStep.path("name").asText();
                // Given instruction "Bus 12", departure_time "10:05", duration "15 mins" and
                // distance "5 km", the text becomes "Bus 12\n10:05(15 mins, 5 km)".
                strTime = new StringBuilder()
                        .append(nodeStep.path("instruction").asText()
                                .concat("\n")
                                .concat(nodeStep.path("departure_time").asText())
                                .concat("("))
                        .append(nodeStep.path("duration").asText()
                                .concat(", "))
                        .append(nodeStep.path("distance").asText())
                        .append(")").toString();

                // icon uri: 1 = online, 2 = offline
                if (mOnOffType == 1) {
                    imgUrl = nodeStep.path("icon").asText();
                } else if (mOnOffType == 2) {
                    // In offline mode the icon comes from a downloaded file path, which is turned
                    // into a URI.
                    String localPath = nodeStep.path("localImgPath").asText();
                    if (localPath != null && !localPath.isEmpty()) {
                        imgUrl = Utils.getDownloadFileUri(localPath);
                    } else {
                        // A null or empty URL both lead to the picture being hidden below.
                        imgUrl = null;
                    }
                } else {
                    imgUrl = "";
                }
            }

            // Layout
            ViewGroup viewItem = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.plan_detail_trans_view, mTransitInfoView, false);
            TextView txtInstructions = (TextView) viewItem.findViewById(R.id.txt_place);
            TextView txtInfo = (TextView) viewItem.findViewById(R.id.txt_memo);
            TextView txtCost = (TextView) viewItem.findViewById(R.id.txt_cost);
            SimpleDraweeView picture = (SimpleDraweeView) viewItem.findViewById(R.id.img_trans_type);

            txtCost.setVisibility(View.GONE);

            // take off top line
            if (i==0){
                viewItem.findViewById(R.id.layout_vertical_line_top).setVisibility(View.INVISIBLE);
            }
            // take off bottom line
            if (i==(nodeSteps.size()-1)){
                viewItem.findViewById(R.id.layout_memo).setVisibility(View.GONE);
                viewItem.findViewById(R.id.layout_vertical_line_bottom).setVisibility(View.INVISIBLE);
            }

            // display text
            txtInstructions.setText(strTitle);
            txtInfo.setText(strTime);
            // The picture is loaded only for a non-empty URL. Otherwise it is set to GONE, so the
            // row keeps no space for an icon.
            if (imgUrl != null && !imgUrl.equals("")) {
                FrescoHelper.displayImage(picture, imgUrl, false);
            } else {
                picture.setVisibility(View.GONE);
            }

            // add step view
            mTransitInfoView.addView(viewItem);
        }
    }

    /**
     * Builds one row per manually entered leg, showing its origin, optional memo, cost and
     * transport-type icon. After the last leg it appends one extra row for that leg's destination.
     * The fields from, type, cost, money and moneyType are read with get, so each must be present;
     * memo uses path and may be absent.
     */
    private void inflateManualGraphLayout(final JsonNode nodeRoutes){
        for (int i = 0; i < nodeRoutes.size(); i++) {
            final JsonNode nodeRoute = nodeRoutes.get(i);
            ViewGroup viewItem = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.plan_detail_trans_view, mTransitInfoView, false);

            String from = nodeRoute.get("from").asText();
            String memo = nodeRoute.path("memo").asText();
            Integer type = nodeRoute.get("type").asInt();
            JsonNode nodeCost = nodeRoute.get("cost");
            // Only the exact text "0" hides the cost line further down.
            String cost = nodeCost.get("money").asText();
            Integer currency = nodeCost.get("moneyType").asInt();
            // The integer currency code is turned into a display name through the shared
            // Initializer instance.
            String strCurrency = Initializer.getInstance().currencies.getCurrencyName(currency);

            TextView txtMemo = (TextView) viewItem.findViewById(R.id.txt_place);
            TextView txtFrom = (TextView) viewItem.findViewById(R.id.txt_memo);
            TextView txtCost = (TextView) viewItem.findViewById(R.id.txt_cost);
            ImageView imgType = (ImageView) viewItem.findViewById(R.id.img_trans_type);

            //set data
            if (memo == null || memo.length() == 0) {
                txtFrom.setVisibility(View.GONE);
            } else {
                txtFrom.setText(memo); // memo
                txtFrom.setVisibility(View.VISIBLE);
            }
            txtMemo.setText(from); // title
            if (cost.equals("0")) {
                txtCost.setVisibility(View.GONE);
            } else {
                // The cost shows as the currency name, a space, and the amount run through
                // numberCommaFormat.
                txtCost.setText(String.format("%s %s", strCurrency, Utils.numberCommaFormat(cost)));
                txtCost.setVisibility(View.VISIBLE);
            }
            // Type 99 is mapped to index 8 of Constants.IMG_TRANS. Every other type is used
            // directly as an array index, so it must fall within that array.
            if (type == 99){
                type = 8;
            }
            imgType.setImageResource(Constants.IMG_TRANS[type]);

            // top line off
            if (i == 0) {
                viewItem.findViewById(R.id.layout_vertical_line_top).setVisibility(View.INVISIBLE);
            }

            // add route view
            mTransitInfoView.addView(viewItem);

            // last item
            if (i == (nodeRoutes.size() - 1)) {
                String to = nodeRoute.get("to").asText();
                ViewGroup transView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.plan_detail_trans_view, mTransitInfoView, false);

                transView.findViewById(R.id.txt_memo).setVisibility(View.GONE);
                transView.findViewById(R.id.img_trans_type).setVisibility(View.GONE);
                ((TextView) transView.findViewById(R.id.txt_place)).setText(to);
                transView.findViewById(R.id.layout_memo).setVisibility(View.GONE);
                transView.findViewById(R.id.layout_vertical_line_bottom).setVisibility(View.INVISIBLE);

                mTransitInfoView.addView(transView);
            }
        }
    }

    /**
     * Sets up the default top bar with a back button and the transit title, then registers the bar
     * with a VisibleLayoutController.
     */
    private void setActionBar() {
        WishBeenDefaultActionBar topActionBar = setDefaultTopActionBar(true);
        topActionBar.showLeftBackBtn();
        topActionBar.showTitle(R.string.title_transit);

        WishBeenActionBar actionBar = getTopActionBar();
        (new VisibleLayoutController())
                .addVisibleLayout(actionBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The content view must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_plan_detail_trans);

        // get data
        final Intent in = getIntent();
        mOnOffType = in.getIntExtra("onOffType", -1);
        int type = in.getIntExtra("screen_type", -1);
        in.getIntExtra("idx", -1);
        String jsonStartEvent = in.getStringExtra("jsonStartEvent");
        String jsonEndEvent = in.getStringExtra("jsonEndEvent");
        // The start and end events are parsed here and later read by the directions button for
        // their coordinates.
        JsonNode startEventNode = JsonUtils.stringToJsonNode(jsonStartEvent);
        JsonNode endEventNode = JsonUtils.stringToJsonNode(jsonEndEvent);

        // get view ID
        mMapAre = (LinearLayout)findViewById(R.id.map_area);
        View layoutRemoteMap = findViewById(R.id.layout_remote_map);
        SimpleDraweeView imgStaticMap = (SimpleDraweeView)findViewById(R.id.img_static_map);
        TextView txtDistance = (TextView)findViewById(R.id.txt_distance);
        View btnRealTimeDirect = findViewById(R.id.btn_real_time_direction);
        mScrollTransit = (ExtScrollView)findViewById(R.id.transit_scroll_view);
        mTransitInfoView = (LinearLayout)findViewById(R.id.layout_content);

        // set action bar
        setActionBar();

        // Manual routes have no map, so the map area is hidden and only the leg list is built.
        if (type == TYPE_TRANS_MANUAL) {
            // get data
            String jsonRoutes = in.getStringExtra("jsonManualTrans");
            // The manual branch reads its data from the jsonManualTrans extra; the automatic
            // branch uses jsonRoute.
            JsonNode nodeRoutes = JsonUtils.stringToJsonNode(jsonRoutes);

            // view
            mMapAre.setVisibility(View.GONE);

            // layout create
            inflateManualGraphLayout(nodeRoutes);
        } else if (type == TYPE_TRANS_AUTO) {
            // get data
            String jsonRoute = in.getStringExtra("jsonRoute");
            final JsonNode nodeRoute = JsonUtils.stringToJsonNode(jsonRoute);

            // ONLINE
            if (mOnOffType == 1) {
                // In online mode the live map layout is shown, and getMapAsync later calls
                // onMapReady on this activity to draw the route.
                mMapAre.setVisibility(View.VISIBLE);
                layoutRemoteMap.setVisibility(View.VISIBLE);
                imgStaticMap.setVisibility(View.GONE);
                SupportMapFragment googlemap =
                        (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                googlemap.getMapAsync(this);
            } else {
                // OFFLINE
                mMapAre.setVisibility(View.VISIBLE);
                // In offline mode the route's staticMap path is turned into a local file URI and
                // shown as an image in place of the live map.
                layoutRemoteMap.setVisibility(View.GONE);
                imgStaticMap.setVisibility(View.VISIBLE);
                String localUri = Utils.getDownloadFileUri(nodeRoute.get("staticMap").asText());
                FrescoHelper.displayImage(imgStaticMap, localUri, false);
            }

            // post pin fixed map view
            WishBeenActionBar topActionBar = getTopActionBar();

            // Registers the map area with the action bar before its height is used for padding
            // below.
            topActionBar.addViewVisilityWith(mMapAre);
            // The listener removes itself on its first call, so the padding is set once, from the
            // first measured height of the map area.
            mMapAre.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    Utils.removeOnGlobalLayoutListener(mMapAre, this);
                    int mapViewHeight = mMapAre.getMeasuredHeight();
                    // The measured height replaces the top padding and keeps the other sides,
                    // which pushes the list content down by the map's height.
                    mScrollTransit.setPadding(mScrollTransit.getPaddingLeft(),
                            mapViewHeight,
                            mScrollTransit.getPaddingRight(),
                            mScrollTransit.getPaddingBottom());
                }
            });

            // real time direction onClick
            btnRealTimeDirect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // get lat, lng
                    JsonNode startCoord;
                    JsonNode endCoord;
                    // get returns null for a missing key, so the chained call throws
                    // NullPointerException. That exception is caught and logged, and the click
                    // then does nothing.
                    try {
                        startCoord = startEventNode.get("location").get("loc").get("coordinates");
                        endCoord = endEventNode.get("location").get("loc").get("coordinates");
                    } catch (NullPointerException e) {
                        Log.e(BaseWishBeenApplication.packageName, e.getMessage(), e);
                        return;
                    }
                    // Index 0 is read as longitude and index 1 as latitude, but the query puts
                    // latitude first. For coordinates [127.0, 37.5] the start becomes
                    // saddr=37.5,127.0.
                    double startLng = startCoord.get(0).asDouble();
                    double startLat = startCoord.get(1).asDouble();
                    double endLng = endCoord.get(0).asDouble();
                    double endLat = endCoord.get(1).asDouble();

                    // launch intent
                    Uri LatestDirection = Uri.parse("http://maps.google.com/maps?saddr=" + startLat + "," + startLng + "&daddr=" + endLat + "," + endLng);
                    // ACTION_VIEW with the maps URL lets the system pick a map app or a browser to
                    // show the directions.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, LatestDirection);
                    startActivity(intent);
                }
            });

            // set distance
            txtDistance.setText(String.format("%s : %s"
                    , nodeRoute.get("legs").get(0).get("distance").get("text").asText()
                    , nodeRoute.get("legs").get(0).get("duration").get("text").asText()));

            // layout create
            if (!nodeRoute.get("travelMode").asText().equals("TRANSIT")){
                inflateSimpleLayout(nodeRoute);
            }else{
                inflateGraphLayout(nodeRoute);
            }
        }

        // scroll listener
        mScrollTransit.setOnScrollChanged(new ExtScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
            }
            @Override
            public void onScrollStopped() {
            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        View btnBigMap = findViewById(R.id.btn_big_map);

        // get data
        final Intent in = getIntent();
        mOnOffType = in.getIntExtra("onOffType", -1);
        final int idx = in.getIntExtra("idx", -1);
        String jsonStartEvent = in.getStringExtra("jsonStartEvent");
        String jsonEndEvent = in.getStringExtra("jsonEndEvent");
        final JsonNode startEventNode = JsonUtils.stringToJsonNode(jsonStartEvent);
        final JsonNode endEventNode = JsonUtils.stringToJsonNode(jsonEndEvent);

        // set google map
        googleMap.getUiSettings().setZoomControlsEnabled(false);

        // set event
        String jsonRoute = in.getStringExtra("jsonRoute");
        final JsonNode nodeRoute = JsonUtils.stringToJsonNode(jsonRoute);
        // Builds a three-element array of start event, route and end event. It is given to
        // MapHelper here and passed on to the big-map screen.
        final ArrayNode nodeEvents = (new ObjectMapper()).createArrayNode();
        nodeEvents.add(startEventNode);
        nodeEvents.add(nodeRoute);
        nodeEvents.add(endEventNode);

        // draw maps
        MapHelper helper = new MapHelper(this);
        // The helper is used in a set order: the map is bound, the events and idx are set, then
        // numbered markers, marker order and paths are drawn, and finally the camera is fitted to
        // layout_map.
        helper.setMap(googleMap, true);
        ViewGroup mapLayout = (ViewGroup)findViewById(R.id.layout_map);
        helper.setEvents(nodeEvents, idx, false);
        helper.showMarkers(MapHelper.TYPE_MARKER_NUMBER);
        helper.setMarkerOrder();
        helper.showPaths();
        helper.moveCamera(mapLayout);

        // big map view
        btnBigMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransitActivity.this, MapActivity.class);
                intent.putExtra("screen_type", MapActivity.Type.TRANSIT);
                intent.putExtra("jsonEvents", nodeEvents.toString());
                intent.putExtra("idx", idx);
                startActivity(intent);
            }
        });
    }
}

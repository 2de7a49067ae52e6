package com.ixrilin.wishbeen.common.common.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws plan events or spot lists on a GoogleMap. Markers, their events and their snippets share
 * one index: marker i carries the snippet "i" and getNodeEvent(i) returns its event. Only spot and
 * my-spot events with location.loc.coordinates ([lng, lat]) get a marker.
 */
public class MapHelper {
    public static final String TYPE_MARKER_NUMBER = "number";
    public static final String TYPE_MARKER_IMAGE = "image";
    public static final String TYPE_MARKER_DAILY = "daily";

    public static final String EVENT_TYPE_SPOT = "spot";
    public static final String EVENT_TYPE_MY_SPOT = "my-spot";
    public static final String EVENT_TYPE_GOOGLE_TRANS = "google-transportation";

    public static final float CAMERA_ZOOM_ONE_SPOT = 15.0f;
    public static final float CAMERA_PADDING_DP = 40.0f;
    public static final int CAMERA_ANIMATION_DURATION = 500;

    public static final float MARKER_BIG_RATIO = 1.5f;

    /**
     * Same scheme as the static map: thin black lines between spots, thick blue Google routes.
     */
    public static final int COLOR_PATH_SIMPLE = 0xFF000000;
    public static final int COLOR_PATH_ROUTE = 0xFF0000FF;
    public static final float WIDTH_PATH_SIMPLE_DP = 2.0f;
    public static final float WIDTH_PATH_ROUTE_DP = 4.0f;

    public static class MarkerInfo {
        public int category;
        /**
         * Zero-based day of the plan.
         */
        public int date;
        public String name;
        /**
         * The number shown on a numbered marker, starting at 1.
         */
        public int idx;
        public LatLng latLng;
    }

    /**
     * A Google route keeps its encoded polyline in encodedLatLng and the decoded points in
     * listLatLng. A straight path between spots has no encodedLatLng.
     */
    public static class PathInfo {
        public String encodedLatLng;
        public List<LatLng> listLatLng;
    }

    public interface CameraUpdateListener {
        void onCameraUpdateFinished();
    }

    public Context mContext;
    public GoogleMap mMap;
    /**
     * Summary maps draw markers without names and show the name in an info window instead.
     */
    public boolean mIsSummary = false;

    /**
     * One event array per day. setEvents(ArrayNode, ...) keeps its single array as day 0.
     */
    public ArrayList<JsonNode> mListDayPlan = new ArrayList<>();
    /**
     * Set by setSpots; the spots are then shown as they are, without days or paths.
     */
    public ArrayNode mNodeSpots;
    public int mStartIdx = 0;
    public boolean mIsSimplePath = false;
    /**
     * Zero-based day to show, or -1 for every day.
     */
    public int mVisibleDay = -1;
    /**
     * The events of the visible markers, by marker index.
     */
    public ArrayNode mNodeEvents = new ObjectMapper().createArrayNode();

    public ArrayList<Marker> mListMarker = new ArrayList<>();
    /**
     * Marker images by marker index; an entry stays null until its bitmap is created.
     */
    public ArrayList<Bitmap> mListMarkerBitmap = new ArrayList<>();
    public ArrayList<Boolean> mListMarkerBig = new ArrayList<>();
    public ArrayList<MarkerBitmap> mMarkerBitmapArr = new ArrayList<>();
    public float mFrontZIndex = 0;

    public MapHelper(Context context) {
        mContext = context;
    }

    public static LatLng convertLatLng(JsonNode spot) {
        JsonNode nodeCoor = getCoordinatesNode(spot);
        // Coordinates are ordered [lng, lat].
        return new LatLng(nodeCoor.get(1).asDouble(), nodeCoor.get(0).asDouble());
    }

    /**
     * A plan event may wrap its spot in "spot"; other nodes are spots themselves.
     */
    private static JsonNode getSpotNode(JsonNode node) {
        JsonNode nodeSpot = node.get("spot");
        if (nodeSpot != null && nodeSpot.isObject()) {
            return nodeSpot;
        }
        return node;
    }

    /**
     * The node's own location comes first, then that of its wrapped spot. Null when neither has
     * two coordinates.
     */
    private static JsonNode getCoordinatesNode(JsonNode node) {
        JsonNode nodeCoor = node.path("location").path("loc").path("coordinates");
        if (nodeCoor.size() < 2) {
            nodeCoor = getSpotNode(node).path("location").path("loc").path("coordinates");
        }
        return nodeCoor.size() < 2 ? null : nodeCoor;
    }

    /**
     * Keeps the spot and my-spot events in order. With checkLocation, events without coordinates
     * are dropped as well.
     */
    public static ArrayNode filteringEventNode(ArrayNode nodeEvents, boolean checkLocation) {
        ArrayNode filterNode = new ObjectMapper().createArrayNode();
        for (int i = 0; i < nodeEvents.size(); i++) {
            JsonNode nodeEvent = nodeEvents.get(i);
            if (nodeEvent == null || nodeEvent.isNull()) {
                continue;
            }

            String type = nodeEvent.path("type").asText();
            if (!type.equals(EVENT_TYPE_SPOT) && !type.equals(EVENT_TYPE_MY_SPOT)) {
                continue;
            }
            if (checkLocation && getCoordinatesNode(nodeEvent) == null) {
                continue;
            }
            filterNode.add(nodeEvent);
        }
        return filterNode;
    }

    private static MarkerInfo makeMarkerInfo(JsonNode node, int date, int idx) {
        JsonNode nodeSpot = getSpotNode(node);

        MarkerInfo markerInfo = new MarkerInfo();
        // A my-spot has no cat1 and gets 99, which the marker tables clamp to their last row.
        markerInfo.category = nodeSpot.path("cat1").asInt(99);
        markerInfo.date = date;
        markerInfo.name = nodeSpot.path("name").asText();
        markerInfo.idx = idx;
        markerInfo.latLng = convertLatLng(node);
        return markerInfo;
    }

    /**
     * One marker per located spot of the day, numbered from startIdx + 1. date is left at 0.
     */
    public static List<MarkerInfo> getMarkerInfoList(JsonNode dayPlan, int startIdx) {
        List<MarkerInfo> listMarker = new ArrayList<>();
        ArrayNode nodeSpots = filteringEventNode((ArrayNode) dayPlan, true);
        for (int i = 0; i < nodeSpots.size(); i++) {
            listMarker.add(makeMarkerInfo(nodeSpots.get(i), 0, startIdx + i + 1));
        }
        return listMarker;
    }

    /**
     * Consecutive located spots are joined by straight paths. Unless isSimple, a Google route with
     * an encoded polyline replaces the straight line between the spots around it, so
     * [A, route, B, C] gives the route path and the straight path B-C.
     */
    public static List<PathInfo> getPathInfoList(JsonNode dayPlan, boolean isSimple) {
        List<PathInfo> listPath = new ArrayList<>();
        List<LatLng> listLatLng = new ArrayList<>();

        for (int i = 0; i < dayPlan.size(); i++) {
            JsonNode nodeEvent = dayPlan.get(i);
            if (nodeEvent == null || nodeEvent.isNull()) {
                continue;
            }

            String type = nodeEvent.path("type").asText();
            if (type.equals(EVENT_TYPE_SPOT) || type.equals(EVENT_TYPE_MY_SPOT)) {
                if (getCoordinatesNode(nodeEvent) != null) {
                    listLatLng.add(convertLatLng(nodeEvent));
                }
            } else if (!isSimple && type.equals(EVENT_TYPE_GOOGLE_TRANS)) {
                String encodedPath = getEncodedPath(nodeEvent);
                if (encodedPath == null || encodedPath.length() == 0) {
                    continue;
                }

                if (listLatLng.size() > 1) {
                    PathInfo pathInfo = new PathInfo();
                    pathInfo.listLatLng = listLatLng;
                    listPath.add(pathInfo);
                }
                listLatLng = new ArrayList<>();

                PathInfo routeInfo = new PathInfo();
                routeInfo.encodedLatLng = encodedPath;
                routeInfo.listLatLng = decodePath(encodedPath);
                listPath.add(routeInfo);
            }
        }

        if (listLatLng.size() > 1) {
            PathInfo pathInfo = new PathInfo();
            pathInfo.listLatLng = listLatLng;
            listPath.add(pathInfo);
        }
        return listPath;
    }

    /**
     * overview_polyline is either the encoded text itself or an object holding it in "points".
     */
    private static String getEncodedPath(JsonNode nodeRoute) {
        JsonNode nodePolyline = nodeRoute.get("overview_polyline");
        if (nodePolyline == null || nodePolyline.isNull()) {
            return null;
        }
        if (nodePolyline.isTextual()) {
            return nodePolyline.asText();
        }
        JsonNode nodePoints = nodePolyline.get("points");
        return nodePoints == null ? null : nodePoints.asText();
    }

    /**
     * Google's encoded polyline format: each value is a zigzag-encoded delta in 1e-5 degrees,
     * written in 5-bit chunks offset by 63, latitude first.
     */
    private static List<LatLng> decodePath(String encodedPath) {
        List<LatLng> listLatLng = new ArrayList<>();
        int len = encodedPath.length();
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int[] values = new int[2];
            for (int v = 0; v < 2; v++) {
                int result = 0;
                int shift = 0;
                int b;
                do {
                    b = encodedPath.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20 && index < len);
                values[v] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += values[0];
            lng += values[1];
            listLatLng.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return listLatLng;
    }

    public void setMap(GoogleMap map, boolean isSummary) {
        mMap = map;
        mIsSummary = isSummary;

        if (isSummary) {
            mMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
        } else {
            mMap.setInfoWindowAdapter(new DummyMarkerInfoWindowAdapter());
        }
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public void setEvents(ArrayNode nodeEvents, int startIdx, boolean isSimplePath) {
        ArrayList<JsonNode> listDayPlan = new ArrayList<>();
        listDayPlan.add(nodeEvents);
        setDayPlans(listDayPlan, startIdx, isSimplePath);
    }

    public void setEvents(ArrayList<JsonNode> listDayPlan, boolean isSimplePath) {
        setDayPlans(listDayPlan, 0, isSimplePath);
    }

    private void setDayPlans(ArrayList<JsonNode> listDayPlan, int startIdx, boolean isSimplePath) {
        mListDayPlan = listDayPlan;
        mNodeSpots = null;
        mStartIdx = startIdx;
        mIsSimplePath = isSimplePath;
        mVisibleDay = -1;
        setNodeEvents();
    }

    public void setSpots(ArrayNode nodeSpots) {
        mListDayPlan = new ArrayList<>();
        mNodeSpots = nodeSpots;
        setNodeEvents();
    }

    /**
     * -1 shows every day. Takes effect with the next showMarkers and showPaths.
     */
    public void setVisibleRoute(int day) {
        mVisibleDay = day;
        setNodeEvents();
    }

    private List<Integer> getVisibleDays() {
        List<Integer> listDay = new ArrayList<>();
        for (int i = 0; i < mListDayPlan.size(); i++) {
            if (mVisibleDay < 0 || mVisibleDay == i) {
                listDay.add(i);
            }
        }
        return listDay;
    }

    private void setNodeEvents() {
        mNodeEvents = new ObjectMapper().createArrayNode();
        if (mNodeSpots != null) {
            mNodeEvents.addAll(mNodeSpots);
            return;
        }

        for (int day : getVisibleDays()) {
            mNodeEvents.addAll(filteringEventNode((ArrayNode) mListDayPlan.get(day), true));
        }
    }

    public JsonNode getNodeEvent(int idx) {
        return mNodeEvents.get(idx);
    }

    /**
     * Null while no marker has this index.
     */
    public Marker getMarker(int idx) {
        if (idx < 0 || idx >= mListMarker.size()) {
            return null;
        }
        return mListMarker.get(idx);
    }

    /**
     * Image markers show the spot category icon at once. Numbered and daily markers are added
     * hidden and appear when MarkerBitmap has drawn them.
     */
    public void showMarkers(String type) {
        if (mNodeSpots != null) {
            for (int i = 0; i < mNodeSpots.size(); i++) {
                addMarker(type, makeMarkerInfo(mNodeSpots.get(i), 0, i + 1));
            }
            return;
        }

        for (int day : getVisibleDays()) {
            List<MarkerInfo> listMarkerInfo = getMarkerInfoList(mListDayPlan.get(day), mStartIdx);
            for (MarkerInfo markerInfo : listMarkerInfo) {
                markerInfo.date = day;
                addMarker(type, markerInfo);
            }
        }
    }

    private void addMarker(String type, MarkerInfo markerInfo) {
        final int idx = mListMarker.size();
        MarkerOptions options = new MarkerOptions()
                .position(markerInfo.latLng)
                .title(markerInfo.name)
                .snippet(String.valueOf(idx));

        if (type.equals(TYPE_MARKER_IMAGE)) {
            int category = markerInfo.category >= Constants.RES_SPOT_CATEGORYS.length ? (Constants.RES_SPOT_CATEGORYS.length - 1)
                    : markerInfo.category;
            Bitmap bitmap = WishBeenUtils.getBitmap(mContext, Constants.RES_SPOT_CATEGORYS[category][5]);
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f);

            mListMarker.add(mMap.addMarker(options));
            mListMarkerBitmap.add(bitmap);
            mListMarkerBig.add(false);
            return;
        }

        options.visible(false);
        final Marker marker = mMap.addMarker(options);
        mListMarker.add(marker);
        mListMarkerBitmap.add(null);
        mListMarkerBig.add(false);

        MarkerBitmap.MarkerType markerType = type.equals(TYPE_MARKER_DAILY) ? MarkerBitmap.MarkerType.DAILY
                : MarkerBitmap.MarkerType.DETAIL;
        MarkerBitmap markerBitmap = new MarkerBitmap(mContext);
        markerBitmap.create(markerType, markerInfo, !mIsSummary, new MarkerBitmap.IMarkerCreateListener() {
            @Override
            public void onMarkerCreated(Bitmap bitmap) {
                mListMarkerBitmap.set(idx, bitmap);
                setMarkerIcon(idx);
                marker.setVisible(true);
            }
        });
        mMarkerBitmapArr.add(markerBitmap);
    }

    private void setMarkerIcon(int idx) {
        Bitmap bitmap = mListMarkerBitmap.get(idx);
        if (bitmap == null) {
            return;
        }

        if (mListMarkerBig.get(idx)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * MARKER_BIG_RATIO),
                    (int) (bitmap.getHeight() * MARKER_BIG_RATIO), true);
        }
        mListMarker.get(idx).setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    /**
     * Earlier markers are drawn above later ones.
     */
    public void setMarkerOrder() {
        int size = mListMarker.size();
        for (int i = 0; i < size; i++) {
            mListMarker.get(i).setZIndex(size - i);
        }
        mFrontZIndex = size;
    }

    /**
     * Works for any marker, including ones this helper did not add.
     */
    public void setMarkerFront(Marker marker) {
        mFrontZIndex++;
        marker.setZIndex(mFrontZIndex);
    }

    public void setMarkerBig(Marker marker) {
        setMarkerSize(marker, true);
    }

    public void setMarkerSmall(Marker marker) {
        setMarkerSize(marker, false);
    }

    /**
     * A marker whose bitmap is still being drawn gets the size once the bitmap arrives.
     */
    private void setMarkerSize(Marker marker, boolean isBig) {
        int idx = mListMarker.indexOf(marker);
        if (idx < 0) {
            return;
        }
        mListMarkerBig.set(idx, isBig);
        setMarkerIcon(idx);
    }

    public void showPaths() {
        if (mNodeSpots != null) {
            return;
        }

        for (int day : getVisibleDays()) {
            List<PathInfo> listPath = getPathInfoList(mListDayPlan.get(day), mIsSimplePath);
            for (PathInfo pathInfo : listPath) {
                PolylineOptions options = new PolylineOptions().addAll(pathInfo.listLatLng);
                if (pathInfo.encodedLatLng != null) {
                    options.color(COLOR_PATH_ROUTE).width(Utils.getPixelFormDp(mContext, WIDTH_PATH_ROUTE_DP));
                } else {
                    options.color(COLOR_PATH_SIMPLE).width(Utils.getPixelFormDp(mContext, WIDTH_PATH_SIMPLE_DP));
                }
                mMap.addPolyline(options);
            }
        }
    }

    /**
     * Frames every visible marker position; a single one is centred at a fixed zoom. Null when
     * there is nothing to show.
     */
    private CameraUpdate getCameraUpdate() {
        if (mNodeEvents.size() == 0) {
            return null;
        }
        if (mNodeEvents.size() == 1) {
            return CameraUpdateFactory.newLatLngZoom(convertLatLng(mNodeEvents.get(0)), CAMERA_ZOOM_ONE_SPOT);
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < mNodeEvents.size(); i++) {
            builder.include(convertLatLng(mNodeEvents.get(i)));
        }
        return CameraUpdateFactory.newLatLngBounds(builder.build(), Utils.getPixelFormDp(mContext, CAMERA_PADDING_DP));
    }

    /**
     * The layout holding the map, when given, is made visible once the camera is set.
     */
    public void moveCamera(ViewGroup layoutMap) {
        updateCamera(layoutMap, false, null);
    }

    public void animateCamera(ViewGroup layoutMap) {
        updateCamera(layoutMap, true, null);
    }

    public void animateCamera(ViewGroup layoutMap, CameraUpdateListener listener) {
        updateCamera(layoutMap, true, listener);
    }

    /**
     * Bounds need the map's size, so a layout that is not measured yet defers the update to its
     * first layout. The listener also runs when there is nothing to show or the animation is
     * cancelled.
     */
    private void updateCamera(final ViewGroup layoutMap, final boolean isAnimate, final CameraUpdateListener listener) {
        if (layoutMap != null && (layoutMap.getWidth() == 0 || layoutMap.getHeight() == 0)) {
            layoutMap.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Utils.removeOnGlobalLayoutListener(layoutMap, this);
                    updateCamera(layoutMap, isAnimate, listener);
                }
            });
            return;
        }

        CameraUpdate cameraUpdate = getCameraUpdate();
        if (mMap == null || cameraUpdate == null) {
            if (layoutMap != null) {
                layoutMap.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                listener.onCameraUpdateFinished();
            }
            return;
        }

        if (isAnimate) {
            mMap.animateCamera(cameraUpdate, CAMERA_ANIMATION_DURATION, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    if (listener != null) {
                        listener.onCameraUpdateFinished();
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCameraUpdateFinished();
                    }
                }
            });
        } else {
            mMap.moveCamera(cameraUpdate);
        }

        if (layoutMap != null) {
            layoutMap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes every marker this helper added, after stopping the bitmaps still being drawn.
     */
    public void clearMarkers() {
        clearMarkerBitmapArr();

        for (Marker marker : mListMarker) {
            marker.remove();
        }
        mListMarker.clear();
        mListMarkerBitmap.clear();
        mListMarkerBig.clear();
    }

    /**
     * Cancels the marker bitmaps still being drawn; their markers stay hidden.
     */
    public void clearMarkerBitmapArr() {
        for (MarkerBitmap markerBitmap : mMarkerBitmapArr) {
            markerBitmap.remove();
        }
        mMarkerBitmapArr.clear();
    }
}

/*
 * Shows a plan's events as a scrolling list under a map and keeps the map on the day and spot at
 * the top of the list. Nothing is built until selected() calls updateView(). Online, that adds a
 * Google map fragment and a MapHelper; offline, it shows a downloaded static image for each day.
 * The TimeTableScrollListener hands the top list position to updateMapByItemPosition, which
 * switches days through moveToOtherDate and then moves to the spot after MAP_DELAY. The
 * isChangingDate flag makes that delayed move wait until the day's camera animation has finished.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.plan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.dialog.NumberPickerDialog;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.map.MapActivity;
import com.ixrilin.wishbeen.common.common.map.MapHelper;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.TransitActivity;
import com.ixrilin.wishbeen.common.plan.detail.info.DayInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.GoogleTransInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanListItem;
import com.ixrilin.wishbeen.common.plan.detail.info.SpotInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.UserTransInfo;
import com.ixrilin.wishbeen.common.plan.detail.view.adapter.EventListAdapter;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;

import java.util.ArrayList;

public class PlanDetailMapView extends ViewPage implements SwipeCloseLayout.SwipeClosable {

    /**
     * Delay in milliseconds before the map pans to a spot, and the interval at which a waiting pan
     * checks isChangingDate again.
     */
    public static final long MAP_DELAY = 500L;
    public MapHelper mMapHelper;
    /**
     * True while a day switch redraws the map, so delayed spot moves keep waiting until the camera
     * listener clears it.
     */
    public boolean isChangingDate = false;
    public EventListAdapter mEventAdapter;
    public RecyclerView mListContent;
    public ExtLinearLayoutManager mLayoutManager;
    /**
     * Index of the shown day, equal to day number minus one; -1 means the whole plan (list
     * position 0) and -999 means no day yet, so the next check always counts as a change.
     */
    public int mCurDay = -999;
    public TextView txtCurrDay;
    public TextView txtCurrDate;

    public ImageView mOfflineMap;
    public GoogleMap mMap;
    /**
     * Last marker panned to, so the same spot is not panned to twice.
     */
    public Marker mCurrentMarker;
    public PlanDetailActivity mActivity;

    /**
     * Set by the scroll-bottom listener and read by the swipe-close check.
     */
    public boolean mIsScrollBottom = false;
    /**
     * Guards selected() so the map and list are built only once per selection.
     */
    public boolean isSelected = false;

    public PlanDetailMapView(Context context) {
        super(context);
        init();
    }

    @Override
    public void setParam(Object param) {

    }

    private void init() {
        mActivity = (PlanDetailActivity)getContext();

        LayoutInflater.from(getContext()).inflate(R.layout.view_plan_detail_map, this);
        // The content stays hidden behind the loading view until selected() has built the page.
        findViewById(R.id.layout_content).setVisibility(INVISIBLE);
        showLoadingView();

        findViewById(R.id.btn_big_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MapActivity.class);
                intent.putExtra("screen_type", MapActivity.Type.PLAN);
                ArrayList<DayInfo> dayInfoList = mActivity.getDailyInfoList();
                String planId = mActivity.planInfo.getBasicInfo().getPlanId();
                // Opens the full map with only the current day's events when mCurDay is a valid
                // index; for -1 (whole plan) or -999 it sends the plan id instead.
                if(dayInfoList != null && dayInfoList.size() > mCurDay && mCurDay >= 0) {
                    intent.putExtra("jsonEvents", dayInfoList.get(mCurDay).getEventNode().toString());
                }
                else {
                    intent.putExtra("_id", planId);
                }
                getContext().startActivity(intent);

                //로그
                sendEvent("plan", "map", planId);
            }
        });

        // 1 marks online and 2 offline, both for the adapter and for the screens opened from
        // items.
        int onOffType = mActivity.isOnlineMode ? 1 : 2;

        mLayoutManager = new ExtLinearLayoutManager(getContext());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mListContent = findViewById(R.id.lv_event_items);
        mListContent.setLayoutManager(mLayoutManager);
        mEventAdapter = new EventListAdapter(mActivity, onOffType);
        mListContent.setAdapter(mEventAdapter);
        mListContent.addOnScrollListener(new TimeTableScrollListener());

        mEventAdapter.setOnItemClickListener(new DefaultEventListener<Integer>() {
            @Override
            public void onEvent(Integer position) {
                // Type 1 items carry a DayInfo and open the day picker, while type 2 items carry
                // an EventInfo and open that event.
                int type = mEventAdapter.getItemViewType(position);
                if(type == 1) {
                    PlanListItem item = (PlanListItem) mEventAdapter.getItem(position);
                    showNumberPicker(item.dayInfo.getDay());
                }
                else if(type == 2) {
                    eventClickAction(position);
                }
            }
        });

        // The list starts below the second action bar line plus the map height, so the map stays
        // in view above the first row.
        int height = WishBeenUtils.getActionBarSecondLineHeight(getResources()) + getResources().getDimensionPixelSize(R.dimen.map_height_plan);
        ((ViewGroup.MarginLayoutParams)mListContent.getLayoutParams()).topMargin = height;

        mListContent.addOnScrollListener(new RecyclerViewUtils.OnScrollBottomListener(mLayoutManager, new DefaultEventListener<Boolean>() {
            @Override
            public void onEvent(Boolean event) {
                mIsScrollBottom = false;
                if(event) mIsScrollBottom = true;
            }
        }));

        // The page's top bar is shown and hidden together with the activity's top action bar.
        mActivity.getTopActionBar().addViewVisilityWith(findViewById(R.id.layout_top));
        VisibleLayoutController visibleLayoutController = mActivity.getVisibleLayoutController();
        RecyclerViewUtils.OnVisibleLayoutControlScrollListener visibleListener = new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(mLayoutManager, visibleLayoutController);
        mListContent.addOnScrollListener(visibleListener);

        txtCurrDay = findViewById(R.id.tv_day);
        txtCurrDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the DayInfo stored by TimeTableScrollListener.onScrolled for the row
                // at the top.
                DayInfo dayInfo = (DayInfo)txtCurrDay.getTag();
                showNumberPicker(dayInfo.getDay());
            }
        });
        txtCurrDate = findViewById(R.id.tv_date_n_country);
    }

    /**
     * Opens the screen for a tapped event: manual transit, routed transit between two spots, or
     * spot detail.
     */
    private void eventClickAction(int position) {
        int onOffType =  mActivity.isOnlineMode ? 1 : 2 ;
        Intent intent = new Intent();
        intent.putExtra("onOffType", onOffType);

        PlanListItem listItem = (PlanListItem) mEventAdapter.getItem(position);
        EventInfo eventInfo = (EventInfo) listItem.object;

        if(eventInfo instanceof UserTransInfo) {
            intent.setClass(getContext(), TransitActivity.class);
            intent.putExtra("screen_type", TransitActivity.TYPE_TRANS_MANUAL);
            intent.putExtra("jsonManualTrans", eventInfo.getTransNode().toString());
        }
        else if(eventInfo instanceof GoogleTransInfo) {
            ArrayList<DayInfo> infoList = mActivity.getDailyInfoList();
            // Day numbers are 1-based, so day 2 reads list index 1.
            DayInfo dayInfo = infoList.get(eventInfo.getDay() - 1);

            //이전 스팟 탐색
            EventInfo prevEvent = null;
            // Walks back to the nearest type 2 item, skipping day headers, to find where the route
            // starts.
            for(int i = position - 1; i >= 0; i--) {
                if(((PlanListItem)mEventAdapter.getItem(i)).type == 2) {
                    prevEvent = (EventInfo) ((PlanListItem)mEventAdapter.getItem(i)).object;
                    break;
                }
            }

            //다음 스팟 탐색
            EventInfo nextEvent = null;
            for(int j = position + 1; j < mEventAdapter.getItemCount(); j++) {
                if(((PlanListItem)mEventAdapter.getItem(j)).type == 2) {
                    nextEvent = (EventInfo) ((PlanListItem)mEventAdapter.getItem(j)).object;
                    break;
                }
            }

            intent.setClass(getContext(), TransitActivity.class);
            intent.putExtra("screen_type", TransitActivity.TYPE_TRANS_AUTO);
            intent.putExtra("jsonRoute", eventInfo.getJsonRoute().toString());

            // A route is opened only between two spots; if either neighbour is missing or not a
            // SpotInfo the method returns before startActivity and nothing opens.
            if (prevEvent == null) return;
            if(!(prevEvent instanceof SpotInfo)) return;

            if (nextEvent == null) return;
            if(!(nextEvent instanceof SpotInfo)) return;

            intent.putExtra("jsonStartEvent", prevEvent.getEventNode().toString());
            intent.putExtra("jsonEndEvent", nextEvent.getEventNode().toString());
            // Passes the start spot's index within its day.
            intent.putExtra("idx",dayInfo.getSpotInfoIndex((SpotInfo) prevEvent));
        }
        else if(eventInfo instanceof SpotInfo) {
            intent.setClass(getContext(), SpotDetailActivity.class);
            // A spot without an id is the user's own spot, so its whole JSON is sent; otherwise
            // the detail screen loads it by id.
            if(eventInfo.getId() == null || eventInfo.getId().equals("")) {
                intent.putExtra("screen_type", SpotDetailActivity.TYPE_NOTE_MY_SPOT);
                intent.putExtra("jsonEvent", eventInfo.getEventNode().toString());
            }
            else {
                intent.putExtra("screen_type", SpotDetailActivity.TYPE_NOTE_SPOT);
                intent.putExtra("spotId", eventInfo.getId());
            }
        }
        getContext().startActivity(intent);
    }

    /**
     * Maps an event index to a marker index. Markers exist only for located spots, so each earlier
     * event that is not a SpotInfo or has no location lowers the index. For example, with events
     * [spot, transit, spot] and idx 2, the transit lowers it to marker 1.
     */
    private void moveMapToSpot(ArrayList<EventInfo> eventInfoList, int idx) {
        if(!mActivity.isOnlineMode) return;
        int corrected = idx;
        for(int i = 0; i <= idx; i++) {
            if(!(i < eventInfoList.size())) {
                break;
            }
            if(!(eventInfoList.get(i) instanceof SpotInfo) || eventInfoList.get(i).getLocation() == null) {
                corrected--;
            }
        }

        Marker marker = mMapHelper.getMarker(corrected);
        // Pans only to a new marker with a snippet, because moveMap reads the event index from the
        // snippet.
        if (marker != null && mCurrentMarker != marker && marker.getSnippet() != null) {
            moveMap(marker);
            marker.showInfoWindow();
            mCurrentMarker = marker;
        }
    }

    private void moveMap(Marker marker) {
        // The snippet holds the marker's index into the helper's event nodes.
        int idx = Integer.parseInt(marker.getSnippet());
        try {
            JsonNode eventNode = mMapHelper.getNodeEvent(idx);
            JsonNode locationNode = eventNode.get("location").get("loc");
            JsonNode coordinatesNode = locationNode.get("coordinates");

            // The coordinates array is ordered longitude then latitude, so index 1 is latitude.
            double lat = coordinatesNode.get(1).asDouble();
            double lng = coordinatesNode.get(0).asDouble();
            LatLng latLng = new LatLng(lat, lng);
            // 위도,경도로 지도를 옮김
            mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        } catch (Exception e) {
            // A missing location or coordinates node throws when dereferenced; it is caught here
            // and the camera stays where it was.
            e.printStackTrace();
        }
    }


    /**
     * Keeps the day header text in step with the list while it scrolls, and syncs the map once
     * scrolling stops.
     */
    class TimeTableScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Last position used for the header; comparing against it tells whether the list moved
         * down.
         */
        public int prevPosition = -1;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            // 0 is RecyclerView's idle state, so the map is synced only after scrolling stops and
            // not on every frame.
            if(newState == 0) {
                mLayoutManager.getChildAt(0);
                int cur = mLayoutManager.findFirstVisibleItemPosition();
                updateMapByItemPosition(cur);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int first = mLayoutManager.findFirstVisibleItemPosition();
            int position;
            // When the first visible position has moved past the last one, the layout manager's
            // second lookup is used instead.
            if(prevPosition < first) {
                position = mLayoutManager.findFirstVisibleItemPosition2();
            }
            else {
                position = first;
            }

            if(position < 0) return;
            PlanListItem item = (PlanListItem) mEventAdapter.getItem(position);
            // getDayString returns the day label at index 0 and the date text at index 1.
            String[]date = mEventAdapter.getDayString(item.dayInfo);

            txtCurrDay.setTag(item.dayInfo);
            txtCurrDay.setText(date[0]);
            txtCurrDate.setText(date[1]);

            prevPosition = position;
        }
    }

    /**
     * Syncs the map to the item at a list position: switches the day first, then pans to the spot
     * if the item is an event.
     */
    public void updateMapByItemPosition(int position) {

        try {
            PlanListItem item = (PlanListItem)mEventAdapter.getItem(position);
            int day = item.dayInfo.getDay();
            // A negative day is treated as the last day of the plan.
            if(day < 0) {
                ArrayList<DayInfo> infoList = mActivity.getDailyInfoList();
                day = infoList.get(infoList.size() - 1).getDay();
            }
            int dayIndex = day-1;
            // The top of the list shows the whole plan, so position 0 maps to -1 whatever its
            // item's day.
            if(position == 0) dayIndex = -1;
            if(mCurDay != dayIndex) {
                mCurDay = dayIndex;
                moveToOtherDate(dayIndex, true);
            }
            // Offline there are no markers, so once the static image has changed there is nothing
            // to pan to.
            if(mActivity.isOnlineMode == false) return;

            if(item.type == 2) {
                ArrayList<DayInfo> infoList = mActivity.getDailyInfoList();
                if(infoList.size() > mCurDay) {
                    DayInfo dayInfo = infoList.get(mCurDay);
                    if(dayInfo == null) return;
                    ArrayList<EventInfo> eventInfoList = dayInfo.getEventInfoList();
                    // Converts the list position into the event's index within its day for
                    // moveMapToSpot.
                    int index = mEventAdapter.getEventIndex(position);
                    moveMapToSpotDelayed(eventInfoList, index, MAP_DELAY);
                }
            }
        }
        catch (RuntimeException e) {
            // Bad positions or indexes end up here and are logged, leaving the map as it was.
            Log.e("PlanDetailMapView", "updateMapByItemPosition RuntimeException");
            return;
        }
    }

    /**
     * Posts the spot move after l milliseconds; while a day switch is still running it posts
     * itself again, so with MAP_DELAY it checks every 500 ms until isChangingDate is false.
     */
    private void moveMapToSpotDelayed(ArrayList<EventInfo> eventInfoList, int index, long l) {

        Handler t = new Handler();
        t.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isChangingDate) {
                    moveMapToSpotDelayed(eventInfoList, index, l);
                }
                else {
                    moveMapToSpot(eventInfoList, index);
                }
            }
        }, l);
    }

    /**
     * Shows day curDay (-1 for the whole plan): online by redrawing markers and routes, offline by
     * loading that day's static map image.
     */
    private void moveToOtherDate(int curDay, boolean isAnim) {

        ArrayList<DayInfo> infoList = mActivity.getDailyInfoList();
        if(mActivity.isOnlineMode) {
            // An index past the last day is ignored and the map keeps the current day.
            if(!(infoList.size() > curDay)) return;
            // Set before the map checks and cleared by the camera listener below, or at once when
            // there is no map yet. Delayed spot moves wait on this flag.
            isChangingDate = true;
            if(mMap == null) { isChangingDate = false; return; }
            // The day's visible route is chosen before the map is cleared, so setMapHelper redraws
            // only that day.
            mMapHelper.setVisibleRoute(curDay);
            if(mMapHelper.getMap() != null) {
                mMapHelper.getMap().clear();
                mMapHelper.clearMarkers();
                setMapHelper();

                if(isAnim) {
                    MapHelper.CameraUpdateListener listener = new MapHelper.CameraUpdateListener() {
                        @Override
                        public void onCameraUpdateFinished() {
                            isChangingDate = false;
                        }
                    };
                    // Without an animation the camera listener never runs.
                    mMapHelper.animateCamera(null,listener);
                }
            }
        }
        else {
            // Offline there is no whole-plan image, so -1 or -999 becomes day index 0 and too
            // large an index becomes the last day.
            if(curDay < 0) curDay = 0;

            if(curDay >= infoList.size()) curDay = infoList.size()-1;
            DayInfo dayInfo = infoList.get(curDay);
            JsonNode imgMapNode = dayInfo.getStaticMapNode();

            String filename = imgMapNode == null ? "" : imgMapNode.asText();
            Uri imageUri = Uri.parse(Utils.getDownloadFileUri(filename));

            mOfflineMap.setImageURI(imageUri);
        }
    }

    /**
     * Redraws for mCurDay: per-day marker styling for the whole plan, numbered markers for a
     * single day, then marker order and paths. The first marker's info window is closed so no spot
     * looks selected.
     */
    private void setMapHelper() {
        if(mCurDay == -1) {
            mMapHelper.showMarkers(MapHelper.TYPE_MARKER_DAILY);
        }
        else {
            mMapHelper.showMarkers(MapHelper.TYPE_MARKER_NUMBER);
        }

        mMapHelper.setMarkerOrder();
        mMapHelper.showPaths();

        if(mMapHelper.getMarker(0) != null) {
            mMapHelper.getMarker(0).hideInfoWindow();
        }
    }

    private void updateView() {
        if(mActivity.isOnlineMode) {
            // A new MapHelper is made on each build, so willUpdateWhenSelected followed by
            // selected() starts from a fresh helper.
            mMapHelper = new MapHelper(getContext());

            SupportMapFragment mapFragment = new SupportMapFragment();
            FragmentManager fm = mActivity.getSupportFragmentManager();

            try {
                // Committing after the activity state is saved throws. The exception is passed on
                // so selected() leaves the page unmarked and the setup runs again.
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(R.id.map_holder, mapFragment);
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
                throw e;
            }

            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Gestures are off so the map moves only with the list.
                    googleMap.getUiSettings().setAllGesturesEnabled(false);
                    mMapHelper.setMap(googleMap, true);
                    mMap = mMapHelper.getMap();
                    // Loads every day's events into the helper before the first day switch picks
                    // what to show.
                    setWholeRoute();
                    // Reset so updateMapByItemPosition(0) always sees a new day and draws the
                    // whole plan.
                    mCurDay = -999;
                    updateMapByItemPosition(0);
                }
            });
        }
        else {

            FrameLayout frameLayout = findViewById(R.id.map_holder);
            mOfflineMap = new ImageView(getContext());
            mOfflineMap.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            mOfflineMap.setLayoutParams(params);
            frameLayout.addView(mOfflineMap);

            // The full-screen map needs the online map, so its button is hidden offline.
            findViewById(R.id.btn_big_map).setVisibility(GONE);

            // mCurDay is still -999 here, so moveToOtherDate clamps it to the first day's image.
            moveToOtherDate(mCurDay, false);
        }

        mEventAdapter.resetList();
        mEventAdapter.notifyDataSetChanged();
        hideLoadingView();
    }

    private void setWholeRoute() {
        if(!mActivity.isOnlineMode) return;  //오프라인에서는 세팅 필요 없음
        ArrayList<DayInfo> infoList = mActivity.getDailyInfoList();
        ArrayList<JsonNode> eventNodeList = new ArrayList<>();
        for(int i = 0; i < infoList.size(); i++) {
            eventNodeList.add(infoList.get(i).getEventNode());
        }
        mMapHelper.setEvents(eventNodeList, false);
    }

    /**
     * Scans for the day header with the given day number; a day with no header throws, which ends
     * the picker callback.
     */
    private int getDayPosition(int day) {
        int count = mEventAdapter.getItemCount();
        for(int i = 0; i < count; i++) {
            if(((PlanListItem)mEventAdapter.getItem(i)).type == 1) {
                if (((PlanListItem)mEventAdapter.getItem(i)).dayInfo.getDay() == day) {
                    return i;
                }
            }
        }
        throw new RuntimeException("error!");
    }

    private void showNumberPicker(int day) {
        ArrayList<DayInfo> infoList = mActivity.getDailyInfoList();
        // The picker runs from day 1 to the number of days.
        NumberPickerDialog dialog = new NumberPickerDialog(getContext(), R.string.day_picker_title, 1, infoList.size());
        dialog.setValue(day);
        dialog.setOnOkClickListener(new OnDialogBtnClickListener<Integer>() {
            @Override
            public void onClick(Integer integer) {
                int pos = mLayoutManager.findFirstVisibleItemPosition2();
                int scroll = 0;
                // When the target header is below the current top row, the scroll gets a negative
                // offset of one action bar height.
                if(pos < getDayPosition(integer)) {
                    scroll = -getResources().getDimensionPixelSize(R.dimen.action_bar_height);
                }
                // For example, picking day 3 sets mCurDay to 2 before redrawing the map and
                // scrolling the list.
                mCurDay = integer-1;
                updateMap();
                mLayoutManager.scrollToPositionWithOffset(getDayPosition(integer), scroll);
            }
        });
        dialog.show();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == GONE) {
            if(mMapHelper != null) {
                // Frees the marker bitmaps while the window is gone.
                mMapHelper.clearMarkerBitmapArr();
            }
        }
    }

    @Override
    public void selected() {

        try {
            if(isSelected) return;
            updateView();
            findViewById(R.id.layout_content).setVisibility(VISIBLE);
            hideLoadingView();
            // Set only after the build succeeds, so a RuntimeException, such as the fragment
            // commit failing, leaves it false and the next selection tries again.
            isSelected = true;
        }
        catch (RuntimeException e) {
            Log.e("PlanDetailMapView", "selected RuntimeException");
        }
    }

    /**
     * Clears the flag so the next selected() rebuilds the map and list.
     */
    public void willUpdateWhenSelected() {
        isSelected = false;
    }

    @Override
    public void initSwipeCloseLayout() {
        getBaseActivity().getFrameLayout().setInterceptTouchEventListener(new SwipeCloseLayout.InterceptOnTouchListener() {
            @Override
            public boolean isIntercepted(MotionEvent e1, MotionEvent e2) {
                // Only an upward finger movement is considered, and it closes the page only when
                // the list is at its bottom or cannot scroll.
                if(e1.getY() > e2.getY()) {
                    if(mIsScrollBottom || !RecyclerViewUtils.hasScroll(mListContent)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void updateMap() {
        try {
            // Any failure is rethrown with the plan id in the message.
            moveToOtherDate(mCurDay, true);
        }
        catch (Exception e) {
            String planId = mActivity.planInfo.getBasicInfo().getPlanId();
            throw new RuntimeException("##### PLAN_ID : " + planId, e);
        }
    }
}

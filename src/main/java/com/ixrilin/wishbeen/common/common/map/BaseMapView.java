/*
 * Hosts a Google map, a horizontal spot-info pager and a my-position button inside one inflated
 * layout, and keeps the selected marker and the pager's current page pointing at the same index.
 * Construction inflates the layout, wires the listeners and adds a SupportMapFragment. When the
 * map is ready, it creates the position handler and calls the subclass's onMapLoaded; in
 * MapActivity that method passes data to setNodeEvents or setNodeSpots. Those methods clear and
 * rebuild markers through MapHelper, fill the pager adapter and frame the camera. Marker taps,
 * page swipes and map taps all go through setMarkerSelected and setMarkerUnselected, which share
 * mCurrentMarker.
 */
package com.ixrilin.wishbeen.common.common.map;

import androidx.fragment.app.FragmentTransaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.WishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.spot.SpotInfoPagerAdapter;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostModActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostRegActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.TouchableWrapper;

import java.io.Serializable;

public abstract class BaseMapView extends BaseView {
    // layout views
    public ViewGroup mLayoutMap;
    /**
     * Wrapper around the map fragment's container; touches it dispatches are forwarded to
     * mGestureDetector so drags on the map can be observed here.
     */
    public TouchableWrapper mMapHolder;
    public SupportMapFragment mMapFragment;

    /**
     * Owns markers, paths and camera framing; this class reads each marker's snippet as the index
     * used both for MapHelper.getMarker and for the pager page.
     */
    public MapHelper mMapHelper;
    public ViewPager mPagerSpotInfo;
    public SpotInfoPagerAdapter mSpotInfoPagerAdapter;

    public MyPositionHandler mMyPositionHandler;
    public GoogleMap mMap;

    /**
     * Marker currently enlarged; it is shrunk before another one becomes current, and it can be
     * null before any data is set.
     */
    public Marker mCurrentMarker;

    public Animation mFadeInAnimation;
    public Animation mFadeOutAnimation;

    /**
     * True until the first non-empty setNodeSpots; it keeps the map layout invisible at start and
     * chooses an instant camera move over an animated one.
     */
    public boolean mIsFirstLoad = true;
    public View mTxtMyPosition;

    /**
     * Set while setNodeSpots animates the camera; setMyposition does nothing until the animation
     * callback clears it.
     */
    public boolean mIsMovingCamera = false;

    public GestureDetector mGestureDetector;

    public BaseMapView(Context context) {
        super(context);

        init();
    }

    private void init() {
        mIsFirstLoad = true;
        mFadeInAnimation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.abc_fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.abc_fade_out);

        // Any scroll on the map while the mode is MY_POSITION_WITH_DIRECTION drops it back to
        // MY_POSITION, so a manual drag leaves the direction mode; it reads mMyPositionHandler,
        // which is only assigned once the map is ready.
        mGestureDetector = new GestureDetector(getBaseActivity(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if(mMyPositionHandler.getPositionType() == MyPositionHandler.Type.MY_POSITION_WITH_DIRECTION){
                    setMyposition(MyPositionHandler.Type.MY_POSITION);
                }
                return true;
            }
        });

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_map, this, true);

        View btn = layout.findViewById(R.id.btn_close);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().finish();
            }
        });

        // initialize views
        View btnMyPosition = layout.findViewById(R.id.btn_my_position);
        mTxtMyPosition = layout.findViewById(R.id.txt_my_position);
        // Each tap advances the mode in a cycle: CANCEL to MY_POSITION, MY_POSITION to
        // MY_POSITION_WITH_DIRECTION, then back to CANCEL.
        btnMyPosition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(mMyPositionHandler.getPositionType()){
                    case CANCEL:setMyposition(MyPositionHandler.Type.MY_POSITION);
                        break;
                    case MY_POSITION:setMyposition(MyPositionHandler.Type.MY_POSITION_WITH_DIRECTION);
                        break;
                    case MY_POSITION_WITH_DIRECTION:setMyposition(MyPositionHandler.Type.CANCEL);
                        break;
                }
            }
        });

        // set list
        mSpotInfoPagerAdapter = new SpotInfoPagerAdapter(getBaseActivity());
        mPagerSpotInfo = (ViewPager) layout.findViewById(R.id.pager_spot_info);
        // Hidden until a marker is selected; setMarkerSelected fades it in and setMarkerUnselected
        // fades it out.
        mPagerSpotInfo.setVisibility(GONE);
        // 여백이 이미지 위에 겹쳐서 나타나게 한다.
        mPagerSpotInfo.setClipToPadding(false);
        mPagerSpotInfo.setPageMargin(Utils.getPixelFormDp(getBaseActivity(), 3.67f));
        mPagerSpotInfo.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping keeps map and pager in step: the previous marker is shrunk, and the
                // marker with the page's index becomes current and is centred, e.g. swiping to
                // page 2 enlarges marker 2 and animates the camera to it.
                if(mCurrentMarker != null){
                    mMapHelper.setMarkerSmall(mCurrentMarker);
                }
                Marker marker = mMapHelper.getMarker(position);
                mCurrentMarker = marker;
                setMarkerSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mSpotInfoPagerAdapter.setOnInfoClickListener(new DefaultEventListener<JsonNode>(){
            @Override
            public void onEvent(final JsonNode nodeEvent) {
                // The launching screen's screen_type extra decides what a tap on an info card
                // does: return the spot to a post editor, return its fields to the plan screen, or
                // open the spot detail.
                Serializable serializable = getBaseActivity().getIntent().getSerializableExtra("screen_type");
                if(serializable != null && (serializable.equals(PostRegActivity.class) || serializable.equals(PostModActivity.class))){
                    Intent resultIntent = new Intent();

                    // The whole spot JSON goes back as a string for the caller to parse.
                    resultIntent.putExtra("jsonSpot", nodeEvent.toString());

                    getBaseActivity().setResult(Activity.RESULT_OK, resultIntent);
                    getBaseActivity().finish();
                } else if(serializable != null && serializable.equals(PlanDetailActivity.class)) {
                    // Reuses the activity's own incoming intent as the result, so any extras it
                    // already carries are returned along with the ones added here.
                    Intent resultIntent = getBaseActivity().getIntent();

                    resultIntent.putExtra("spotId", nodeEvent.get("_id").asText());
                    resultIntent.getIntExtra("selectedDay", 0);

                    resultIntent.putExtra("type", "spot");
                    resultIntent.putExtra("name", nodeEvent.get("name").asText());
                    resultIntent.putExtra("location", nodeEvent.get("location").toString());
                    resultIntent.putExtra("cat1", nodeEvent.get("cat1").asInt());
                    resultIntent.putExtra("cat2", nodeEvent.get("cat2").asInt());

                    getBaseActivity().setResult(Activity.RESULT_OK, resultIntent);
                    getBaseActivity().finish();
                } else {
                    Intent intent = new Intent(getBaseActivity(), SpotDetailActivity.class);

                    // get 해오기 위해서 이 스팟 아이디가 필요하다.
                    String type = nodeEvent.path("type").asText();
                    // A my-spot passes its whole JSON instead of an id; a missing type falls into
                    // the else branch.
                    if (type.equals("my-spot")) {
                        intent.putExtra("screen_type", SpotDetailActivity.TYPE_NOTE_MY_SPOT);
                        intent.putExtra("jsonEvent", nodeEvent.toString());
                    } else {
                        intent.putExtra("screen_type", SpotDetailActivity.TYPE_NOTE_SPOT);
                        intent.putExtra("spotId", nodeEvent.get("_id").asText());
                    }
                    intent.putExtra("onOffType",1);
                    getBaseActivity().startActivity(intent);
                }
            }
        });

        // Map views
        mLayoutMap = (ViewGroup) layout.findViewById(R.id.layout_map);

        // Kept invisible on first load; the null branch of setNodeSpots is the only place in this
        // class that makes it visible again.
        if (mIsFirstLoad) {
            mLayoutMap.setVisibility(View.INVISIBLE);
        }

        mMapHolder = (TouchableWrapper) layout.findViewById(R.id.map_holder);
        // Every touch dispatched through the holder is fed to mGestureDetector, so map drags reach
        // the onScroll handler above.
        mMapHolder.setOnDispatchTouchEvent(new DefaultEventListener<MotionEvent>() {
            @Override
            public void onEvent(MotionEvent ev) {
                mGestureDetector.onTouchEvent(ev);
            }
        });

        FragmentTransaction transaction = getBaseActivity().getSupportFragmentManager().beginTransaction();
        if (mMapFragment != null) {
            transaction.remove(mMapFragment);
        }
        mMapFragment = new SupportMapFragment();
        transaction.add(R.id.map_holder, mMapFragment);
        // getMapAsync can be called right after commit; its callback runs once the map is ready.
        transaction.commit();

        mMapHelper = new MapHelper(getBaseActivity());

        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                mMap = googleMap;

                mMapHelper.setMap(mMap, false);

                // set marker events
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        try {
                            String nodeEventIdx = marker.getSnippet();
                            if (nodeEventIdx == null)
                                return true;

                            if(mCurrentMarker != null){
                                mMapHelper.setMarkerSmall(mCurrentMarker);
                            }

                            // The snippet holds the index as text, e.g. "3" selects page 3 and
                            // marker 3.
                            int idx = Integer.parseInt(nodeEventIdx);
                            mPagerSpotInfo.setCurrentItem(idx);
                            mCurrentMarker = mMapHelper.getMarker(idx);
                            setMarkerSelected(true);
                        } catch (RuntimeException e) {
                            return true;
                        }
                        return false;
                    }
                });

                // Tapping empty map hides the pager and shrinks the current marker.
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        setMarkerUnselected();
                    }
                });

                // set my position
                mMyPositionHandler = new MyPositionHandler(getBaseActivity());

                // 더미마커를 추가한다.
                MarkerOptions options = new MarkerOptions().position(new LatLng(0, 0));
                // The placeholder at latitude 0, longitude 0 is handed to MyPositionHandler.start
                // together with the map.
                Marker dummyMarker = mMap.addMarker(options);

                mMyPositionHandler.start(mMap, dummyMarker);

                // Subclass data loading starts only here, after mMap and the position handler
                // exist, so setNodeEvents and setNodeSpots can rely on them.
                onMapLoaded();
            }
        });
    }

    /**
     * Acts only while the pager is showing, so repeated map taps don't replay the fade-out;
     * mCurrentMarker is shrunk but kept.
     */
    private void setMarkerUnselected() {
        if(mPagerSpotInfo.getVisibility() == View.VISIBLE){
            mPagerSpotInfo.setVisibility(View.GONE);
            mPagerSpotInfo.startAnimation(mFadeOutAnimation);

            if(mCurrentMarker != null){
                mMapHelper.setMarkerSmall(mCurrentMarker);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // The handler exists only after the map became ready, hence the null check; it is stopped
        // when the view leaves the window.
        if(mMyPositionHandler != null)
            mMyPositionHandler.stop();
        super.onDetachedFromWindow();
    }

    /**
     * Called once from the map-ready callback; implementations load their data here.
     */
    public abstract void onMapLoaded();

    /**
     * Shows the pager if it is hidden, then enlarges the current marker and brings it to the
     * front. With visibleAll true, it also looks up the marker's event by its snippet index and
     * animates the camera there. The coordinates array is in GeoJSON order, so index 1 is latitude
     * and index 0 longitude, e.g. [10.0, 20.0] becomes LatLng(20.0, 10.0).
     */
    public void setMarkerSelected(boolean visibleAll){
        if(mPagerSpotInfo.getVisibility() == View.GONE){
            mPagerSpotInfo.setVisibility(View.VISIBLE);
            mPagerSpotInfo.startAnimation(mFadeInAnimation);
        }

        // marker 만 크게
        if(mCurrentMarker == null){
            return;
        }

        mMapHelper.setMarkerBig(mCurrentMarker);
        mMapHelper.setMarkerFront(mCurrentMarker);

        if(visibleAll) {
            int idx = Integer.parseInt(mCurrentMarker.getSnippet());
            JsonNode nodeEvent = mMapHelper.getNodeEvent(idx);
            JsonNode nodeLocation = nodeEvent.get("location");
            JsonNode nodeCoor = nodeLocation.get("loc").get("coordinates");

            double lat = nodeCoor.get(1).asDouble();
            double lng = nodeCoor.get(0).asDouble();

            LatLng latLng = new LatLng(lat, lng);

            // An IllegalStateException from the camera is logged and ignored, so the selection
            // still completes.
            try {
                mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            } catch (IllegalStateException ignore) {
                ignore.printStackTrace();
                String TAG = WishBeenApplication.class.getSimpleName();
                Log.e(TAG, "###### ERROR WHILE CAMERA MOVING!! " + ignore.getMessage());
            }
        }
    }

    /**
     * Ignored while an animated camera move from setNodeSpots is running. Each mode swaps the
     * button background in its callback; both tracking modes bring the handler's marker to the
     * front and hide the pager, while CANCEL re-frames the camera through MapHelper with a null
     * layout.
     */
    public void setMyposition(MyPositionHandler.Type type){
        if(mIsMovingCamera){
            return;
        }

        switch (type){
            case MY_POSITION_WITH_DIRECTION:
                mMyPositionHandler.changeActionOfMyPosition(type, new DefaultEventListener<Void>(){
                    @Override
                    public void onEvent(Void e) {
                        mTxtMyPosition.setBackgroundResource(R.drawable.img_map_btn_target_02);

                        mMapHelper.setMarkerFront(mMyPositionHandler.getMarker());
                        setMarkerUnselected();
                    }
                });
                break;

            case MY_POSITION:
                mMyPositionHandler.changeActionOfMyPosition(type, new DefaultEventListener<Void>(){
                    @Override
                    public void onEvent(Void e) {
                        mTxtMyPosition.setBackgroundResource(R.drawable.img_map_btn_target_01);

                        mMapHelper.setMarkerFront(mMyPositionHandler.getMarker());
                        setMarkerUnselected();
                    }
                });
                break;

            case CANCEL:
                mMyPositionHandler.changeActionOfMyPosition(type, new DefaultEventListener<Void>(){
                    @Override
                    public void onEvent(Void e) {
                        mTxtMyPosition.setBackgroundResource(R.drawable.img_map_btn_target_00);

                        mMapHelper.animateCamera(null);
                    }
                });
                break;

        }
    }

    /**
     * Defaults to numbered markers.
     */
    public void setNodeEvents(ArrayNode nodeEvents, int startIdx){
        setNodeEvents(nodeEvents, startIdx, MapHelper.TYPE_MARKER_NUMBER);
    }

    public void setNodeEvents(ArrayNode nodeEvents, int startIdx, String type){
        // Markers are cleared first, so null or empty input leaves an empty map, and the pager
        // keeps its previous adapter.
        mMapHelper.clearMarkers();

        if (nodeEvents == null || nodeEvents.size() <= 0){
            return;
        }

        // The pager is given the filtered list, while MapHelper gets the unfiltered list together
        // with startIdx.
        ArrayNode filterNode = MapHelper.filteringEventNode(nodeEvents, true);
        mSpotInfoPagerAdapter.setNodeSpots(filterNode);
        mPagerSpotInfo.setAdapter(mSpotInfoPagerAdapter);

        mMapHelper.setEvents(nodeEvents, startIdx, false);
        mMapHelper.showMarkers(type);
        mMapHelper.setMarkerOrder();
        mMapHelper.showPaths();

        // The camera is framed instantly to the layout, then marker 0 is selected with visibleAll
        // false, so that framing isn't replaced by a move to the marker.
        mMapHelper.moveCamera(mLayoutMap);

        mCurrentMarker = mMapHelper.getMarker(0);
        setMarkerSelected(false);
    }

    public void setNodeSpots(ArrayNode nodeSpots) {
        mMapHelper.clearMarkers();

        // Three cases: a non-empty list builds image markers; an empty list only empties the pager
        // after the markers are cleared; null only reveals the map layout.
        if (nodeSpots != null && nodeSpots.size() > 0) {
            mSpotInfoPagerAdapter.setNodeSpots(nodeSpots);
            mPagerSpotInfo.setAdapter(mSpotInfoPagerAdapter);
            mMapHelper.setSpots(nodeSpots);
            mMapHelper.showMarkers(MapHelper.TYPE_MARKER_IMAGE);
            mMapHelper.setMarkerOrder();

            // The first load jumps the camera and selects marker 0 at once. Later loads animate
            // the camera and select marker 0 only when the animation finishes, blocking
            // setMyposition in the meantime through mIsMovingCamera.
            if (mIsFirstLoad) {
                mMapHelper.moveCamera(mLayoutMap);
                mIsFirstLoad = false;

                mCurrentMarker = mMapHelper.getMarker(0);
                setMarkerSelected(true);
            } else {
                mIsMovingCamera = true;
                mMapHelper.animateCamera(mLayoutMap, new MapHelper.CameraUpdateListener() {
                    @Override
                    public void onCameraUpdateFinished() {
                        mCurrentMarker = mMapHelper.getMarker(0);
                        setMarkerSelected(true);
                        mIsMovingCamera = false;
                    }
                });
            }
        } else if(nodeSpots != null && nodeSpots.size() == 0){
            mSpotInfoPagerAdapter.setNodeSpots(nodeSpots);
            mPagerSpotInfo.setAdapter(mSpotInfoPagerAdapter);
        } else {
            mLayoutMap.setVisibility(View.VISIBLE);
        }
    }
}

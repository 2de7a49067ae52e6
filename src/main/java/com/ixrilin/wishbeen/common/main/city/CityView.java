/*
 * Shows one city's curated content in a vertical list and launches the detailed list screens from
 * its "more" actions. setParam hides the list, shows loading and fires a curation request built
 * from CityParam.toMap. The response is stored, and the city's shared service record is refreshed
 * from its cityInfo. The list is filled only when the response is present and the page has been
 * selected, so whichever of selected() and the response comes second triggers setData. setCityData
 * skips the request and renders caller-supplied data directly.
 */
package com.ixrilin.wishbeen.common.main.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.map.WishbeenLocationClient;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.hotel.HotelTools;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;
import com.ixrilin.wishbeen.common.post.list.PostListActivity;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.recommend.RecommendActivity;
import com.ixrilin.wishbeen.common.recommend.RecommendParam;
import com.ixrilin.wishbeen.common.requester.MainPageRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.UUID;

public class CityView extends ViewPage<CityParam> {
    public View rootView;
    public RecyclerView listContent;
    public ExtLinearLayoutManager linearLayoutManager;
    public CityViewAdapter adapter;

    /**
     * Last response body, or null while a request is pending; setData does nothing while it is
     * null.
     */
    public JsonNode nodeData;

    public WishBeenServiceHelper.Service service;
    public CityParam param;

    /**
     * Reset to false at the start of every request, so a response renders immediately only if
     * selected() has been called since then.
     */
    public boolean isPageSelected = false;

    public interface OnMoreClickListener {
        void plan();
        void spot(String category1, boolean isLocation);
        void community(JsonNode data);
        void recommend(String curationTagId);
    }

    /**
     * Each action starts a list screen that carries this view's current service and search text
     * from param, so it expects setParam or setCityData to have run first.
     */
    public OnMoreClickListener onMoreClickListener = new OnMoreClickListener() {
        @Override
        public void plan() {
            Intent intent = new Intent(getContext(), PlanListActivity.class);
            PlanParam param2 = new PlanParam();
            param2.setService(service);
            param2.setText(param.getText());
            intent.putExtra("param", param2);
            getContext().startActivity(intent);
        }

        @Override
        public void spot(String category1, boolean isLocation) {
            // Without the location option, the spot list opens at once, filtered by category,
            // service and text.
            if (isLocation == false) {
                launchSpotActivity(category1, null);
                return;
            }

            getBaseActivity().showLoadingView();
            getBaseActivity().permissionRequester.getLocationPermission(new DefaultEventListener<Boolean>() {
                @Override
                public void onEvent(Boolean isGranted) {
                    // Seeds the hotel check-in and check-out dates from today the first time,
                    // before any spot list can open.
                    if (HotelTools.gIsInit == false) {
                        HotelTools.initCheckInCheckOutWithToday();
                    }

                    if (isGranted == true) {
                        WishbeenLocationClient.getLocation((ScreenPage) getContext(), new DefaultEventListener<Location>() {
                            @Override
                            public void onEvent(Location location) {
                                // When no location is available, the same screen opens without a
                                // position, so the user is never left stuck on the loading view.
                                if (location == null) {
                                    launchSpotActivity(category1, null);
                                    ((BaseActivity)getContext()).hideLoadingView();
                                    return;
                                }

                                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                launchSpotActivity(category1, latLng);
                                ((BaseActivity)getContext()).hideLoadingView();
                            }
                        });
                    } else {
                        launchSpotActivity(category1, null);
                        ((BaseActivity)getContext()).hideLoadingView();
                    }
                }
            });
        }

        @Override
        public void community(JsonNode data) {
            PostParam param2 = new PostParam();
            if (data == null) {
                // With no setting given, it falls back to the service's first community setting.
                data = service.getNodeCommunitySettings().get(0);
            }
            param2.setParamSetting(new PostParam.ParamSetting(data));
            param2.setService(service);
            param2.setText(param.getText());
            Intent intent = new Intent(getContext(), PostListActivity.class);
            intent.putExtra("param", param2);
            getContext().startActivity(intent);
        }

        @Override
        public void recommend(String curationTagId) {
            RecommendParam param2 = new RecommendParam();
            param2.setService(service);
            param2.setCurationTagId(curationTagId);
            param2.setText(param.getText());
            Intent intent = new Intent(getContext(), RecommendActivity.class);
            intent.putExtra("param", param2);
            getContext().startActivity(intent);
        }
    };

    public CityView(Context context) {
        super(context);
        init();
    }

    public CityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflated with attachToRoot false and then added explicitly, so this view becomes the
        // layout's parent.
        rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.wrapper_recycler_view, this, false);
        addView(rootView);

        listContent = (RecyclerView) findViewById(R.id.listView1);
        // 상단 padding을 ActionBar 높이로 update한다.
        (listContent).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed on its first call, so the top padding is set
                        // once, from the action bar height at that first layout.
                        Utils.removeOnGlobalLayoutListener(listContent, this);

                        int padding = getBaseActivity().getTopActionBar().getActionBarHeight();

                        listContent.setPadding(listContent.getPaddingLeft(),
                                padding, listContent.getPaddingRight(),
                                listContent.getPaddingBottom());
                    }
                });

        linearLayoutManager = new ExtLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        listContent.setLayoutManager(linearLayoutManager);

        // ActionBar 숨김/보여주기
        VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
        listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(linearLayoutManager, visibleLayoutController));

        adapter = new CityViewAdapter(getContext(), onMoreClickListener);
        listContent.setAdapter(adapter);
    }

    private void launchSpotActivity(String category1, LatLng latLng) {
        Intent intent = new Intent(getContext(), SpotListActivity.class);

        SpotParam param2 = new SpotParam();
        if (latLng == null) {
            param2.setCategory1(category1);
            param2.setService(service);
            param2.setSpotName(param.getText());
        } else {
            // With a position the list ignores service and text and sorts by distance from this
            // point for the given category.
            param2.setLatLng(latLng, 10);
            param2.setSortByCurrent(new com.ixrilin.wishbeen.common.utils.LatLng(latLng.latitude, latLng.longitude), category1, "");
        }

        intent.putExtra("param", param2);
        getContext().startActivity(intent);
    }

    /**
     * Clears old data first, so a late selected() cannot redraw the previous city while the new
     * request runs.
     */
    private void requestCityInfo() {
        nodeData = null;
        isPageSelected = false;
        HashMap<UUID, Object> map = param.toMap();
        MainPageRequester.Curation req = new MainPageRequester.Curation(getBaseActivity(), map);
        req.req(new Requester.OnRequestFinishListener() {

            @Override
            public void onSuccess(Response response) {
                nodeData = response.nodeData;

                // 방금 변경된 cityInfo만 update !!
                JsonNode node2 = nodeData.get("cityInfo");
                if (node2 != null) {
                    String serviceType = node2.get("serviceType").asText();
                    // The cityInfo block updates the app-wide service object with the same
                    // serviceType; if none is registered, the response is kept but not rendered.
                    WishBeenServiceHelper.Service service = Initializer.getInstance().serviceHelper.get(serviceType);
                    if (service == null) {
                        return;
                    }
                    service.setData(node2);
                }

                if (isPageSelected) {
                    setData(null);
                }
            }

        });
    }

    private void setData(View view) {
        if (nodeData == null) {
            return;
        }

        // 적절한 extraLayoutSpace를 설정한다
        Point size = Utils.getScreenSize((Activity) getContext());
        // The layout manager lays out five screen heights beyond the visible area, for example
        // 9600 px on a 1920 px tall screen.
        linearLayoutManager.setExtraLayoutSpaceWithClearAfterLoading(size.y * 5);

        // 현재 서비스와 다른 도시 정보인 경우 무시
        JsonNode node2 = nodeData.get("cityInfo");
        // A response whose cityInfo belongs to another service than the current param is ignored,
        // so a slow reply for an earlier city cannot overwrite the list.
        if (node2 != null) {
            if (node2.get("serviceType").asText().equals(param.getService().getServiceType()) == false) {
                return;
            }
        }

        adapter.setData(view, param, nodeData);
        adapter.notifyDataSetChanged();

        // Makes visible again the root that setParam hid, only once real data has been bound.
        rootView.setVisibility(View.VISIBLE);
        hideLoadingView();
    }

    @Override
    public void selected() {
        isPageSelected = true;
        setData(null);
    }

    /**
     * Renders data the caller already has, without a request; it does not touch isPageSelected.
     */
    public void setCityData(View view, CityParam param, JsonNode nodeData) {
        this.param = param;
        this.nodeData = nodeData;
        this.service = param.getService();

        setData(view);
    }

    @Override
    public void setParam(CityParam param) {
        // The scroll reset and hidden root keep stale content out of sight until the new city's
        // response is drawn.
        linearLayoutManager.scrollToPosition(0);
        rootView.setVisibility(View.INVISIBLE);
        showLoadingView();

        this.param = param;
        this.service = param.getService();

        requestCityInfo();
    }

}

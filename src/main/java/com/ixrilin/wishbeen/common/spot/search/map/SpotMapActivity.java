/*
 * Shows a list of spots on a map inside the default wrapper layout, starting from a SpotParam
 * passed in the launching intent under "param". The inner map view owns the search state. Its
 * category buttons, refresh button and the nearby button in the spot info pager each rewrite or
 * replace the param and call fetch(0). fetch pages results into one shared JSON array and passes
 * it to the map, and it drops responses from superseded searches by comparing a per-search UUID.
 * Map load and sign-in completion rerun the current search mode.
 */
package com.ixrilin.wishbeen.common.spot.search.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.map.BaseMapView;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * 위시빈 :: 스팟 목록 맵뷰
 */
public class SpotMapActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // setParam reads this param's category straight away, so the extra must be present.
        SpotParam param = (SpotParam)getIntent().getSerializableExtra("param");

        setContentView(R.layout.wrapper_default);
        // The constructor wires the category buttons, so setParam, which marks the active one, has
        // to come after it.
        SpotMapView spotMapView = new SpotMapView(this);
        spotMapView.setParam(param);
        ((ViewGroup)findViewById(R.id.layout_view_holder)).addView(spotMapView);
    }

    /**
     * Map view holding the current search param and result array; its BaseMapView callbacks
     * onMapLoaded and onSignCompleted start the search.
     */
    class SpotMapView extends BaseMapView{
        public View btnRefresh;
        public TextView btnActivated;
        public ViewGroup layoutBtnCategories;

        /**
         * Holds every page of the current search; it is emptied only when fetch starts again at
         * offset 0.
         */
        public ArrayNode mNodeSpots;
        /**
         * Page size sent with every request; it also sets the ten-page cap of 500 when scrap board
         * pages are chained.
         */
        public int mPerPage = 50;

        public SpotParam param;
        /**
         * Picks what search() reruns: true after searchAtMapCenter, false after searchKeyword;
         * searchAtPoint on its own leaves it unchanged.
         */
        public boolean isSearchingMapCenter = false;
        /**
         * Identity of the latest search started by fetch(0); responses carrying an older id are
         * ignored.
         */
        private UUID mFetchId;

        public SpotMapView(Context context){
            super(context);
            mNodeSpots = new ObjectMapper().createArrayNode();
            init();
        }

        private void init(){
            btnRefresh = findViewById(R.id.btn_refresh);
            btnRefresh.setVisibility(View.VISIBLE);
            btnRefresh.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v){
                    // 현 위치에서 검색
                    searchAtMapCenter();
                }
            });

            // 카테고리 선택
            layoutBtnCategories = (ViewGroup)findViewById(R.id.layout_btn_categories);
            for(int i = 0; i < layoutBtnCategories.getChildCount(); i++){
                View v = layoutBtnCategories.getChildAt(i);
                // Child i is tagged i-1, so the first child stands for no category (-1) and the
                // fourth child maps to category "3"; activeCategory and showCategories add 1 back
                // to find the child.
                v.setTag(i-1);
                v.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v){
                        int categoryIndex = (int)v.getTag();
                        activeCategory(categoryIndex);

                        // 리스트 다시 업데이트
                        String category = categoryIndex<0 ? "" : categoryIndex+"";
                        // Picking a category clears the second category and the spot name, then
                        // restarts at offset 0, which discards current results; tag -1 sends
                        // category1 as "".
                        param.setCategory1(category);
                        param.setCategory2("");
                        param.setSpotName("");
                        fetch(0);
                    }
                });
            }

            // 선택된 카테고리
            btnActivated = (TextView)findViewById(R.id.btn_activated);
            btnActivated.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v){
                    // Reopens the category list with the current category highlighted and hides
                    // the collapsed button.
                    showCategories(getCategoryAsInt(param.getCategory1()));
                }
            });

            // spot info pager
            mSpotInfoPagerAdapter.setOnNearbyBtnClickListener(new DefaultEventListener<LatLng>(){
                @Override
                public void onEvent(LatLng point){
                    // Searches around the given point without changing isSearchingMapCenter, so a
                    // later search() still follows the earlier mode.
                    searchAtPoint(point);
                }
            });
        }

        public void setParam(SpotParam param){
            this.param = param;
            // Marks the button for the incoming category; an empty category selects the first
            // child.
            activeCategory(getCategoryAsInt(param.getCategory1()));
        }

        /**
         * Shows the chosen category in the collapsed btnActivated by copying its background and
         * label, then hides the list; other buttons keep their activated state until
         * showCategories clears them.
         */
        private void activeCategory(int categoryIndex){
            TextView selected = (TextView)layoutBtnCategories.getChildAt(categoryIndex+1);
            selected.setActivated(true);

            btnActivated.setBackground(selected.getBackground());
            btnActivated.setActivated(true);
            btnActivated.setText(selected.getText());
            btnActivated.setVisibility(View.VISIBLE);

            layoutBtnCategories.setVisibility(View.GONE);
        }

        private int getCategoryAsInt(String category){
            // Null or empty gives -1, the first child; otherwise param's category1 is parsed as an
            // int, and a non-numeric value throws NumberFormatException.
            return StringUtils.isEmpty(category) ? -1 : Integer.parseInt(param.getCategory1());
        }

        private void search(){
            // The flag starts false, so the first run after the map loads is the keyword search on
            // the intent's param.
            if(isSearchingMapCenter){
                // 지도 중심 기준 검색
                searchAtMapCenter();
            } else{
                // 기본 검색
                searchKeyword();
            }
        }

        private void searchAtMapCenter(){
            isSearchingMapCenter = true;
            // Uses the camera's current target, so results follow wherever the user has panned.
            searchAtPoint(mMap.getCameraPosition().target);
        }

        private void searchKeyword(){
            isSearchingMapCenter = false;
            // Reuses this.param as it stands, which after a point search is still the point-based
            // param.
            fetch(0);
        }

        private void searchAtPoint(LatLng point){
            // A fresh SpotParam replaces the current one and keeps only the two categories, so the
            // old spot name and other filters are dropped before the point and 5000 radius are
            // set.
            SpotParam _p = new SpotParam();
            _p.setSortByCurrent(new com.ixrilin.wishbeen.common.utils.LatLng(point.latitude, point.longitude), param.getCategory1(), param.getCategory2());
            this.param = _p;
            this.param.setLatLng(point, 5000);
            fetch(0);
        }

        private void showCategories(int selectedCategoryIndex){
            // Clears every button first, since activeCategory leaves earlier selections activated.
            for(int i = 0; i < layoutBtnCategories.getChildCount(); i++){
                View tmpBtn = layoutBtnCategories.getChildAt(i);
                tmpBtn.setActivated(false);
            }

            View btn = layoutBtnCategories.getChildAt(selectedCategoryIndex+1);
            btn.setActivated(true);
            layoutBtnCategories.setVisibility(View.VISIBLE);
            btnActivated.setVisibility(View.GONE);
        }
        
        public void fetch(int offset){
            // Offset 0 starts a new search: a new id, an emptied array, and setNodeSpots called
            // with it before the request goes out.
            if(offset == 0){
                mFetchId = UUID.randomUUID();
                mNodeSpots.removeAll();
                setNodeSpots(mNodeSpots);
            }

            param.setOffset(offset);
            param.setSize(mPerPage);
            showLoadingView();
            // Captured per request; chained pages reuse the same id, since only offset 0 renews
            // it.
            final UUID fetchId = mFetchId;
            new SpotRequester.List(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener(){
                @Override
                public void onSuccess(Response response){
                    // Reference comparison is enough because each search gets its own UUID object;
                    // a stale response returns without touching the loading view, which the newer
                    // search will hide.
                    if(fetchId != mFetchId){
                        return;
                    }
                    ArrayNode nodeData = (ArrayNode)response.nodeData.get("spots");
                    mNodeSpots.addAll(nodeData);


                    // An empty total hides the spot info pager and shows message_086, and the map
                    // is still updated below.
                    if(mNodeSpots == null || mNodeSpots.size() == 0){
                        mPagerSpotInfo.setVisibility(View.GONE);
                        getBaseActivity().dialogs.showSimpleDialog(R.string.message_086, new OnDialogBtnClickListener(){
                            @Override
                            public void onClick(){

                            }
                        });
                    }
                    // With the scrap board param, full pages are chained. A 50-spot page fetches
                    // again from offset 50. A short page, or a total of 500 or more, stops the chain,
                    // and only then is the map set and loading hidden.
                    if(response.httpQuery.getParam().get(SpotRequester.List.PARAM_SCRAP_BOARD)!=null){
                        // A null spots node ends the chain as well.
                        if(nodeData != null && mNodeSpots.size() < 10 * mPerPage && nodeData.size() >= mPerPage){
                            fetch(mNodeSpots.size());
                        } else{
                            setNodeSpots(mNodeSpots);
                            hideLoadingView();
                        }
                    } else{
                        // Without the scrap board param the single page of up to 50 is final.
                        setNodeSpots(mNodeSpots);
                        hideLoadingView();
                    }
                }
            });
        }


        @Override
        public void onMapLoaded(){
            // Reruns the current search mode once the map is ready.
            search();
        }

        @Override
        public void onSignCompleted(boolean isInit){
            // Sign-in may change what the server returns, so the current search is run again.
            search();
        }
    }
}

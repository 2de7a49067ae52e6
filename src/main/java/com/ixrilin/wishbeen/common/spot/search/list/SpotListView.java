/*
 * Shows a searchable, sortable list of spots, with a stack of search and sort bars above a paged
 * RecyclerView. setParam stores the incoming query in both baseParam and param, syncs the search
 * box and hands the query to SubView. SubView pages results through SpotRequester and feeds them
 * to SpotListAdapter, which adds distance text and a footer for loading or creating a new spot.
 * Each sort method builds a fresh SpotParam from baseParam, replaces param, reloads the list
 * through initForSort, and lays out the bars again through refreshSearchBox. The range and option
 * values live in static SpotParam fields, so every instance sees them.
 */
package com.ixrilin.wishbeen.common.spot.search.list;

import c.a.a.a.ViewInjector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.map.WishbeenLocationClient;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.hotel.HotelToolEventListener;
import com.ixrilin.wishbeen.common.hotel.HotelTools;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostModActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostRegActivity;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.registration.SpotRegActivity;
import com.ixrilin.wishbeen.common.spot.search.map.SpotMapActivity;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.AdvancedSpotSearchBox;
import com.ixrilin.wishbeen.common.view.NoDataLayout;
import com.ixrilin.wishbeen.common.view.SearchBoxView;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpotListView extends ViewPage<SpotParam> {
    public View rootView;
    public SubView listView;
    public SearchBoxView viewSearchBox;

    /**
     * Top padding of the list in pixels. It first takes the search box's measured height, then
     * refreshSearchBox overwrites it with the summed height of the visible bars. The scroll
     * listener uses it to slide the search box with the list.
     */
    public int initItemTop;

    public HotelToolEventListener hotelToolEventListener;

    public SpotListView(Context context) {
        super(context);
        init();
    }

    public SpotListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * baseParam is the query passed to setParam and is the source for every sort mode. param is
     * the query currently shown. setParam points both fields at the same object, so a change to
     * one shows in the other until a sort method swaps param for a new SpotParam.
     */
    public SpotParam baseParam;
    public SpotParam param;

    /**
     * Read once in init from the launching intent. It decides whether typing rebuilds a popular
     * query and whether the sort bar is shown.
     */
    public boolean isPlanEditor;

    /**
     * Maps a range in meters to its label through searchRangeToIndex. For example, 5000 gives
     * index 3 and the label "5km " plus the within text. Any value not in the table gives index 0,
     * the 500m label. The array order must match indexToSearchRange and the dialog in
     * sortByDistanceOptionRange.
     */
    private String getIndexToSearchRangeText(int searchRange) {
        String within = getBaseActivity().getString(R.string.within);
        String[] items = {
                "500m " + within,
                "1km " + within,
                "2km " + within,
                "5km " + within,
                "10km " + within,
                "20km " + within,
                "40km " + within,
        };
        return items[searchRangeToIndex(searchRange)];
    }

    private void init() {
        // The extra comes back as a Serializable, and the cast unboxes it as a Boolean. When the
        // extra is absent, the flag is false.
        Serializable serializable = getBaseActivity().getIntent().getSerializableExtra("isPlanEditor");
        if (serializable != null) {
            isPlanEditor = (boolean) serializable;
        } else {
            isPlanEditor = false;
        }

        // Inflated with attachToRoot false and then added explicitly, so this view becomes the
        // root's parent.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_advanced_spot_search_spot_list, this, false);
        addView(rootView);

        // The list page is built in code and placed inside the layout's holder view, beneath the
        // overlaid search box.
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.view_holder);
        listView = new SubView(getContext());
        viewGroup.addView(listView);

        viewSearchBox = (AdvancedSpotSearchBox) this.findViewById(R.id.view_advacned_spot_search_box);

        // The listener removes itself on the first layout pass, so the measured height sets the
        // padding only once. Later layouts come from refreshSearchBox.
        viewSearchBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Utils.removeOnGlobalLayoutListener(viewSearchBox, this);

                initItemTop = viewSearchBox.getMeasuredHeight();
                listView.setPaddingTop(initItemTop);
            }
        });

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Once any item past the first is at the top, the search box is hidden. While the
                // first item is visible, the box is moved by the first child's offset from the
                // padding edge. For example, with initItemTop 300 and the first child's top at
                // 260, the box top becomes -40 and it scrolls away with the list.
                ExtLinearLayoutManager linearLayoutManager = (ExtLinearLayoutManager) recyclerView.getLayoutManager();
                int position = linearLayoutManager.findFirstVisibleItemPosition2();
                if (position > 0) {
                    viewSearchBox.setVisibility(View.GONE);
                } else {
                    viewSearchBox.setVisibility(View.VISIBLE);
                    View firstView = linearLayoutManager.getChildAt(0);

                    // The layout manager has no attached children before the first data arrives.
                    if (firstView == null) return;

                    int top = firstView.getTop();
                    int newTop = top - initItemTop;
                    viewSearchBox.setTop(newTop);
                }
            }
        });

        // In plan editor mode the typed name goes into baseParam, and a new popular query is built
        // from it, which also resets distance display and the layout. Otherwise the name is set on
        // the current param, and the list restarts from page 0.
        viewSearchBox.setOnTextChangedListener(new DefaultEventListener<String>() {
            @Override
            public void onEvent(String newText) {
                if (isPlanEditor) {
                    baseParam.setSpotName(newText);
                    sortByPopular();
                } else {
                    param.setSpotName(newText);
                    listView.reset(newText);
                }
            }
        });

        // SubView fires this only when the first page comes back empty in search mode 2. The mode
        // is checked again here before falling back to the link-spots popular query.
        listView.setOnNoResultListener(new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void event) {
                int spotSearchMode = param.getSpotSearchMode();
                if (spotSearchMode == 2) {
                    sortByLinkSpotsByPopular();
                }
            }
        });

        // Any hotel tool change re-runs the current param. The list is hidden, the loading view is
        // shown and paging starts over.
        hotelToolEventListener = new HotelToolEventListener() {
            @Override
            public void updatedInfo() {
                reloadSpotList();
            }

            @Override
            public void onChangedRoomInfo() {
                reloadSpotList();
            }

            @Override
            public void onChangedCheckInOutDate() {
                reloadSpotList();
            }
        };
        AdvancedSpotSearchBox advancedSpotSearchBox = (AdvancedSpotSearchBox) viewSearchBox;
        advancedSpotSearchBox.setExternalHotelToolEventListener(hotelToolEventListener);
        // The label starts from the static SpotParam.searchRange, so a range chosen on one screen
        // carries over to new instances.
        advancedSpotSearchBox.setSortByDistanceOptionRange(getIndexToSearchRangeText(SpotParam.searchRange));
    }

    /**
     * Reloads the current param without changing the sort mode or the layout.
     */
    private void reloadSpotList() {
        listView.setParam(param);
    }

    /**
     * The order matters here. The sort mode is pushed to the search box first. If the box already
     * has a chosen service, that service overrides the incoming param's service and region label.
     * Only then are both fields set, the distance base is taken from the param's LatLng when
     * present, the list is loaded and the bars are laid out.
     */
    @Override
    public void setParam(SpotParam param) {
        if (viewSearchBox instanceof AdvancedSpotSearchBox) {
            AdvancedSpotSearchBox advancedSpotSearchBox = (AdvancedSpotSearchBox) viewSearchBox;

            advancedSpotSearchBox.setSortMode(param.getSpotSearchMode(), param.getSpotSearchOption());
            WishBeenServiceHelper.Service currentService = advancedSpotSearchBox.getCurrentService();

            if (currentService != null) {
                param.setService(currentService);
                advancedSpotSearchBox.setSearchRegion(currentService.getRegionName());
            }
        }

        this.param = param;
        this.baseParam = param;

        if (baseParam.getLatLng() != null) {
            listView.setBaseLatLngForDistance(baseParam.getLatLng());
        }
        viewSearchBox.reset(param.getSpotName());
        listView.setParam(param);

        refreshSearchBox();
    }

    /**
     * Runs when this page is selected. It rebinds the map button to the current param and lays out
     * the bars again for the current mode.
     */
    @Override
    public void selected() {
        setBtnMap();
        refreshSearchBox();
    }

    /**
     * Callers must assign this.param before calling. The list reloads with it, and the search
     * box's sort mode display is kept in step.
     */
    private void initForSort() {
        listView.setParam(param);

        if (viewSearchBox instanceof AdvancedSpotSearchBox) {
            ((AdvancedSpotSearchBox)viewSearchBox).setSortMode(param.getSpotSearchMode(), param
                    .getSpotSearchOption());
        }
    }

    /**
     * Header, body and footer adapter over JsonNode items. Body items get distance text before
     * they are stored. The footer is one composite view whose visible child is chosen by the
     * footer item's value.
     */
    static class SpotListAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
        public SpotListAdapter() {}

        @Override
        public void addBodyItems(ArrayNode vals) {
            // Decoration runs before the items reach the base class, so the location's meters
            // field is already present when a row binds.
            decorateData(vals);
            super.addBodyItems(vals);
        }

        @Override
        public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode val, int headerCount, int pos) {

            SpotListItemView itemView = (SpotListItemView) holder.itemView;
            // The add action is wired only when SubView set onAddClickListener, which it does for
            // some launching screen types. It passes the row's spot node to that listener.
            if (onAddClickListener != null) {
                itemView.setOnAddClickListener(new DefaultEventListener<SpotListItemView>() {
                    @Override
                    public void onEvent(SpotListItemView v) {
                        onAddClickListener.onEvent(v.getNodeSpot());
                    }
                });
            }

            // hideDistance is forwarded to the row for each bind, so toggling it affects rows
            // bound afterwards.
            itemView.setData(val, true, true, hideDistance, true);

            itemView.setOnItemClickListener(new DefaultEventListener<SpotListItemView>() {
                @Override
                public void onEvent(SpotListItemView v) {
                    // Tapping a row opens the spot detail screen for that row's spot id.
                    Intent intent = new Intent(v.getContext(), SpotDetailActivity.class);
                    intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                    intent.putExtra("spotId", v.getSpotId());
                    intent.putExtra("onOffType", 1);

                    v.getContext().startActivity(intent);
                }
            });
        }

        @Override
        public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode val, int footerCount, int pos) {

            // The child order comes from onCreateFooterViewHolder: index 0 is the no-data view, 1
            // is the new-spot prompt and 2 is the loading view. All three are hidden before the
            // one matching the value is shown.
            ViewGroup view = (ViewGroup) holder.itemView;

            View nodataView = view.getChildAt(0);
            View newSpotView = view.getChildAt(1);
            View loadingView = view.getChildAt(2);

            nodataView.setVisibility(GONE);
            newSpotView.setVisibility(GONE);
            loadingView.setVisibility(GONE);

            /**
             * 표시하고자 하는 항목만 표시함.
             */
            if (val.asText().equals("newSpot")) {
                // The TextNode "newSpot" added by SubView selects the prompt, and any ObjectNode
                // footer value selects the loading view.
                newSpotView.setVisibility(VISIBLE);
            }
            if (val instanceof ObjectNode) {
                loadingView.setVisibility(VISIBLE);
            }
        }

        public DefaultEventListener<JsonNode> onAddClickListener;
        /**
         * Every header holder wraps this same view, so setHeaderView must run before a header is
         * bound.
         */
        public View headerView;
        public boolean hideDistance;
        /**
         * When null, decorateData adds no distance text.
         */
        public com.ixrilin.wishbeen.common.utils.LatLng currLocation;
        /**
         * Read only when a footer holder is created, so it sets the prompt text of footers created
         * after it changes.
         */
        public boolean showNotFoundReservationHotel;
        public DefaultEventListener<Void> onNewSpotClickListener;

        public void setOnAddClickListener(DefaultEventListener<JsonNode> onAddClickListener) {
            this.onAddClickListener = onAddClickListener;
        }

        public void setHideDistance(boolean hideDistance) {
            this.hideDistance = hideDistance;
        }

        @Override
        public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            // Every header holder wraps the same headerView instance.
            return new ViewItemHolder(headerView);
        }

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            SpotListItemView spotListItemView = new SpotListItemView(parent.getContext());
            return new ViewItemHolder(spotListItemView);
        }

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            // 결국 뷰를 하나로 싸야함
            LinearLayout viewGroup = new LinearLayout(parent.getContext());
            viewGroup.setOrientation(LinearLayout.VERTICAL);
            viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            NoDataLayout noDataLayout = new NoDataLayout(parent.getContext());
            noDataLayout.showTitle(R.string.message_no_data_spot_list_01);
            noDataLayout.showMessage(R.string.message_no_data_spot_list_02);
            viewGroup.addView(noDataLayout);

            // Adds 20dp of top padding to the no-data view and keeps its other padding.
            int paddingTopBotom = Utils.getPixelFormDp(parent.getContext(), 20);
            noDataLayout.setPadding(noDataLayout.getPaddingLeft(), paddingTopBotom, noDataLayout.getPaddingRight(),
                    noDataLayout.getPaddingBottom());

            View newSpotView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_new_spot, null, false);
            // The prompt says no bookable hotel was found when the hotel reservation filter is
            // active, and otherwise shows the plain new-spot message.
            if (this.showNotFoundReservationHotel) {
                ((RobotoTextView) newSpotView.findViewById(R.id.make_new_spot_text_view)).setText(R.string
                        .there_is_no_hotel_available);
            } else {
                ((RobotoTextView) newSpotView.findViewById(R.id.make_new_spot_text_view)).setText(R.string
                        .message_057);
            }
            newSpotView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SubView sets this listener in its constructor. It is called with null
                    // because the event carries no data.
                    onNewSpotClickListener.onEvent(null);
                }
            });
            viewGroup.addView(newSpotView);

            View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false);
            viewGroup.addView(loadingView);

            return new ViewItemHolder(viewGroup);
        }

        /**
         * Registers the view and adds an empty TextNode as a header placeholder so the adapter
         * counts one header row. Each call adds another header item.
         */
        public void setHeaderView(View headerView) {
            this.headerView = headerView;
            TextNode textNode = new TextNode("");
            addHeaderItem(textNode);
        }

        public void setShowNotFoundReservatinoHotel(boolean showNotFoundReservatinoHotel) {
            this.showNotFoundReservationHotel = showNotFoundReservatinoHotel;
        }

        public void setOnNewSpotClickListener(DefaultEventListener<Void> onNewSpotClickListener) {
            this.onNewSpotClickListener = onNewSpotClickListener;
        }

        private void decorateData(ArrayNode vals) {
            for (int i = 0; i < vals.size(); i++) {
                JsonNode jsonNode = vals.get(i);
                decorateData(jsonNode);
            }
        }

        /**
         * Expects each spot to have location.loc.coordinates in longitude, latitude order. The
         * meters field is written into the spot's own location node. For example, 480 m gives 0.48
         * km, which rounds to 0, so the text is "480m". 500 m gives 0.5, which Math.round takes to
         * 1, so the text is "0.50km". 1234 m gives "1.23km". The decimal separator follows the
         * default locale.
         */
        private void decorateData(JsonNode jsonNode) {
            if (currLocation != null) {
                ObjectNode location = (ObjectNode) jsonNode.get("location");
                double longitude = location.get("loc").get("coordinates").get(0).asDouble();
                double latitude = location.get("loc").get("coordinates").get(1).asDouble();

                double meters = Utils.getMeters(currLocation.latitude, currLocation.longitude, latitude, longitude);
                double kmTermeters = meters / 1000;
                int roundedM = (int) Math.round(kmTermeters);

                String converted = 0 == roundedM ? ((int) Math.round(meters) + "m") : String.format(Locale.getDefault(),
                        "%.2fkm", kmTermeters);
                location.put("meters", converted);
            }
        }

        public void setCurrLocation(com.ixrilin.wishbeen.common.utils.LatLng currLocation) {
            this.currLocation = currLocation;
        }
    }

    /**
     * Turns a dialog index back into meters. For example, index 4 gives 10000. Any index outside 0
     * to 6 also gives 10000.
     */
    private int indexToSearchRange(int index) {
        switch (index) {
            case 0:
                return 500;
            case 1:
                return 1000;
            case 2:
                return 2000;
            case 3:
                return 5000;
            case 4:
                return 10000;
            case 5:
                return 20000;
            case 6:
                return 40000;
            default:
                return 10000;
        }
    }

    /**
     * The inverse of indexToSearchRange. Any range not in the table maps to index 0, the 500m
     * option.
     */
    private int searchRangeToIndex(int searchRange) {
        switch (searchRange) {
            case 500:
                return 0;
            case 1000:
                return 1;
            case 2000:
                return 2;
            case 5000:
                return 3;
            case 10000:
                return 4;
            case 20000:
                return 5;
            case 40000:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Stacks the optional bars by giving each visible bar a top margin equal to the heights of the
     * bars above it. The final total plus 89dp becomes the list's top padding. For example, a
     * hotel search (category "2") in plan editor mode with search mode 3 gives 40+40+40+31+31+89 =
     * 271dp. A non-hotel, non-editor search not sorted by distance gives 40+89 = 129dp.
     */
    private void refreshSearchBox() {
        String cat1 = param.getCategory1();
        int spotSearchMode = param.getSpotSearchMode();
        String sortBy = param.getSortBy();

        Intent intent = new Intent(getContext(), SpotMapActivity.class);

        int default_40_px_height = Utils.getPixelFormDp(getContext(), 40);
        int default_31_px_height = Utils.getPixelFormDp(getContext(), 31);
        int default_89_px_height = Utils.getPixelFormDp(getContext(), 89);

        int top = 0;
        // 호텔 정보
        if ("2".equals(cat1)) {
            // Category "2" shows two 40dp hotel info rows above the search row.
            setTopLinearOfLayou(R.id.hotel_info1_layout, top);
            top += default_40_px_height;
            setTopLinearOfLayou(R.id.hotel_info2_layout, top);
            top += default_40_px_height;
        } else {
            findViewById(R.id.hotel_info1_layout).setVisibility(View.GONE);
            findViewById(R.id.hotel_info2_layout).setVisibility(View.GONE);
        }

        // The search row is always shown and always adds 40dp.
        setTopLinearOfLayou(R.id.search_box_layout, top);
        top += default_40_px_height;

        // 정렬 버튼은 플랜 에디터일 때만 표시
        if (isPlanEditor) {
            // In plan editor mode the sort buttons are wired again on each refresh, and the 31dp
            // sort row is shown.
            setSortButton((AdvancedSpotSearchBox) viewSearchBox);
            setTopFrameOfLayou(R.id.sort_layout, top);
            top += default_31_px_height;
        } else {
            findViewById(R.id.sort_layout).setVisibility(View.GONE);
            findViewById(R.id.search_region_layout).setVisibility(View.GONE);
            findViewById(R.id.search_region_gap_layout).setVisibility(View.GONE);
            // Outside plan editor mode the sort and region rows are hidden, and the detail search
            // box's weight is changed to fill the row.
            setWeightFrameOfLayout(R.id.detail_search_layout, 0.96f);
        }

        // 정렬 옵션 거리순일때 근처, 범위
        if (spotSearchMode == 5 || spotSearchMode == 3 || (
                !isPlanEditor && "distance".equals(sortBy))) {
            // The distance option row appears for search modes 3 and 5, or for a non-editor search
            // whose sortBy is "distance". Its buttons are wired each time the row is shown.
            setTopFrameOfLayou(R.id.sort_option_layout, top);
            top += default_31_px_height;
            setSortDistanceOptionButton((AdvancedSpotSearchBox) viewSearchBox);
        } else {
            findViewById(R.id.sort_option_layout).setVisibility(View.GONE);
        }

        // 89dp is added below all the bars before the first list item.
        top += default_89_px_height;

        setTopListView(top);
    }


    /**
     * Keeps initItemTop equal to the padding so the scroll listener offsets the search box against
     * the same value.
     */
    private void setTopListView(int top) {
        initItemTop = top;
        listView.setPaddingTop(top);
    }

    /**
     * The target must be a LinearLayout with margin layout params. It is made visible and given
     * the top margin.
     */
    private void setTopLinearOfLayou(int targetLayout, int top) {
        findViewById(targetLayout).setVisibility(View.VISIBLE);
        LinearLayout view = ((LinearLayout) findViewById(targetLayout));
        LinearLayout.MarginLayoutParams layoutParams = (LinearLayout.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = top;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Same as setTopLinearOfLayou, but the target must be a FrameLayout.
     */
    private void setTopFrameOfLayou(int targetLayout, int top) {
        findViewById(targetLayout).setVisibility(View.VISIBLE);
        FrameLayout view = (FrameLayout) findViewById(targetLayout);
        FrameLayout.MarginLayoutParams layoutParams = (FrameLayout.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = top;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Replaces the layout params with new LinearLayout params that keep only the original width
     * and height, so the parent must be a LinearLayout and any margins are dropped. The weight of
     * 1 passed to the constructor is then overwritten with the given value.
     */
    private void setWeightFrameOfLayout(int targetLayout, float weightSum) {
        findViewById(targetLayout).setVisibility(View.VISIBLE);
        FrameLayout view = (FrameLayout) findViewById(targetLayout);

        ViewGroup.LayoutParams origInfo = view.getLayoutParams();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(origInfo.width, origInfo.height, 1);
        layoutParams.weight = weightSum;

        view.setLayoutParams(layoutParams);
    }

    /**
     * Builds a popular query from baseParam's categories, name and service. The search box keeps
     * the name and shows baseParam's region. Distance is hidden because the query has no reference
     * point.
     */
    private void sortByPopular() {
        SpotParam param = new SpotParam();
        param.setSortByPopular(baseParam.getCategory1(), baseParam.getCategory2(), baseParam
                .getSpotName(), baseParam.getService());
        this.param = param;
        viewSearchBox.reset(param.getSpotName());
        ((AdvancedSpotSearchBox) viewSearchBox).setSearchRegion(baseParam.getRegionName());

        listView.setHideDistance(true);
        initForSort();
        refreshSearchBox();
    }

    private void sortByNearest() {
        // Without a spot location in baseParam, only an explanatory dialog with a no-op button is
        // shown, and the query and layout stay unchanged.
        if (baseParam.getSpotLocation() == null) {
            getBaseActivity().dialogs.showConfirmDialog(R.string.sorted_by_distance_description, new
                    OnDialogBtnClickListener() {
                @Override
                public void onClick() {
                }
            });
            return;
        }
        SpotParam param = new SpotParam();
        param.setSortByNearest(baseParam.getCategory1(), baseParam.getCategory2(), baseParam.getSpotLocation());
        this.param = param;
        // The search text and region label are cleared because the query is built from the
        // location and categories only.
        viewSearchBox.reset("");
        ((AdvancedSpotSearchBox) viewSearchBox).setSearchRegion("");

        listView.setHideDistance(false);
        initForSort();
        refreshSearchBox();
    }

    /**
     * Builds a query from baseParam's country code and categories. The region label is left as it
     * was, and distance is hidden.
     */
    private void sortByWishBoard() {
        SpotParam param = new SpotParam();
        param.setSortByWishBoard(baseParam.getCC(), baseParam.getCategory1(), baseParam.getCategory2());
        this.param = param;
        viewSearchBox.reset("");
        listView.setHideDistance(true);
        initForSort();
        refreshSearchBox();
    }

    /**
     * Asks for location permission first. Distance display and the layout refresh run at once,
     * while the query itself changes only when a location fix arrives in sortByCurrent(LatLng).
     */
    private void sortByCurrent() {

        getBaseActivity().permissionRequester.getLocationPermission(new DefaultEventListener<Boolean>() {
            @Override
            public void onEvent(Boolean isPermission) {
                if (isPermission) {
                    WishbeenLocationClient.getLocation(getBaseActivity(), new DefaultEventListener<Location>() {
                        @Override
                        public void onEvent(Location event) {
                            // No fix leaves the previous query in place.
                            if (event == null) {
                                return;
                            }
                            LatLng latLng = new LatLng(event.getLatitude(), event.getLongitude());
                            sortByCurrent(latLng);
                        }
                    });
                } else { // 권한 거절
                    // If permission is refused, a dialog offers to open the system location
                    // settings. The second button does nothing.
                    getBaseActivity().dialogs.showConfirmDialog(R.string.message_043, new OnDialogBtnClickListener() {
                                @Override
                                public void onClick() {
                                    Intent intent = new Intent(android.provider.Settings
                                            .ACTION_LOCATION_SOURCE_SETTINGS);
                                    getBaseActivity().startActivity(intent);
                                }
                            },
                            new OnDialogBtnClickListener() {
                                @Override
                                public void onClick() {
                                }
                            });
                }
            }
        });
        listView.setHideDistance(false);
        refreshSearchBox();
    }

    /**
     * Converts the Maps LatLng to the app's LatLng type. The list's distance base is set to this
     * point before the reload, so row distances are measured from the device's position. The
     * region label shows the current-location text.
     */
    public void sortByCurrent(LatLng latLng) {
        SpotParam param = new SpotParam();
        param.setSortByCurrent(new com.ixrilin.wishbeen.common.utils.LatLng(latLng.latitude, latLng.longitude),
                baseParam.getCategory1(), baseParam.getCategory2());
        this.param = param;
        listView.setBaseLatLngForDistance(this.param.getLatLng());
        viewSearchBox.reset("");

        ((AdvancedSpotSearchBox) viewSearchBox).setSearchRegion(getBaseActivity().getString(R.string.sort_by_current));

        initForSort();
        refreshSearchBox();
    }

    private void sortByLinkSpots() {
        // Without a linked spot id for the day, only an explanatory dialog is shown.
        if (baseParam.getLinkWithSpotIdForOneDay() == null) {
            getBaseActivity().dialogs.showConfirmDialog(R.string.Sorted_by_links_spot_description, new
                    OnDialogBtnClickListener() {
                @Override
                public void onClick() {
                }
            });
            return;
        }

        SpotParam param = new SpotParam();
        // The query carries the linked spot id, the ids to exclude, the spot location, the
        // categories and the service, all taken from baseParam.
        param.setSortByLinkSpots(baseParam.getLinkWithSpotIdForOneDay(), baseParam.getNotSpotIds(), baseParam
                .getSpotLocation(), baseParam.getCategory1(), baseParam.getCategory2(), baseParam.getService());
        this.param = param;
        viewSearchBox.reset("");
        ((AdvancedSpotSearchBox) viewSearchBox).setSearchRegion(baseParam.getRegionName());

        listView.setHideDistance(true);
        initForSort();
        refreshSearchBox();
    }

    /**
     * The same as sortByLinkSpots, but without the spot location and with no check for a linked
     * id. The no-result listener calls it when a mode 2 first page is empty.
     */
    public void sortByLinkSpotsByPopular() {
        SpotParam param = new SpotParam();
        param.setSortByLinkSpotsByPopular(baseParam.getLinkWithSpotIdForOneDay(), baseParam.getNotSpotIds(), baseParam
                        .getCategory1(), baseParam.getCategory2(),
                baseParam.getService());
        this.param = param;
        viewSearchBox.reset("");
        ((AdvancedSpotSearchBox) viewSearchBox).setSearchRegion(baseParam.getRegionName());

        listView.setHideDistance(true);
        initForSort();
        refreshSearchBox();
    }

    /**
     * Owns the RecyclerView, the adapter and the paging state. setParam and reset restart loading
     * from page 0, and the load-more listener calls append for later pages.
     */
    public static class SubView extends ViewPage<SpotParam> {
        public ExtRecyclerView listContent;
        public NoDataLayout mLayoutNoData;

        /**
         * Counts the pages requested since the last reset. It goes up when a request is sent, not
         * when its response arrives. The offset is size times the count before the increment, so
         * with a size of 20 the offsets are 0, 20, 40.
         */
        public int currPage = 0;
        /**
         * reset increments this, and each request remembers the value it started with. A response
         * that arrives after a reset is dropped, so stale results never mix into a new list.
         */
        private int loadGeneration = 0;
        public RecyclerViewUtils.OnLoadMoreListener onLoadMoreListener;

        public SpotParam param;

        public boolean hideDistance = false;

        public ExtLinearLayoutManager layoutManager;

        public com.ixrilin.wishbeen.common.utils.LatLng baseLatLngForDistance;

        public SpotListAdapter adapter;
        public DefaultEventListener<Void> noResultListener;

        public SubView(Context context) {
            super(context);
            listContent = (ExtRecyclerView) ViewInjector.inflateAndFind(this, R.layout.wrapper_recycler_view2, this, R.id.listView1);
            listContent.setItemAnimation();

            layoutManager = new ExtLinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);

            VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
            // The activity's top action bar is handed to the scroll listener's controller, which
            // changes its visibility as the list scrolls.
            visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());

            listContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener
                    (layoutManager, visibleLayoutController));


            adapter = new SpotListAdapter();
            adapter.setOnNewSpotClickListener(new DefaultEventListener<Void>() {
                @Override
                public void onEvent(Void event) {
                    // Creating a spot requires a login. The registration screen gets the current
                    // search name and is started for a result.
                    if (WishBeenUtils.checkLogin(getBaseActivity())) {
                        Intent intent = new Intent(getBaseActivity(), SpotRegActivity.class);
                        intent.putExtra("spotName", param.getSpotName());
                        getBaseActivity().startActivityForResult(intent, 17);
                    }
                }
            });

            // screen_type holds a Class object. The add button is wired only when the launcher is
            // the post registration, post modification or plan detail screen.
            Object mType = getBaseActivity().getIntent().getSerializableExtra("screen_type");
            if (mType != null) {
                if (mType.equals(PostRegActivity.class) || mType.equals(PostModActivity.class) || mType.equals
                        (PlanDetailActivity.class)) {
                    adapter.setOnAddClickListener(new DefaultEventListener<JsonNode>() {
                        @Override
                        public void onEvent(JsonNode event) {

                            if (mType != null && (mType.equals(PostRegActivity.class) || mType.equals
                                    (PostModActivity.class))) {
                                // For the post screens, the chosen spot's JSON is returned as the
                                // result and this screen closes.
                                Intent intent = new Intent();
                                intent.putExtra("jsonSpot", event.toString());
                                getBaseActivity().setResult(Activity.RESULT_OK, intent);
                                getBaseActivity().finish();
                            } else if (mType != null && mType.equals(PlanDetailActivity.class)) {
                                // For plan detail, the launching intent is reused as the result.
                                // It gets the spot id, name, location JSON and both categories.
                                Intent lIntent = getBaseActivity().getIntent();
                                lIntent.putExtra("spotId", event.get("_id").asText());

                                int lSelectedDay = lIntent.getIntExtra("selectedDay", 0);
                                int time = lIntent.getIntExtra("time", -1);
                                int duration = lIntent.getIntExtra("duration", -1);

                                // A value of -1 means the launcher sent no time or duration, so
                                // only values that were present are put back.
                                if (time != -1) {
                                    lIntent.putExtra("time", time);
                                }

                                if (duration != -1) {
                                    lIntent.putExtra("duration", duration);
                                }
                                lIntent.putExtra("type", "spot");
                                lIntent.putExtra("name", event.get("name").asText());
                                lIntent.putExtra("location", event.get("location").toString());
                                lIntent.putExtra("category", event.get("cat1").asInt());
                                lIntent.putExtra("category2", event.get("cat2").asInt());

                                getBaseActivity().setResult(Activity.RESULT_OK, lIntent);
                                getBaseActivity().finish();
                            }
                        }
                    });
                }
            }


            // Starts hidden. checkAndSetListData receives it to decide whether to show it for an
            // empty result.
            mLayoutNoData = (NoDataLayout) findViewById(R.id.layout_nodata);
            mLayoutNoData.showTitle(R.string.message_no_data_spot_list_01);
            mLayoutNoData.showMessage(R.string.message_no_data_spot_list_02);
            mLayoutNoData.setVisibility(GONE);

            listContent.setAdapter(adapter);
            listContent.setLayoutManager(layoutManager);

            onLoadMoreListener = new RecyclerViewUtils.OnLoadMoreListener(layoutManager, new DefaultEventListener<Void>
                    () {
                @Override
                public void onEvent(Void nothing) {
                    // While the adapter has no footer item, scroll-triggered loading is ignored,
                    // so the footer state controls whether more pages are fetched.
                    if (adapter.getFooterItems().size() == 0) return;
                    append();
                }
            });

            listContent.addOnScrollListener(onLoadMoreListener);

            hideDistance = false;
        }

        private void append() {
            // Uses currPage and then increments it. The first call after reset requests offset 0.
            param.setOffset(param.getSize() * currPage++);
            final int generation = loadGeneration;
            SpotRequester.List query = new SpotRequester.List(getBaseActivity(), param.toMap());
            query.req(new Requester.OnRequestFinishListener() {

                @Override
                public void onSuccess(Response response) {
                    if (generation != loadGeneration)
                        return;
                    // The response holds a "spots" array and an optional "count". A missing count
                    // is treated as 0.
                    ArrayNode spots = (ArrayNode) response.nodeData.get("spots");
                    JsonNode node = response.nodeData.get("count");

                    int count = 0;
                    if (node != null) {
                        count = node.asInt();
                    }
                    // An empty first page in mode 2 leaves the adapter untouched. Only the loading
                    // view is hidden, and the no-result listener can switch to another query.
                    if (currPage == 1) {
                        if (spots.size() == 0 && param.getSpotSearchMode() == 2) {
                            hideLoadingView();
                            if (noResultListener != null)
                                noResultListener.onEvent(null);
                            return;
                        }
                    }

                    // 근처순 검색이면 첫 번째 결과의 위치를 거리 계산의 기준으로 사용.
                    if (spots.size() != 0 && param.getSpotSearchMode() == 3) {
                        JsonNode closetlySport = spots.get(0);
                        if (closetlySport != null) {
                            JsonNode location = closetlySport.get("location");
                            JsonNode loc = location.get("loc");
                            JsonNode coordinates = loc.get("coordinates");

                            // Coordinates are in longitude, latitude order, so index 0 is the
                            // longitude.
                            double lng = coordinates.get(0).asDouble();
                            double lat = coordinates.get(1).asDouble();

                            setBaseLatLngForDistance(new com.ixrilin.wishbeen.common.utils.LatLng(lat, lng));
                        }
                    }

                    // The adapter gets a distance origin only when distance is shown and a base
                    // point is known.
                    if (hideDistance == false) {
                        if (baseLatLngForDistance != null) {
                            adapter.setCurrLocation(baseLatLngForDistance);
                        }
                    }

                    // The page size is read back from the parameters of the request that produced
                    // this response.
                    int size = (Integer) response.httpQuery.getParam().get(SpotRequester.List.PARAM_SIZE);
                    // 예약 가능한 호텔 검색이면 count에 이를 때까지 더 불러온다.
                    boolean showNotFoundReservationHotel = false;

                    // The extra-paging mode applies only to hotel searches (category "2") while
                    // the static reservation filter flag is on.
                    if ("2".equals(param.getCategory1()) && HotelTools.isShowEnableReservation) {
                        showNotFoundReservationHotel = true;
                    }

                    boolean setMoreLoad = showNotFoundReservationHotel;

                    // Paging continues until the offset of the page just loaded reaches count. For
                    // example, with a size of 20 and a count of 45, pages 1 to 3 have offsets 0,
                    // 20 and 40, which are all below 45, so more is loaded. Page 4 has offset 60
                    // and stops.
                    if (setMoreLoad && (currPage - 1) * size >= count) {
                        setMoreLoad = false;
                    }

                    adapter.setShowNotFoundReservatinoHotel(showNotFoundReservationHotel);
                    RecyclerViewUtils.checkAndSetListData(adapter, spots, size, mLayoutNoData, setMoreLoad);

                    // 애니메이션
                    adapter.notifyDataSetChangedWithAnimation();

                    // The new-spot footer is added only when no more pages will load and the page
                    // has fewer than 20 spots. For example, a last page of 7 spots gets the
                    // footer, and a page of exactly 20 does not. The first branch covers an empty
                    // page, which the second would also match.
                    if (spots.size() == 0 && setMoreLoad == false) {
                        TextNode textNode = new TextNode("newSpot");
                        adapter.addFooterItem(textNode);
                    } else if (!setMoreLoad) {
                        if (spots.size() < 20) {
                            TextNode textNode = new TextNode("newSpot");
                            adapter.addFooterItem(textNode);
                        }
                    }

                    // Shows the root again after setParam hid it.
                    findViewById(R.id.layout_root).setVisibility(VISIBLE);

                    hideLoadingView();
                }
            });
        }

        /**
         * Clears the body and footer rows but keeps the header. It sets the name, rewinds to page
         * 0, makes older responses stale and resets the load-more listener before fetching the
         * first page.
         */
        public void reset(String newText) {
            adapter.clearBodyItems();
            adapter.clearFooterItems();

            param.setSpotName(newText);
            currPage = 0;
            loadGeneration++;

            adapter.notifyDataSetChangedWithAnimation();
            onLoadMoreListener.reset();
            append();
        }

        public void setPaddingTop(int top) {
            listContent.setPadding(listContent.getPaddingLeft(), top, listContent.getPaddingRight(), listContent
                    .getPaddingBottom());
        }

        @Override
        public void setParam(SpotParam param) {
            // INVISIBLE keeps the list's layout space while the first page loads behind the
            // loading view.
            findViewById(R.id.layout_root).setVisibility(INVISIBLE);
            showLoadingView();
            this.param = param;
            reset(param.getSpotName());
        }

        @Override
        public void selected() {

        }

        /**
         * Each call adds a header placeholder before loading, so calling it twice gives two header
         * rows.
         */
        public void setData(View view, SpotParam spotParam) {
            adapter.setHeaderView(view);
            setParam(spotParam);
        }

        public void setBaseLatLngForDistance(com.ixrilin.wishbeen.common.utils.LatLng baseLatLngForDistance) {
            this.baseLatLngForDistance = baseLatLngForDistance;
        }

        /**
         * Stored here for append's decision about the distance origin, and passed to the adapter
         * for row binding.
         */
        public void setHideDistance(boolean hideDistance) {
            this.hideDistance = hideDistance;
            adapter.setHideDistance(hideDistance);
        }

        /**
         * Adds the listener alongside the existing scroll listeners instead of replacing them.
         */
        public void setOnScrollListener(RecyclerView.OnScrollListener lRecyclerListener) {
            listContent.addOnScrollListener(lRecyclerListener);
        }

        public void setOnNoResultListener(DefaultEventListener<Void> noResultListener) {
            this.noResultListener = noResultListener;
        }
    }


    /**
     * Wires the five sort buttons to this view's sort methods and hands this view to the search
     * box.
     */
    private void setSortButton(AdvancedSpotSearchBox advancedSpotSearchBox) {
        advancedSpotSearchBox.setSortByPopularListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotListView.this.sortByPopular();
            }
        });

        advancedSpotSearchBox.setSortByLinkSpotsListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotListView.this.sortByLinkSpots();
            }
        });

        advancedSpotSearchBox.setSortByNearestListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotListView.this.sortByNearest();
            }
        });

        advancedSpotSearchBox.setSortByWishBoardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotListView.this.sortByWishBoard();
            }
        });

        advancedSpotSearchBox.setSortByCurrentListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotListView.this.sortByCurrent();
            }
        });
        advancedSpotSearchBox.setSpotListView(this);
    }

    private void setBtnMap() {
        WishBeenDefaultActionBar topActionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        // The click reads the SpotParam back from the clicked view's tag and opens the map screen
        // with it. The param passed here is the one current when setBtnMap ran, which is each time
        // the page is selected.
        topActionBar.showRightBtn(R.drawable.ico_top_spotmap_00, new OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotParam tag = (SpotParam) v.getTag();

                Intent mapIntent = new Intent(SpotListView.this.getContext(), SpotMapActivity.class);
                mapIntent.putExtra("param", tag);
                SpotListView.this.getContext().startActivity(mapIntent);
            }
        }, this.param);
    }

    /**
     * Wires the range, popular and near options of the distance row, and hands this view to the
     * search box.
     */
    private void setSortDistanceOptionButton(AdvancedSpotSearchBox advancedSpotSearchBox) {
        advancedSpotSearchBox.setSortByDistanceOptionRangeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortByDistanceOptionRange();
            }
        });

        advancedSpotSearchBox.setSortByDistanceOptionPopularListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortByDistanceOptionPopular();
            }
        });

        advancedSpotSearchBox.setSortByDistanceOptionNearListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortByDistanceOptionNear();
            }
        });

        advancedSpotSearchBox.setSpotListView(this);
    }

    private void sortByDistanceOptionNear() {
        // Stores the option in the static SpotParam field and re-runs the current distance sort.
        SpotParam.spotSearchOption = 8;
        searchForSortOptionDistance();
    }

    private void sortByDistanceOptionPopular() {
        // Stores the option in the static SpotParam field and re-runs the current distance sort.
        SpotParam.spotSearchOption = 7;
        searchForSortOptionDistance();
    }

    private void searchForSortOptionDistance() {
        // Only search modes 3 and 5 re-query. In any other mode the static option still changes,
        // but nothing reloads.
        switch (param.getSpotSearchMode()) {
            case 3:
                sortByNearest();
                break;
            case 5:
                sortByCurrent();
                break;
        }
    }

    private void sortByDistanceOptionRange() {
        String within = getBaseActivity().getString(R.string.within);
        String[] items = {
                "500m " + within,
                "1km " + within,
                "2km " + within,
                "5km " + within,
                "10km " + within,
                "20km " + within,
                "40km " + within,
        };

        // The dialog items use their index as the value, and the current static range decides
        // which item is preselected.
        final int orgIndex = searchRangeToIndex(SpotParam.searchRange);
        List<SelectableDialog.SelectableDialogItem> selectableDialogItems = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            SelectableDialog.SelectableDialogItem item = new SelectableDialog.SelectableDialogItem();
            item.setText(items[i]);
            item.value = i;
            selectableDialogItems.add(item);
        }
        SelectableDialog selectableDialog = new SelectableDialog(getBaseActivity());
        selectableDialog.setItems(selectableDialogItems);
        selectableDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialog.SelectableDialogItem>() {
            @Override
            public void onEvent(SelectableDialog.SelectableDialogItem selectableDialogItem) {
                int value = (int) selectableDialogItem.value;
                // Picking the option already selected changes nothing.
                if (orgIndex == value) {
                    return;
                }
                // For example, choosing the fifth item (index 4) stores 10000 meters and shows its
                // label before the distance query runs again.
                SpotParam.searchRange = indexToSearchRange(value);
                AdvancedSpotSearchBox advancedSpotSearchBox = (AdvancedSpotSearchBox) viewSearchBox;
                advancedSpotSearchBox.setSortByDistanceOptionRange(selectableDialogItem.getText
                        (getBaseActivity()));
                searchForSortOptionDistance();
            }
        });
        selectableDialog.setSelectedDialogItem(selectableDialog.findDialogItemByValue(orgIndex));
        selectableDialog.show();
    }

    public void searchByRegion(WishBeenServiceHelper.Service service) {
        // Changes baseParam itself, so every later sort mode uses the new service. The search
        // box's current service is set too, so a later setParam also picks it up.
        baseParam.setService(service);
        baseParam.setSortBy("popular");
        AdvancedSpotSearchBox advancedSpotSearchBox = (AdvancedSpotSearchBox) viewSearchBox;
        advancedSpotSearchBox.setSearchRegion(service.getRegionName());
        advancedSpotSearchBox.setCurrentService(service);
        // A linked spot id keeps the linked-spots sort, and otherwise the popular sort is used.
        if (baseParam.getLinkWithSpotIdForOneDay() != null) {
            sortByLinkSpots();
        } else {
            sortByPopular();
        }
    }

    public void sortByWishBoard(String cc) {
        SpotParam param = new SpotParam();
        // The country code is stored on baseParam first, so later wish-board sorts reuse it.
        baseParam.setCC(cc);

        param.setSortByWishBoard(baseParam.getCC(), baseParam.getCategory1(), baseParam.getCategory2());
        this.param = param;
        viewSearchBox.reset("");
        listView.setHideDistance(true);
        initForSort();
        refreshSearchBox();
    }
}

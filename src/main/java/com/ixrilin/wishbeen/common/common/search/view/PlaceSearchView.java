/*
 * Place search page with three ways to pick a place: autocomplete suggestions fetched through
 * AutoComplete.Place as the user types, stored recent keywords, and preset buttons for a global
 * area and the current location. search either hides the suggestion list or requests suggestions,
 * showing a placeholder row until results replace it. The current-location button chains a
 * permission request, WishbeenLocationClient and GeocoderHelper, and the geocoder callback reports
 * the place with the saved title and LatLng. Visibility of the suggestion list is also the
 * isSearching state that the activity's back key checks.
 */
package com.ixrilin.wishbeen.common.common.search.view;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.map.WishbeenLocationClient;
import com.ixrilin.wishbeen.common.common.search.CommonSearchActivity;
import com.ixrilin.wishbeen.common.common.search.view.sub.SearchAdapter;
import com.ixrilin.wishbeen.common.requester.AutoComplete;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.GeocoderHelper;
import com.ixrilin.wishbeen.common.view.ClickableRecyclerView;
import com.ixrilin.wishbeen.common.view.FitGridLayout;
import com.ixrilin.wishbeen.common.view.GridDefaultItemView;

import java.util.HashMap;
import java.util.UUID;

public class PlaceSearchView extends BaseSearchView {
    /**
     * This static field hides the inherited mTarget. Storage uses the superclass key built from it
     * plus the screen type.
     */
    public static final String mTarget = Constants.PATH_INTERNAL_FILE_RECENT_KEYWORD_PLACE_SIMPLE;
    public ClickableRecyclerView mListContent;
    public SearchAdapter mSearchAdapter;
    public GeocoderHelper mGeocoderHelper;
    /**
     * Set in the current-location chain and read later in the geocoder callback, which receives
     * only the address.
     */
    public String mSearchedTitle;
    public LatLng mSearchedLatLng;

    public PlaceSearchView(Context context) {
        super(context);
        init();
    }

    public PlaceSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void hideSuggestionList() {
        mListContent.setVisibility(GONE);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_place_search, this, true);

        mListContent = findViewById(R.id.listView1);
        LinearLayoutManager layoutManager = new ExtLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListContent.setLayoutManager(layoutManager);
        // A tap outside the rows hides the list, which also makes isSearching false.
        mListContent.setOnOutsideClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSuggestionList();
            }
        });

        // Rows are read by their "description" field, and a tapped row's description is used as
        // both keyword and title.
        mSearchAdapter = new SearchAdapter("description");
        mSearchAdapter.setOnItemClickListener(new DefaultEventListener<JsonNode>() {
            @Override
            public void onEvent(JsonNode event) {
                String keyword = event.get("description").asText();
                addKeywordAndResult(keyword, keyword, KEYWORD_TYPE_INPUT);
            }
        });
        mListContent.setAdapter(mSearchAdapter);

        setRecentKeywords();

        GridDefaultItemView btnGlobal = findViewById(R.id.btn_area_global);
        // The tag keeps the button's label, which is read back as the reported title.
        btnGlobal.setTag(btnGlobal.getText());
        btnGlobal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = (String) view.getTag();
                // Reports directly with an empty keyword and no stored entry. addKeywordAndResult
                // would reject the empty keyword, so it is bypassed.
                mListener.onResult(getSearchType(), "", title, KEYWORD_TYPE_RECOMMEND);
            }
        });

        GridDefaultItemView btnCurrent = findViewById(R.id.btn_area_current);
        btnCurrent.setTag(btnCurrent.getText());
        btnCurrent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is saved before the asynchronous chain starts. The loading view stays
                // up until one of three points hides it: a denied permission, a null location or
                // the geocoder callback.
                mSearchedTitle = (String) view.getTag();
                ((BaseActivity) getContext()).showLoadingView();
                ((BaseActivity) getContext()).permissionRequester.getLocationPermission(new DefaultEventListener<Boolean>() {
                    @Override
                    public void onEvent(Boolean event) {
                        if (event) {
                            WishbeenLocationClient.getLocation((ScreenPage) getContext(), new DefaultEventListener<Location>() {
                                @Override
                                public void onEvent(Location event) {
                                    if (event == null) {
                                        ((BaseActivity) getContext()).hideLoadingView();
                                        return;
                                    }
                                    mSearchedLatLng = new LatLng(event.getLatitude(), event.getLongitude());
                                    // The outcome arrives in the GeocoderHelper listener created
                                    // below.
                                    mGeocoderHelper.getAddress(mSearchedLatLng);
                                }
                            });
                        } else {
                            ((BaseActivity) getContext()).hideLoadingView();
                        }
                    }
                });
            }
        });

        FitGridLayout fitGridLayout = findViewById(R.id.layout_cities);
        // Empties the city grid; this view adds nothing to it.
        fitGridLayout.removeAllViewsInLayout();

        mGeocoderHelper = new GeocoderHelper(getContext(), new GeocoderHelper.OnAddressResultListener() {
            @Override
            public void onResult(GeocoderHelper.Address address) {
                ((BaseActivity) getContext()).hideLoadingView();
                // A null address shows a message and reports nothing. Otherwise, country "Japan"
                // and city "Osaka" become the keyword "Japan Osaka", sent with the button title
                // and the saved LatLng.
                if (address == null) {
                    ((BaseActivity) getContext()).dialogs.showSimpleDialog(R.string.message_050);
                } else {
                    String mSearchedKeyword = address.getCountryName() + " " + address.getCity();
                    mListener.onResult(getSearchType(), mSearchedKeyword, mSearchedTitle, KEYWORD_TYPE_RECOMMEND, mSearchedLatLng);
                }
            }
        });
    }

    private void requestPlaces(String keyword) {
        // Replaces old rows with one empty footer item as a placeholder and shows the list before
        // the request returns.
        mSearchAdapter.clearAll();
        mSearchAdapter.addFooterItem(new ObjectMapper().createObjectNode());
        mSearchAdapter.notifyDataSetChanged();
        showSuggestionList();
        HashMap<UUID, Object> map = new HashMap<>();
        map.put(AutoComplete.Place.PARAM_TEXT, keyword);
        AutoComplete.Place autoComplete = new AutoComplete.Place(((BaseActivity) getContext()), map);
        autoComplete.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // An empty response hides the list. Otherwise the placeholder is replaced by the
                // returned items.
                if (response.nodeData.size() == 0) {
                    hideSuggestionList();
                    return;
                }
                mSearchAdapter.clearAll();
                mSearchAdapter.addBodyItems((ArrayNode) response.nodeData);
                mSearchAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showSuggestionList() {
        mListContent.setVisibility(VISIBLE);
    }

    @Override
    public String getFileName() {
        return mTarget;
    }

    @Override
    public int getResHint() {
        return R.string.message_009;
    }

    @Override
    public void search(String keyword) {
        // Whitespace-only input counts as empty, so "  " hides the list without sending a request.
        if (keyword.trim().equals("")) {
            hideSuggestionList();
        } else {
            requestPlaces(keyword);
        }
    }

    @Override
    public boolean addKeywordAndResult(String keyword, String result, int keywordType) {
        // Hides the suggestions only when the keyword was stored; an empty keyword leaves the list
        // as it was.
        boolean success = super.addKeywordAndResult(keyword, result, keywordType);
        if (success) {
            hideSuggestionList();
        }

        return success;
    }

    @Override
    public void result(String keyword) {
        addKeywordAndResult(keyword, keyword, KEYWORD_TYPE_INPUT);
    }

    @Override
    public int getSearchType() {
        return CommonSearchActivity.SEARCH_TYPE_PLACE;
    }

    @Override
    public boolean isSearching() {
        // True while suggestions are visible, so back in the activity clears them instead of
        // leaving the screen.
        return mListContent.getVisibility() == VISIBLE;
    }
}

/*
 * Lets the user pick a region and optionally a keyword, then opens a results screen for a chosen
 * content type. When the region field has focus, typing goes through regionEventFilter to
 * searchCity, which fills the shared city list with REGION rows from the autocomplete request.
 * Focusing or typing in the keyword field instead shows content-type or keyword rows in the same
 * adapter. The region field's tag holds the chosen service type, and setRegion fills it from the
 * last city results before a search starts. In region-only mode the keyword field is hidden, and
 * picking a region returns a Service to the caller through setResult.
 */
package com.ixrilin.wishbeen.common.main.search;

import c.a.a.a.Shorthand;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;
import com.ixrilin.wishbeen.common.post.list.PostListActivity;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.recommend.RecommendActivity;
import com.ixrilin.wishbeen.common.recommend.RecommendParam;
import com.ixrilin.wishbeen.common.requester.AutoComplete;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MainSearchActivity extends BaseActivity {

    /**
     * Tells the click handler how to act on a row: REGION fills the region field, CONTENT_TYPE
     * opens the screen for the index in extra, and KEYWORD opens the general search result.
     */
    enum Type { REGION, CONTENT_TYPE, KEYWORD }

    /**
     * Created in onCreate and fed each region-text change by regionTextWatcher. Its callback runs
     * searchCity back on the UI thread.
     */
    public PrevEventFilter regionEventFilter;

    public Adapter adapter;

    /**
     * edtSearchKeyword stays null in region-only mode, because setActionBar looks it up only
     * otherwise.
     */
    public EditText edtSearchRegion, edtSearchKeyword;

    /**
     * Holds the last city autocomplete results. They are kept even when they are not displayed, so
     * that setRegion can resolve typed text to a service type.
     */
    public List<Adapter.Item> listSearchedCityItems = new ArrayList<>();
    /**
     * One-shot flag. When it is set, the next displayed city result moves focus to the keyword
     * field and clears the flag.
     */
    public boolean isToFocusOnKeyword = false;

    /**
     * Read from the intent extra of the same name. If the extra is absent, this stays false.
     */
    public boolean isSearchOnlyRegion = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WishBeenServiceHelper.Service service = (WishBeenServiceHelper.Service) intent.getSerializableExtra("service");

        Serializable result = intent.getSerializableExtra("isSearchOnlyRegion");
        if ( result != null) {
            isSearchOnlyRegion = (Boolean)result;
        }
        setContentView(R.layout.wrapper_recycler_view_default);

        // Must run after isSearchOnlyRegion is read, since setActionBar uses it to decide whether
        // to wire up or hide the keyword field.
        setActionBar();
        regionEventFilter = new PrevEventFilter(500);
        RecyclerView listView = (RecyclerView) this.findViewById(R.id.listView1);
        // vertical orientation
        listView.setLayoutManager(new ExtLinearLayoutManager(this, 1, false));
        adapter = new Adapter();
        adapter.setOnItemClickListener(new DefaultEventListener<Adapter.Item>() {
            @Override
            public void onEvent(Adapter.Item item) {
                switch (item.type) {
                    case REGION : {
                        edtSearchRegion.setText(item.text);
                        // Stores the row's service type so that setRegion will not replace the
                        // choice. The free-text row stores an empty string, which still counts as
                        // chosen.
                        edtSearchRegion.setTag(item.extra);
                        if (isSearchOnlyRegion) {
                            setRegion();
                            // In region-only mode the selection is returned at once, with the tag
                            // as the service type and the field text as the name.
                            String serviceType = (String) edtSearchRegion.getTag();
                            String name = edtSearchRegion.getText().toString();

                            WishBeenServiceHelper.Service service = new WishBeenServiceHelper.Service(serviceType, name, false);
                            Intent intent = new Intent();
                            intent.putExtra("service", service);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            edtSearchKeyword.requestFocus();
                        }

                        break;
                    }
                    case CONTENT_TYPE : {
                        // extra is the 0..6 index set in showCurationTitleItemList.
                        launchResultActivity((Integer)item.extra);
                        break;
                    }
                    case KEYWORD : {
                        launchResultActivity(0);
                        break;
                    }
                }

            }
        });
        listView.setAdapter(adapter);

        // Stays visible until the first city search returns and hides it.
        showLoadingView(false);

        // A global service starts with an empty-text city search. Otherwise the region field is
        // prefilled with the service's region name, the cursor is placed at its end, and that name
        // is searched.
        if (service.isGlobal()) {
            searchCity("");
        } else {
            // Only when a keyword field exists is there anywhere to move focus once the results
            // arrive.
            if ( isSearchOnlyRegion == false) {
                isToFocusOnKeyword = true;
            }
            if (service.getRegionName() != null) {
                edtSearchRegion.setText(service.getRegionName());
                edtSearchRegion.setSelection(service.getRegionName().length());
            }
            searchCity(service.getRegionName());
        }
    }

    private void setActionBar() {
        ViewGroup vgActionBar = this.setTopActionBar(R.layout.action_bar_main_search, false);

        vgActionBar.findViewById(R.id.img_actionBar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Resolves the region first so launchResultActivity gets a service type, then runs the
        // general search (index 0).
        vgActionBar.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRegion();
                launchResultActivity(0);
            }
        });

        edtSearchRegion = (EditText)vgActionBar.findViewById(R.id.edt_search_region);
        edtSearchRegion.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edtSearchRegion.addTextChangedListener(regionTextWatcher);
                    searchCity(edtSearchRegion.getText().toString());
                } else {
                    edtSearchRegion.removeTextChangedListener(regionTextWatcher);
                }
            }
        });
        edtSearchRegion.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles only the key release of Enter or D-pad center. Other keys return false,
                // so the field processes them normally.
                if (event.getAction() == KeyEvent.ACTION_UP &&
                        (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    // Enter is swallowed while the loading view shows, so the region is not
                    // resolved against results from an earlier query.
                    if (isLoadingViewShowing()) {
                        return true;
                    }
                    // Same result path as tapping a REGION row in region-only mode, except that
                    // the service type comes from setRegion's best match.
                    if ( isSearchOnlyRegion) {
                        setRegion();
                        // get service
                        String serviceType = (String) edtSearchRegion.getTag();
                        String name = edtSearchRegion.getText().toString();

                        WishBeenServiceHelper.Service service = new WishBeenServiceHelper.Service(serviceType, name, false);
                        Intent intent = new Intent();
                        intent.putExtra("service", service);
                        setResult(RESULT_OK, intent);
                        finish();
                        return true;
                    }
                    edtSearchKeyword.requestFocus();
                    return true;
                }
                return false;
            }
        });
        // The focus listener does not fire for focus the field already had when the listener was
        // set, so in that case the watcher is attached here.
        if (edtSearchRegion.hasFocus()) {
            edtSearchRegion.addTextChangedListener(regionTextWatcher);
        }

        if ( isSearchOnlyRegion == false) {
            edtSearchKeyword = (EditText) vgActionBar.findViewById(R.id.edt_search_keyword);
            edtSearchKeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Moving into the keyword field fixes the region from the city results
                        // before any keyword row can be acted on.
                        setRegion();
                        showKeywordList(edtSearchKeyword.getText().toString());
                    }
                }
            });
            edtSearchKeyword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String keyword = s.toString();
                    // Every keystroke rebuilds the list, and empty text brings back the
                    // content-type rows.
                    showKeywordList(keyword);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            edtSearchKeyword.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP &&
                            (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                        // Enter in the keyword field always runs the general search (index 0).
                        launchResultActivity(0);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            vgActionBar.findViewById(R.id.keyword_layout).setVisibility(View.GONE);
        }


    }

    /**
     * Builds seven CONTENT_TYPE rows, each labelled with the region text, a space and a type name.
     * The Integer extra 0..6 is the index launchResultActivity switches on, so the order here and
     * the cases there must stay in step. Rows 4 to 6 use the spot category names "0" to "2", which
     * match setCategory1 in cases 4 to 6. For example, region Paris gives row 0 the label "Paris "
     * followed by the overview string.
     */
    private void showCurationTitleItemList() {
        String searchRegion = edtSearchRegion.getText().toString();
        List<Adapter.Item> list = new ArrayList<>();
        list.add(new Adapter.Item(Type.CONTENT_TYPE, R.drawable.ico_search_type_01, Shorthand.builder(searchRegion, " ").append(getString(R.string.contents_type_overview)).toString(), "", Integer.valueOf(0)));
        list.add(new Adapter.Item(Type.CONTENT_TYPE, R.drawable.ico_search_type_02, Shorthand.builder(searchRegion, " ").append(getString(R.string.contents_type_recommend_contents)).toString(), "", Integer.valueOf(1)));
        list.add(new Adapter.Item(Type.CONTENT_TYPE, R.drawable.ico_search_type_03, Shorthand.builder(searchRegion, " ").append(getString(R.string.contents_type_community)).toString(), "", Integer.valueOf(2)));
        list.add(new Adapter.Item(Type.CONTENT_TYPE, R.drawable.ico_search_type_04, Shorthand.builder(searchRegion, " ").append(getString(R.string.contents_type_plan)).toString(), "", Integer.valueOf(3)));
        list.add(new Adapter.Item(Type.CONTENT_TYPE, R.drawable.ico_search_type_05, Shorthand.builder(searchRegion, " ").append(Initializer.getInstance().spotCategories.getCategory1Name("0")).toString(), "", Integer.valueOf(4)));
        list.add(new Adapter.Item(Type.CONTENT_TYPE, R.drawable.ico_search_type_06, Shorthand.builder(searchRegion, " ").append(Initializer.getInstance().spotCategories.getCategory1Name("1")).toString(), "", Integer.valueOf(5)));
        list.add(new Adapter.Item(Type.CONTENT_TYPE, R.drawable.ico_search_type_07, Shorthand.builder(searchRegion, " ").append(Initializer.getInstance().spotCategories.getCategory1Name("2")).toString(), "", Integer.valueOf(6)));

        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a Service from the region field, passes a callback to Service.reset, and from that
     * callback opens the screen chosen by contentsTypeIndex, with a param that carries the service
     * and the keyword. The values passed in this class are 0 for the general search, or the 0..6
     * extras of the content-type rows.
     */
    private void launchResultActivity(int contentsTypeIndex) {
        // Returns with no effect when Utils.enableKey() is false.
        if ( Utils.enableKey() == false) {
            return;
        }
        showLoadingView(false);

        String packageName = BaseWishBeenApplication.packageName;
        // The tag is the service type from the tapped city row or the row matched by setRegion.
        String serviceType = (String) edtSearchRegion.getTag();
        String name = edtSearchRegion.getText().toString();

        WishBeenServiceHelper.Service service = new WishBeenServiceHelper.Service(serviceType, name, false);
        service.reset(new DefaultEventListener<WishBeenServiceHelper.Service>() {
            @Override
            public void onEvent(WishBeenServiceHelper.Service service) {
                hideLoadingView();
                // There is no keyword field in region-only mode, so the keyword is empty then.
                String keyword = edtSearchKeyword != null ? edtSearchKeyword.getText().toString() : "";
                Intent intent = null;
                switch (contentsTypeIndex) {
                    case 0 : {
                        MainSearchResultActivity.SearchParam param = new MainSearchResultActivity.SearchParam();
                        param.setService(service);
                        param.keyword = keyword;
                        intent = new Intent(MainSearchActivity.this, MainSearchResultActivity.class);
                        intent.putExtra("param", param);
                        break;
                    }
                    case 1 : {
                        RecommendParam param = new RecommendParam();
                        param.setService(service);
                        param.setText(keyword);
                        intent = new Intent(MainSearchActivity.this, RecommendActivity.class);
                        intent.putExtra("param", param);
                        break;
                    }
                    case 2 : {
                        PostParam param = new PostParam();
                        param.setService(service);
                        param.setText(keyword);
                        intent = new Intent(MainSearchActivity.this, PostListActivity.class);
                        intent.putExtra("param", param);
                        break;
                    }
                    case 3 : {
                        PlanParam param = new PlanParam();
                        param.setService(service);
                        param.setText(keyword);
                        intent = new Intent(MainSearchActivity.this, PlanListActivity.class);
                        intent.putExtra("param", param);
                        break;
                    }
                    // Cases 4 to 6 differ only in category1, matching the category names shown on
                    // the last three content-type rows.
                    case 4 : {
                        SpotParam param = new SpotParam();
                        param.setService(service);
                        param.setCategory1("0");
                        param.setSpotName(keyword);
                        intent = new Intent(MainSearchActivity.this, SpotListActivity.class);
                        intent.putExtra("param", param);
                        break;
                    }
                    case 5 : {
                        SpotParam param = new SpotParam();
                        param.setService(service);
                        param.setCategory1("1");
                        param.setSpotName(keyword);
                        intent = new Intent(MainSearchActivity.this, SpotListActivity.class);
                        intent.putExtra("param", param);
                        break;
                    }
                    case 6 : {
                        SpotParam param = new SpotParam();
                        param.setService(service);
                        param.setCategory1("2");
                        param.setSpotName(keyword);
                        intent = new Intent(MainSearchActivity.this, SpotListActivity.class);
                        intent.putExtra("param", param);
                        break;
                    }
                }
                startActivity(intent);
                // Records a search event with the service's region name and the keyword after the
                // screen is started.
                sendEvent("search",
                        service.getRegionNameForEvent(),
                        keyword);
            }
        });


    }

    /**
     * Builds a row's second line. When both parts are non-empty, it concatenates countryName, ", "
     * and continentName. Otherwise the two are passed to concat with no separator.
     */
    private String getText2(String continentName, String countryName) {
        String text2 = null;
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) continentName) == false && org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) countryName) == false) {
            text2 = Shorthand.concat(countryName, ", ", continentName);
        } else {
            text2 = Shorthand.concat(countryName, continentName);
        }
        return text2;
    }

    /**
     * Attached and detached by the region field's focus listener.
     */
    public TextWatcher regionTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The loading view is shown at once on each keystroke and hidden when the search for
            // the filtered text returns.
            showLoadingView(false);
            final String text = s.toString();
            // Each change goes through the filter instead of straight to searchCity. The callback
            // switches to the UI thread with runOnUiThread before searching, since searchCity
            // touches views.
            regionEventFilter.push(new PrevEventFilter.EventListener<String>() {
                @Override
                public void onEvent(String obj) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchCity(obj);
                        }
                    });
                }
            }, text);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Requests city autocomplete for text. On success it replaces listSearchedCityItems with one
     * REGION row per returned node, plus a trailing free-text row with an empty extra when the
     * query text is non-empty.
     */
    private void searchCity(final String text) {
        Map<UUID, Object> params = new HashMap<>();
        params.put(AutoComplete.City.PARAM_TEXT, text);
        final AutoComplete.City request = new AutoComplete.City(this, params);
        request.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                listSearchedCityItems = new ArrayList<>();
                for (int i = 0; i < response.nodeData.size(); i++) {
                    JsonNode node = response.nodeData.get(i);

                    // cityName and serviceType are read with get, so each node must contain them.
                    // continentName and countryName are read with path, which gives empty text
                    // when a field is missing.
                    String text2 = getText2(node.path("continentName").asText(),
                            node.path("countryName").asText());
                    listSearchedCityItems.add(new Adapter.Item(Type.REGION, R.drawable.ico_search_type_01, node.get("cityName").asText(), text2, node.get("serviceType").asText()));
                }

                // Uses the text of the request that produced this response, not the current field
                // text, so a late response labels its free-text row with its own query.
                String queryText = (String)response.httpQuery.getParam().get(AutoComplete.City.PARAM_TEXT);
                if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) queryText) == false) {
                    listSearchedCityItems.add(new Adapter.Item(Type.REGION, R.drawable.ico_search_type_00, queryText, getString(R.string.search_area), ""));
                }

                hideLoadingView();

                // If the region field has lost focus meanwhile, the results are kept for setRegion
                // but not shown, so the keyword or content-type rows stay on screen.
                if (getCurrentFocus() != edtSearchRegion) {
                    return;
                }

                adapter.setData(listSearchedCityItems);
                adapter.notifyDataSetChanged();

                // A fresh result list clears any earlier chosen service type, so setRegion will
                // match against these results.
                edtSearchRegion.setTag(null);

                // Set in onCreate for a non-global start. Moving focus to the keyword field then
                // runs setRegion on the prefilled name and shows the content-type rows.
                if (isToFocusOnKeyword) {
                    edtSearchKeyword.requestFocus();
                    isToFocusOnKeyword = false;
                }
            }
        });
    }



    /**
     * Fills the region tag only when none is chosen and there are results. The first row whose
     * text starts with the trimmed field text wins, or else the first row. For example, with rows
     * Paris and Pau, typing "Pa" takes Paris, and typing "Lyo" with no match also takes Paris. The
     * match is case-sensitive, and empty text matches the first row.
     */
    private void setRegion() {
        String text = edtSearchRegion.getText().toString().trim();
        if (edtSearchRegion.getTag() == null && listSearchedCityItems.size() > 0) {
            Adapter.Item selectedItem = null;
            for (int i = 0; i < listSearchedCityItems.size() ; i++) {
                Adapter.Item item = listSearchedCityItems.get(i);
                if (item.text.startsWith(text)) {
                    selectedItem = item;
                    break;
                }
            }
            if (selectedItem == null) {
                selectedItem = listSearchedCityItems.get(0);
            }
            edtSearchRegion.setText(selectedItem.text);
            edtSearchRegion.setTag(selectedItem.extra);
        }
    }


    /**
     * Empty text shows the content-type rows. Any other text shows a single KEYWORD row quoting
     * it, and clicking that row runs the general search.
     */
    private void showKeywordList(String searchedText) {
        if (searchedText.equals("")) {
            // curationTitle 리스트 보여주기
            showCurationTitleItemList();
        } else {
            // searchedText 보여주기
            List<Adapter.Item> list = new ArrayList<>();
            list.add(new Adapter.Item(Type.KEYWORD, R.drawable.ico_search_type_00, Shorthand.concat("'", searchedText, "'"), "검색", ""));

            adapter.setData(list);
            adapter.notifyDataSetChanged();

        }
    }
}

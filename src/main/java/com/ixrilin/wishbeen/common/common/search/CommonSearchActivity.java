/*
 * Hosts a tabbed search screen whose pages come from the "listType" intent extra. Each page is
 * built by reflection from TYPE_CLASSES and stored in views with its type, and a ViewPager shows
 * the pages in list order. Typed text goes through a PrevEventFilter built with 500, then a
 * HandlerListener that calls search on the page now shown; enter calls result on that page
 * instead. A page reports a final choice through CommonSearchResultListener, which puts it into
 * the result intent and finishes. onCreate must run setViews before the adapter and setActionBar,
 * which both read views, and must assign mViewPager before setActionBar, whose listeners read the
 * current item.
 */
package com.ixrilin.wishbeen.common.common.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.search.view.BaseSearchView;
import com.ixrilin.wishbeen.common.common.search.view.ContentSearchView;
import com.ixrilin.wishbeen.common.common.search.view.PlaceSearchView;
import com.ixrilin.wishbeen.common.common.search.view.PlanSearchView;
import com.ixrilin.wishbeen.common.common.search.view.SimplePlaceSearchView;
import com.ixrilin.wishbeen.common.common.search.view.SpotSearchView;
import com.ixrilin.wishbeen.common.common.search.view.TagSearchView;
import com.ixrilin.wishbeen.common.common.search.view.UserSearchView;
import com.ixrilin.wishbeen.common.utils.HandlerListener;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonSearchActivity extends BaseActivity {

    public static final int SEARCH_TYPE_PLACE = 1;
    public static final int SEARCH_TYPE_PLACE_SIMPLE = 2;

    public static final int SEARCH_TYPE_SPOT = 3;

    public static final int SEARCH_TYPE_PLAN = 4;
    public static final int SEARCH_TYPE_USER = 5;

    public static final int SEARCH_TYPE_TAG = 6;

    public static final int SEARCH_TYPE_TEXT = 7;

    /**
     * Maps each SEARCH_TYPE constant to the page class that setViews instantiates. Every class
     * listed here needs a constructor taking only a Context, because it is looked up with
     * getDeclaredConstructor(Context.class).
     */
    public static final HashMap<Integer, Class<? extends BaseSearchView>> TYPE_CLASSES;

    static {
        TYPE_CLASSES = new HashMap<>();
        TYPE_CLASSES.put(SEARCH_TYPE_PLACE, PlaceSearchView.class);
        TYPE_CLASSES.put(SEARCH_TYPE_PLACE_SIMPLE, SimplePlaceSearchView.class);
        TYPE_CLASSES.put(SEARCH_TYPE_SPOT, SpotSearchView.class);
        TYPE_CLASSES.put(SEARCH_TYPE_PLAN, PlanSearchView.class);
        TYPE_CLASSES.put(SEARCH_TYPE_USER, UserSearchView.class);
        TYPE_CLASSES.put(SEARCH_TYPE_TAG, TagSearchView.class);
        TYPE_CLASSES.put(SEARCH_TYPE_TEXT, ContentSearchView.class);
    }

    /**
     * Passed to RecentKeywordHandler.addKeyword as the cap on stored recent keywords for each
     * page.
     */
    public static int MAX_RECENT_KEYWORD_CNT = 5;

    /**
     * Read from the intent. Its order fixes tab order, pager order and views order, which must
     * stay aligned because tab positions, pager items and views indices are used interchangeably.
     */
    public List<Type> mListType;
    public HandlerListener mHandlerListener;
    public PrevEventFilter mEventFilter;
    /**
     * Index i here is pager item i and tab i; element 1 is an Integer compared against SEARCH_TYPE
     * constants.
     */
    public ArrayList<Object[]> views = new ArrayList<>(); // [ 0 ]:content view, [ 1 ] : type
    public EditText mEditText;
    public WishBeenTabLayout mTabLayout;
    public ViewPager mViewPager;
    public TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            final String text = charSequence.toString();
            // The full text goes to mEventFilter. When the filter fires, the event is posted to
            // mHandlerListener, whose listener in onCreate passes it to search on the page shown
            // at that moment.
            mEventFilter.push(new PrevEventFilter.EventListener() {
                @Override
                public void onEvent(Object event) {
                    mHandlerListener.sendMessage(event);
                }
            }, text);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public CommonSearchActivity() {
    }

    /**
     * Scans views linearly for the page whose stored type equals searchType. A type that is not in
     * listType throws, so a "recentType" extra naming such a type makes onCreate fail.
     */
    private int getViewIndex(int searchType) {
        for (int i = 0; i < views.size(); i++) {
            if ((int) (views.get(i)[1]) == searchType) {
                return i;
            }
        }
        throw new RuntimeException("Not matched type");
    }

    private void setActionBar() {
        FrameLayout frameLayout;
        // With more than one page the layout with tabs is used; a single page gets the plain input
        // bar, and mTabLayout is never assigned.
        if (views.size() > 1) {
            frameLayout = setTopActionBar(R.layout.action_bar_search, false);
        } else {
            frameLayout = setTopActionBar(R.layout.action_bar_input, false);
        }
        mEditText = frameLayout.findViewById(R.id.edt_search_keyword);
        mEditText.addTextChangedListener(textChangedListener);
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-up of enter or D-pad centre commits a search. Returning true
                // consumes that key; every other key falls through to default handling.
                if (event.getAction() == KeyEvent.ACTION_UP &&
                        (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    // The committed text goes to result on the page at the pager's current item,
                    // not to search.
                    String text = mEditText.getText().toString();
                    int currentIdx = mViewPager.getCurrentItem();
                    ((BaseSearchView) (views.get(currentIdx)[0])).result(text);
                    return true;
                }
                return false;
            }
        });

        frameLayout.findViewById(R.id.img_actionBar_left).findViewById(R.id.img_actionBar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        frameLayout.findViewById(R.id.img_input_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the TextWatcher, so an empty keyword reaches the
                // current page's search. Focus and the soft keyboard are then restored for new
                // input.
                mEditText.setText("");
                mEditText.requestFocus();
                Utils.showSoftKey(CommonSearchActivity.this);
            }
        });

        if (views.size() > 1) {
            mTabLayout = frameLayout.findViewById(R.id.layout_tab);
            mTabLayout.setTabMode(1);
            mTabLayout.setTabGravity(0);
            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Moves the pager first, so currentIdx below is the newly chosen page. That
                    // page then re-runs the shared keyword and supplies its own hint string, which
                    // keeps every page's results in step with the single input field.
                    mViewPager.setCurrentItem(tab.getPosition());
                    String keyword = mEditText.getText().toString();
                    int currentIdx = mViewPager.getCurrentItem();
                    BaseSearchView view = (BaseSearchView) views.get(currentIdx)[0];
                    view.search(keyword);
                    mEditText.setHint(getResources().getString(view.getResHint()));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Adds one tab per listType entry, titled from its resTitle string resource, then
            // selects tab 0 and shows the tab row.
            for (int i = 0; i < mListType.size(); i++) {
                mTabLayout.addTab(getResources().getString(mListType.get(i).resTitle));
            }
            mTabLayout.selectTab(0);
            mTabLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setViews() {
        try {
            for (int idx = 0; idx < mListType.size(); idx++) {
                // A type missing from TYPE_CLASSES yields a null class and a NullPointerException.
                // Like any reflection failure, it is rethrown below as a RuntimeException.
                Constructor<?> constructor = TYPE_CLASSES.get(mListType.get(idx).searchType).getDeclaredConstructor(Context.class);
                BaseSearchView view = (BaseSearchView) constructor.newInstance(this);
                view.setCommonSearchResultListener(new BaseSearchView.CommonSearchResultListener() {
                    @Override
                    public void onResult(int searchType, String keyword, String title, int keywordType) {
                        // Both onResult variants put searchType, keyword, title and keywordType
                        // into the reply, and the second also adds latLng. RESULT_OK followed by
                        // finish hands them back to the caller.
                        Intent intent = new Intent();
                        intent.putExtra("searchType", searchType);
                        intent.putExtra("keyword", keyword);
                        intent.putExtra("title", title);
                        intent.putExtra("keywordType", keywordType);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onResult(int searchType, String keyword, String title, int keywordType, LatLng latLng) {
                        Intent intent = new Intent();
                        intent.putExtra("searchType", searchType);
                        intent.putExtra("keyword", keyword);
                        intent.putExtra("title", title);
                        intent.putExtra("keywordType", keywordType);
                        intent.putExtra("latLng", latLng);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
                Object[] obj = {view, mListType.get(idx).searchType};
                views.add(obj);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are "listType", which is required because setViews iterates it; "recentType",
        // where -1 means no page preselection; and "recentText", which preloads the input.
        mListType = (List<Type>) getIntent().getSerializableExtra("listType");
        int recentType = getIntent().getIntExtra("recentType", -1);
        String recentText = getIntent().getStringExtra("recentText");

        setContentView(R.layout.activity_common_search);
        setViews();
        mEventFilter = new PrevEventFilter(500);
        mHandlerListener = new HandlerListener(new DefaultEventListener<Object>() {
            @Override
            public void onEvent(Object event) {
                // The event is the text string pushed in onTextChanged.
                String keyword = (String) event;
                int currentIdx = mViewPager.getCurrentItem();
                ((BaseSearchView) (views.get(currentIdx)[0])).search(keyword);
            }
        });

        mViewPager = findViewById(R.id.view_pager);
        // An offscreen limit equal to the page count keeps every page attached while swiping, so
        // each page keeps its list and recent-keyword state.
        mViewPager.setOffscreenPageLimit(views.size());
        mViewPager.setAdapter(new PostSearchPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the selected tab in step when the user swipes pages.
                mTabLayout.selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Must follow mViewPager setup, because the tab listener and the enter-key handler read
        // mViewPager.
        setActionBar();
        if (recentType != -1) {
            mViewPager.setCurrentItem(getViewIndex(recentType));
        }
        // Setting the text fires the TextWatcher, so a non-empty recentText starts a search on the
        // preselected page. The selection then moves the cursor to the end.
        mEditText.setText(recentText);
        mEditText.setSelection(mEditText.getText().length());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the current page isSearching clears that search with an empty keyword and
        // consumes the key. Otherwise back gets its normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int currentIdx = mViewPager.getCurrentItem();
            BaseSearchView view = (BaseSearchView) views.get(currentIdx)[0];
            if (view.isSearching()) {
                view.search("");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hands out the prebuilt page views instead of inflating new ones. instantiateItem returns the
     * view itself as its key, which isViewFromObject matches by identity.
     */
    class PostSearchPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseSearchView view = (BaseSearchView) views.get(position)[0];
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return views.size();
        }
    }

    /**
     * Serializable so that a List of these can travel in the "listType" extra. searchType is a
     * SEARCH_TYPE constant, and resTitle is the string resource for the tab title.
     */
    public static class Type implements Serializable {
        public int searchType;
        public int resTitle;

        public Type(int searchType, int resTitle) {
            this.searchType = searchType;
            this.resTitle = resTitle;
        }
    }
}

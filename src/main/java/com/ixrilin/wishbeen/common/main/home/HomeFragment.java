/*
 * Builds the home screen: a ViewPager of CityView pages, with one tab per service from the
 * Initializer's service helper. The tab bar lives in the shared top action bar. onCreateView first
 * wires the pager and the write button. Next, setActionBar creates the tab layout, and then
 * updateServices adds tabs and pages in the same order, so a tab index equals a page index.
 * Selecting a tab moves the pager, while changing the page selects the tab, marks the service read
 * and reshows the action bar. A service type broadcast before the tabs exist is kept in
 * mBroadcastServiceType and applied 500 ms after the tabs are built.
 */
package com.ixrilin.wishbeen.common.main.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.adapter.RecyclableViewPageAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.CityParam;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.main.region.SelectRegionActivity;
import com.ixrilin.wishbeen.common.main.search.MainSearchActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostRegMethodSelectActivity;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    public RecyclableViewPageAdapter pageAdapter;
    public ViewPager mPager;
    public VisibleLayout mFabPostWrite;
    public WishBeenDefaultActionBar actionBar;
    public WishBeenTabLayout mTabLayout;
    /**
     * This is set only by updateServices and stays null before that, which onCommonBroadcast
     * checks before looking up a tab.
     */
    public WishBeenServiceHelper wishBeenServiceHelper;

    /**
     * Holds a service type from broadcast 1 that arrived too early. It is cleared once
     * onCreateView applies it.
     */
    public String mBroadcastServiceType = null;

    private void changeTab(int position) {

        mTabLayout.selectTab(position);
    }

    /**
     * Linear search by service type that falls back to tab 0. Example: with services [A, B, C],
     * type B gives 1 and an unknown type D gives 0. It needs wishBeenServiceHelper to be set by
     * updateServices first.
     */
    private int getTabIndex(String serviceType) {

        for (int i=0; i<wishBeenServiceHelper.size(); i++) {

            if (wishBeenServiceHelper.get(i).getServiceType().equals(serviceType)) {

                return i;
            }
        }

        return 0;
    }

    private void setActionBar() {

        actionBar = (WishBeenDefaultActionBar)getBaseActivity().getTopActionBar();
        actionBar.reset();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.action_bar_content_home, actionBar, false);

        // Tapping the title jumps back to the first page. mPager is already assigned in
        // onCreateView when this runs.
        v.findViewById(R.id.layout_actionBar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPager.setCurrentItem(0);
            }
        });

        actionBar.setContentView(v);

        // 검색 액션
        v.findViewById(R.id.img_actionBar_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current page index is used as a tab index. This works because updateServices
                // adds tabs and pages in the same order, and each tab's tag is the Service set
                // there.
                WishBeenServiceHelper.Service service = (WishBeenServiceHelper.Service)mTabLayout.getTab(mPager.getCurrentItem()).getTag();

                Intent intent = new Intent(getBaseActivity(), MainSearchActivity.class);
                intent.putExtra("service", service);

                // Request code 15; onActivityResult ignores every result.
                startActivityForResult(intent, 15);
            }
        });

        // 액션바 탭 설정
        final View mainSecond = actionBar.addLayout(R.layout.action_bar_main_second);
        mTabLayout = (WishBeenTabLayout) mainSecond.findViewById(R.id.layout_tab);
        mTabLayout.setTabMode(0);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Null check guards a tab selection that fires before the pager exists.
                if (mPager != null) {
                    mPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //--Change region--//
        if(AppInfos.mAppInfos.whoAmI().toString().equals("MarieInJeju")) {
            // When whoAmI() reads "MarieInJeju", the region button is hidden and gets no listener;
            // otherwise it opens SelectRegionActivity.
            mainSecond.findViewById(R.id.btn_add_region).setVisibility(View.GONE);
        }else {
            mainSecond.findViewById(R.id.btn_add_region).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SelectRegionActivity.class);
                    startActivity(intent);
                }
            });
        }

        // mFabPostWrite must already be found, which onCreateView does before calling
        // setActionBar.
        new VisibleLayoutController().addVisibleLayout(mFabPostWrite);
    }

    private void updateServices() {

        // Rebuilds from scratch: all tabs are removed and the helper is reread, so tabs and pages
        // follow the helper's current order. pageAdapter must exist before this is called.
        mTabLayout.removeAllTabs();

        List<BaseParam> params = new ArrayList<>();
        wishBeenServiceHelper = Initializer.getInstance().serviceHelper;

        for (int i=0; i<wishBeenServiceHelper.size(); i++) {

            WishBeenServiceHelper.Service service = wishBeenServiceHelper.get(i);

            // Each page gets a CityParam carrying its service, at the same index as its tab.
            CityParam param = new CityParam();
            param.setService(service);
            params.add(param);

            WishBeenTabView tabView = new WishBeenTabView(getContext());
            tabView.setText(service.getRegionName());
            tabView.setTag(service);
            tabView.setNew(service.isNew());

            mTabLayout.addTab(tabView);
        }

        mTabLayout.setVisibility(View.VISIBLE);

        pageAdapter.setItems(params);
        pageAdapter.notifyDataSetChanged();
    }

    /**
     * Broadcast 1 carries a service type whose tab should be selected. If serviceHelper or the
     * tabs are not ready, the type is stored and applied at the end of onCreateView.
     */
    @Override
    public void onCommonBroadcast(int what, Object param) {

        if (what == 1) {

            String serviceType = (String)param;

            // All three must be ready: the global helper, this fragment's copy set by
            // updateServices, and the tab layout. Otherwise the type is stored for onCreateView.
            if (Initializer.getInstance().serviceHelper != null && wishBeenServiceHelper != null && mTabLayout != null) {

                int index = getTabIndex(serviceType);
                mTabLayout.selectTab(index);

            } else {

                mBroadcastServiceType = serviceType;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main, null);
        // 마진 을 설정해줌.
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the tab bar in step when the user swipes pages.
                mTabLayout.selectTab(position);
                pageAdapter.select(position);

                WishBeenTabView tabView = mTabLayout.getTab(position);
                WishBeenServiceHelper.Service service = (WishBeenServiceHelper.Service)tabView.getTag();

                // Viewing a page marks its service read and clears the tab's new marker.
                service.setRead();
                tabView.setNew(false);

                // 탭 이동 후 숨겨졌던 액션바를 다시 보여준다
                getBaseActivity().getTopActionBar().show();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Control the floating button
        mFabPostWrite = (VisibleLayout) view.findViewById(R.id.btn_write);
        mFabPostWrite.setVisibility(View.VISIBLE);
        mFabPostWrite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // checkLogin returning false stops here, so nothing opens and no event is sent.
                if (!WishBeenUtils.checkLogin(getBaseActivity()))
                    return;

                Intent intent = new Intent(getBaseActivity(), PostRegMethodSelectActivity.class);
                startActivity(intent);

                sendEvent("main", "write", "");
            }
        });

        // Order matters. setActionBar needs mPager and mFabPostWrite, and updateServices needs
        // both mTabLayout and pageAdapter, so the adapter is created in between.
        setActionBar();

        pageAdapter = new RecyclableViewPageAdapter((Activity)getContext(), CityView.class);
        mPager.setAdapter(pageAdapter);

        updateServices();
        
        // A type stored by onCommonBroadcast before the tabs existed is selected after a 500 ms
        // delay, then cleared.
        if (mBroadcastServiceType != null) {

            // 탭 생성된 후에 선택
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    int index = getTabIndex(mBroadcastServiceType);
                    mTabLayout.selectTab(index);
                    mBroadcastServiceType = null;
                }
            }, 500L);
        }

        return view;
    }

    @Override
    public void onServiceUpdated(String serviceType) {

        // Rebuilds every tab and page, whichever service type changed.
        updateServices();
    }

    /**
     * Every result, including request 15 from the search action, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}

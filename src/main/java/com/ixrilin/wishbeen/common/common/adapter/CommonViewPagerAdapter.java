/*
 * A pager adapter over a list of page views that are added up front with addView. Each page is
 * tagged by its position when it is added, so the base class can find it later and mark it
 * selected.
 */
package com.ixrilin.wishbeen.common.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class CommonViewPagerAdapter  extends ExtViewPageAdapter {
    public List listItem;

    public List<ViewPage> mListView = new ArrayList<>();

    public CommonViewPagerAdapter(Activity activity) {
        super(activity);
    }

    public void addView(ViewPage view) { mListView.add(view); }

    public void setItems(List list) {listItem = list;};

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        this.container.removeView(view);
    }

    @Override
    public int getCount() {
        return mListView.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPage view =  mListView.get(position);

        // The first page is marked selected as soon as it is made, without waiting for a select
        // call.
        if(position == 0) {
            view.selected();
        }

        this.container = container;
        view.setTag(getTagName(position));
        container.addView(view);
        // A select() made before the pager's first layout found no page, so the current page is
        // selected again once it is made.
        if(position != 0 && position == ((ViewPager) container).getCurrentItem()) {
            select(position);
        }
        return view;
    }


}

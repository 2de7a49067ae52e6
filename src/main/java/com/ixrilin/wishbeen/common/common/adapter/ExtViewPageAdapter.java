/*
 * A base class for pagers whose pages are ViewPage views. Pages are tagged with the adapter's
 * runtime class name and their position. select passes the position to a PrevEventFilter built
 * with 500; its listener finds the page by tag and calls selected() on the UI thread. The
 * container is remembered from whichever call last added a page, and getView and select do nothing
 * until one has.
 */
package com.ixrilin.wishbeen.common.common.adapter;

import androidx.viewpager.widget.PagerAdapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixrilin.wishbeen.common.utils.PrevEventFilter;

abstract public class ExtViewPageAdapter extends PagerAdapter {
    public Activity activity;
    public PrevEventFilter prevEventFilter;
    public ViewGroup container;


    public ExtViewPageAdapter(Activity activity) {
        this.activity = activity;
        prevEventFilter = new PrevEventFilter(500);
    }

    public void addView(ViewGroup container, ViewPage view, int position) {
        this.container = container;
        view.setTag(getTagName(position));
        container.addView(view);
    }

    /**
     * For example, position 2 in CommonViewPagerAdapter gets the tag "CommonViewPagerAdapter$2".
     * Using the runtime class gives each subclass its own tags.
     */
    public String getTagName(int position) {
        return getClass().getSimpleName() + "$" + position;
    }

    public ViewPage getView(int position) {
        if(container == null) return null;
        return (ViewPage)container.findViewWithTag(getTagName(position));
    }

    public void removeView(View view) {
        container.removeView(view);
    }

    public void select(int position) {
        if(container == null) return;
        prevEventFilter.push(eventListener, position);
    }

    public PrevEventFilter.EventListener eventListener = new PrevEventFilter.EventListener<Integer>(){
        @Override
        public void onEvent(final Integer position) {
            // Touches views only on the UI thread. If the page is no longer attached, the tag
            // lookup returns null and the page is skipped.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewPage view = (ViewPage)container.findViewWithTag(getTagName(position));
                    if(view != null) {
                        view.selected();
                    }
                }
            });
        }
    };

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE
        return -2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}

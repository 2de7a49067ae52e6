/*
 * Shows one page per entry in listItem, every page an instance of the single ViewPage class given,
 * and reuses removed page views. destroyItem pushes a removed page onto a stack. instantiateItem
 * pops a page from that stack if one is there, or builds one through the class's Context
 * constructor. It then binds the item with setParam and tags the page by position.
 * notifyDataSetChanged discards the stack.
 */
package com.ixrilin.wishbeen.common.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.List;
import java.util.Stack;

public class RecyclableViewPageAdapter extends ExtViewPageAdapter {
    public Activity activity;
    public List listItem;
    public Class<? extends com.ixrilin.wishbeen.common.common.adapter.ViewPage> clazz;
    public Stack<com.ixrilin.wishbeen.common.common.adapter.ViewPage> mRecycledViewsList;


    public void setItems(List list) {listItem = list;};


    public RecyclableViewPageAdapter(Activity activity, Class<? extends com.ixrilin.wishbeen.common.common.adapter.ViewPage> clazz) {
        super(activity);

        this.activity = activity;
        this.clazz = clazz;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        com.ixrilin.wishbeen.common.common.adapter.ViewPage view = (com.ixrilin.wishbeen.common.common.adapter.ViewPage)object;

        this.container.removeView(view);
        if (mRecycledViewsList != null)
            mRecycledViewsList.push(view);
    }

    @Override
    public int getCount() {
        if(listItem == null) return 0;
        return listItem.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        boolean isPop = false;
        com.ixrilin.wishbeen.common.common.adapter.ViewPage view = null;
        if(mRecycledViewsList == null) mRecycledViewsList = new Stack<com.ixrilin.wishbeen.common.common.adapter.ViewPage>();

        if (mRecycledViewsList.isEmpty() == false) {
            view = mRecycledViewsList.pop();
            isPop = true;
        } else {
            try {
                // The class needs a constructor that takes exactly a Context. Any reflection
                // failure is rethrown as an unchecked exception.
                view = clazz.getDeclaredConstructor(Context.class).newInstance(activity);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        view.setParam(listItem.get(position));

        // Only a newly built page at position 0 is marked selected; a recycled page placed at
        // position 0 is not.
        if(isPop == false && position == 0)
            view.selected();

        this.container = container;
        view.setTag(getTagName(position));

        container.addView(view);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Pages removed before the data change are not reused. Until the next instantiateItem
        // starts a new stack, destroyItem keeps nothing.
        mRecycledViewsList = null;
        super.notifyDataSetChanged();
    }
}

/*
 * A pager adapter that builds each page fragment from a list of entries, each holding a fragment
 * class and an optional argument bundle. It creates a new fragment by reflection whenever the
 * pager asks for one.
 */
package com.ixrilin.wishbeen.common.common.adapter;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CommonFragmentPagerAdapter extends FragmentStatePagerAdapter {
    public Context mContext;
    public List<Argument> mList = new ArrayList<Argument>();

    public CommonFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    public static class Argument {
        public Class<? extends Fragment> clazz;
        public Bundle param;

        public Argument(Class<? extends Fragment> fragment) {
            this.clazz = fragment;
            this.param = null;
        }

        public Argument(Class<? extends Fragment> fragment, Bundle param) {
            this.clazz = fragment;
            this.param = param;
        }
    }

    public void clearArguments() {
        mList = new ArrayList<Argument>();
    }

    /**
     * Stores the given list itself, so later changes to that list change the pages once
     * notifyDataSetChanged is called.
     */
    public void setArguments(List<Argument> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Fragment getItem(int position) {
        Argument arg = mList.get(position);
        // Each fragment class needs a public no-argument constructor for this call. A null bundle
        // leaves the fragment without arguments.
        return Fragment.instantiate(mContext, arg.clazz.getName(), arg.param);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE
        return -2;
    }
 }

package com.ixrilin.wishbeen.common.common.adapter;

import a.k.a.B;
import a.k.a.h;
import a.k.a.o;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds each page from a fragment class and an optional argument Bundle.
 */
public class CommonFragmentPagerAdapter extends B {
    public Context mContext;
    public List<Argument> mList = new ArrayList<Argument>();

    public CommonFragmentPagerAdapter(Context context, o fm) {
        super(fm);
        mContext = context;
    }

    public static class Argument {
        public Class<? extends h> clazz;
        public Bundle param;

        public Argument(Class<? extends h> fragment) {
            this.clazz = fragment;
            this.param = null;
        }

        public Argument(Class<? extends h> fragment, Bundle param) {
            this.clazz = fragment;
            this.param = param;
        }
    }

    public void clearArguments() {
        mList = new ArrayList<Argument>();
    }

    /**
     * Stores the caller's list itself, so later changes to that list change getCount and getItem.
     */
    public void setArguments(List<Argument> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public h getItem(int position) {
        Argument arg = mList.get(position);
        // Every call creates a new instance from the class name and its param.
        return h.instantiate(mContext, arg.clazz.getName(), arg.param);
    }

    /**
     * All pages count as gone on a data change, so every page is recreated.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE
        return -2;
    }
 }

/*
 * A spinner adapter over an insertion-ordered map from key objects to display text. Positions
 * follow the map's order, getItem returns the key at a position, and each row shows the matching
 * text in the txt_text view. getIndex maps a key back to its position.
 */
package com.ixrilin.wishbeen.common.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

import java.util.LinkedHashMap;

public class SpinnerKeyTextAdapter extends BaseAdapter implements SpinnerAdapter {

    public Context mContext;
    public int mResItemLayoutId = R.layout.spinner_item_default;
    public LinkedHashMap<Object, String> mMapItems;

    public SpinnerKeyTextAdapter(Context c) {
        mContext = c;
        mMapItems = new LinkedHashMap<Object, String>();
    }

    public SpinnerKeyTextAdapter(Context c, int resItemLayoutId){
        this(c);
        mResItemLayoutId = resItemLayoutId;
    }

    public void setItems(LinkedHashMap<Object, String> items) { mMapItems = items; }

    public void addItem(Object key, String text) {
        // Putting a key that is already present replaces its text but keeps its original position.
        mMapItems.put(key, text);
    }

    @Override
    public int getCount() {
        return mMapItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Copies the keys to a new array on every call, so each lookup takes time in proportion to
        // the map's size.
        Object[] keys = mMapItems.keySet().toArray();
        return keys[position];
    }

    public int getIndex(Object selectedKey) {
        // A null key gives position 0, and a key not in the map gives -1. For example, with keys
        // [a, b, c], key b gives 1.
        if(selectedKey == null)
            return 0;
        Object[] keys  = mMapItems.keySet().toArray();
        for(int i = 0; i < keys.length; i++) {
            if(keys[i].equals(selectedKey))
                return i;
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewGroup vg;
        if (view == null) {
            vg = (ViewGroup)LayoutInflater.from(mContext).inflate(mResItemLayoutId, null);
        } else {
            vg = (ViewGroup) view;
        }
        TextView txt = (TextView) vg.findViewById(R.id.txt_text);
        txt.setText(mMapItems.values().toArray()[position].toString());
        return vg;
    }

}

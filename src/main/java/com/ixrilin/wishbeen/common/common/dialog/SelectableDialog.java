/*
 * Lists SelectableDialogItem rows in a ListView inside an AlertDialog. The current selection is
 * marked with a radio button, and a tapped item goes to a DefaultEventListener before the dialog
 * closes. mItems and mSelectedDialogItem are shared between the dialog and its inner ListAdapter.
 * setItems swaps the list and refreshes the adapter, while a tap records the selection, notifies
 * the listener, then dismisses. Items are matched by value through equals. Rows cast the context
 * to Activity.
 */
package com.ixrilin.wishbeen.common.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 선택 가능한 ListDialog
 */
public class SelectableDialog {
    public Dialog mDialog;
    public ListAdapter mAdapter;
    public Context mContext;

    public List<SelectableDialogItem> mItems = new ArrayList<>();
    public SelectableDialogItem mSelectedDialogItem;
    public DefaultEventListener<SelectableDialogItem> mListener;

    public SelectableDialog(Context context) {
        mContext = context;
        mAdapter = new ListAdapter();

        ListView listView = new ListView(mContext);

        listView.setDivider(new ColorDrawable(0xffbbbbbb));
        listView.setDividerHeight(1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selection is stored first, so getSelectedDialogItem already returns it
                // inside the callback. The listener must be set before any tap, because it is
                // called without a null check.
                mSelectedDialogItem = mItems.get(i);
                mListener.onEvent(mSelectedDialogItem);
                mDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.WishBeenDialogTheme_Dialog);
        builder.setView(listView);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
    }

    public SelectableDialog(Context context, List<SelectableDialogItem> items) {
        this(context);
        setItems(items);
    }

    /**
     * value로 항목을 찾는다.
     */
    public SelectableDialogItem findDialogItemByValue(Object value) {
        for (int i = 0; i < mItems.size(); i++) {
            SelectableDialogItem item = mItems.get(i);

            // Each item's value must be non-null, since equals is called on it. The first match
            // wins, and null comes back when nothing matches.
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }

    public SelectableDialogItem getSelectedDialogItem() {
        return mSelectedDialogItem;
    }

    /**
     * Dialog의 Data설정
     */
    public void setItems(List<SelectableDialogItem> items) {
        // The caller's list is stored by reference, so later changes to it appear after the next
        // refresh.
        mItems = items;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * item click listener 설정
     */
    public void setOnItemClickListener(DefaultEventListener<SelectableDialogItem> listener) {
        mListener = listener;
    }

    /**
     * Dialog의 선택항목 설정할때 호출
     */
    public void setSelectedDialogItem(SelectableDialogItem selectedDialogItem) {
        // This only stores the item. Radio buttons change when rows are next rendered, for example
        // on show or after notifyDataSetChanged.
        mSelectedDialogItem = selectedDialogItem;
    }

    public void show() {
        mDialog.show();
    }

    /**
     * ListDialog의 Adapter
     */
    public class ListAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled: a view is inflated and its children cached in a ViewHolder tag
            // only when the ListView offers none to reuse.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_list_text_radio, viewGroup, false);
                holder.icon = (ImageView)view.findViewById(R.id.img_icon);
                holder.text = (TextView)view.findViewById(R.id.text);
                holder.radio = (RadioButton)view.findViewById(R.id.radio);
                view.setTag(holder);

            } else {
                holder = (ViewHolder)view.getTag();
            }

            SelectableDialogItem item = mItems.get(i);

            // The cast requires mContext to be an Activity. getText prefers a string resource when
            // one was set.
            holder.text.setText(item.getText((Activity)mContext));
            // An icon of 0 means no icon, and GONE lets the text take its space.
            if (item.icon != 0) {
                holder.icon.setImageResource(item.icon);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            // Every row is explicitly checked or unchecked, because a recycled view may still show
            // the previous row's state.
            if (mSelectedDialogItem != null && mSelectedDialogItem.value.equals(item.value)) {
                holder.radio.setChecked(true);
            } else {
                holder.radio.setChecked(false);
            }

            return view;
        }

        public class ViewHolder {
            public ImageView icon;
            public TextView text;
            public RadioButton radio;
        }
    }

    public static class SelectableDialogItem implements Serializable {
        /**
         * 항목bean
         */
        public int resText = -1;
        public String text;
        public int icon;
        public Object value;
        public Object extra;

        public String getText(Activity activity) {
            // A resText of -1 means no resource. With a resource and a non-null activity the
            // resource wins, so after setText(int) any string from setText(String) is ignored.
            if (resText != -1 && activity != null) {
                return activity.getString(resText);
            }
            return text;
        }

        public void setText(int text) {
            resText = text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}

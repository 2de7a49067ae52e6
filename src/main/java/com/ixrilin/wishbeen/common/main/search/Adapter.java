/*
 * Backs the search screen's list: each Item carries a Type, an icon resource, two text lines and
 * an untyped extra, and each bound row shows the icon and both texts. A row click hands its Item
 * to the single registered listener, which reads the type and casts extra to match.
 */
package com.ixrilin.wishbeen.common.main.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c.a.a.a.Shorthand;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;

import java.util.ArrayList;
import java.util.List;

public class Adapter extends RecyclerView.Adapter {

    /**
     * Immutable row model. The runtime type of extra depends on type, as the activity's click
     * handler casts it: a String service type for REGION and an Integer index for CONTENT_TYPE.
     */
    static class Item {
        public final MainSearchActivity.Type type;
        public final int resIcon;
        public final String text;
        public final String desc;
        public final Object extra;

        public Item(MainSearchActivity.Type type, int resIcon, String text, String desc, Object extra) {
            this.type = type;
            this.resIcon = resIcon;
            this.text = text;
            this.desc = desc;
            this.extra = extra;
        }
    }

    /**
     * setData replaces this reference instead of copying into it, so the caller's list becomes the
     * adapter's backing list.
     */
    public List<Item> listItems = new ArrayList<>();
    public DefaultEventListener<Item> onItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = Shorthand.inflate(parent, R.layout.item_main_search, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough. Child
        // views are looked up on every bind instead of being cached here.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {};
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        View view = holder.itemView;

        Item item = listItems.get(pos);
        ((ImageView)view.findViewById(R.id.img_icon)).setImageResource(item.resIcon);
        ((TextView)view.findViewById(R.id.txt_text1)).setText(item.text);
        ((TextView)view.findViewById(R.id.txt_text2)).setText(item.desc);
        // The item is stored on the row view, so the click handler reads the item from the clicked
        // view itself.
        view.setTag(item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnItemClickListener must have been called before the user can tap a row.
                onItemClickListener.onEvent((Item)v.getTag());
            }
        });

    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }


    /**
     * Observers are not notified here, so callers follow this with notifyDataSetChanged.
     */
    public void setData(List<Item> listItems) {
        this.listItems = listItems;
    }

    public void setOnItemClickListener(DefaultEventListener<Item> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}

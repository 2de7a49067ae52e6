/*
 * Shows a region tree as a flat list of continent, country and city rows, each with an on/off
 * switch. setData opens each continent as it is added, so countries show from the start. Opening a
 * row inserts its children from the JSON right after it, and closing a row removes the deeper rows
 * that follow it. The switch adds or removes the row's service type in the Initializer's service
 * helper and broadcasts the change when the helper reports one. Types in the helper's default list
 * show a disabled switch.
 */
package com.ixrilin.wishbeen.common.main.region;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.List;

public class SelectRegionListAdapter extends RecycleHFAdapter<Void, SelectRegionListAdapter.Item, Void> {

    /**
     * Row levels; close compares them to decide which following rows belong to a row.
     */
    public static final int TYPE_CONTINENT = 1;
    public static final int TYPE_COUNTRY = 2;
    public static final int TYPE_CITY = 3;

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, parent, false);
        return new ViewItemHolder(v);
    }

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region_header, parent, false);
        return new ViewItemHolder(v);
    }

    @Override
    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {

        return null;
    }

    /**
     * Inserts countries at one fixed position, walking from last to first, so they end up in JSON
     * order. Example: countries [X, Y, Z] at position 5 insert Z at 5, then Y at 5 (Z moves to 6),
     * then X at 5, giving X, Y, Z at 5 to 7. Each country keeps its "cities" node, and its cities
     * are built only when it is opened.
     */
    private void appendCountries(JsonNode nodeCountries, int position) {

        for (int i = nodeCountries.size()-1; i >= 0; i--) {

            JsonNode nodeCountry = nodeCountries.get(i);
            JsonNode nodeCities = nodeCountry.get("cities");

            String serviceType = nodeCountry.get("serviceType").asText();
            String countryName = nodeCountry.get("countryName").asText();

            Item item = new Item(TYPE_COUNTRY, serviceType, countryName, false, nodeCities);

            getBodyItems().add(position, item);

            notifyBodyItemInserted(position);
        }
    }

    /**
     * Uses the same reverse insert as appendCountries. Cities get null children, so they never
     * expand.
     */
    private void appendCities(JsonNode nodeCities, int position) {

        for (int i = nodeCities.size()-1; i >= 0; i--) {

            JsonNode nodeCity = nodeCities.get(i);

            String serviceType = nodeCity.get("serviceType").asText();
            String cityName = nodeCity.get("cityName").asText();

            Item item = new Item(TYPE_CITY, serviceType, cityName, false, null);

            getBodyItems().add(position, item);

            notifyBodyItemInserted(position);
        }
    }

    /**
     * Removes each following row whose level is deeper than this item's, stopping at the first row
     * of the same or a higher level. indexDelete stays fixed because each removal shifts the next
     * row into it. Example: a continent followed by country, city, city, continent loses three
     * rows. A city removes nothing.
     */
    private void close(Item item) {

        item.isOpened = false;

        int p = getPosition(item);
        List<Item> items = getBodyItems();

        int type = items.get(p).type;
        int indexDelete = p + 1;

        while (items.size() > indexDelete) {

            if (type == TYPE_CONTINENT) {

                if (items.get(indexDelete).type == TYPE_COUNTRY || items.get(indexDelete).type == TYPE_CITY) {

                    items.remove(indexDelete);
                    notifyBodyItemRemoved(indexDelete);

                } else {

                    break;
                }

            } else if (type == TYPE_COUNTRY) {

                if (items.get(indexDelete).type == TYPE_CITY) {

                    items.remove(indexDelete);
                    notifyBodyItemRemoved(indexDelete);

                } else {

                    break;
                }

            } else {

                break;
            }
        }
    }

    /**
     * Inserts direct children only. An inserted country has isOpened false and shows no cities
     * until it is opened itself.
     */
    private void open(Item item) {

        item.isOpened = true;

        int position = getPosition(item);
        Item mainItem = getBodyItems().get(position);

        int type = mainItem.type;

        if (type == TYPE_CONTINENT) {

            appendCountries(mainItem.nodeChildren, position+1);

        } else if (type == TYPE_COUNTRY) {

            appendCities(mainItem.nodeChildren, position+1);
        }
    }

    /**
     * Compares by identity, not equals, and returns -1 when the item is not in the body list.
     */
    private int getPosition(Item item) {

        for (int i=0; i<getBodyItems().size(); i++) {

            if (getBodyItems().get(i) == item) {

                return i;
            }
        }

        return -1;
    }

    /**
     * Opening each continent right after adding it places its countries before the next continent.
     * notifyDataSetChanged then refreshes the whole list.
     */
    public void setData(JsonNode nodeData) {

        addHeaderItem(null);

        for (int i = 0; i < nodeData.size(); i++) {

            JsonNode nodeContinent = nodeData.get(i);
            JsonNode nodeCountries = nodeContinent.get("countries");

            String serviceType = nodeContinent.get("serviceType").asText();
            String continentName = nodeContinent.get("continentName").asText();

            Item item = new Item(TYPE_CONTINENT, serviceType, continentName, false, nodeCountries);

            addBodyItem(item);

            open(item);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindHeaderViewHolder(ViewItemHolder holder, Void item, int position, int totalCount) {

    }

    @Override
    public void onBindFooterViewHolder(ViewItemHolder holder, Void item, int position, int totalCount) {

    }

    @Override
    public void onBindBodyViewHolder(ViewItemHolder holder, final Item item, int position, int totalCount) {

        final Context context = holder.itemView.getContext();

        String name = item.name;

        TextView txtName = (TextView) holder.itemView.findViewById(R.id.txt_name);
        View imgChildrenToggle = holder.itemView.findViewById(R.id.img_children_toggle);
        View layoutSwitch = holder.itemView.findViewById(R.id.layout_switch);
        View imgSwitch = holder.itemView.findViewById(R.id.img_switch);
        // Indents the name by level: 0 dp for a continent, 16 for a country and 36 for a city.
        switch (item.type) {
            case TYPE_CONTINENT:
                ((ViewGroup.MarginLayoutParams) txtName.getLayoutParams()).leftMargin = 0;
                break;
            case TYPE_COUNTRY:
                ((ViewGroup.MarginLayoutParams) txtName.getLayoutParams()).leftMargin = Utils.getPixelFormDp(context, 16);
                break;
            case TYPE_CITY:
                ((ViewGroup.MarginLayoutParams) txtName.getLayoutParams()).leftMargin = Utils.getPixelFormDp(context, 36);
                break;

        }
        txtName.setText(name);

        // A type in the default list gives a disabled switch. Otherwise the switch is on, and isOn
        // set true, only if the helper already has the type. Enabled and selected are reset first
        // because holders are reused.
        WishBeenServiceHelper.Service service = Initializer.getInstance().serviceHelper.getListDefaultService().get(item.serviceType);

        imgSwitch.setEnabled(true);
        imgSwitch.setSelected(false);

        if (service != null) {

            imgSwitch.setEnabled(false);
        } else {

            if(Initializer.getInstance().serviceHelper.get(item.serviceType) != null) {
                item.isOn = true;
                imgSwitch.setSelected(true);
            }
        }

        layoutSwitch.setTag(item);
        layoutSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The item is read from the view tag, which every bind resets to the current row.
                Item item = (Item)view.getTag();

                View imgSwitch = view.findViewById(R.id.img_switch);

                // The service-updated broadcast is sent only when remove or add returns true.
                if (item.isOn) {

                    imgSwitch.setSelected(false);
                    if (Initializer.getInstance().serviceHelper.remove(item.serviceType)) {

                        BroadcastHandler.sendServiceUpdated(view.getContext(), item.serviceType);
                    }
                }
                else {

                    imgSwitch.setSelected(true);
                    if (Initializer.getInstance().serviceHelper.add(item.serviceType, item.name)) {

                        BroadcastHandler.sendServiceUpdated(view.getContext(), item.serviceType);
                    }
                }

                item.isOn = !item.isOn;
            }
        });

        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Item item = (Item)v.getTag();

                // Expands or collapses the row and sets the toggle icon to match.
                if (item.isOpened) {

                    close(item);
                    v.findViewById(R.id.img_children_toggle).setActivated(false);
                }
                else {

                    open(item);
                    v.findViewById(R.id.img_children_toggle).setActivated(true);
                }
            }
        });

        // Only rows with non-empty children show the toggle and respond to clicks; cities never
        // do.
        if (item.nodeChildren != null && item.nodeChildren.size() > 0) {

            imgChildrenToggle.setVisibility(View.VISIBLE);
            holder.itemView.setClickable(true);

            if (item.isOpened) {

                imgChildrenToggle.setActivated(true);
            }
            else {

                imgChildrenToggle.setActivated(false);
            }
        }
        else {

            imgChildrenToggle.setVisibility(View.INVISIBLE);
            holder.itemView.setClickable(false);
        }
    }

    /**
     * One row: its level, service type, display name, switch state, unexpanded JSON children and
     * whether it is expanded. isOpened starts false because the constructor does not set it.
     */
    class Item {

        public int type;
        public String serviceType;
        public String name;
        public boolean isOn;
        public JsonNode nodeChildren;
        public boolean isOpened;

        public Item(int type, String serviceType, String name, boolean isOn, JsonNode nodeChildren) {

            this.type = type;
            this.serviceType = serviceType;
            this.name = name;
            this.isOn = isOn;
            this.nodeChildren = nodeChildren;
        }
    }
}

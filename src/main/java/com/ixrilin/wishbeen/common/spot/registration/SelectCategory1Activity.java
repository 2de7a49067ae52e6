/*
 * Shows the three top-level spot categories as a list and chains into SelectCategory2Activity to
 * pick a subcategory. onCreate builds one JSON node per category holding its id, its name taken
 * from Initializer's category data, and a drawable resource id as its icon. It then hands these
 * nodes to CategoryListAdapter. Tapping a row starts SelectCategory2Activity for request 13 with
 * the tapped id. When that screen returns RESULT_OK, onActivityResult passes its intent on
 * unchanged as this activity's own result and finishes, so the caller receives the subcategory
 * screen's extras directly.
 */
package com.ixrilin.wishbeen.common.spot.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.recyclerView.CardListAdapter;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.init.Initializer;

public class SelectCategory1Activity extends BaseActivity {

    /**
     * Body items for the list, one object per top-level category with "_id", "name" and "icon"
     * fields, filled in onCreate.
     */
    public ArrayNode nodesCategories1 = new ObjectMapper().createArrayNode();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wrapper_recycler_view);
        setActionBar();

        // SET DATA
        ObjectNode nodeCategory1 = Initializer.getInstance().spotCategories.getNodeCategory1("0");
        // Only the name is copied from the shared category data; the id is fixed here, and the
        // icon is an int drawable id stored in the JSON so onBindBodyViewHolder can read it back
        // with asInt.
        ObjectNode newNode = new ObjectMapper().createObjectNode();
        newNode.put("_id", "0");
        newNode.put("name", nodeCategory1.get("name").asText());
        newNode.put("icon", R.drawable.img_spot_add_category_00);
        nodesCategories1.add(newNode);

        // The same steps repeat for ids "1" and "2", so the rows appear in insertion order 0, 1,
        // 2.
        nodeCategory1 = Initializer.getInstance().spotCategories.getNodeCategory1("1");
        newNode = new ObjectMapper().createObjectNode();
        newNode.put("_id", "1");
        newNode.put("name", nodeCategory1.get("name").asText());
        newNode.put("icon", R.drawable.img_spot_add_category_01);
        nodesCategories1.add(newNode);

        nodeCategory1 = Initializer.getInstance().spotCategories.getNodeCategory1("2");
        newNode = new ObjectMapper().createObjectNode();
        newNode.put("_id", "2");
        newNode.put("name", nodeCategory1.get("name").asText());
        newNode.put("icon", R.drawable.img_spot_add_category_02);
        nodesCategories1.add(newNode);

        // SET VIEW
        RecyclerView listView = findViewById(R.id.listView1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        RecycleHFAdapter adapter = new CategoryListAdapter();
        adapter.addBodyItems(nodesCategories1);
        listView.setAdapter(adapter);

    }

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_category);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT CATEGORY
        if(requestCode == 13 && resultCode == Activity.RESULT_OK) {
            // Request 13 is the subcategory picker started from a row click; its extras
            // (category1, category2, name) become this activity's result. Any other outcome, such
            // as backing out with RESULT_CANCELED, keeps this list open.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Turns the category nodes into inflated rows; this screen adds only body items, so the header
     * and footer callbacks return null or do nothing.
     */
    private class CategoryListAdapter extends CardListAdapter {
        public CategoryListAdapter() {
            super();
        }

        @Override
        public RecycleHFAdapter.ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        };

        @Override
        public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            View itemView  = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category_list, parent, false);
            ViewHolder holder = new ViewHolder(itemView);
            holder.layoutContent = itemView.findViewById(R.id.layout_content);
            holder.imgIcon = itemView.findViewById(R.id.img_icon);
            holder.txtName = itemView.findViewById(R.id.txt_text);

            return holder;
        };

        @Override
        public RecycleHFAdapter.ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        };

        @Override
        public void onBindHeaderViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode item, int position, int viewType) { };

        @Override
        public void onBindBodyViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode item, int position, int viewType) {
            ViewHolder viewHolder = (ViewHolder)holder;
            // The icon field holds an int resource id, so asInt gives it back for
            // setImageResource.
            viewHolder.imgIcon.setImageResource(item.get("icon").asInt());
            viewHolder.txtName.setText(item.get("name").asText());
            // The category id rides on the row's tag, and the click listener reads it back from
            // the clicked view.
            viewHolder.layoutContent.setTag(item.get("_id").asText());
            viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String categoryId1 = (String) v.getTag();

                    Intent intent = new Intent(SelectCategory1Activity.this, SelectCategory2Activity.class);
                    intent.putExtra("category1", categoryId1);
                    // Request code 13 is the value onActivityResult checks before forwarding the
                    // picked subcategory.
                    startActivityForResult(intent, 13);
                }
            });
        };

        @Override
        public void onBindFooterViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode item, int position, int viewType) { };
    }

    /**
     * Row holder whose views are looked up once in onCreateBodyViewHolder and reused on each bind.
     */
    class ViewHolder extends RecycleHFAdapter.ViewItemHolder {
        public View layoutContent;
        public ImageView imgIcon;
        public TextView txtName;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

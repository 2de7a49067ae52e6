/*
 * Lists the subcategories of one top-level category and returns the tapped one. onCreate takes the
 * category id from the "category1" extra, looks up that category's node in Initializer's category
 * data, and shows its "category2" array as plain text rows. Tapping a row sets RESULT_OK with the
 * parent id, the subcategory id and a combined "parent > child" label, then finishes.
 */
package com.ixrilin.wishbeen.common.spot.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.recyclerView.CardListAdapter;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.view.SimpleListItemView;

public class SelectCategory2Activity extends BaseActivity {

    /**
     * The parent category node; its "_id" and "name" are read again at click time to build the
     * result.
     */
    public ObjectNode mNodeCategory1;
    public ArrayNode mNodesCategory2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GET PARAMS
        String categoryId1 = getIntent().getStringExtra("category1");

        setContentView(R.layout.wrapper_recycler_view);
        setActionBar();

        // SET DATA
        mNodeCategory1 = Initializer.getInstance().spotCategories.getNodeCategory1(categoryId1);
        // The "category2" field is read as an array of objects with "_id" and "name"; the cast
        // throws if the field holds any non-array node.
        mNodesCategory2 = (ArrayNode)mNodeCategory1.get("category2");

        // SET VIEW
        RecyclerView listView = findViewById(R.id.listView1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        RecycleHFAdapter adapter = new CategoryListAdapter();
        adapter.addBodyItems(mNodesCategory2);
        listView.setAdapter(adapter);
    }

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_category);
    }

    public class CategoryListAdapter extends CardListAdapter {

        @Override
        public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) { return null; }

        @Override
        public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) { return null; }

        @Override
        public void onBindHeaderViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {}

        @Override
        public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {}

        public CategoryListAdapter() {
            super();
        }

        @Override
        public RecycleHFAdapter.ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
            // Each row is a SimpleListItemView used directly as the holder's item view, so
            // onBindBodyViewHolder gets it back from holder.itemView.
            SimpleListItemView itemView  = new SimpleListItemView(parent.getContext());
            RecycleHFAdapter.ViewItemHolder holder = new RecycleHFAdapter.ViewItemHolder(itemView);

            return holder;
        };

        @Override
        public void onBindBodyViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode item, int position, int viewType) {
            SimpleListItemView itemView = (SimpleListItemView)holder.itemView;
            itemView.setText(item.get("name").asText());
            // The whole subcategory node is kept on the view's tag so the click handler can read
            // both its id and its name.
            itemView.setTag(item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JsonNode node = (JsonNode)v.getTag();

                    // The parent id comes from the looked-up node rather than from the incoming
                    // extra.
                    String category1 = mNodeCategory1.get("_id").asText();
                    String category2 = node.get("_id").asText();
                    // The label joins both names, so a parent named "Food" with a child named
                    // "Cafe" gives "Food > Cafe".
                    String name = mNodeCategory1.get("name").asText() + " > " + node.get("name").asText();

                    // RESULT INTENT
                    Intent intent = new Intent();
                    intent.putExtra("category1", category1);
                    intent.putExtra("category2", category2);
                    intent.putExtra("name", name);
                    // SelectCategory1Activity forwards this intent unchanged when it sees
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }
            });
        };
    }
}

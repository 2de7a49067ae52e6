/*
 * Lists regions in a vertical RecyclerView. onCreate sets up the list and SelectRegionListAdapter,
 * then setList sends the sitemap request. A successful response passes its JSON data to the
 * adapter and hides the loading view shown while waiting. The close button finishes the activity.
 */
package com.ixrilin.wishbeen.common.main.region;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.requester.CommonRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

public class SelectRegionActivity extends BaseActivity {

    public RecyclerView listContent;
    public SelectRegionListAdapter mySelectRegionListAdapter;

    private void setList() {

        showLoadingView();

        new CommonRequester.Sitemap(this).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {

                hideLoadingView();
                JsonNode nodeData = response.nodeData;
                // The adapter must already exist; onCreate creates it before calling setList.
                mySelectRegionListAdapter.setData(nodeData);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_region);

        listContent = (RecyclerView) findViewById(R.id.list_content);

        mySelectRegionListAdapter = new SelectRegionListAdapter();

        listContent.setAdapter(mySelectRegionListAdapter);
        listContent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Called last, so the adapter is attached before any data arrives.
        setList();
    }
}

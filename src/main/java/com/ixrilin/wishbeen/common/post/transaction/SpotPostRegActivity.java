/*
 * Opens the post-writing screen for a spot: the spot JSON passed as the "jsonSpot" extra becomes
 * the post's "wroteAtSpot" field before the spot layout is set.
 */
package com.ixrilin.wishbeen.common.post.transaction;

import android.os.Bundle;

import com.ixrilin.wishbeen.common.utils.JsonUtils;

public class SpotPostRegActivity extends PostRegActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNodeSpot = JsonUtils.stringToJsonNode(getIntent().getStringExtra("jsonSpot"));
        mNodeOrgPost.put("wroteAtSpot", mNodeSpot);
        setLayoutSpotPost(false);
    }
}

/*
 * Hosts the detail revenue fragment. The item to show is handed over through the static
 * currentSharedContent, which must be set before this activity is started.
 */
package com.ixrilin.wishbeen.common.influencer;

import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class SharedContentDetailRevenueActivity extends BaseActivity {
    /**
     * Static hand-off read by the fragment for "cType" and "cId". The fragment also saves it and
     * restores it across state restore.
     */
    static public JsonNode currentSharedContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_default);
        this.setDefaultTopActionBar(true).showLeftBackBtn();
        // A restored activity gets its fragment back with the saved state.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.layout_view_holder, new SharedContentDetailRevenueFragment());
            fragmentTransaction.commit();
        }
    }
}

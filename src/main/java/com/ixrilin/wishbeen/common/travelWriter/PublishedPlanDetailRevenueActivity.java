/*
 * Opens the revenue detail of one published plan: it sets the wrapper layout and a back-button top
 * bar, and adds PublishedPlanDetailRevenueFragment on a fresh start.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class PublishedPlanDetailRevenueActivity extends BaseActivity{

    /**
     * Static handoff of the plan JSON node; the fragment reads its "_id" and saves it in instance
     * state, so it must be set before the fragment's view is created.
     */
    public static JsonNode currentPublishedPlan;

    @Override public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wrapper_default);
        setDefaultTopActionBar(true).showLeftBackBtn();

        // A restored activity gets its fragment back with the saved state.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.layout_view_holder, new PublishedPlanDetailRevenueFragment());
            transaction.commit();
        }
    }
}

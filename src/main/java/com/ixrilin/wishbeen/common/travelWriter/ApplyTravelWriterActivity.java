/*
 * Hosts the travel writer application form: it sets the default wrapper layout and a top bar with
 * a back button, then places ApplyTravelWriterFragment in the view holder.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class ApplyTravelWriterActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wrapper_default);
        setDefaultTopActionBar(true).showLeftBackBtn();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace puts the form in the wrapper's holder view.
        transaction.replace(R.id.layout_view_holder, new ApplyTravelWriterFragment());
        transaction.commit();
    }
}

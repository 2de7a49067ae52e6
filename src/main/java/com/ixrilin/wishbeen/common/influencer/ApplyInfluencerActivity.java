/*
 * Hosts ApplyInfluencerFragment inside the default wrapper layout and puts a back button in the
 * top action bar.
 */
package com.ixrilin.wishbeen.common.influencer;

import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class ApplyInfluencerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_default);
        this.setDefaultTopActionBar(true).showLeftBackBtn();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is placed with replace on every onCreate, since there is no check of
        // savedInstanceState here.
        fragmentTransaction.replace(R.id.layout_view_holder, new ApplyInfluencerFragment());
        fragmentTransaction.commit();
    }
}

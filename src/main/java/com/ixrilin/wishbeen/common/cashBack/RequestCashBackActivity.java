/*
 * Hosts RequestCashBackFragment: sets the default layout and a top action bar with a back button,
 * then places a new fragment in layout_view_holder, replacing whatever was there.
 */
package com.ixrilin.wishbeen.common.cashBack;

import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class RequestCashBackActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_default);
        setDefaultTopActionBar(true).showLeftBackBtn();
        FragmentTransaction c = getSupportFragmentManager().beginTransaction();
        c.replace(R.id.layout_view_holder, new RequestCashBackFragment());
        c.commit();
    }
}

/*
 * Shows the account transfer fragment in the default wrapper layout, under a top action bar with a
 * back button.
 */
package com.ixrilin.wishbeen.common.wishBeenPoint;

import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class AccountTransferActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_default);

        setDefaultTopActionBar(true).showLeftBackBtn();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.layout_view_holder, new AccountTransferFragment());
        fragmentTransaction.commit();
    }
}

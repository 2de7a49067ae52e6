package com.ixrilin.wishbeen.common.wishBeenPoint;

import a.k.a.C;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class AccountTransferActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the transaction below, which refers to R.id.layout_view_holder from this
        // layout.
        setContentView(R.layout.wrapper_default);

        setDefaultTopActionBar(true).showLeftBackBtn();

        C fragmentTransaction = getSupportFragmentManager().a();
        fragmentTransaction.b(R.id.layout_view_holder, new AccountTransferFragment());
        fragmentTransaction.a();
    }
}

/*
 * Hosts SettingEmailFragment: it sets the default layout and a top action bar with a back button,
 * then puts the fragment into the holder view, where the fragment resets that bar's title and
 * hides its right buttons.
 */
package com.ixrilin.wishbeen.common.setting;

import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;

public class SettingEmailActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wrapper_default);
        WishBeenDefaultActionBar rightArrowActionBar = setDefaultTopActionBar(true);
        rightArrowActionBar.showLeftBackBtn();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.layout_view_holder, new SettingEmailFragment());
        ft.commit();
    }
}

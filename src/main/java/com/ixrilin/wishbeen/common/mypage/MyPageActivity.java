/*
 * Hosts a single MyPageFragment in the default wrapper layout under a back-button action bar,
 * forwarding the intent's "active" extra as a fragment argument when it is non-empty.
 */
package com.ixrilin.wishbeen.common.mypage;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

import org.apache.commons.lang3.StringUtils;

public class MyPageActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrapper_default);
		setDefaultTopActionBar(true).showLeftBackBtn();

		String active = getIntent().getStringExtra("active");
		// When the extra is null or empty, args stays null, so the fragment sees no arguments and
		// opens on its first tab.
		Bundle args = null;
		if(!StringUtils.isEmpty(active)){
			args = new Bundle();
			args.putString("active", active);
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		Fragment fragment = new MyPageFragment();
		fragment.setArguments(args);
		ft.replace(R.id.layout_view_holder, fragment);

		ft.commit();
	}
}

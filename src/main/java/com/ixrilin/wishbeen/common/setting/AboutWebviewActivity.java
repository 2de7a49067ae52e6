/*
 * Sets up a screen with one web view under the default action bar, which shows a back button and
 * the about title. The web view then loads the about address held by the Initializer singleton.
 */
package com.ixrilin.wishbeen.common.setting;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenWebView;

/**
 * Shows the service introduction page at Initializer.urlAbout.
 */
public class AboutWebviewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);

		WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
		actionBar.showLeftBackBtn();
		actionBar.showTitle(R.string.main_menu_etc_about);

		// The cast requires that webView1 in layout_webview is a WishBeenWebView.
		WishBeenWebView webView = (WishBeenWebView) findViewById(R.id.webView1);
		webView.loadUrl(Initializer.getInstance().urlAbout);
	}
}

/*
 * Shows one web page chosen by the "screen_type" extra. Each page constant pairs an action bar
 * title with a URL held by Initializer, and the page is loaded into the web view with a back
 * button.
 */
package com.ixrilin.wishbeen.common.setting;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenWebView;

public class SimpleWebviewActivity extends BaseActivity {
	
	public static int PAGE_TERMS_OF_SERVICE = 1;
	public static int PAGE_TERMS_OF_SERVICE2 = 2;
	public static int PAGE_NOTICE = 3;
	public static int PAGE_PRIVACY_POLICY = 4;
	public static int PAGE_PRIVACY_POLICY2 = 5;
	public static int PAGE_PRIVACY_POLICY3 = 6;
	public int mPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);

		// When the extra is missing, the value is -1 and matches no page, so no title is set and
		// the URL keeps its initial value.
		mPage = getIntent().getIntExtra("screen_type", -1);

		WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
		actionBar.showLeftBackBtn();
		
		final WishBeenWebView webView = (WishBeenWebView)findViewById(R.id.webView1);
		String url = "";
		// Some constants share a title: 1 and 2 both use the terms title, and 5 and 6 both use the
		// privacy-collect title, but each loads its own URL.
		if(mPage == PAGE_TERMS_OF_SERVICE) {
			actionBar.showTitle(R.string.title_terms_of_service);
			url = Initializer.getInstance().urlTermsOfService;
		} else if(mPage == PAGE_TERMS_OF_SERVICE2) {
			actionBar.showTitle(R.string.title_terms_of_service);
			url = Initializer.getInstance().urlTermsOfService2;
		} else if(mPage == PAGE_NOTICE) {
			actionBar.showTitle(R.string.title_notice);
			url = Initializer.getInstance().urlNotice;
		} else if(mPage == PAGE_PRIVACY_POLICY) {
			actionBar.showTitle(R.string.title_privacy_policy);
			url = Initializer.getInstance().urlPrivacyPolicy;
		} else if(mPage == PAGE_PRIVACY_POLICY2) {
			actionBar.showTitle(R.string.title_privacy_collect);
			url = Initializer.getInstance().urlPrivacyPolicy2;
		} else if(mPage == PAGE_PRIVACY_POLICY3) {
			actionBar.showTitle(R.string.title_privacy_collect);
			url = Initializer.getInstance().urlPrivacyPolicy3;
		}
		webView.loadUrl(url);
		
	}
}

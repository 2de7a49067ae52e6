package com.ixrilin.wishbeen.common.setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenWebView;

/**
 * Shows any web page, given by the "url" extra. The title follows the page's own title, and back
 * walks the page history before closing the screen. Callers also pass "screen_type" (3 for a
 * plain URL, 1 for hotel pages); the page is loaded the same way for every type.
 */
public class CommonWebviewActivity extends BaseActivity {

	public WishBeenWebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);

		final WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
		actionBar.showLeftBackBtn();

		String url = getIntent().getStringExtra("url");

		mWebView = (WishBeenWebView) findViewById(R.id.webView1);
		mWebView.addWebViewEventListener(new WishBeenWebView.WebViewEventListener() {
			@Override
			public void onPageLoadStarted(WebView view, String url) {
				showLoadingView();
			}

			@Override
			public void onPageLoadFinished(WebView view) {
				hideLoadingView();
				if (view.getTitle() != null) {
					actionBar.showTitle(view.getTitle());
				}
			}

			@Override
			public void onProgressChanged(int newProgress) {
			}
		});

		mWebView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return;
		}
		super.onBackPressed();
	}
}

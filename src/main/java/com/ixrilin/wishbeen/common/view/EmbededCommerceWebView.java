/*
 * Hosts a web page as one page of a ViewPage and loads its URL lazily, the first time the page is
 * selected. setParam must supply the URL before selected() runs. selected() then loads it once
 * with custom User-Agent and apptype headers and marks the page as loaded. Every URL load reported
 * by the web view is sent to a separate CommonWebviewActivity instead. The loading view shown
 * during init is hidden when a page finishes loading or when a link is handed off.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import c.a.a.a.ViewInjector;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.setting.CommonWebviewActivity;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenWebView;

import java.util.HashMap;
import java.util.Map;

public class EmbededCommerceWebView extends ViewPage implements SwipeCloseLayout.SwipeClosable {

    public WishBeenWebView mWebView;
    public String url;
    /**
     * Guards selected() so that selecting the page again does not reload it; nothing in this class
     * resets it.
     */
    public boolean isSelected = false;

    public EmbededCommerceWebView(Context context) {
        super(context);
        init();
    }

    public EmbededCommerceWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override public void initSwipeCloseLayout() {

    }

    private void init() {


        mWebView = (WishBeenWebView)ViewInjector.inflateAndFind(EmbededCommerceWebView.this,
            R.layout.layout_embeded_webview, EmbededCommerceWebView.this, R.id.webView);

        mWebView.setOnScrollChangedListener(new WishBeenWebView.OnScrollChangedListener() {
            @Override public void onScrollChange(View v, int deltaX, int deltaY, int lastDeltaX,
                int lastDeltaY, boolean scrollTouch) {
            }
        });

        // Long presses are consumed by a listener that returns true, with haptic feedback turned
        // off, so a long press produces no action here.
        mWebView.setHapticFeedbackEnabled(false);
        mWebView.setLongClickable(false);
        mWebView.setOnLongClickListener(new OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                return true;
            }
        });

        mWebView.addWebViewEventListener(new WishBeenWebView.WebViewEventListener() {

            @Override public void onProgressChanged(int progress) { }

            @Override public void onPageLoadFinished(WebView view) {

                hideLoadingView();
            }

            @Override public void onPageLoadStarted(WebView view, String url) { }
        });

        mWebView.setOnUrlLoadListener(new WishBeenWebView.OnUrlLoadListener() {
            // Returning true after starting the activity reports the URL as handled by this
            // listener.
            @Override public boolean onUrlLoad(WebView view, final String url) {

                // Links are opened in a separate web view screen
                Intent intent = new Intent(getContext(), CommonWebviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("screen_type", 3);

                getContext().startActivity(intent);

                hideLoadingView();
                return true;
            }
        });

        showLoadingView();
    }


    @Override public void selected() {

        if(isSelected) return;

        Map<String, String> extraHeaders = new HashMap<String, String>();
        // Both header values are read from the application singleton at load time, not at
        // construction.
        extraHeaders.put("User-Agent", BaseWishBeenApplication.wishbeenApplication.getUserAgent());
        extraHeaders.put("apptype", BaseWishBeenApplication.wishbeenApplication.getAppType());

        mWebView.loadUrl(url, extraHeaders);

        isSelected = true;
    }

    @Override public void setParam(Object param) {
        // The parameter is cast to String, so a parameter of any other type throws
        // ClassCastException; the URL is only read when selected() first runs.
        url = (String)param;
    }
}

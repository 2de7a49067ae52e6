/*
 * Shows one of three web pages chosen by the integer "screen_type" argument. onCreateView resets
 * the shared top action bar and picks the matching URL from the Initializer singleton and the
 * matching title. It then loads that URL in the layout's web view, with the loading view shown
 * until the web view reports a finished page. URLs passed to the web view's load listener are
 * handed to CommonWebviewActivity with screen_type 3.
 */
package com.ixrilin.wishbeen.common.main.commerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.setting.CommonWebviewActivity;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenWebView;

public class CommerceWebViewFragment extends BaseFragment {

    /**
     * These are the accepted "screen_type" values. Any other value, including the default -1 when
     * the argument is missing, makes onCreateView throw.
     */
    public static final int PAGE_HOTEL = 1;
    public static final int PAGE_FLIGHT = 2;
    public static final int PAGE_CASHBACK_PARTNER = 3;

    public WishBeenDefaultActionBar mActionBar;
    public WishBeenWebView mWebView;

    public int mType;

    private void setActionBar() {

        mActionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        mActionBar.reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mType = getArguments().getInt("screen_type", -1);

        View view = inflater.inflate(R.layout.layout_webview, container, false);

        setActionBar();

        String url;
        if (mType == PAGE_HOTEL) {
            url = Initializer.getInstance().urlWishBeenHotel;
            mActionBar.showTitle(R.string.main_menu_reservation_hotel);

        } else if (mType == PAGE_FLIGHT) {
            url = Initializer.getInstance().urlWishBeenFlight;
            mActionBar.showTitle(R.string.main_menu_reservation_flight);

        } else if (mType == PAGE_CASHBACK_PARTNER) {
            url = Initializer.getInstance().urlWishBeenCashback;
            mActionBar.showTitle(R.string.main_menu_cashback_partner);

        } else {

            // An unknown type fails here, before the web view is looked up, so callers must pass
            // one of the three constants.
            throw new RuntimeException("Wrong Type");
        }

        mWebView = (WishBeenWebView)view.findViewById(R.id.webView1);

        mWebView.setOnUrlLoadListener(new WishBeenWebView.OnUrlLoadListener() {
            @Override
            public boolean onUrlLoad(WebView webView, String url) {

                // The URL is opened in a new CommonWebviewActivity, and the listener returns true
                // after starting it.
                Intent intent = new Intent(getContext(), CommonWebviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("screen_type", 3);
                getContext().startActivity(intent);
                return true;
            }
        });

        mWebView.addWebViewEventListener(new WishBeenWebView.WebViewEventListener() {
            @Override
            public void onPageLoadStarted(WebView webView, String url) {

            }

            @Override
            public void onProgressChanged(int newProgress) {

            }

            @Override
            public void onPageLoadFinished(WebView webView) {

                hideLoadingView();
            }
        });

        // The finish listener is registered before loading starts, so the loading view shown next
        // is hidden by the first finished page.
        mWebView.loadUrl(url);
        showLoadingView();

        return view;
    }
}

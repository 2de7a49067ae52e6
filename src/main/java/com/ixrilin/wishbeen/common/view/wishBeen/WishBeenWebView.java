/*
 * WebView set up for the app's pages, with JavaScript and DOM storage on, pinch zoom without
 * on-screen controls, a wide viewport, a transparent background and the cache cleared on creation.
 * Its own WebViewClient and WebChromeClient pass page start, finish and progress events to
 * registered WebViewEventListeners. They also route each navigation to an external app, an in-app
 * action or the optional OnUrlLoadListener, track the zoom scale and answer geolocation prompts
 * through the hosting activity. The tracked scale feeds the scroll helpers, which onScrollChanged
 * and onTouchEvent use to report the end of the page and to decide when a parent may take over a
 * drag.
 */
package com.ixrilin.wishbeen.common.view.wishBeen;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WishBeenWebView extends WebView {

    /**
     * Latest vertical scroll offset, updated on every onScrollChanged call.
     */
    public int scrollTop;
    /**
     * Listeners are called in the order they were added; this class offers no way to remove one.
     */
    public List<WebViewEventListener> mListWebViewEventListener = new ArrayList<WebViewEventListener>();
    public OnScrollChangedListener mOnScrollChangedListener;
    public OnUrlLoadListener mOnUrlLoadListener;
    /**
     * Zoom factor taken from onScaleChanged. It stays 0 until the first scale change, so
     * getScrollHeight() returns 0 until then.
     */
    public float mScale = 0;

    public interface WebViewEventListener {
        public void onPageLoadStarted( WebView view, String url );

        public void onPageLoadFinished( WebView view );

        public void onProgressChanged( int newProgress );
    }

    public interface OnScrollChangedListener {
        void onScrollChange( View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY, boolean scrollEnd );
    }

    public interface OnUrlLoadListener {
        boolean onUrlLoad( WebView view, String url );
    }

    public WishBeenWebView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    public WishBeenWebView( Context context ) {
        super( context );
        init();
    }

    private void init() {
        setFitsSystemWindows( true );
        setBackgroundColor( ContextCompat.getColor( getContext(), android.R.color.transparent ) );
        // Passing true also clears cached files on disk, not only the in-memory cache.
        clearCache( true );
        getSettings().setJavaScriptEnabled( true );
        getSettings().setDomStorageEnabled( true );
        setWebViewClient( mWebViewClient );
        setWebChromeClient( mWebChromeClient );
        getSettings().setBuiltInZoomControls( true );
        getSettings().setDisplayZoomControls( false );
        getSettings().setLoadWithOverviewMode( true );
        getSettings().setUseWideViewPort( true );
        getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
        getSettings().setSupportMultipleWindows( false );

        // Remote content debugging is turned on only for debug builds and only on API 19 and
        // above, where the static method exists.
        if ( Utils.isDebugBuild( getContext() ) && 19 <= Build.VERSION.SDK_INT )
            setWebContentsDebuggingEnabled( true );
    }

    public WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished( WebView view, String url ) {
            // Listeners hear of the finished load before the view requests focus and before the
            // superclass call.
            for ( int i = 0; i < mListWebViewEventListener.size(); i++ ) {
                mListWebViewEventListener.get( i ).onPageLoadFinished( view );
            }

            view.requestFocus();

            super.onPageFinished( view, url );
        }

        @Override
        public void onPageStarted( WebView view, String url, android.graphics.Bitmap favicon ) {
            // The superclass runs first here, then every listener is told the URL that started
            // loading.
            super.onPageStarted( view, url, favicon );

            for ( int i = 0; i < mListWebViewEventListener.size(); i++ ) {
                mListWebViewEventListener.get( i ).onPageLoadStarted( view, url );
            }

        };

        @Override
        public boolean shouldOverrideUrlLoading( final WebView view, String url ) {

            // Both clients cast the view's context to BaseActivity, so this view must be hosted by
            // one, or the cast throws ClassCastException.
            final BaseActivity activity = (BaseActivity) getContext();

            // Any URL that Utils.isWishbeenUrl does not accept is handed to the system with
            // ACTION_VIEW and never loaded in this view. If no app can open it, the failure is
            // only logged and true is still returned.
            if ( !Utils.isWishbeenUrl( url ) ) {
                try {
                    activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
                } catch ( Exception ignore ) {
                    Log.w( BaseWishBeenApplication.packageName, url, ignore );
                }
                return true;
            }

            if ( url != null && url.startsWith( "intent://" ) ) {
                try {
                    Intent intent = Intent.parseUri( url, Intent.URI_INTENT_SCHEME );
                    intent.addCategory( Intent.CATEGORY_BROWSABLE );
                    intent.setComponent( null );
                    intent.setSelector( null );

                    if ( activity.getPackageManager().getLaunchIntentForPackage( intent.getPackage() ) != null ) {
                        activity.startActivity( intent );
                    } else {
                        Intent marketIntent = new Intent( Intent.ACTION_VIEW );
                        marketIntent.setData( Uri.parse( "market://details?id=" + intent.getPackage() ) );
                        activity.startActivity( marketIntent );
                    }
                    return true;
                } catch ( Exception ignore ) {
                    ignore.printStackTrace();
                }
            } else if ( !Utils.isHttpProtocol( url ) ) {
                try {
                    activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
                    activity.finish();
                    return true;
                } catch ( Exception ignore ) {

                    Log.w( BaseWishBeenApplication.packageName, url, ignore );
                    return false;
                }
            }

            // Any URL reaching this point either triggers an in-app action through
            // WishBeenUtils.doActionByUrl, which stops the load, or goes to mOnUrlLoadListener,
            // whose return value decides. With no listener set, false lets the WebView load the
            // page.
            if ( Utils.isUrlEnableAppUi( url ) ) {
                WishBeenUtils.doActionByUrl( getContext(), url );
                return true;
            } else {
                boolean preventLoad = false;
                if ( mOnUrlLoadListener != null )
                    preventLoad = mOnUrlLoadListener.onUrlLoad( view, url );
                return preventLoad;
            }
        };

        @Override
        public void onScaleChanged( WebView view, float oldScale, float newScale ) {
            super.onScaleChanged( view, oldScale, newScale );
            // Keeps mScale in step with the page zoom for the scroll-height maths.
            setCurrentScale( newScale );
        }

        @Override
        public WebResourceResponse shouldInterceptRequest( WebView view, WebResourceRequest request ) {
            return super.shouldInterceptRequest( view, request );
        }
    };

    public WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged( WebView view, int newProgress ) {
            for ( int i = 0; i < mListWebViewEventListener.size(); i++ ) {
                mListWebViewEventListener.get( i ).onProgressChanged( newProgress );
            }
        }

        @Override
        public void onCloseWindow( WebView window ) {
        }

        @Override
        public void onGeolocationPermissionsShowPrompt( final String origin, final GeolocationPermissions.Callback callback ) {
            ( (BaseActivity) getContext() ).permissionRequester.getLocationPermission( new DefaultEventListener<Boolean>() {
                @Override
                public void onEvent( Boolean data ) {
                    // The result is passed as both the allow and the retain flag, so a grant or a
                    // denial is remembered for that origin.
                    if ( data ) {
                        callback.invoke( origin, true, true );
                    } else {
                        callback.invoke( origin, false, false );
                    }
                }
            } );
        }
    };

    public void addWebViewEventListener( WebViewEventListener listener ) {
        mListWebViewEventListener.add( listener );
    }

    public String getCurrentUrl() {
        return getUrl();
    }

    public void setOnScrollChangedListener( OnScrollChangedListener scrollInterface ) {
        mOnScrollChangedListener = scrollInterface;
    }

    public void setOnUrlLoadListener( OnUrlLoadListener urlLoadListener ) {
        mOnUrlLoadListener = urlLoadListener;
    }

    /**
     * Content height is multiplied by the current scale to get view pixels. Example: a content
     * height of 1002 at scale 2.0 gives floor((1002 − 2) × 2.0) = 2000.
     */
    public int getScrollHeight() {
        return (int) Math.floor( ( getContentHeight() - 2 ) * mScale );
    }

    /**
     * True when the scaled content is taller than the view itself.
     */
    public boolean hasScroll() {
        return getScrollHeight() > getMeasuredHeight();
    }

    public boolean canScrollUp() {
        return getScrollY() > 0;
    }

    /**
     * Example: with a view height of 800 and a scroll height of 2000, scrollY 1150 gives 1950 <
     * 2000, so the result is true; at scrollY 1200 the sum reaches 2000, so it is false.
     */
    public boolean canScrollDown() {
        int webViewMeasuredHeight = getMeasuredHeight();
        int webViewScrollY = getScrollY();

        return webViewScrollY + webViewMeasuredHeight < getScrollHeight();
    }

    public boolean canGoBack() {
        return super.canGoBack();
    }

    public void goBack() {
        super.goBack();
    }

    public void setCurrentScale( float scale ) {
        mScale = scale;
    }

    @Override
    public void onScrollChanged( int l, int t, int oldl, int oldt ) {
        super.onScrollChanged( l, t, oldl, oldt );

        scrollTop = t;

        if ( mOnScrollChangedListener != null ) {
            // This is the same comparison as canScrollDown() turned around with >=, so scrollEnd
            // becomes true once t reaches the scroll height minus the view height.
            boolean scrollEnd = ( t >= getScrollHeight() - getMeasuredHeight() );
            mOnScrollChangedListener.onScrollChange( this, l, t, oldl, oldt, scrollEnd );
        }
    }

    /**
     * Vertical scroll offset at the last ACTION_DOWN. Later events compare it with the current
     * offset to tell the scroll direction.
     */
    public float actionDownY = 0;
    /**
     * Set once this view has claimed the gesture from its parent. While it is set, both release
     * branches are skipped, so the claim is renewed on every event until the next ACTION_DOWN
     * resets it.
     */
    public boolean isDisallowed = false;

    @Override
    public boolean onTouchEvent( MotionEvent event ) {

        if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
            actionDownY = getScrollY();
            isDisallowed = false;
        }else if( isDisallowed == false  &&  canScrollDown() == false && actionDownY >= getScrollY() ) {
            requestDisallowInterceptTouchEvent( false );
        } else if( isDisallowed == false  && canScrollUp() == false && actionDownY <= getScrollY() ){
            requestDisallowInterceptTouchEvent( false );
        } else {
            // Disable parent view for scrolling
            requestDisallowInterceptTouchEvent( true );
            isDisallowed = true;
        }

        // The event always reaches WebView's own handling, whichever choice was made for the
        // parent.
        return super.onTouchEvent( event );
    }

    @Override
    public void loadUrl( String url ) {
        String packageName = BaseWishBeenApplication.packageName;

        // Every loadUrl(String) call passes through here and adds headers asking servers and
        // caches not to serve a cached copy; loadUrl(String, Map) is not overridden and is used
        // directly.
        Map<String, String> headers = new HashMap<String, String>( 2 );
        headers.put( "Pragma", "no-cache" );
        headers.put( "Cache-Control", "no-cache" );
        loadUrl( url, headers );
    }
}

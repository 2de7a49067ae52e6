/*
 * Shows a square AdMob banner. The constructor keeps the hosting activity and ad unit id and
 * inflates the layout. init() must be called separately: it builds a new AdView whose side equals
 * the screen width in dp, loads a request, adds 20 dp top padding and attaches the ad.
 */
package com.ixrilin.wishbeen.common.banner;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.utils.Utils;

public class AdMobBannerView extends BaseView {

    public BaseActivity mActivity;

    public NativeExpressAdView adMobView;
    public String adUnitId;

    public AdMobBannerView(Context context, String adUnitId) {
        super(context);

        // The context must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = (BaseActivity)context;
        this.adUnitId = adUnitId;
        LayoutInflater.from(getContext()).inflate(R.layout.ad_mob_banner, this);
    }

    /**
     * Each call adds another AdView to this view.
     */
    public void init() {
        Resources systemResources = getContext().getResources();
        DisplayMetrics displayMetrics = systemResources.getDisplayMetrics();

        float density = displayMetrics.density;
        // Example: 1080 px at density 3.0 gives 360 dp, so the ad is 360 x 360.
        float dpWidth = displayMetrics.widthPixels / density;
        int width = (int) dpWidth;
        int height = width;


        AdSize adSize = new AdSize(width, height);
        AdView adView = new AdView(getContext());
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        this.setPadding(0, Utils.getPixelFormDp(mActivity, 20f), 0, 0);
        this.addView(adView);
    }

}

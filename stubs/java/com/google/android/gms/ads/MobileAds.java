// Stand-in for Google Mobile Ads MobileAds: initialize does nothing (there is no ad network).
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static final class Settings {
    }

    public static void initialize(Context context, String applicationCode, Settings settings) {
    }
}

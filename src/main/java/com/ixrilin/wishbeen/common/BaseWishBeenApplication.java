/*
 * Provides the application base, which stores itself, the application context, the package name
 * and a new CookieManager in static fields during onCreate, then initializes Fresco. Request hosts
 * follow the current server environment from WishBeenUtils. The API prefix comes from string
 * resources, and the thumbnail prefix is a fixed host for TEST and REAL or the dev prefix plus
 * "/img/" for DEV. Subclasses supply the API version, startup activity class and Google
 * identifiers.
 */
package com.ixrilin.wishbeen.common;

import androidx.multidex.MultiDexApplication;

import android.content.Context;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.net.CookieManager;

public abstract class BaseWishBeenApplication extends MultiDexApplication {


    /**
     * Assigned in onCreate; getInstance() returns null before that.
     */
    public static BaseWishBeenApplication wishbeenApplication;

    public static BaseActivity currentActivity;

    public static Context context = null;
    public static String packageName = null;
    public static CookieManager cookieManager = null;

    /**
     * Set to true by BaseStartUpActivity.initAndStart().
     */
    public static boolean isStarted = false;

    public abstract String getRequestHostSurfix();

    public abstract String getServerApiVersion();
    public abstract Class<? extends BaseStartUpActivity> getStartupActivityClass();


    // FOR GOOGLE
    public abstract String getGoogleApiKey();
    public abstract String getGoogleWebOauthClientId();
    public abstract String getGoogleOauthClientId();
    public abstract String getGoogleProjectNo();


    public String getUserAgent() {
        return "TripPlanner_Android";
    }

    public String getAppType() {
        // Joins the identity and full version with an underscore.
        return AppInfos.getInstance().whoAmI() + "_" + WishBeenUtils.getAppFullVersion();
    }

    public static BaseWishBeenApplication getInstance() {
        return wishbeenApplication;
    }


    public String getRequestHostPrefix() {
        Constants.ServerEnv serverEnv = WishBeenUtils.getServerEnv();
        // REAL and any other value fall through to the default production prefix.
        switch (serverEnv) {
            case TEST:
                return getString(R.string.request_test_host_prefix);
            case DEV:
                return getString(R.string.request_dev_host_prefix);
        }
        return getString(R.string.request_host_prefix);
    }

    public String getThumbnailRequestHostPrefix() {
        Constants.ServerEnv serverEnv = WishBeenUtils.getServerEnv();
        // Stays empty if the environment matches none of the three cases.
        String prefixHost = "";
        // TEST and REAL use the thumbnail host; DEV, the local server replacement's /img
        switch (serverEnv) {
            case TEST:
            case REAL:
                prefixHost = "https://thumbnails.example/";
                break;
            case DEV:
                prefixHost = getString(R.string.request_dev_host_prefix) + "/img/";
        }

        return prefixHost;
    }




    @Override
    public void onCreate() {
        super.onCreate();

        // The static fields are set before Fresco init, right after super.onCreate().
        wishbeenApplication = this;
        context = this.getApplicationContext();
        packageName = context.getPackageName();

        cookieManager = new CookieManager();

        FrescoHelper.init(this);

    }

}

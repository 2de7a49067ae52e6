package com.ixrilin.wishbeen;

import android.provider.Settings;

import com.facebook.soloader.SoLoader;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import org.robolectric.shadows.ShadowView;

import wishbeen.server.WishBeenServer;

/**
 * The host's part of the start under Robolectric: the local server replacement is started once
 * per JVM before the app; Robolectric leaves the native library folder unset, so Fresco's
 * SoLoader is put in test mode before the application's onCreate, and the device gets the
 * ANDROID_ID that a real one has; then the server environment is
 * set to DEV, as the splash's hidden selector does, so that the app reaches the local server.
 */
public class TestWishBeenApplication extends WishBeenApplication {
    @Override
    public void onCreate() {
        WishBeenServer.start();
        // View animations run as a device draws them, on the looper's clock: Robolectric's own
        // runner plays each to its end at once, and a loading animation that restarts itself
        // would keep the looper busy for ever.
        ShadowView.setUseRealViewAnimations(true);
        SoLoader.setInTestMode();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7c0de0d1ce42");
        super.onCreate();
        WishBeenUtils.setServerEnv(Constants.ServerEnv.DEV);
    }
}

package com.ixrilin.wishbeen;

import com.facebook.soloader.SoLoader;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import wishbeen.server.WishBeenServer;

/**
 * The host's part of the start under Robolectric: the local server replacement is started once
 * per JVM before the app; Robolectric leaves the native library folder unset, so Fresco's
 * SoLoader is put in test mode before the application's onCreate; then the server environment is
 * set to DEV, as the splash's hidden selector does, so that the app reaches the local server.
 */
public class TestWishBeenApplication extends WishBeenApplication {
    @Override
    public void onCreate() {
        WishBeenServer.start();
        SoLoader.setInTestMode();
        super.onCreate();
        WishBeenUtils.setServerEnv(Constants.ServerEnv.DEV);
    }
}

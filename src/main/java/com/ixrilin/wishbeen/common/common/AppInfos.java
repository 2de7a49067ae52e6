/*
 * Describes the app variants this shared code can be built into and tells which one is running.
 * Four App records are created as static constants, each holding a type key, a display name read
 * from string resources and a package name. The single shared instance lists them in a fixed
 * order, and whoAmI matches the running package name against that list. The constants read
 * resources through the application's static context when the class loads, so that context must be
 * set before any member of this class is touched.
 */
package com.ixrilin.wishbeen.common.common;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;

import java.util.ArrayList;
import java.util.List;

public class AppInfos {

    /**
     *
     * 지금 어떤 App인지 확인하는 함수
     *
     *  com.ixrilin.wishbeen.common.common.AppInfos infos = com.ixrilin.wishbeen.common.common.AppInfos.getInstance();
     * com.ixrilin.wishbeen.common.common.AppInfos.App myApp = infos.whoAmI();
     *
     * if(myApp.equals(com.ixrilin.wishbeen.common.common.AppInfos.APP_JEJU)) {
     * // 제주 어플이다.
     * } else if(myApp.equals(com.ixrilin.wishbeen.common.common.AppInfos.APP_SINGAPORE)) {
     * // 싱가포르이다.
     * } else if(myApp.equals(com.ixrilin.wishbeen.common.common.AppInfos.APP_GLOBAL)) {
     * // 글로벌 어플이다.
     * } else if(myApp.equals(com.ixrilin.wishbeen.common.common.AppInfos.APP_MARIEINJEJU)) {
     * // 메리어 제주다.
     * }
     *
     */

    public static final App APP_GLOBAL = new App("Global", BaseWishBeenApplication.context.getResources().getString(R.string.app_display_name_global), "com.ixrilin.wishbeen");
    public static final App APP_JEJU = new App("Jeju", BaseWishBeenApplication.context.getResources().getString(R.string.app_display_name_jeju), "com.ixrilin.wishbeen.jeju");
    public static final App APP_SINGAPORE = new App("Singapore", BaseWishBeenApplication.context.getResources().getString(R.string.app_display_name_singapore), "com.ixrilin.wishbeen.singapore");
    public static final App APP_MARIEINJEJU = new App("MarieInJeju", BaseWishBeenApplication.context.getResources().getString(R.string.app_display_name_marie_in_jeju), "com.ixrilin.wishbeen.marieinjeju");

    /**
     * Initialised after the four constants above because static fields run in textual order;
     * placed above them, the constructor would add four nulls to the list.
     */
    public static AppInfos mAppInfos = new AppInfos();
    public List<App> mListApp;

    public AppInfos() {
        mListApp = new ArrayList<>();
        mListApp.add(APP_GLOBAL);
        mListApp.add(APP_JEJU);
        mListApp.add(APP_SINGAPORE);
        mListApp.add(APP_MARIEINJEJU);
    }

    public static AppInfos getInstance() {
        return mAppInfos;
    }

    public List<App> getListAppInfo() {
        return mListApp;
    }

    /**
     * Scans the list in order and returns the first entry whose package name equals the running
     * package. It throws an unchecked exception with no message when none matches, for example in
     * a build whose package is not one of the four.
     */
    public App whoAmI() {

        for (int i = 0; i < mListApp.size(); i++) {
            if (mListApp.get(i).PACKAGE_NAME.equals(BaseWishBeenApplication.context.getPackageName())) {
                return mListApp.get(i);
            }
        }

        throw new RuntimeException();
    }

    public static class App {
        public final String APP_TYPE;
        public final String DISPLAY_NAME;
        public final String PACKAGE_NAME;

        public App(String APP_TYPE, String DISPLAY_NAME, String PACKAGE_NAME) {
            this.APP_TYPE = APP_TYPE;
            this.DISPLAY_NAME = DISPLAY_NAME;
            this.PACKAGE_NAME = PACKAGE_NAME;
        }

        /**
         * Compares only the type key, so records with equal keys match even if their other fields
         * differ. This overloads rather than overrides Object.equals, so collections and calls
         * through an Object reference still compare by identity.
         */
        public boolean equals(App toCompareApp) {
            return APP_TYPE.equals(toCompareApp.APP_TYPE);
        }

        @Override
        public String toString() {
            return APP_TYPE;
        }

    }
}

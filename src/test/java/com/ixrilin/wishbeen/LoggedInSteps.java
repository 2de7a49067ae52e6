package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.graphics.Bitmap;
import android.webkit.CookieManager;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.mypage.notification.NotificationActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import wishbeen.server.Store;
import wishbeen.server.WishBeenServer;

/** Steps of a logged-in user: log in by session cookie, tap a drawer row, read a screen. */
public class LoggedInSteps {

    /** Logs a seeded user in (a session and its cookie where the app's requests read it) and starts the app. */
    static MainActivity startLoggedIn(String userId) {
        String sid = WishBeenServer.store().openSession(userId);
        CookieManager.getInstance().setCookie(WishBeenServer.baseUrl(), WishBeenServer.SESSION_COOKIE + "=" + sid);
        MainActivity main = AppRunner.startApp();
        assertEquals(userId, User.getInstance().getId());
        return main;
    }

    /**
     * Opens the drawer from the action bar's menu button (it refreshes the user first) and taps a
     * menu row; the drawer's slides are run to their end at once, as the display would.
     */
    static void tapDrawer(MainActivity main, int rowId) {
        DrawerLayout drawer = main.mDrawerLayout;
        // the slide that an earlier opening started (no frames are drawn here) runs to its end first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        drawer.closeDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        boolean[] sliding = {false};
        DrawerLayout.SimpleDrawerListener listener = new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                sliding[0] = true;
            }
        };
        drawer.addDrawerListener(listener);
        main.getTopActionBar().findViewById(R.id.img_actionBar_left).performClick();
        AppRunner.waitUntil(() -> sliding[0]);
        drawer.removeDrawerListener(listener);
        drawer.openDrawer(Gravity.START, false);
        main.findViewById(rowId).performClick();
        drawer.closeDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

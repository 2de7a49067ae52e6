package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.main.city.sub.CitySpotView;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import wishbeen.server.WishBeenServer;

/** Jobs 37 to 43: spots from the home screen, against the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class SpotJobsTest {

    /** Logs a seeded user in as the app keeps a login: the session cookie and the saved user. */
    static void login(String userId) {
        String sid = WishBeenServer.store().openSession(userId);
        CookieManager.getInstance().setCookie(WishBeenServer.baseUrl(), WishBeenServer.SESSION_COOKIE + "=" + sid);
        ObjectNode me = new ObjectMapper().createObjectNode();
        me.put("_id", userId);
        me.put("nickname", userId);
        User.getInstance().set(me);
    }

    static <T extends View> List<T> all(View root, Class<T> type, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root) && keep.test(type.cast(root))) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), type, keep));
        }
        return out;
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static List<String> texts(Activity a) {
        return AppRunner.texts(root(a));
    }

    static void waitForText(Activity a, String text) {
        try {
            AppRunner.waitUntil(() -> texts(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown in " + texts(a));
        }
    }

    /** Home, then "Show more" under the city's spots of category1, to the spot list. */
    static SpotListActivity openSpotList(MainActivity main, String category1) {
        all(root(main), CitySpotView.class, v -> category1.equals(v.category1)).get(0).findViewById(R.id.layout_more).performClick();
        return AppRunner.launch(SpotListActivity.class, AppRunner.nextStarted(main));
    }

    /** Taps the shown list item of the named spot and follows to its detail screen. */
    static SpotDetailActivity openSpot(Activity list, String name) {
        waitForText(list, name);
        all(root(list), SpotListItemView.class, v -> AppRunner.texts(v).contains(name)).get(0).findViewById(R.id.layout_frame).performClick();
        SpotDetailActivity detail = AppRunner.launch(SpotDetailActivity.class, AppRunner.nextStarted(list));
        waitForText(detail, name);
        return detail;
    }

    @Test
    public void browseSpotsByCategoryTabs() {
        MainActivity main = AppRunner.startApp();
        SpotListActivity list = openSpotList(main, "1");
        waitForText(list, "Copper Kettle Noodles");
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("Jeju Food", "All", "Restaurant", "Bakery and cafe")));
        assertFalse(shown.contains("Tidepool Bakery")); // a bakery of another city
        assertFalse(shown.contains("Green Tea Field")); // a sight
    }

    @Test
    public void nearbySightsAreSortedByDistanceWithinTheRange() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.2049);
        here.setLongitude(12.7712); // at Old Mill Square, 900 m from Green Tea Field
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        MainActivity main = AppRunner.startApp();
        root(main).findViewById(R.id.btn_attraction).performClick();
        SpotListActivity list = AppRunner.launch(SpotListActivity.class, AppRunner.nextStarted(main));
        waitForText(list, "Green Tea Field");
        List<String> shown = texts(list);
        assertTrue(shown.indexOf("Old Mill Square") < shown.indexOf("Green Tea Field")); // nearer first, though less popular
        assertFalse(shown.contains("Pine Ridge Lookout")); // thousands of km away
    }
}

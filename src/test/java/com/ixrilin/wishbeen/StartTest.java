/*
 * Robolectric tests that launch the app on a 411x891 dp screen through AppRunner and check what
 * the home screen offers. The first test waits for the city page content, prints every text in the
 * window, renders it to a PNG, then checks the tab order and the device record the server stored.
 * The second clicks each city-page button in turn and checks which activity each click starts.
 * Both tests poll with AppRunner.waitUntil, because the splash and the server calls finish after
 * startApp returns.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.post.list.PostListActivity;
import com.ixrilin.wishbeen.common.recommend.RecommendActivity;
import com.ixrilin.wishbeen.common.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;

import wishbeen.server.WishBeenServer;

/**
 * The start: launches the app as the host does, follows the splash to the home screen, prints
 * what it shows and writes target/start-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class, qualifiers = "w411dp-h891dp")
public class StartTest {
    @Test
    public void launchShowsHomeWithCityTabs() throws Exception {
        MainActivity main = AppRunner.startApp();
        // The home content arrives after the splash and the server answers, so reading texts
        // before this wait would miss the curation entries.
        AppRunner.waitUntil(() -> AppRunner.texts(main.getWindow().getDecorView()).contains("First time in Jeju"));

        // The texts are read again after the wait so the assertions below see the full page, in
        // the order AppRunner collects them.
        List<String> texts = AppRunner.texts(main.getWindow().getDecorView());
        System.out.println("Screen: " + main.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        AppRunner.png(main, new File("target/start-home.png"));
        // the city tab from initdata, its page from mainpage/curation and search/notes
        assertEquals("Jeju", texts.get(texts.indexOf("Trip Planner") + 1));
        // The whole list is the failure message, so a missing entry shows what the screen held
        // instead.
        assertTrue(texts.toString(), texts.contains("Morning on the tea terraces"));
        // push registration through the GCM stand-in reached the server
        AppRunner.waitUntil(() -> WishBeenServer.store().device(Utils.getDeviceId(main)) != null);
        assertEquals("android", WishBeenServer.store().device(Utils.getDeviceId(main)).get("type").asText());
    }

    @Test
    public void cityPageButtonsOpenTheirLists() {
        MainActivity main = AppRunner.startApp();
        // Clicking before the city page is inflated would find no button.
        AppRunner.waitUntil(() -> main.findViewById(R.id.btn_plan) != null);
        // Each row pairs a view id name with the activity class its click must start.
        String[][] buttons = {
                {"btn_plan", PlanListActivity.class.getName()},
                {"btn_community", PostListActivity.class.getName()},
                {"btn_curation", RecommendActivity.class.getName()}};
        for (String[] button : buttons) {
            // The id is looked up by name at run time, so each row names its button as a string.
            main.findViewById(main.getResources().getIdentifier(button[0], "id", main.getPackageName())).performClick();
            assertEquals(button[1], AppRunner.nextStarted(main).getComponent().getClassName());
            // One second of main-looper time lets work posted by the click run before the next
            // button is pressed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}

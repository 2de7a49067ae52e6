/*
 * Robolectric tests of a logged-in user's own page, another user's page, the bookmark tab, picture
 * and cover uploads, the notification inbox and the language setting. They run against the
 * in-process WishBeenServer, whose store the tests read and adjust. Each test logs in through
 * LoggedInSteps.startLoggedIn and reaches a screen through the drawer or an intent. It then waits
 * with AppRunner.waitUntil for the asynchronous load and compares what the views show with what
 * the server holds. tall lays views out large enough that every list row is bound before texts are
 * read. tabsFor builds the expected tab labels from the server's counts, and lastBadge reads the
 * newest launcher-badge broadcast.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.mypage.MyPageFragment;
import com.ixrilin.wishbeen.common.mypage.bookmark.BookmarkedPlanView;
import com.ixrilin.wishbeen.common.mypage.notification.NotificationActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.setting.LanguageSettingActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.view.MenuButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wishbeen.server.WishBeenServer;

/** Jobs 49 to 51 and 59: my page, another user's page, profile picture and cover, notifications, language. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class MyPageJobsTest {

    /** The screen's texts, laid out tall enough for every row of its lists (the lists grow as other tests add plans). */
    static String screenText(Activity a) {
        // Texts are joined with "|" so words from separate views stay apart when searched.
        return String.join("|", AppRunner.texts(tall(a.getWindow().getDecorView())));
    }

    static View tall(View v) {
        // An exact 480 by 20000 measure and layout makes a RecyclerView bind rows well past a
        // phone's height. The same view is returned so calls can be chained.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 20000);
        return v;
    }

    /** Opens the drawer from the action bar's menu button (as LoggedInSteps.tapDrawer does), its slide run to its end. */
    static void openDrawer(MainActivity main) {
        // The flag is set by any drawer state change, which shows that the menu button really
        // started a slide.
        boolean[] sliding = {false};
        main.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                sliding[0] = true;
            }
        });
        main.getTopActionBar().findViewById(R.id.img_actionBar_left).performClick();
        AppRunner.waitUntil(() -> sliding[0]);
        // After the slide has begun, opening without animation jumps straight to the open state.
        main.mDrawerLayout.openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab labels a page shows, and those that the server's counts for the viewer give. */
    static List<String> tabs(MyPageFragment page) {
        List<String> out = new ArrayList<>();
        // Labels are read in tab order for comparison with tabsFor.
        for (int i = 0; i < page.mTabLayout.getTabCount(); i++) out.add(page.mTabLayout.getTab(i).getText());
        return out;
    }

    static List<String> tabsFor(Activity a, String userId, String viewer) {
        JsonNode p = WishBeenServer.myPage().profile(userId, viewer);
        // Labels follow the order plans, bookmarks, posts, wish board, each shown as a label with
        // its count in parentheses from the server profile as the viewer sees it.
        List<String> out = new ArrayList<>(List.of(a.getString(R.string.my_plan) + "(" + p.get("myPlanCount") + ")",
                a.getString(R.string.bookmark) + "(" + p.get("bookmarkCount") + ")",
                a.getString(R.string.title_post) + "(" + p.get("myPostCount") + ")",
                a.getString(R.string.title_wishboard) + "(" + p.get("scrapSpotCount") + ")"));
        // Only the owner's page has the download tab, inserted at index 2 with count 0. The owner
        // therefore gets five tabs and any other viewer four.
        if (userId.equals(viewer)) out.add(2, a.getString(R.string.download) + "(0)");
        return out;
    }

    @Test
    public void myPageFromDrawerAndAnotherUsersPage() {
        MainActivity main = LoggedInSteps.startLoggedIn("user-1");
        LoggedInSteps.tapDrawer(main, R.id.layout_myPage);
        // The title of one of the user's plans appearing marks the page as loaded.
        AppRunner.waitUntil(() -> screenText(main).contains("Two slow days in Jeju"));
        assertTrue(screenText(main).contains("Sunny Walker"));
        MyPageFragment page = (MyPageFragment) main.mCurrentContentFragment;
        assertEquals(tabsFor(main, "user-1", "user-1"), tabs(page));
        // These are the expected texts for each of the owner's five tabs in order, including the
        // empty download tab's message.
        String[] shown = {"Two slow days in Jeju", "Jeju to Harbor Pines loop", "No downloaded plans",
                "Morning on the tea terraces", "Lumeria"};
        for (int i = 0; i < shown.length; i++) {
            ((View) page.mTabLayout.getTab(i).getParent()).performClick();
            int tab = i;
            // The pager may not have created a tab's view yet, so null is waited out before
            // reading its texts.
            AppRunner.waitUntil(() -> page.mAdapter.getView(tab) != null
                    && AppRunner.texts(tall(page.mAdapter.getView(tab))).contains(shown[tab]));
        }

        // an author's page, as an author link opens it: no download tab, only public plans
        MyPageActivity other = AppRunner.launch(MyPageActivity.class,
                new Intent(main, MyPageActivity.class).putExtra("authorId", "user-2"));
        AppRunner.waitUntil(() -> screenText(other).contains("Jeju to Harbor Pines loop"));
        assertTrue(screenText(other).contains("Pebble Lee"));
        assertEquals(tabsFor(main, "user-2", "user-1"),
                tabs((MyPageFragment) other.getSupportFragmentManager().findFragmentById(R.id.layout_view_holder)));
        assertFalse(screenText(other).contains("Draft: tea towns"));
        // The viewer sees fewer of user-2's plans than user-2 does, because her private plans are
        // hidden from others.
        assertTrue(WishBeenServer.myPage().profile("user-2", "user-1").get("myPlanCount").asInt()
                < WishBeenServer.myPage().profile("user-2", "user-2").get("myPlanCount").asInt());
        other.finish();
        shadowOf(Looper.getMainLooper()).idle();

        // opened on its post tab, the profile's answer in before the pager's first layout
        ActivityController<MyPageActivity> onPosts = Robolectric.buildActivity(MyPageActivity.class, new Intent(main, MyPageActivity.class)
                .putExtra("authorId", "user-2").putExtra("active", MyPageFragment.ACTION_POST)).create().start().postCreate(null).resume();
        MyPageFragment postPage = (MyPageFragment) onPosts.get().getSupportFragmentManager().findFragmentById(R.id.layout_view_holder);
        AppRunner.waitUntil(() -> postPage.mTabLayout.getTabCount() > 0);
        onPosts.visible();
        // Index 2 is the post tab here, because another user's page has no download tab.
        AppRunner.waitUntil(() -> postPage.mAdapter.getView(2) != null
                && AppRunner.texts(tall(postPage.mAdapter.getView(2))).contains("Copper Kettle: worth the queue"));
        onPosts.get().finish();
    }

    @Test
    public void aPlanBookmarkedWhileTheBookmarkTabIsEmptyShowsThere() {
        WishBeenServer.store().planStore.bookmark("plan-1", false, "user-2"); // an earlier test may have left it
        MainActivity main = LoggedInSteps.startLoggedIn("user-2"); // she has no bookmarks
        LoggedInSteps.tapDrawer(main, R.id.layout_myPage);
        AppRunner.waitUntil(() -> main.mCurrentContentFragment instanceof MyPageFragment
                && ((MyPageFragment) main.mCurrentContentFragment).mTabLayout.getTabCount() > 0);
        MyPageFragment page = (MyPageFragment) main.mCurrentContentFragment;
        ((View) page.mTabLayout.getTab(1).getParent()).performClick();
        // The wait lasts until the tab is selected and its loading view is gone, so the empty
        // message reflects her real bookmarks.
        AppRunner.waitUntil(() -> page.mAdapter.getView(1) instanceof BookmarkedPlanView && ((BookmarkedPlanView) page.mAdapter.getView(1)).isSelected
                && ((BookmarkedPlanView) page.mAdapter.getView(1)).mLoadingView.getVisibility() == View.GONE); // her bookmarks are in
        assertTrue(AppRunner.texts(tall(page.mAdapter.getView(1))).contains(main.getString(R.string.message_no_data_bookmark_01)));

        PlanDetailActivity detail = AppRunner.launch(PlanDetailActivity.class,
                new Intent(main, PlanDetailActivity.class).putExtra("planId", "plan-1").putExtra("onOffType", 1));
        // The button gets its listener only after the plan loads, and a click before that would do
        // nothing.
        AppRunner.waitUntil(() -> detail.planInfo != null && detail.bookmarkButtonOfActionBar.hasOnClickListeners());
        // The click bookmarks the plan, and the open page's bookmark tab must pick it up.
        detail.bookmarkButtonOfActionBar.performClick();
        // The finally block removes the bookmark even if the assertion fails, so later tests find
        // her with none.
        try {
            AppRunner.waitUntil(() -> AppRunner.texts(tall(page.mAdapter.getView(1))).contains("Two slow days in Jeju"));
        } finally { // she has no bookmarks again
            // This waits for the first click to reach the server before the second click toggles
            // the bookmark back off.
            AppRunner.waitUntil(() -> WishBeenServer.store().planStore.storedUser("user-2").get("bookmarks").toString().contains("plan-1"));
            detail.bookmarkButtonOfActionBar.performClick();
            AppRunner.waitUntil(() -> !WishBeenServer.store().planStore.storedUser("user-2").get("bookmarks").toString().contains("plan-1"));
            AppRunner.waitUntil(() -> AppRunner.texts(tall(page.mAdapter.getView(1))).contains(main.getString(R.string.message_no_data_bookmark_01)));
            detail.finish();
            main.finish();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pictureAndCoverFromDrawerGalleryAreUploadedAndShown() throws Exception {
        MainActivity main = LoggedInSteps.startLoggedIn("user-3");
        openDrawer(main);
        // The badge broadcast reflects user-3's one unread notice once the drawer refreshes the
        // user.
        assertEquals(1, lastBadge()); // user-3's one unread notice
        File picked = new File(main.getCacheDir(), "picked.jpg");
        // A 64 by 48 JPEG written to the cache stands for the picture picked in the gallery.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries the paths in the "listImagePath" string list, which is how the
        // gallery hands back its pick.
        Intent result = new Intent().putStringArrayListExtra("listImagePath", new ArrayList<>(List.of(picked.getPath())));

        main.mImgUserThumbnail.performClick();
        // Tapping the thumbnail asks for confirmation, and OK opens the gallery.
        AppRunner.clickOk(AppRunner.dialogOf(main));
        Intent gallery = AppRunner.nextStarted(main);
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, result); // the picked picture, as the gallery hands it back
        JsonNode[] stored = new JsonNode[1];
        // The wait lasts until the server records a profile image on user-3's account, which is
        // looked up by its email.
        AppRunner.waitUntil(() -> (stored[0] = WishBeenServer.store().accounts.userByEmail("otis@example.test").get("profileImg")) != null);
        String src = stored[0].path("original").path("src").asText();
        assertTrue(src.startsWith("http://localhost:8280/img/"));
        // A stored width of 64 matches the bitmap's width.
        assertEquals(64, stored[0].path("original").path("width").asInt());
        java.net.URLConnection served = new java.net.URL(src).openConnection();
        // The served type and bytes must equal the picked file, which shows the upload was stored
        // unchanged.
        assertEquals("image/jpeg", served.getContentType());
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(picked.toPath()), served.getInputStream().readAllBytes());
        // The image view's controller description names the new source once the app shows the
        // uploaded picture.
        AppRunner.waitUntil(() -> String.valueOf(main.mImgUserThumbnail.getController()).contains(src));

        // The cover follows the same dialog, gallery and upload path but is stored under backImg.
        main.mImgUserCover.performClick();
        AppRunner.clickOk(AppRunner.dialogOf(main));
        gallery = AppRunner.nextStarted(main);
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, result);
        AppRunner.waitUntil(() -> WishBeenServer.store().accounts.userByEmail("otis@example.test").get("backImg") != null);
        String cover = WishBeenServer.store().accounts.userByEmail("otis@example.test").get("backImg").path("original").path("src").asText();
        AppRunner.waitUntil(() -> String.valueOf(main.mImgUserCover.getController()).contains(cover));
    }
    @Test
    public void notificationsOpenTheScreenOfTheirTypeAndAreMarkedRead() {
        MainActivity main = LoggedInSteps.startLoggedIn("user-1");
        openDrawer(main);
        // The activated icon stands for unread notices; user-1 has 2.
        assertTrue(main.mImgNotification.isActivated()); // 2 unread
        assertEquals(2, lastBadge());
        main.findViewById(R.id.layout_notification).performClick();
        NotificationActivity inbox = AppRunner.launch(NotificationActivity.class, AppRunner.nextStarted(main));
        // User-1 has six notices in the inbox.
        AppRunner.waitUntil(() -> inbox.mAdapter.getBodyItems().size() == 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screenText(inbox).contains("Pebble Lee liked your plan Two slow days in Jeju"));

        // newest first: notice-1 (type 5, plan), -2 (8, post), -3 (3, plan comments), -4 (2, spot), -5 (1, wish board), -6 (9, none)
        Class<?>[] screens = {PlanDetailActivity.class, PostDetailActivity.class, PlanDetailActivity.class,
                SpotDetailActivity.class, SpotListActivity2.class, null};
        String[] keys = {"planId", "postId", "planId", "spotId", null, null};
        String[] values = {"plan-1", "post-1", "plan-1", "spot-mb-2", null, null};
        RecyclerView list = inbox.findViewById(R.id.listView1);
        for (int i = 0; i < screens.length; i++) {
            // The first item is kept so that a reload, which replaces it with a new object, can be
            // detected.
            Object before = inbox.mAdapter.getBodyItems().get(0);
            int row = i;
            // Scrolling makes the row's view holder exist before it is clicked.
            list.scrollToPosition(row);
            AppRunner.waitUntil(() -> list.findViewHolderForAdapterPosition(row) != null);
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            Intent opened = shadowOf(inbox).getNextStartedActivity();
            // A type 9 notice opens no screen, so nothing is recorded.
            if (screens[i] == null) {
                assertEquals(null, opened);
            } else {
                assertEquals(screens[i].getName(), opened.getComponent().getClassName());
                if (keys[i] != null) assertEquals(values[i], opened.getStringExtra(keys[i]));
            }
            if (screens[i] == SpotListActivity2.class) { // the wish board's spots of the notice's country
                SpotParam param = (SpotParam) opened.getSerializableExtra("param");
                assertEquals("Lumeria", param.getTitle());
                assertTrue(param.getJsonScrapBoard(), param.getJsonScrapBoard().contains("\"cc\":\"LM\""));
            }
            // marked read, then the list reloaded
            AppRunner.waitUntil(() -> WishBeenServer.myPage().notice("notice-" + (row + 1)).get("confirm").asBoolean()
                    && inbox.mAdapter.getBodyItems().size() == 6 && inbox.mAdapter.getBodyItems().get(0) != before);
            // After the first row is read, the right action-bar button marks all notices read. The
            // badge must then fall from 1 to 0 and the list reload again.
            if (i == 0) { // one left unread (notice-2); then all read from the action bar
                assertEquals(1, lastBadge());
                assertTrue(main.mImgNotification.isActivated());
                Object shown = inbox.mAdapter.getBodyItems().get(0);
                inbox.getTopActionBar().findViewById(R.id.img_actionBar_right).performClick();
                AppRunner.waitUntil(() -> lastBadge() == 0 && inbox.mAdapter.getBodyItems().size() == 6
                        && inbox.mAdapter.getBodyItems().get(0) != shown);
                assertEquals(0, WishBeenServer.myPage().newCount("user-1").get("newMyNoticeCount").asInt());
                // Marking all read is scoped to the viewer, so another user's notice stays unread.
                assertFalse(WishBeenServer.myPage().notice("notice-7").get("confirm").asBoolean()); // another user's
            }
        }
        // With every notice read, the icon is no longer activated.
        assertFalse(main.mImgNotification.isActivated());
        inbox.finish();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings("removal")
    public void languageIsSentAndTheAppRestartsInIt() {
        MainActivity main = LoggedInSteps.startLoggedIn("user-3");
        // Her language starts as "en-US" on the server.
        assertEquals("en-US", WishBeenServer.store().accounts.userByEmail("otis@example.test").get("language").asText());
        LoggedInSteps.tapDrawer(main, R.id.layout_setting);
        AppRunner.waitUntil(() -> main.findViewById(R.id.btn_language) != null);
        MenuButton row = main.findViewById(R.id.btn_language);
        assertEquals("English", row.mTvBtnName.getText().toString());
        row.performClick();
        Intent asked = AppRunner.nextStarted(main);
        LanguageSettingActivity language = AppRunner.launch(LanguageSettingActivity.class, asked);
        RecyclerView list = language.findViewById(R.id.listView1);
        AppRunner.waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Tapping this row saves the choice, and the right button confirms it, which finishes the
        // screen.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_content).performClick(); // 한국어
        language.getTopActionBar().findViewById(R.id.img_actionBar_right).performClick();
        AppRunner.waitUntil(language::isFinishing);
        assertEquals("ko-KR", WishBeenServer.store().accounts.userByEmail("otis@example.test").get("language").asText());

        // the setting screen restarts the app: an alarm to the start screen, then the process ends
        SecurityManager host = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Returning the language screen's result is what makes the setting screen restart the
            // app.
            shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
            // This line runs only if no exit was attempted.
            throw new AssertionError("the app did not end its process");
        } catch (SecurityException exited) {
            // The app must exit with status 0.
            assertEquals("exit 0", exited.getMessage());
        } finally {
            // The previous manager is restored whether or not the exit happened.
            System.setSecurityManager(host);
        }
        assertTrue(main.isFinishing());
        AlarmManager alarms = main.getSystemService(AlarmManager.class);
        // The next scheduled alarm's PendingIntent must lead back to StartUpActivity.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(StartUpActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity again = AppRunner.startApp(); // as the alarm does; the app reads the language back
        // A fresh start reads the saved language, so the locale becomes Korea.
        assertEquals(Locale.KOREA, Initializer.getInstance().locale.getCurrentLocale());
        again.finish();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The count of the last launcher-badge broadcast. */
    private static int lastBadge() {
        // The result is -1 when no badge broadcast has been sent.
        int count = -1;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Later broadcasts overwrite earlier ones, so the newest count wins.
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) count = i.getIntExtra("badge_count", -1);
        }
        return count;
    }
}

/*
 * Robolectric tests that drive the home-screen flows: city tabs added and removed through the
 * region selector, region and keyword search, nearby spot lists with and without location
 * permission, campaigns from the drawer, commerce web pages and recommended contents. Each test
 * starts the app through AppRunner, taps views, and takes the next started intent to launch the
 * screen it opened. The helpers give RecyclerViews a fixed size so rows exist before any lookup,
 * then walk view trees to find rows, headers or cards by their texts. freshStart runs before and
 * after every test because the saved services file and the static spot search option both outlive
 * a single test.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.main.home.HomeFragment;
import com.ixrilin.wishbeen.common.main.city.sub.HomeHeaderView;
import com.ixrilin.wishbeen.common.main.commerce.CommerceWebViewFragment;
import com.ixrilin.wishbeen.common.main.region.SelectRegionActivity;
import com.ixrilin.wishbeen.common.main.search.MainSearchActivity;
import com.ixrilin.wishbeen.common.main.search.MainSearchResultActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.recommend.RecommendActivity;
import com.ixrilin.wishbeen.common.setting.CommonWebviewActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 17 to 22 from the home screen: city tabs, search, nearby spots, recommended contents,
 * campaigns, commerce pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class DiscoverJobsTest {
    /**
     * Home tabs as a first start has them, and the spot list's option as a new process has it.
     */
    @Before
    @After
    public void freshStart() throws Exception {
        // Removes the services file saved for the en_US locale, so the next start has the home
        // tabs of a first start (only "Jeju" in the tests below).
        WishBeenUtils.deleteFileInInternalStorage(Constants.PATH_INTERNAL_DIR_SERVICES + "en_US");
        // spotSearchOption is static, so a sort option chosen in one test, such as the nearby
        // option in the spot test, would otherwise carry into the next test.
        SpotParam.spotSearchOption = SpotParam.SearchMode.SPOT_SEARCH_BY_DISTANCE_OPTION_POPULAR;
    }

    /** The shown row of a list whose texts start with the given text, after laying the list out. */
    private static View row(RecyclerView list, String text) {
        // The measure and layout run inside the retried condition because a RecyclerView creates
        // child rows only when laid out. Repeating them on each check lets rows show up once the
        // adapter has its data.
        AppRunner.waitUntil(() -> {
            // An exact 480 by 4000 size stands in for a real window and makes the list bind enough
            // rows for every lookup in these tests.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            return find(list, text) != null;
        });
        // The lambda can only answer true or false, so the row is looked up again once the wait is
        // over.
        return find(list, text);
    }

    /**
     * Only direct children are checked, and a child matches only when its first text equals the
     * given text. A row whose texts are ["Jeju", ...] matches "Jeju", but a row whose first text
     * is "Jeju Overview" does not. Answers null when no child matches.
     */
    private static View find(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = AppRunner.texts(list.getChildAt(i));
            if (!texts.isEmpty() && texts.get(0).equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static List<String> tabs(MainActivity main) {
        // Advancing the main looper by 100 ms lets the tab rebuild, posted after a switch or a
        // start, run before the helper's list is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        List<String> names = new ArrayList<>();
        // Tab names come from wishBeenServiceHelper in its order. The assert that follows checks
        // that the visible TabLayout has the same count, so the helper and the tabs stay in step.
        for (int i = 0; i < home.wishBeenServiceHelper.size(); i++) names.add(home.wishBeenServiceHelper.get(i).getRegionName());
        assertEquals(names.size(), home.mTabLayout.getTabCount());
        return names;
    }

    private static String savedServices() throws Exception {
        // Reads the saved services under the current locale. The tests check the raw text for a
        // city's key, not a parsed structure.
        return WishBeenUtils.readFromInternalStorage(Constants.PATH_INTERNAL_DIR_SERVICES + Initializer.getInstance().locale.getCurrentLocale());
    }

    @Test
    public void cityTabsAreAddedKeptAndRemovedFromTheSitemap() throws Exception {
        MainActivity main = AppRunner.startApp();
        // A fresh start shows only the default tab.
        assertEquals(List.of("Jeju"), tabs(main));

        main.findViewById(R.id.btn_add_region).performClick();
        SelectRegionActivity select = AppRunner.launch(SelectRegionActivity.class, AppRunner.nextStarted(main));
        RecyclerView list = select.findViewById(R.id.list_content);
        row(list, "World");
        // A country row does not add anything itself; it replaces the list with its cities, which
        // is why the next row is looked up in the same list.
        row(list, "Calvessa").performClick();  // a country opens to its cities
        row(list, "Harbor Pines").findViewById(R.id.layout_switch).performClick();
        assertEquals(List.of("Jeju", "Harbor Pines"), tabs(main));
        // The change is written to storage at once, not only at the next start.
        assertTrue(savedServices().contains("harborpines"));

        // a city already in the tabs is not added again
        row(list, "Lumeria").performClick();
        // Jeju is already a tab, so switching it on under Lumeria leaves the two tabs unchanged.
        row(list, "Jeju").findViewById(R.id.layout_switch).performClick();
        assertEquals(List.of("Jeju", "Harbor Pines"), tabs(main));

        // kept for the next start
        main = AppRunner.startApp();
        assertEquals(List.of("Jeju", "Harbor Pines"), tabs(main));

        main.findViewById(R.id.btn_add_region).performClick();
        select = AppRunner.launch(SelectRegionActivity.class, AppRunner.nextStarted(main));
        list = select.findViewById(R.id.list_content);
        row(list, "Calvessa").performClick();
        View harbor = row(list, "Harbor Pines");
        // img_switch is selected for a city that is already a tab, and tapping its layout_switch
        // again removes that city.
        assertTrue(harbor.findViewById(R.id.img_switch).isSelected());
        harbor.findViewById(R.id.layout_switch).performClick();
        assertEquals(List.of("Jeju"), tabs(main));
        assertFalse(savedServices().contains("harborpines"));
    }

    private static List<String> shown(android.app.Activity a) {
        // Every text under the window's decor view, in tree order, which the tests use for both
        // presence and order checks.
        return AppRunner.texts(a.getWindow().getDecorView());
    }

    @Test
    public void searchByRegionAndKeywordShowsTheCityResults() {
        MainActivity main = AppRunner.startApp();
        ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).actionBar
                .getContentView().findViewById(R.id.img_actionBar_right).performClick();
        // The search screen reads the current focus to decide what its list offers, so it is
        // launched with focus tracking.
        MainSearchActivity search = launchFocused(MainSearchActivity.class, AppRunner.nextStarted(main));
        RecyclerView list = search.findViewById(R.id.listView1);
        search.edtSearchRegion.requestFocus(); // the user taps the region field
        // the region is Jeju's; with an empty keyword the seven result types are offered
        row(list, "Jeju " + search.getString(R.string.contents_type_overview));
        assertEquals(7, list.getAdapter().getItemCount());

        // city suggestions: names starting with the text, every city for an empty text
        search.edtSearchRegion.requestFocus();
        search.edtSearchRegion.setText("har");
        row(list, "Harbor Pines");
        // "har" matches one city by prefix, and a second row offers the typed text itself, which
        // makes two items.
        assertEquals(2, list.getAdapter().getItemCount()); // the city and the typed text
        search.edtSearchRegion.setText("");
        row(list, "Jeju");
        // An empty text lists every city (two here) and adds no typed-text row.
        assertEquals(2, list.getAdapter().getItemCount()); // both cities, no typed row
        row(list, "Jeju").performClick();

        search.edtSearchKeyword.setText("tea");
        // The keyword row shows the typed keyword in single quotes, and tapping it starts the
        // result screen.
        row(list, "'tea'").performClick();
        MainSearchResultActivity result = AppRunner.launch(MainSearchResultActivity.class, AppRunner.nextStarted(search));
        AppRunner.waitUntil(() -> shown(result).contains("Green Tea Field"));
        // Results are filtered by the keyword, so a Jeju spot without "tea" is absent.
        assertFalse(shown(result).contains("Old Mill Square"));
        // The result screen carries the service chosen from the region row.
        assertEquals("jeju", result.service.getServiceType());
    }

    /**
     * Launches a screen whose focus the app reads: Robolectric's activity reports only the focus
     * a test set, so it is kept in step with the window's focus, as a device does.
     */
    private static <T extends android.app.Activity> T launchFocused(Class<T> type, android.content.Intent intent) {
        T screen = AppRunner.launch(type, intent);
        View decor = screen.getWindow().getDecorView();
        // The listener copies every later focus change of the window into the shadow, which is
        // what the activity reports as its current focus.
        decor.getViewTreeObserver().addOnGlobalFocusChangeListener((old, now) -> shadowOf(screen).setCurrentFocus(now));
        // The listener fires only on changes, so the focus the screen already has at launch is
        // copied once by hand.
        shadowOf(screen).setCurrentFocus(decor.findFocus());
        return screen;
    }

    /** The world tab's header (with the nearby buttons) under the root, if shown, or null. */
    private static View homeHeader(View root) {
        // Depth-first search that answers the first HomeHeaderView that is shown, which skips
        // headers on ViewPager pages that are not visible.
        if (root instanceof HomeHeaderView && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = homeHeader(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static MainActivity homeWithWorldTab() {
        MainActivity main = AppRunner.startApp();
        main.findViewById(R.id.btn_add_region).performClick();
        SelectRegionActivity select = AppRunner.launch(SelectRegionActivity.class, AppRunner.nextStarted(main));
        // The World row's switch is tapped directly, without opening a country, which adds World
        // as a second tab.
        row(select.findViewById(R.id.list_content), "World").findViewById(R.id.layout_switch).performClick();
        // The selector is finished so that main becomes the screen in front again.
        select.finish();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        AppRunner.waitUntil(() -> home.mTabLayout.getTabCount() == 2);
        // Page 1 is World, because the default tab keeps index 0 and the new tab is added after
        // it.
        home.mPager.setCurrentItem(1);
        // Waits until the World page's header is laid out and shown before its buttons are used.
        AppRunner.waitUntil(() -> homeHeader(main.getWindow().getDecorView()) != null);
        return main;
    }

    @Test
    public void nearbySpotsUseTheLocationWhenPermittedAndTheRegionOtherwise() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(41.2050);
        here.setLongitude(12.7715);
        // The shadow LocationManager answers this as the last known GPS location, so no location
        // updates are needed.
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        // Granted up front, so the attraction button uses the device location and never asks for
        // permission.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = homeWithWorldTab();
        homeHeader(main.getWindow().getDecorView()).findViewById(R.id.btn_attraction).performClick();
        SpotListActivity spots = AppRunner.launch(SpotListActivity.class, AppRunner.nextStarted(main));
        AppRunner.waitUntil(() -> shown(spots).containsAll(List.of("Old Mill Square", "Green Tea Field")));
        List<String> texts = shown(spots);
        // The list title joins the near_by string and the name of category "0" with one space.
        assertTrue(texts.toString(), texts.contains(spots.getString(R.string.near_by) + " " + Initializer.getInstance().spotCategories.getCategory1Name("0")));
        // The distance label shown for the nearest spot, computed from the location set above.
        assertTrue(texts.contains("27m")); // Old Mill Square's distance from here
        assertFalse(texts.contains("Pine Ridge Lookout")); // too far
        assertFalse(texts.contains("Copper Kettle Noodles")); // another category
        // the most popular first; the "nearby" option lists the nearest first
        spots.findViewById(R.id.sort_by_distance_near_option).performClick();
        // The default sort is by popularity. After the nearby option is tapped, the nearer spot
        // moves ahead of the other one in the shown texts.
        AppRunner.waitUntil(() -> shown(spots).indexOf("Old Mill Square") < shown(spots).indexOf("Green Tea Field"));

        // without the permission the spots of the tab's region are listed
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // With the permissions now denied, the tap makes main ask for them instead of opening the
        // list.
        homeHeader(main.getWindow().getDecorView()).findViewById(R.id.btn_attraction).performClick();
        // Robolectric records the request, and its code and permissions are reused so the answer
        // matches what main asked for.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Every requested permission is answered as denied, with one result per permission, as the
        // callback expects.
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied); // the user denies
        // Denial is explained in a dialog (message_072) before any list opens.
        android.app.AlertDialog told = AppRunner.dialogOf(main);
        assertTrue(AppRunner.texts(told.getWindow().getDecorView()).contains(main.getString(R.string.message_072)));
        AppRunner.clickOk(told);
        // Confirming the dialog starts the spot list for the tab's region, without a location.
        SpotListActivity world = AppRunner.launch(SpotListActivity.class, AppRunner.nextStarted(main));
        // The region list includes the spot that the nearby list left out as too far.
        AppRunner.waitUntil(() -> shown(world).contains("Pine Ridge Lookout"));
        assertTrue(shown(world).contains("Green Tea Field"));
    }

    @Test
    public void campaignsFromTheDrawerOpenTheirPosts() {
        MainActivity main = AppRunner.startApp();
        LoggedInSteps.tapDrawer(main, R.id.layout_campaign);
        AppRunner.waitUntil(() -> shown(main).contains("Tea terrace picnic week"));
        List<String> texts = shown(main);
        // Campaigns are listed latest first, so the later campaign's title comes first in tree
        // order.
        assertTrue(texts.indexOf("Lodge nights on the coast") < texts.indexOf("Tea terrace picnic week")); // latest first
        // Ended campaigns are not listed at all.
        assertFalse(texts.contains("Ended: winter ferry pass"));

        RecyclerView list = main.findViewById(R.id.listView1);
        // The click target is the row's layout_frame, not the row view itself.
        row(list, "Lodge nights on the coast").findViewById(R.id.layout_frame).performClick();
        android.content.Intent post = AppRunner.nextStarted(main);
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        // The campaign opens a PostDetailActivity whose postId extra names the campaign's post.
        assertEquals("post-5", post.getStringExtra("postId"));
    }

    @Test
    public void flightPageLoadsTheCommerceUrlAndOpensLinksInAWebScreen() {
        MainActivity main = AppRunner.startApp();
        LoggedInSteps.tapDrawer(main, R.id.layout_flight);
        // The drawer swaps the content fragment asynchronously, so the test waits for the commerce
        // fragment to take its place.
        AppRunner.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CommerceWebViewFragment);
        CommerceWebViewFragment page = (CommerceWebViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // mWebView is set only once the fragment has created its view.
        AppRunner.waitUntil(() -> page.mWebView != null);
        assertEquals(Initializer.getInstance().urlWishBeenFlight, shadowOf(page.mWebView).getLastLoadedUrl());
        // AppRunner.page answers the page as text, which the assertions below search.
        String flights = AppRunner.page(shadowOf(page.mWebView).getLastLoadedUrl());
        assertTrue(flights, flights.contains("Gull Air"));
        // the page's link to a plan opens the plan's screen
        String plan = flights.replaceFirst("(?s).*?href=\"([^\"]*/plan/[^\"]*)\".*", "$1");
        // true means the app's client handles the URL itself instead of letting the WebView load
        // it, and here it starts the plan screen.
        assertTrue(page.mWebView.mWebViewClient.shouldOverrideUrlLoading(page.mWebView, plan));
        android.content.Intent opened = AppRunner.nextStarted(main);
        assertEquals(com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The planId extra is the URL's last path segment after /plan/.
        assertTrue(plan.endsWith("/plan/" + opened.getStringExtra("planId")));

        String link = Initializer.getInstance().requestHostRoot + "/commerce/flight/offer?id=7";
        // Any other link on the app's host is also taken over, but it opens a general web screen
        // instead of an app screen.
        assertTrue(page.mWebView.mWebViewClient.shouldOverrideUrlLoading(page.mWebView, link));
        android.content.Intent next = AppRunner.nextStarted(main);
        CommonWebviewActivity web = AppRunner.launch(CommonWebviewActivity.class, next);
        // The web screen loads exactly the link it was given.
        assertEquals(link, shadowOf(web.mWebView).getLastLoadedUrl());
        web.finish();

        LoggedInSteps.tapDrawer(main, R.id.layout_cashback_partner);
        // The cash back entry uses the same fragment class, so the wait also requires a new
        // instance, not the flight page that is still in place.
        AppRunner.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != page
                && main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CommerceWebViewFragment);
        CommerceWebViewFragment partners = (CommerceWebViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(Initializer.getInstance().urlWishBeenCashback, shadowOf(partners.mWebView).getLastLoadedUrl());
        assertTrue(AppRunner.page(Initializer.getInstance().urlWishBeenCashback).contains("Harbor Stays"));
    }

    /** The card showing the title in the lists under the view (laid out first), or null. */
    private static View card(View root, String title) {
        // Only shown lists are laid out and searched, so cards on hidden pager pages are skipped.
        // Unlike find, a card matches when any of its texts equals the title.
        if (root instanceof RecyclerView && root.isShown()) {
            RecyclerView list = (RecyclerView) root;
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppRunner.texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
            }
        }
        // Recursion continues into every child, including those of a list that had no match, so
        // lists nested inside other views or pages are reached.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = card(((ViewGroup) root).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void recommendedContentsListPerTagAndCardsOpenTheirLinks() {
        MainActivity main = AppRunner.startApp();
        ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).actionBar
                .getContentView().findViewById(R.id.img_actionBar_right).performClick();
        MainSearchActivity search = launchFocused(MainSearchActivity.class, AppRunner.nextStarted(main));
        search.edtSearchRegion.requestFocus();
        // The region row for the recommended contents type opens the recommendation screen.
        row(search.findViewById(R.id.listView1), "Jeju " + search.getString(R.string.contents_type_recommend_contents)).performClick();
        RecommendActivity recommend = AppRunner.launch(RecommendActivity.class, AppRunner.nextStarted(search));
        View pager = recommend.mPager;
        // Cards of the first tab appear only after the pager's first page has loaded its list.
        AppRunner.waitUntil(() -> card(pager, "Noodles worth the queue") != null);
        assertTrue(card(pager, "Two slow days") != null);

        recommend.mTabLayout.selectTab(2); // "Easy walks"
        // Selecting a tab moves the pager asynchronously, so the test waits for both the page
        // index and a card that only that page shows.
        AppRunner.waitUntil(() -> recommend.mPager.getCurrentItem() == 2 && card(pager, "A terrace walk at dawn") != null);
        card(pager, "A terrace walk at dawn").performClick();
        android.content.Intent next = AppRunner.nextStarted(recommend);
        // This card links to a spot, so the next screen is started with its spotId extra.
        assertEquals("spot-mb-1", next.getStringExtra("spotId"));
    }
}

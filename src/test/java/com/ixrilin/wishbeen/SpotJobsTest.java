/*
 * Exercises spot features end to end against the in-process server, whose store the tests read and
 * change directly: browsing by category, the map, detail and hotel prices, nearby hotels and
 * sights, wish and been, editing and reporting, registering, photos, sharing, and the server's own
 * rules for a new spot. Helpers chain into each other: login puts a session cookie and a saved
 * user in place, openSpotList goes from home to a category's list, and openSpot goes on to a
 * spot's detail. Each new screen is launched from the intent its parent started. Child screens'
 * results are handed back by hand, innermost child first, the way the back stack would deliver
 * them. tearDown finishes the listed activities, waits for background tasks and logs out, so no
 * test sees another's state.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.os.AsyncTask;
import android.os.Looper;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import java.util.concurrent.ThreadPoolExecutor;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import com.ixrilin.wishbeen.common.common.gallery.ImageEditorActivity;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import org.robolectric.shadows.ShadowContentResolver;
import java.io.File;
import java.io.FileOutputStream;
import android.widget.TextView;
import com.ixrilin.wishbeen.common.spot.registration.SelectCategory1Activity;
import com.ixrilin.wishbeen.common.spot.registration.SelectCategory2Activity;
import com.ixrilin.wishbeen.common.spot.registration.SpotRegActivity;
import com.ixrilin.wishbeen.common.spot.registration.InputManualAddressActivity;
import com.ixrilin.wishbeen.common.common.search.CommonSearchActivity;
import org.robolectric.RuntimeEnvironment;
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
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.mypage.MyPageFragment;
import com.ixrilin.wishbeen.common.spot.search.map.SpotMapActivity;
import com.ixrilin.wishbeen.common.spot.modification.SpotModActivity;
import com.ixrilin.wishbeen.common.setting.ReportActivity;
import com.ixrilin.wishbeen.common.spot.detail.InputImageSourceActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotImageViewerActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ixrilin.wishbeen.common.common.map.BaseMapView;
import com.google.android.gms.maps.model.Marker;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.ixrilin.wishbeen.common.hotel.HotelTools;
import com.ixrilin.wishbeen.common.hotel.RoomInfoActivity;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import wishbeen.server.Store;
import wishbeen.server.WishBeenServer;

/** Jobs 37 to 43: spots from the home screen, against the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class SpotJobsTest {

    /** Leaves nothing running: the screens finished, the requests answered, logged out. */
    @org.junit.After
    public void tearDown() throws ReflectiveOperationException {
        // It iterates over a copy, so the loop does not rely on listActiveActivities staying
        // unchanged while activities finish.
        for (Activity a : new ArrayList<>(BaseActivity.listActiveActivities)) a.finish();
        // Waits until no AsyncTask thread is busy, so a late server answer cannot land in the next
        // test.
        AppRunner.waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Running the main looper delivers the callbacks those tasks and finish calls posted.
        shadowOf(Looper.getMainLooper()).idle();
        User.getInstance().remove(); // logged out again: the saved user stays in the files dir
        // Dropping the cookies ends the login's session cookie on the app side as well.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Logs a seeded user in as the app keeps a login: the session cookie and the saved user. */
    static void login(String userId) {
        // openSession creates the server-side session and returns its id; setting the cookie on
        // the base URL makes the app's requests carry it.
        String sid = WishBeenServer.store().openSession(userId);
        CookieManager.getInstance().setCookie(WishBeenServer.baseUrl(), WishBeenServer.SESSION_COOKIE + "=" + sid);
        // Only _id and nickname go into the saved user; the app reads this object to treat the
        // user as logged in.
        ObjectNode me = new ObjectMapper().createObjectNode();
        me.put("_id", userId);
        me.put("nickname", userId);
        User.getInstance().set(me);
    }

    /**
     * A depth-first walk that tests the root before its children, so the list is in layout order
     * and get(0) is the first match on screen; null children are skipped.
     */
    static <T extends View> List<T> all(View root, Class<T> type, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root) && keep.test(type.cast(root))) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                if (child != null) out.addAll(all(child, type, keep));
            }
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
            // Rethrows with every text on screen, so a failed wait shows what was there instead of
            // a bare timeout.
            AppRunner.waitUntil(() -> texts(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown in " + texts(a));
        }
    }

    /** Home, then "Show more" under the city's spots of category1, to the spot list. */
    static SpotListActivity openSpotList(MainActivity main, String category1) {
        // Waits until home has bound the city section whose category1 field matches, then taps
        // that section's "more" view.
        AppRunner.waitUntil(() -> !all(root(main), CitySpotView.class, v -> category1.equals(v.category1)).isEmpty());
        all(root(main), CitySpotView.class, v -> category1.equals(v.category1)).get(0).findViewById(R.id.layout_more).performClick();
        return AppRunner.launch(SpotListActivity.class, AppRunner.nextStarted(main));
    }

    /** Taps the shown list item of the named spot and follows to its detail screen. */
    static SpotDetailActivity openSpot(Activity list, String name) {
        waitForText(list, name);
        // The texts can appear before the item views that hold them, so it also waits for a
        // SpotListItemView containing the name; layout_frame is the item's tappable part.
        AppRunner.waitUntil(() -> !all(root(list), SpotListItemView.class, v -> AppRunner.texts(v).contains(name)).isEmpty());
        all(root(list), SpotListItemView.class, v -> AppRunner.texts(v).contains(name)).get(0).findViewById(R.id.layout_frame).performClick();
        SpotDetailActivity detail = AppRunner.launch(SpotDetailActivity.class, AppRunner.nextStarted(list));
        // The name appearing on the detail screen means its data has arrived from the server.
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
        // the search box and the first spot row lie below the bar and its tabs
        View box = list.findViewById(R.id.edt_search_keyword);
        // AppRunner.above compares on-screen positions: the bar must be above the search box, and
        // the box above the first spot row.
        assertTrue(AppRunner.above(list.getTopActionBar(), box) && AppRunner.above(box, all(root(list), SpotListItemView.class, v -> true).get(0)));
    }

    @Test
    public void spotsOnTheMapOpenTheirDetail() {
        MainActivity main = AppRunner.startApp();
        SpotListActivity list = openSpotList(main, "1");
        waitForText(list, "Copper Kettle Noodles");
        list.findViewById(R.id.img_actionBar_right).performClick();
        SpotMapActivity map = AppRunner.launch(SpotMapActivity.class, AppRunner.nextStarted(list));
        BaseMapView mapView = all(root(map), BaseMapView.class, v -> true).get(0);
        // A one-element array lets the lambda below store the map it finds.
        GoogleMap[] google = new GoogleMap[1];
        // Waits for both the map and its markers; only markers with a snippet are counted as
        // spots.
        AppRunner.waitUntil(() -> (google[0] = mapView.mMap) != null && google[0].getMarkers().stream().anyMatch(m -> m.getSnippet() != null));
        List<Marker> spots = new ArrayList<>();
        for (Marker m : google[0].getMarkers()) if (m.getSnippet() != null) spots.add(m);
        Store.Params jejuFood = new Store.Params(Map.of("cat1", "1", "searchByRegion", "jeju"));
        // The server's count for the same category and region must equal the markers shown, so
        // each listed spot got exactly one marker.
        assertEquals(WishBeenServer.store().spots().list(jejuFood, null).get("count").asInt(), spots.size()); // Jeju's food spots
        Marker kettle = spots.stream().filter(m -> "Copper Kettle Noodles".equals(m.getTitle())).findFirst().get();
        assertEquals(41.2060, kettle.getPosition().latitude, 1e-6);

        // performMarkerClick acts as a tap on the marker, which shows the spot's card on the map
        // screen.
        google[0].performMarkerClick(kettle);
        waitForText(map, "Copper Kettle Noodles"); // the tapped spot's card
    }

    @Test
    public void spotDetailShowsOverviewPostsHotelPricesAndCountsTheView() {
        // The view count is read before the detail opens, so the check below can require exactly
        // one more.
        int views = WishBeenServer.store().spots().stored("spot-mb-4").path("viewCount").asInt();
        MainActivity main = AppRunner.startApp();
        SpotDetailActivity detail = openSpot(openSpotList(main, "2"), "Lantern Inn");
        // Waiting for one hotel price makes sure the prices have loaded before all texts are
        // gathered.
        waitForText(detail, "$80.00");
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(List.of("\"Twelve quiet rooms with paper lanterns.\"", "3 Lantern Row, Jeju", "Otis Fern", "$92.00")));
        assertTrue(AppRunner.lightnessAt(detail, AppRunner.shown(root(detail), "Lantern Inn")) > 200); // drawn on a light page
        // The view is counted by a request that runs in the background, so the test polls until
        // the count is one higher.
        AppRunner.waitUntil(() -> WishBeenServer.store().spots().stored("spot-mb-4").path("viewCount").asInt() == views + 1);

        detail.findViewById(R.id.room_info).performClick(); // a second room: prices for two
        // Built with a controller rather than AppRunner.launch so the test can pause, stop and
        // destroy it and send the user back to the detail.
        ActivityController<RoomInfoActivity> rooms = Robolectric.buildActivity(RoomInfoActivity.class, AppRunner.nextStarted(detail)).setup();
        try {
            AppRunner.waitUntil(() -> rooms.get().findViewById(R.id.add_room_btn) != null);
            rooms.get().findViewById(R.id.add_room_btn).performClick();
            rooms.pause().stop().destroy(); // back to the detail
            // Two rooms at $80.00 each give $160.00.
            waitForText(detail, "$160.00");
        } finally {
            while (HotelTools.getRooms().size() > 1) HotelTools.removeRoom(1);
        }
    }

    @Test
    @Config(qualifiers = "h891dp") // a tall screen: the list under the hotel search rows holds both hotels
    public void nearbyHotelsAreThoseWithinTheRange() {
        MainActivity main = AppRunner.startApp();
        SpotDetailActivity detail = openSpot(openSpotList(main, "0"), "Green Tea Field");
        detail.findViewById(R.id.btn_search_hotels).performClick();
        SpotListActivity hotels = AppRunner.launch(SpotListActivity.class, AppRunner.nextStarted(detail));
        waitForText(hotels, "Lantern Inn");
        List<String> shown = texts(hotels);
        assertTrue(shown.toString(), shown.contains("Hilltop Hostel"));
        assertFalse(shown.contains("Far Valley Lodge")); // 13 km away, beyond the 10 km range
    }

    @Test
    public void wishAndBeenASpotChangeItsCounts() {
        login("user-3");
        MainActivity main = AppRunner.startApp();
        SpotDetailActivity detail = openSpot(openSpotList(main, "0"), "Old Mill Square");
        // The wish count is read before the taps; the been count is expected to go from 0 to 1.
        int wishes = WishBeenServer.store().spots().detail(params("id", "spot-mb-2"), null).get("wishCount").asInt();
        detail.findViewById(R.id.img_actionBar_right4).performClick();
        detail.findViewById(R.id.img_actionBar_right3).performClick();
        // the two requests run side by side: wait for both
        AppRunner.waitUntil(() -> WishBeenServer.store().spots().detail(params("id", "spot-mb-2"), null).get("beenCount").asInt() == 1
                && WishBeenServer.store().spots().detail(params("id", "spot-mb-2"), null).get("wishCount").asInt() == wishes + 1);
        // Asked with the user id, the detail also carries that user's isAlreadyWish and
        // isAlreadyBeen flags.
        ObjectNode stored = WishBeenServer.store().spots().detail(params("id", "spot-mb-2"), "user-3");
        assertEquals(wishes + 1, stored.get("wishCount").asInt());
        assertTrue(stored.get("isAlreadyWish").asBoolean() && stored.get("isAlreadyBeen").asBoolean());
        // my page's wish board groups user-3's wished spots by country; a country lists them
        detail.finish();
        LoggedInSteps.tapDrawer(main, R.id.layout_myPage);
        // Waits for the my-page fragment to replace the content and build all five tabs before tab
        // 4 is tapped.
        AppRunner.waitUntil(() -> main.mCurrentContentFragment instanceof MyPageFragment && ((MyPageFragment) main.mCurrentContentFragment).mTabLayout.getTabCount() == 5);
        MyPageFragment page = (MyPageFragment) main.mCurrentContentFragment;
        ((View) page.mTabLayout.getTab(4).getParent()).performClick();
        // The page of tab 4 is built lazily, so the wait covers both the view existing and the
        // country's name appearing in it.
        AppRunner.waitUntil(() -> page.mAdapter.getView(4) != null && AppRunner.texts(page.mAdapter.getView(4)).contains("Lumeria"));
        // clickable climbs from the country's text to the nearest ancestor that takes clicks.
        clickable(all(page.mAdapter.getView(4), TextView.class, t -> "Lumeria".contentEquals(t.getText())).get(0)).performClick();
        // The board is started from the main activity, since the fragment starts screens through
        // it.
        SpotListActivity2 board = AppRunner.launch(SpotListActivity2.class, AppRunner.nextStarted(main));
        waitForText(board, "Old Mill Square");

    }

    @Test
    public void editASpotAndReportIt() {
        login("user-1");
        MainActivity main = AppRunner.startApp();
        SpotDetailActivity detail = openSpot(openSpotList(main, "0"), "Green Tea Field");
        detail.findViewById(R.id.btn_report).performClick();
        SpotModActivity mod = AppRunner.launch(SpotModActivity.class, AppRunner.nextStarted(detail));
        // The input layout becomes visible once the spot's current data has arrived, as the
        // pre-filled hours then show.
        AppRunner.waitUntil(() -> mod.findViewById(R.id.layout_input).getVisibility() == View.VISIBLE);
        assertEquals("06:00", ((EditText) mod.findViewById(R.id.edit_hours)).getText().toString());
        ((EditText) mod.findViewById(R.id.edit_hours)).setText("05:30");
        ((EditText) mod.findViewById(R.id.edit_direction)).setText("Tram line 2 to the top stop");

        mod.findViewById(R.id.layout_report).performClick();
        ReportActivity report = AppRunner.launch(ReportActivity.class, AppRunner.nextStarted(mod));
        ((RadioButton) report.findViewById(R.id.btn_cause_2)).setChecked(true);
        ((EditText) report.findViewById(R.id.edit_report_detail)).setText("The gate moved to the east side.");
        report.findViewById(R.id.img_actionBar_right).performClick();
        // The report is sent on its own request, so the test polls the store until a report with
        // this text exists.
        AppRunner.waitUntil(() -> WishBeenServer.store().spots().reports().stream().anyMatch(r -> "The gate moved to the east side.".equals(r.path("detail").asText())));

        mod.findViewById(R.id.img_actionBar_right).performClick();
        // Saving asks for confirmation first; the screen finishes only after the save answers,
        // hence the wait below.
        AppRunner.clickOk(AppRunner.dialogOf(mod)); // save the changes?
        AppRunner.waitUntil(mod::isFinishing);
        ObjectNode stored = WishBeenServer.store().spots().stored("spot-mb-1");
        // The hours field is stored as open and the directions as way.
        assertEquals("05:30", stored.get("open").asText());
        assertEquals("Tram line 2 to the top stop", stored.get("way").asText());
    }

    @Test
    public void registerASpotFoundByPlaceSearch() {
        login("user-1");
        SpotRegActivity reg = openSpotReg(41.2200, 12.7900);
        // Waits until the address of the given position has been looked up and shown.
        AppRunner.waitUntil(() -> shown(reg, R.id.txt_address).endsWith("Jeju")); // where the user is
        reg.findViewById(R.id.img_actionBar_right).performClick(); // no name, no category
        // The message_056 dialog appears when the name and category are missing.
        assertEquals(reg.getString(R.string.message_056), message(AppRunner.dialogOf(reg)));

        ((EditText) reg.findViewById(R.id.edit_spot_name)).setText("Brookside Dumplings");
        chooseCategory(reg, "Food", "Restaurant");

        reg.findViewById(R.id.layout_address).performClick(); // the place search
        // The intent is kept because receiveResult needs it to pair the search's result with this
        // request.
        Intent toSearch = AppRunner.nextStarted(reg);
        CommonSearchActivity search = AppRunner.launch(CommonSearchActivity.class, toSearch);
        ((EditText) search.findViewById(R.id.edt_search_keyword)).setText("lantern");
        waitForText(search, "3 Lantern Row, Jeju");
        clickable(search, "3 Lantern Row, Jeju").performClick();
        // The search result reaches the registration screen only through this call; nothing
        // delivers it on its own.
        shadowOf(reg).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The chosen place is kept as a JsonNode in the address view's tag, so the test waits for
        // that tag rather than for the text.
        AppRunner.waitUntil(() -> reg.findViewById(R.id.txt_address).getTag() instanceof JsonNode
                && ((JsonNode) reg.findViewById(R.id.txt_address).getTag()).path("address").asText().contains("Lantern Row"));
        reg.findViewById(R.id.btn_refresh).performClick(); // the spots already there
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) reg.getSupportFragmentManager().findFragmentById(R.id.fragment_map)).getMapAsync(m -> map[0] = m);
        // After refresh, the map must show the spot that already stands at the chosen place.
        AppRunner.waitUntil(() -> map[0] != null && map[0].getMarkers().stream().anyMatch(m -> "Lantern Inn".equals(m.getTitle())));

        reg.findViewById(R.id.img_actionBar_right).performClick();
        AppRunner.clickOk(AppRunner.dialogOf(reg)); // register it?
        // After the confirmation the registration screen opens the new spot's detail.
        SpotDetailActivity detail = AppRunner.launch(SpotDetailActivity.class, AppRunner.nextStarted(reg));
        waitForText(detail, "Brookside Dumplings");
        JsonNode stored = WishBeenServer.store().spots().list(params("searchByName", "Brookside"), null).get("spots").get(0);
        // The stored category and country codes come from the choices made on the category screens
        // and the chosen place.
        assertEquals("1-0", stored.get("cat2").asText());
        assertEquals("LM", stored.get("location").get("cc").asText());
        assertEquals(41.2033, stored.get("location").get("lat").asDouble(), 1e-4); // at Lantern Inn
        // login saved the nickname as the user id, so this nickname must come from the server's
        // own user record, not from the app.
        assertEquals("Sunny Walker", stored.get("founder").get("nickname").asText());
    }

    @Test
    public void addASpotPhotoFromTheGalleryAndSetItsSource() throws Throwable {
        galleryHolds(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "mill.jpg"));
        login("user-2");
        MainActivity main = AppRunner.startApp();
        SpotDetailActivity detail = openSpot(openSpotList(main, "0"), "Old Mill Square");
        // n is the photo count before the upload; the new photo is expected at index n.
        int n = WishBeenServer.store().spots().stored("spot-mb-2").get("spotImages").size();
        // the first photo stays open in the viewer while the new one is uploaded
        AppRunner.waitUntil(() -> !all(detail.findViewById(R.id.imageListView), View.class, v -> photo(v, 1)).isEmpty());
        // Tile 1 is the spot's first photo, since tile 0 is the add button.
        all(detail.findViewById(R.id.imageListView), View.class, v -> photo(v, 1)).get(0).performClick();
        SpotImageViewerActivity open = AppRunner.launch(SpotImageViewerActivity.class, AppRunner.nextStarted(detail));
        detail.findViewById(R.id.btn_addPhoto).performClick();
        AppRunner.clickOk(AppRunner.dialogOf(detail)); // add a photo?
        Intent toGallery = AppRunner.nextStarted(detail);
        ImageGalleryActivity gallery = AppRunner.launch(ImageGalleryActivity.class, toGallery);
        // The gallery reads the media store in the background, so the test waits for a visible
        // photo tile.
        AppRunner.waitUntil(() -> !all(root(gallery), View.class, v -> v.getId() == R.id.layout_photo && v.getVisibility() == View.VISIBLE).isEmpty());
        all(root(gallery), View.class, v -> v.getId() == R.id.layout_photo && v.getVisibility() == View.VISIBLE).get(0).performClick();
        gallery.findViewById(R.id.img_actionBar_right).performClick();
        Intent toEditor = AppRunner.nextStarted(gallery);
        ImageEditorActivity editor = AppRunner.launch(ImageEditorActivity.class, toEditor);
        // The editor loads the image asynchronously; tapping done earlier would have no image to
        // hand on.
        AppRunner.waitUntil(() -> !editor.isImageLoading);
        editor.findViewById(R.id.btn_done).performClick();
        // The results are passed innermost first, editor to gallery and then gallery to detail, as
        // the back stack would deliver them.
        shadowOf(gallery).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(detail).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // Exactly one image is added, and the next line expects it last, at index n, owned by the
        // logged-in user.
        AppRunner.waitUntil(() -> WishBeenServer.store().spots().stored("spot-mb-2").get("spotImages").size() == n + 1);
        assertEquals("user-2", WishBeenServer.store().spots().stored("spot-mb-2").get("spotImages").get(n).get("owner").get("_id").asText());
        // With 3 photos before the upload, the still-open viewer must change from "1/3" to "1/4".
        waitForText(open, "1/" + (n + 1)); // the viewer shows the spot as the server answered it
        open.finish();

        // The new photo's tile index is n + 1, one past its list index, because tile 0 is the add
        // button.
        AppRunner.waitUntil(() -> !all(detail.findViewById(R.id.imageListView), View.class, v -> photo(v, n + 1)).isEmpty());
        all(detail.findViewById(R.id.imageListView), View.class, v -> photo(v, n + 1)).get(0).performClick();
        SpotImageViewerActivity viewer = AppRunner.launch(SpotImageViewerActivity.class, AppRunner.nextStarted(detail));
        waitForText(viewer, (n + 1) + "/" + (n + 1));
        viewer.findViewById(R.id.txt_register).performClick(); // the owner gives its source
        InputImageSourceActivity input = AppRunner.launch(InputImageSourceActivity.class, AppRunner.nextStarted(viewer));
        ((EditText) input.findViewById(R.id.edit_source_name)).setText("Mill keepers' club");
        ((EditText) input.findViewById(R.id.edit_url)).setText("http://mill.example");
        input.findViewById(R.id.img_actionBar_right).performClick();
        // The source is saved only after the dialog is confirmed; the screen then finishes.
        AppRunner.clickOk(AppRunner.dialogOf(input));
        AppRunner.waitUntil(input::isFinishing);
        JsonNode image = WishBeenServer.store().spots().stored("spot-mb-2").get("spotImages").get(n);
        assertEquals("Mill keepers' club", image.get("sourceName").asText());
        assertEquals("http://mill.example", image.get("source").asText());
    }

    @Test
    public void influencerSharesASpotWithTheirLink() {
        MainActivity main = LoggedInSteps.startLoggedIn("user-2");
        SpotDetailActivity detail = openSpot(openSpotList(main, "0"), "Green Tea Field");
        detail.getTopActionBar().findViewById(R.id.img_actionBar_right).performClick();
        // PostJobsTest.menu picks the menu entry by its label.
        PostJobsTest.menu("Share and earn"); // the server's label of the influencer share
        AppRunner.clickOk(AppRunner.dialogOf(detail));
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does.
        Intent share = AppRunner.nextStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        // An influencer's link ends with the spot's path plus the sharer's id as ifId, and the
        // server records the share.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/spot/spot-mb-1?ifId=user-2"));
        assertTrue(WishBeenServer.store().spots().stored("spot-mb-1").get("sharedBy").toString().contains("user-2"));
    }

    @Test
    public void aSharedSpotGivesTextMessagesItsNameAndLinkToo() {
        MainActivity main = AppRunner.startApp();
        SpotDetailActivity detail = openSpot(openSpotList(main, "0"), "Green Tea Field");
        detail.getTopActionBar().findViewById(R.id.img_actionBar_right).performClick();
        Intent share = AppRunner.nextStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/spot/spot-mb-1"));
        // Text-message apps read sms_body, so it has to match the shared text.
        assertEquals(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra("sms_body"));
    }

    @Test
    public void aWishTheServerRefusesLeavesTheCountAsItWas() {
        login("user-3");
        MainActivity main = AppRunner.startApp();
        SpotListActivity list = openSpotList(main, "1");
        waitForText(list, "Copper Kettle Noodles");
        SpotListItemView row = all(root(list), SpotListItemView.class, v -> AppRunner.texts(v).contains("Copper Kettle Noodles")).get(0);
        // The count is read as text before the tap so the refused tap can be compared against it.
        String wishes = row.layoutWishBeenCommend.mTxtWishCount.getText().toString();
        WishBeenServer.store().closeSessionsOf("user-3"); // the session has ended meanwhile
        row.layoutWishBeenCommend.mLayoutWish.performClick();
        // The refusal shows a dialog; once it is up, the request has been answered.
        AppRunner.waitUntil(() -> AppRunner.dialogOf(list) != null);
        assertEquals(wishes, row.layoutWishBeenCommend.mTxtWishCount.getText().toString());
    }

    /** The tile of the n-th item of a spot's photo strip (0: add a photo). */
    static boolean photo(View v, int n) {
        // Tiles carry an Object[] tag whose first element is the tile index; a tile with any other
        // tag never matches.
        return v.getTag() instanceof Object[] && Integer.valueOf(n).equals(((Object[]) v.getTag())[0]);
    }

    /** The device's media store lists one photo, a JPEG written to the given file. */
    static void galleryHolds(File jpeg) throws Throwable {
        // Writing storage is granted so the gallery may read the media store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        jpeg.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // Writes a real 64×48 JPEG so the editor has an image to decode.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The provider answers every query, whatever its URI, selection or order, with one row
        // whose path is the given file; insert, delete and update change nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
                c.addRow(new Object[] {1, jpeg.getAbsolutePath()});
                return c;
            }
            @Override public String getType(Uri uri) { return "image/jpeg"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    @Test
    public void nearbySightsAreThoseWithinTheRangeNearestFirstWhenAsked() {
        here(41.2049, 12.7712); // at Old Mill Square, 900 m from Green Tea Field
        MainActivity main = AppRunner.startApp();
        AppRunner.waitUntil(() -> root(main).findViewById(R.id.btn_attraction) != null);
        root(main).findViewById(R.id.btn_attraction).performClick();
        SpotListActivity list = AppRunner.launch(SpotListActivity.class, AppRunner.nextStarted(main));
        waitForText(list, "Old Mill Square");
        assertTrue(texts(list).contains("Green Tea Field"));
        assertFalse(texts(list).contains("Pine Ridge Lookout")); // thousands of km away
        try {
            list.findViewById(R.id.sort_by_distance_near_option).performClick();
            // The index check against -1 keeps a missing "Old Mill Square" from passing, since -1
            // is below any index.
            AppRunner.waitUntil(() -> texts(list).indexOf("Old Mill Square") >= 0
                    && texts(list).indexOf("Old Mill Square") < texts(list).indexOf("Green Tea Field"));
        } finally {
            // spotSearchOption is static, so the finally block resets it to popular-first for the
            // tests that follow.
            SpotParam.spotSearchOption = SpotParam.SearchMode.SPOT_SEARCH_BY_DISTANCE_OPTION_POPULAR;
        }
    }

    @Test
    public void aNewSpotNeedsANameAndACategoryAndNoSameNamedSpotNearby() {
        ObjectNode body = new ObjectMapper().createObjectNode().put("name", " ").put("cat1", "0").put("cat2", "0-0");
        // The coordinates go longitude first, then latitude, as in GeoJSON, matching here(lat,
        // lng) elsewhere.
        body.putObject("location").put("cc", "LM").putObject("loc").putArray("coordinates").add(12.7802).add(41.2102);
        assertEquals("Enter the name of the spot.", refusal(body));
        // The name now differs from the stored spot only in case, and the category is blanked to
        // show the name rule passes before the category rule is checked.
        body.put("name", "green tea field").put("cat1", "");
        assertEquals("Choose a category.", refusal(body));
        body.put("cat1", "0"); // 14 m from Green Tea Field (another name there is taken: see registerASpotFoundByPlaceSearch)
        assertEquals("This spot is already registered: Green Tea Field", refusal(body));
        // None of the refused bodies was stored: one spot of that name, ignoring case, still
        // exists.
        assertEquals(1, WishBeenServer.store().spots().list(params("searchByName", "green tea field"), null).get("count").asInt());
    }

    static String refusal(JsonNode body) {
        // Returns null when register succeeds, which then also stores the spot; otherwise it
        // returns the message of the ApiException.
        try {
            WishBeenServer.store().spots().register(body, params("language", "en"), "user-2");
            return null;
        } catch (Store.ApiException e) {
            return e.getMessage();
        }
    }

    @Test
    public void aSpotWhereNoAddressIsKnownTakesOneTypedIn() {
        login("user-3");
        SpotRegActivity reg = openSpotReg(30.5000, 40.5000); // far from every known place
        // message_054 is shown when no address is known for the position.
        AppRunner.waitUntil(() -> shown(reg, R.id.txt_address).equals(reg.getString(R.string.message_054)));
        ((EditText) reg.findViewById(R.id.edit_spot_name)).setText("Lone Oak Well");
        chooseCategory(reg, "Sights", "Nature");
        reg.findViewById(R.id.img_actionBar_right).performClick(); // no address: typed in
        Intent toManual = AppRunner.nextStarted(reg);
        InputManualAddressActivity manual = AppRunner.launch(InputManualAddressActivity.class, toManual);
        // The country is chosen by its position in the adapter, found from its code.
        manual.spinnerCountry.setSelection(manual.adapter.getIndex("LM"));
        manual.editCity.setText("Oakfield");
        manual.editAddress.setText("2 Well Road, Oakfield");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // typing takes a moment (the tap guard)
        manual.findViewById(R.id.img_actionBar_right).performClick();
        // The typed address goes back to the registration screen, which then asks for
        // confirmation.
        shadowOf(reg).receiveResult(toManual, shadowOf(manual).getResultCode(), shadowOf(manual).getResultIntent());
        AppRunner.clickOk(AppRunner.dialogOf(reg)); // register it?
        waitForText(AppRunner.launch(SpotDetailActivity.class, AppRunner.nextStarted(reg)), "Lone Oak Well");
        JsonNode stored = WishBeenServer.store().spots().list(params("searchByName", "Lone Oak Well"), null).get("spots").get(0);
        assertEquals("2 Well Road, Oakfield", stored.get("location").get("address").asText());
        // The stored latitude is the device's position, even though the address was typed in.
        assertEquals(30.5, stored.get("location").get("lat").asDouble(), 1e-6);
    }

    /** The category screens: the first level, then the second, each handing its choice back. */
    static void chooseCategory(SpotRegActivity reg, String name1, String name2) {
        reg.findViewById(R.id.layout_category).performClick();
        Intent toCategory1 = AppRunner.nextStarted(reg);
        SelectCategory1Activity category1 = AppRunner.launch(SelectCategory1Activity.class, toCategory1);
        clickable(category1, name1).performClick();
        Intent toCategory2 = AppRunner.nextStarted(category1);
        SelectCategory2Activity category2 = AppRunner.launch(SelectCategory2Activity.class, toCategory2);
        clickable(category2, name2).performClick();
        // Category 2's choice goes to category 1 first, which then hands its own result to the
        // registration screen.
        shadowOf(category1).receiveResult(toCategory2, shadowOf(category2).getResultCode(), shadowOf(category2).getResultIntent());
        shadowOf(reg).receiveResult(toCategory1, shadowOf(category1).getResultCode(), shadowOf(category1).getResultIntent());
    }

    /** Where the location stand-in puts the user; the home list of food spots, then "new spot". */
    static SpotRegActivity openSpotReg(double lat, double lng) {
        // The position is set before the app starts, so the screens that read it later find it in
        // place.
        here(lat, lng);
        MainActivity main = AppRunner.startApp();
        SpotListActivity list = openSpotList(main, "1");
        AppRunner.waitUntil(() -> list.findViewById(R.id.make_new_spot_text_view) != null);
        // make_new_spot_text_view may not hold the listener itself, so clickable climbs to the
        // view that does.
        clickable(list.findViewById(R.id.make_new_spot_text_view)).performClick();
        return AppRunner.launch(SpotRegActivity.class, AppRunner.nextStarted(list));
    }

    /** Where the location stand-in puts the user. */
    static void here(double lat, double lng) {
        // Location permissions are granted so the app may read the position; both providers get
        // it, so whichever one the app asks gives the same answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** The tappable view around the shown text. */
    static View clickable(Activity a, String text) {
        waitForText(a, text);
        // The first TextView in layout order whose text equals the given one is used.
        return clickable(all(root(a), TextView.class, t -> text.contentEquals(t.getText())).get(0));
    }

    static View clickable(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String message(AlertDialog dialog) {
        CharSequence message = shadowOf(dialog).getMessage();
        // Dialogs without a message show their text in a custom view, which is read as a TextView
        // instead.
        return (message != null && message.length() > 0 ? message : ((TextView) shadowOf(dialog).getView()).getText()).toString();
    }

    static Store.Params params(String name, String value) {
        // Map.of gives a single-entry map that cannot be changed.
        return new Store.Params(Map.of(name, value));
    }
}

/*
 * Drives the app's own-plan screens end to end under Robolectric against the in-process
 * WishBeenServer, checking both the screen's model and the plan the server stored after each step.
 * Every test logs user-1 in through a server session cookie, and most then open plan-5 or a plan
 * they create. Each child screen is launched from the intent its caller started, tapped through,
 * and its result handed back to the caller with receiveResult, as the framework would.
 * launchLoaded is the shared way in: it records each activity so the @After method can stop its
 * viewer and finish it. The @Before method snapshots plan-5 and plan-6 and the @After method puts
 * them back, restores the proxy selector, clears cookies and the stored user, and resets the
 * double-tap guard, because all of these outlive a test in one JVM. Tests that create their own
 * plan delete it in a finally block.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.BudgetActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.PlanEditContentActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.TransitActivity;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import wishbeen.server.WishBeenServer;

/** Jobs 30 to 36: edit, publish, delete, map, budget and offline download of one's own plan. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class PlanEditJobsTest {

    /**
     * Captured once when the class loads, so logOut can restore it after
     * staticMapsFromTheLocalServer has replaced the selector for the whole process.
     */
    private static final java.net.ProxySelector DIRECT = java.net.ProxySelector.getDefault();
    /** The screens launchLoaded started, finished after each test. */
    private static final java.util.List<Activity> launched = new java.util.ArrayList<>();
    /** The seeded plans these tests change, put back after each test. */
    private final java.util.List<com.fasterxml.jackson.databind.node.ObjectNode> seeded = new java.util.ArrayList<>();

    /**
     * Lets the next tap through Utils.enableKey's double-tap guard: its last-tap time is a static
     * the app keeps between tests, while each test's clock starts again.
     */
    static void tapsAllowed() throws ReflectiveOperationException {
        // sLastKeyTime is private to Utils, so it is reached through reflection and made
        // accessible before it is written.
        java.lang.reflect.Field last = com.ixrilin.wishbeen.common.utils.Utils.class.getDeclaredField("sLastKeyTime");
        last.setAccessible(true);
        // A null target is allowed because the field is static. Setting it to minus
        // ENABLE_KEY_INTERVAL puts the last tap a full interval before a clock reading of zero.
        last.setLong(null, -com.ixrilin.wishbeen.common.utils.Utils.ENABLE_KEY_INTERVAL);
    }

    /**
     * Runs before every test: the guard reset covers taps made before the clock moves, and the
     * snapshots give logOut something to restore.
     */
    @org.junit.Before
    public void keepSeededPlans() throws ReflectiveOperationException {
        tapsAllowed();
        // plan-5 is added first, so seeded.get(0) is plan-5; aNewCoverFromTheGalleryCropped relies
        // on that index to compare its cover with the one the test started from.
        for (String id : new String[]{"plan-5", "plan-6"}) seeded.add(WishBeenServer.store().planStore.stored(id));
    }

    /** Logs out again (the session cookie and the stored user outlive a test in one JVM), leaves nothing running. */
    @org.junit.After
    public void logOut() throws ReflectiveOperationException {
        // Also reset after the test, so a tap made in a later test class starts from the same
        // state.
        tapsAllowed();
        // Undoes the Static Maps routing that download installs, so later tests reach other hosts
        // directly.
        java.net.ProxySelector.setDefault(DIRECT);
        // no screen of this test left to answer in a later one (a plan screen's viewer timer)
        for (Activity a : launched) {
            // Only plan screens have a viewer, and it stays null until the screen sets one, so
            // other activities and viewer-less plan screens are just finished.
            if (a instanceof PlanDetailActivity && ((PlanDetailActivity) a).viewer != null) {
                try {
                    ((PlanDetailActivity) a).viewer.stopView();
                } catch (NullPointerException alreadyStopped) {
                    // stopped before
                }
            }
            // Every recorded activity is finished, whatever its type, so no screen outlives the
            // test.
            a.finish();
        }
        // The list is static, so it must be emptied here or the next test would finish these
        // activities again.
        launched.clear();
        // Runs what finish and stopView posted to the main looper now, inside this test, rather
        // than in the next one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Undoes framesFollowTheClock, so a test that never calls launchLoaded runs with free
        // frames.
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        // Restores every snapshot, including plan-6, which deleteMyPlanFromMyPage removes from the
        // server store.
        for (com.fasterxml.jackson.databind.node.ObjectNode plan : seeded) WishBeenServer.store().planStore.putBack(plan);
        // A null callback is allowed: nothing waits for the removal to finish.
        CookieManager.getInstance().removeAllCookies(null);
        // Clears the user the app keeps, so isLogined starts false in the next test.
        com.ixrilin.wishbeen.common.init.data.User.getInstance().remove();
    }

    /**
     * Frames follow the clock: the plan's map page keeps a loading view animating until it is
     * selected, and free-running frames would keep every unbounded looper idle busy.
     */
    private static void framesFollowTheClock() {
        // While paused, the choreographer only produces frames when the test's clock is advanced.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    /**
     * As AppRunner.launch, but the window is shown once the screen's first load is done: the
     * loading view restarts its animation on every end, and a shown window animating it keeps an
     * unbounded looper idle busy.
     */
    static <T extends com.ixrilin.wishbeen.common.base.BaseActivity> T launchLoaded(Class<T> type, Intent intent,
                                                                                  java.util.function.Predicate<T> loaded) {
        // Frames are paused before the activity is built, so its loading view cannot animate on
        // free-running frames while it loads.
        framesFollowTheClock();
        // Taken through resume but not made visible, so the screen starts its first load with no
        // shown window.
        org.robolectric.android.controller.ActivityController<T> c =
                org.robolectric.Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
        T a = c.get();
        launched.add(a);
        try {
            // Needs both the caller's own sign of a finished load and the loading view gone; a
            // predicate of true leaves only the second.
            AppRunner.waitUntil(() -> loaded.test(a) && !a.isLoadingViewShowing());
        } catch (AssertionError e) {
            // On timeout, the latest dialog's texts go into the failure message, so a server error
            // dialog shown instead of the content is visible in the report.
            android.app.Dialog d = ShadowAlertDialog.getLatestDialog();
            throw new AssertionError("not loaded; dialog: " + (d == null ? null : AppRunner.texts(d.getWindow().getDecorView())), e);
        }
        // Only now is the window attached and shown, once the loading view no longer animates.
        c.visible();
        android.view.View decor = a.getWindow().getDecorView();
        try {
            // getViewRootImpl and dispatchAppVisibility are not public API, so both are called
            // through reflection; when the decor view has no root yet, this step is skipped.
            Object root = decor.getClass().getMethod("getViewRootImpl").invoke(decor);
            if (root != null) root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an assertion failure, so the test fails here rather
            // than declaring a checked exception.
            throw new AssertionError(e);
        }
        // The caller gets the resumed, visible activity; it is also in launched for the @After
        // method.
        return a;
    }

    /**
     * Logs user-1 in as the app's requests see it (the session cookie) and starts the app up to
     * the hand-over to home (whose logged-in requests are other jobs' endpoints).
     */
    static Activity startLoggedIn() {
        // Frames run freely here because the start-up goes through AppRunner rather than
        // launchLoaded.
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        // The session is opened on the server first, so the cookie set next names a session the
        // server knows.
        String sid = WishBeenServer.store().openSession("user-1");
        // The cookie is set for the server's base URL, so the app's requests to that server carry
        // it.
        CookieManager.getInstance().setCookie(WishBeenServer.baseUrl(), WishBeenServer.SESSION_COOKIE + "=" + sid);
        StartUpActivity startUp = AppRunner.launchStartUp();
        // Takes the intent the start-up screen started for home without launching it, so home's
        // own requests are never made.
        AppRunner.nextStarted(startUp);
        // The start-up screen must have read the session as a login; later screens depend on that.
        assertTrue(com.ixrilin.wishbeen.common.init.data.User.getInstance().isLogined());
        // The start-up screen is returned as the activity that later intents are built from.
        return startUp;
    }

    /** Opens a plan as MyPlanView's list does (online, by id). */
    static PlanDetailActivity openPlan(Activity from, String planId, boolean edit) {
        // The extras are the ones the screen reads to load a plan: its id, the online mode (value
        // 1; manageDownloadedPlans expects 2 for an offline open), and whether editing is on.
        Intent intent = new Intent(from, PlanDetailActivity.class);
        intent.putExtra("planId", planId);
        intent.putExtra("onOffType", 1);
        intent.putExtra("isEdit", edit);
        // The screen counts as loaded once planInfo is set, that is, once the plan came back from
        // the server.
        return launchLoaded(PlanDetailActivity.class, intent, p -> p.planInfo != null);
    }

    private static void okOnLatestDialog() {
        // The latest dialog is assumed to be an AlertDialog; any other dialog fails the cast.
        AppRunner.clickOk((AlertDialog) ShadowAlertDialog.getLatestDialog());
    }

    private static String stored(String planId, String field) {
        // Reads a field of the plan the server stored now, as text; with Jackson's path, a missing
        // field reads as an empty string instead of throwing.
        return WishBeenServer.store().planStore.stored(planId).path(field).asText();
    }

    @Test
    public void editAPlan() {
        // Opened in edit mode, where the second right action-bar button opens the content editor;
        // in view mode the same button publishes (see publishAndUnpublish).
        PlanDetailActivity plan = openPlan(startLoggedIn(), "plan-5", true);

        plan.mTopActionBar.mImgActionBarRight2.performClick();
        // Takes the intent the plan screen started, so the editor is built from exactly what the
        // app passed it.
        Intent started = AppRunner.nextStarted(plan);
        PlanEditContentActivity edit = launchLoaded(PlanEditContentActivity.class, started, a -> true);
        // The small-title box starts with plan-5's seeded message, which shows the editor received
        // the plan's current content.
        assertEquals("Slow mornings, long lunches.", ((EditText) edit.findViewById(R.id.edt_plan_small_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.edt_plan_small_title)).setText("Tea first, then noodles.");
        // The editor's right action-bar button saves and finishes the editor with a result.
        edit.getTopActionBar().findViewById(R.id.img_actionBar_right).performClick();
        assertTrue(edit.isFinishing());
        // The editor's result code and intent go back to the plan screen as onActivityResult would
        // deliver them, which starts the plan's save.
        shadowOf(plan).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // The screen's model changes only after the save, so the wait comes before the store is
        // checked.
        AppRunner.waitUntil(() -> "Tea first, then noodles.".equals(plan.planInfo.getBasicInfo().getPlanAMessage()));
        assertEquals("Tea first, then noodles.", stored("plan-5", "aMessage"));
        // events is a list of days indexed from zero, so path(0) is day 1; its three events must
        // be untouched by a change to the message.
        assertEquals(3, WishBeenServer.store().planStore.stored("plan-5").path("events").path(0).size());

        // the delete button of the day-1 visit to the old mill
        EventInfo ride = plan.planInfo.getDayEvents(1).getEventInfoList().get(2);
        // getDayEvents counts days from 1, while the stored list counts them from 0; index 2 is
        // the third event of day 1.
        assertEquals("Old Mill Square", ride.getSpotName());
        // Deleting asks for confirmation first, so nothing changes until the OK on the next line.
        plan.onDeleteEvent(ride);
        okOnLatestDialog();
        // Day 1 goes from three events to two, both in the model and in the store.
        AppRunner.waitUntil(() -> plan.planInfo.getDayEvents(1).getEventInfoList().size() == 2);
        assertEquals(2, WishBeenServer.store().planStore.stored("plan-5").path("events").path(0).size());
        // The earlier message edit is still stored, so the delete's save did not bring back the
        // old message.
        assertEquals("Tea first, then noodles.", stored("plan-5", "aMessage"));

        // half an hour more at the tea field, in the time picker
        plan.onEventTimeChange(plan.planInfo.getDayEvents(1).getEventInfoList().get(0));
        // Editing an event's time opens the date-time picker screen; its intent is taken and
        // launched here.
        Intent toPicker = AppRunner.nextStarted(plan);
        com.ixrilin.wishbeen.common.common.datePicker.DateTimePickerActivity picker =
                launchLoaded(com.ixrilin.wishbeen.common.common.datePicker.DateTimePickerActivity.class, toPicker, a -> true);
        picker.findViewById(R.id.btn_plus).performClick();
        // Plus raises the duration, and done finishes the picker with the new value as its result.
        picker.findViewById(R.id.btn_done).performClick();
        shadowOf(plan).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The new duration, 9, must reach both the model and the stored first event of day 1.
        AppRunner.waitUntil(() -> plan.planInfo.getDayEvents(1).getEventInfoList().get(0).getDuration() == 9);
        assertEquals(9, WishBeenServer.store().planStore.stored("plan-5").at("/events/0/0/duration").asInt());
        // The changed event still points at the same spot, so the time change kept the event's
        // other fields.
        assertEquals("spot-mb-1", WishBeenServer.store().planStore.stored("plan-5").at("/events/0/0/spot/_id").asText());

        // a spot added after the noodle lunch of day 2: picked in the spot list, timed in the picker
        EventInfo lunch = plan.planInfo.getDayEvents(2).getEventInfoList().get(0);
        // Adds to day 2 after the lunch item, so the new event becomes the day's second; the null
        // middle argument is what the test passes through to onAddSpot.
        plan.onAddSpot(2, null, new com.ixrilin.wishbeen.common.plan.detail.info.PlanListItem(
                com.ixrilin.wishbeen.common.plan.detail.info.PlanListItem.Type.EVENT, lunch, null));
        String added = spotPickedAndTimed(plan);
        // Day 2 had only the lunch; the added spot makes two.
        AppRunner.waitUntil(() -> plan.planInfo.getDayEvents(2).getEventInfoList().size() == 2);
        assertEquals(added, WishBeenServer.store().planStore.stored("plan-5").at("/events/1/1/spot/_id").asText());
        // The new event sits at stored index 1 of day 2 with the time the picker offered
        // unchanged, since done was pressed without a change.
        assertEquals(24, WishBeenServer.store().planStore.stored("plan-5").at("/events/1/1/time").asInt());
    }

    /** The first spot the add-spot list offers, added, and its time taken as the picker offers it; answers its id. */
    static String spotPickedAndTimed(PlanDetailActivity plan) {
        // The add-spot call on the plan screen started the spot list, which is launched from that
        // intent here.
        Intent toSpots = AppRunner.nextStarted(plan);
        com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2 spots =
                launchLoaded(com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2.class, toSpots, a -> true);
        // The rows are looked up afresh on every call because the list fills in after the server
        // answers; only rows whose add button is shown count.
        java.util.function.Supplier<java.util.Optional<com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView>> addable = () -> PlanJobsTest.find(
                spots.getWindow().getDecorView(), com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView.class).stream().filter(v -> v.btnAddToPlan.isShown()).findFirst();
        AppRunner.waitUntil(() -> addable.get().isPresent());
        // The first addable row is chosen, and its add button finishes the list with that spot as
        // the result.
        addable.get().get().btnAddToPlan.performClick();
        // The spot list's result goes back to the plan screen, which then starts the time picker.
        shadowOf(plan).receiveResult(toSpots, shadowOf(spots).getResultCode(), shadowOf(spots).getResultIntent());
        Intent toTime = AppRunner.nextStarted(plan);
        com.ixrilin.wishbeen.common.common.datePicker.DateTimePickerActivity time =
                launchLoaded(com.ixrilin.wishbeen.common.common.datePicker.DateTimePickerActivity.class, toTime, a -> true);
        // Done without changing anything takes the time the picker proposed.
        time.findViewById(R.id.btn_done).performClick();
        shadowOf(plan).receiveResult(toTime, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        // The spot's id is read from the list's result intent, so the caller can find it in the
        // stored plan.
        return shadowOf(spots).getResultIntent().getStringExtra("spotId");
    }

    @Test
    public void aNewPlanGetsItsFirstSpotFromItsEmptyDay() throws java.io.IOException {
        // Creates a one-day plan for user-1 with no events; the store's answer carries the new
        // plan's _id.
        String id = WishBeenServer.store().planStore.create(new com.fasterxml.jackson.databind.ObjectMapper().readTree(
                "{\"name\": \"First steps\", \"tags\": [], \"startDay\": \"2026-05-04\", \"maxDay\": 1, \"persons\": 1}"), "user-1", "en-US").get("_id").asText();
        // The finally block deletes this plan even when an assertion fails, so no extra plan is
        // left in user-1's list.
        try {
            PlanDetailActivity plan = openPlan(startLoggedIn(), id, true);
            // A one-element array lets the wait's lambda keep the view it found.
            android.view.View[] add = new android.view.View[1]; // the empty day's "add spot"
            // The empty day shows its own add-spot view; the list scrolls until that view is found
            // and shown.
            AppRunner.waitUntil(() -> (add[0] = plan.mPlanInfoView.mListContent.findViewById(R.id.view_add_spot)) != null && add[0].isShown()
                    || scrolled(plan.mPlanInfoView.mListContent));
            SpotJobsTest.here(41.2050, 12.7715); // the spots near the user are offered
            // Tapping the empty day's add-spot view opens the spot list, which is handled like any
            // other add.
            add[0].performClick();
            String spot = spotPickedAndTimed(plan);
            // Day 1 goes from no events to one.
            AppRunner.waitUntil(() -> plan.planInfo.getDayEvents(1).getEventInfoList().size() == 1);
            assertEquals(spot, WishBeenServer.store().planStore.stored(id).at("/events/0/0/spot/_id").asText());
            // Once the day has an event, the add-spot view is found in an event row instead, so
            // the day can take another spot after it.
            AppRunner.waitUntil(() -> PlanJobsTest.find(plan.mPlanInfoView.mListContent, com.ixrilin.wishbeen.common.plan.detail.view.plan.PlanDetailItemEventView.class)
                    .stream().anyMatch(r -> r.findViewById(R.id.view_add_spot).isShown()) || scrolled(plan.mPlanInfoView.mListContent)); // and after it
        } finally {
            // Deletes as its owner, user-1.
            WishBeenServer.store().planStore.delete(id, "user-1");
        }
    }

    @Test
    public void aPostAddedToAPlanEvent() {
        // Edit mode is needed for event rows to offer an add-post button.
        PlanDetailActivity plan = openPlan(startLoggedIn(), "plan-5", true);
        // the add-post button of the old mill's row (day 1; a spot without posts yet)
        java.util.function.Supplier<java.util.Optional<com.ixrilin.wishbeen.common.plan.detail.view.plan.PlanDetailItemEventView>> oldMill =
                () -> PlanJobsTest.find(plan.mPlanInfoView.mListContent, com.ixrilin.wishbeen.common.plan.detail.view.plan.PlanDetailItemEventView.class)
                        .stream().filter(r -> AppRunner.texts(r).contains("Old Mill Square") && r.mBtnAddPost.isShown()).findFirst();
        // The mill's row is found by its text and a shown add-post button, scrolling until it is
        // found.
        AppRunner.waitUntil(() -> oldMill.get().isPresent() || scrolled(plan.mPlanInfoView.mListContent));
        oldMill.get().get().mBtnAddPost.performClick();
        // The add-post button starts the post registration screen.
        Intent toPost = AppRunner.nextStarted(plan);
        com.ixrilin.wishbeen.common.post.transaction.PlanPostRegActivity reg =
                launchLoaded(com.ixrilin.wishbeen.common.post.transaction.PlanPostRegActivity.class, toPost, a -> true);
        reg.mEditPostTitle.setText("Dew on the tea rows");
        // The right action-bar button asks for confirmation, and the positive button on the next
        // line confirms it.
        reg.findViewById(R.id.img_actionBar_right).performClick();
        AppRunner.dialogOf(reg).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only after its save answers, so the wait comes before the result is
        // read.
        AppRunner.waitUntil(reg::isFinishing);
        // The result goes back to the plan screen, which reloads the plan with the new post.
        shadowOf(plan).receiveResult(toPost, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());

        // saved with PUT plan as the author's post at the mill, and shown again after the plan's reload
        AppRunner.waitUntil(() -> plan.planInfo.getDayEvents(1).getEventInfoList().get(2).getPostInfoList().size() == 1);
        // The post's title must also appear in the plan's list, scrolling until it does.
        AppRunner.waitUntil(() -> AppRunner.texts(plan.mPlanInfoView.mListContent).contains("Dew on the tea rows") || scrolled(plan.mPlanInfoView.mListContent));
        // The new post's id is read from the mill event's notes in the stored plan, at day index
        // 0, event index 2.
        String postId = WishBeenServer.store().planStore.stored("plan-5").at("/events/0/2/notes/0/_id").asText();
        // The post is fetched before it is deleted so its fields can still be checked.
        com.fasterxml.jackson.databind.JsonNode post = WishBeenServer.posts().storedPost(postId);
        // Deleting before the assertion means the post is removed even when the assertion fails.
        WishBeenServer.posts().delete(postId, "user-1"); // no new post left for other tests' lists
        // One comparison covers all six fields: the title, the author user-1, the mill's
        // spot-mb-2, plan-5, and the mill event's day 1 and time 24, the slot that
        // anEventMovedToAnotherDayKeepsThatDayInTimeOrder gives for the mill.
        assertEquals(java.util.List.of("Dew on the tea rows", "user-1", "spot-mb-2", "plan-5", 1, 24), java.util.List.of(post.path("title").asText(),
                post.path("authorId").asText(), post.path("wroteAtSpot").asText(), post.at("/wroteAtPlan/_id").asText(),
                post.at("/wroteAtPlan/noteInfo/day").asInt(), post.at("/wroteAtPlan/noteInfo/time").asInt()));
    }

    @Test
    public void aNewCoverFromTheGalleryCropped() throws Throwable {
        // Places a photo file in the external cache directory for the gallery screen to offer.
        SpotJobsTest.galleryHolds(new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getExternalCacheDir(), "cover.jpg"));
        PlanDetailActivity plan = openPlan(startLoggedIn(), "plan-5", true);
        // In edit mode the third right button changes the cover; on a plan not in edit mode the
        // same button downloads (see download).
        plan.mTopActionBar.mImgActionBarRight3.performClick();
        // The first dialog asks whether to change the cover; its positive button opens the
        // gallery.
        AppRunner.dialogOf(plan).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // change the cover?
        Intent toGallery = AppRunner.nextStarted(plan);
        com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity gallery =
                launchLoaded(com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity.class, toGallery, a -> true);
        // Photo cells are all visible views with the photo-layout id, looked up afresh because the
        // gallery fills in after it loads.
        java.util.function.Supplier<java.util.List<android.view.View>> photos = () -> PlanJobsTest.find(gallery.getWindow().getDecorView(), android.view.View.class)
                .stream().filter(v -> v.getId() == R.id.layout_photo && v.getVisibility() == android.view.View.VISIBLE).collect(java.util.stream.Collectors.toList());
        AppRunner.waitUntil(() -> !photos.get().isEmpty());
        // The first photo is selected, and the gallery's right button then starts the image editor
        // with it.
        photos.get().get(0).performClick();
        gallery.findViewById(R.id.img_actionBar_right).performClick();
        Intent toEditor = AppRunner.nextStarted(gallery);
        com.ixrilin.wishbeen.common.common.gallery.ImageEditorActivity editor =
                launchLoaded(com.ixrilin.wishbeen.common.common.gallery.ImageEditorActivity.class, toEditor, a -> !a.isImageLoading);
        // The pager's first child is the photo's page, which the crop button needs.
        AppRunner.waitUntil(() -> editor.viewPager.getChildCount() > 0); // the photo's page is there
        editor.findViewById(R.id.btn_crop).performClick();
        Intent toCrop = AppRunner.nextStarted(editor);
        com.ixrilin.wishbeen.common.common.gallery.ImageCropActivity crop =
                launchLoaded(com.ixrilin.wishbeen.common.common.gallery.ImageCropActivity.class, toCrop, a -> true);
        crop.findViewById(R.id.btn_done).performClick();
        // The crop screen must finish with RESULT_OK, or the editor would have no cropped image to
        // use.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Results go back in the reverse of the launch order, each screen to the one that started
        // it: crop to editor, editor to gallery, gallery to plan.
        shadowOf(editor).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        editor.findViewById(R.id.btn_done).performClick();
        shadowOf(gallery).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(plan).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        // uploaded, set as the cover, and shown again when the plan reloads
        AppRunner.waitUntil(() -> !WishBeenServer.store().planStore.stored("plan-5").path("planImg").equals(seeded.get(0).path("planImg")));
        com.fasterxml.jackson.databind.JsonNode cover = WishBeenServer.store().planStore.stored("plan-5").path("planImg");
        // The new cover must be under 64 wide and served from an /img/ path; the JSON goes into
        // the failure message.
        assertTrue(cover.toString(), cover.at("/original/width").asInt() < 64 && cover.at("/original/src").asText().contains("/img/"));
        // The reloaded plan on screen must hold the same cover source as the store.
        AppRunner.waitUntil(() -> cover.at("/original/src").equals(plan.planInfo.mPlanNode.at("/planImg/original/src")));
    }

    @Test
    public void anEventMovedToAnotherDayKeepsThatDayInTimeOrder() {
        // Edit mode, as for the other event changes.
        PlanDetailActivity plan = openPlan(startLoggedIn(), "plan-5", true);
        // the old mill (day 1 at slot 24) to day 2 at slot 16, before the noodle lunch at 20
        plan.mPlanTransactionHelper.updateEventTimeInfo("spot-mb-2", 1, 24, 2, 16, 4);
        // Day 2 had only the lunch; the moved mill makes two.
        AppRunner.waitUntil(() -> plan.planInfo.getDayEvents(2).getEventInfoList().size() == 2);
        // The mill is first on day 2 because its new slot 16 comes before the lunch at 20.
        assertEquals("Old Mill Square", plan.planInfo.getDayEvents(2).getEventInfoList().get(0).getSpotName());
        com.fasterxml.jackson.databind.JsonNode days = WishBeenServer.store().planStore.stored("plan-5").get("events");
        // Day 1 keeps two of its three events.
        assertEquals(2, days.get(0).size());
        assertEquals("spot-mb-2", days.at("/1/0/spot/_id").asText());
        assertEquals(16, days.at("/1/0/time").asInt());
        // The lunch moves to index 1, behind the mill, in the stored plan as well as on screen.
        assertEquals("spot-mb-3", days.at("/1/1/spot/_id").asText());
    }

    @Test
    public void theEventMovedIsTheOneWithTheGivenIdAtThatTime() throws java.io.IOException {
        // day 1 holds two spots at slot 20 and a my-spot at slot 30
        String id = WishBeenServer.store().planStore.create(new com.fasterxml.jackson.databind.ObjectMapper().readTree(
                "{\"name\": \"Two at noon\", \"tags\": [], \"startDay\": \"2026-05-04\", \"maxDay\": 2, \"persons\": 1, \"events\": [["
                        + "{\"type\": \"spot\", \"spotId\": \"spot-mb-1\", \"time\": 20, \"duration\": 2, \"notes\": []},"
                        + "{\"type\": \"spot\", \"spotId\": \"spot-mb-2\", \"time\": 20, \"duration\": 2, \"notes\": []},"
                        + "{\"type\": \"my-spot\", \"name\": \"Picnic\", \"time\": 30, \"duration\": 2, \"notes\": []}], []]}"),
                "user-1", "en-US").get("_id").asText();
        // The created plan is deleted in finally, as in aNewPlanGetsItsFirstSpotFromItsEmptyDay.
        try {
            PlanDetailActivity plan = openPlan(startLoggedIn(), id, true);
            // Both spots sit at slot 20 on day 1, so the event is identified by id and time
            // together: spot-mb-2 at 20 is moved to day 2 at slot 16.
            plan.mPlanTransactionHelper.updateEventTimeInfo("spot-mb-2", 1, 20, 2, 16, 2);
            // Day 2 starts empty, so one event there means the move is done.
            AppRunner.waitUntil(() -> plan.planInfo.getDayEvents(2).getEventInfoList().size() == 1);
            com.fasterxml.jackson.databind.JsonNode days = WishBeenServer.store().planStore.stored(id).get("events");
            assertEquals("spot-mb-2", days.at("/1/0/spot/_id").asText());
            // spot-mb-1 stays first on day 1, so the other event at slot 20 was left alone.
            assertEquals("spot-mb-1", days.at("/0/0/spot/_id").asText());

            // a my-spot has no id of its own; the time picker hands on what it reads for it
            EventInfo picnic = plan.planInfo.getDayEvents(1).getEventInfoList().get(1);
            // The id is the one the time picker's parameters give the my-spot, read from their
            // JSON, so the move uses the value a picker result would carry.
            String pickerId = com.ixrilin.wishbeen.common.utils.JsonUtils.stringToJsonNode(com.ixrilin.wishbeen.common.common.datePicker
                    .DatePickerUtil.makeTimePickerParam(plan.planInfo, picnic).toString()).path("id").asText();
            // Moves the picnic within day 1 from slot 30 to 34; after the first move it is day 1's
            // second event, index 1.
            plan.mPlanTransactionHelper.updateEventTimeInfo(pickerId, 1, 30, 1, 34, 2);
            // The stored event at index 1 of day 1 has time 34.
            AppRunner.waitUntil(() -> WishBeenServer.store().planStore.stored(id).at("/events/0/1/time").asInt() == 34);
            // It is still the picnic, so the given id found the my-spot and no other event.
            assertEquals("Picnic", WishBeenServer.store().planStore.stored(id).at("/events/0/1/name").asText());
            // the screen has its answer before the plan goes
            AppRunner.waitUntil(() -> plan.planInfo.getDayEvents(1).getEventInfoList().stream().anyMatch(e -> e.getTime() == 34));
        } finally {
            // Deleted as its owner, whatever the asserts did.
            WishBeenServer.store().planStore.delete(id, "user-1");
        }
    }

    @Test
    public void publishAndUnpublish() {
        // View mode, where the second right button toggles publishing.
        PlanDetailActivity plan = openPlan(startLoggedIn(), "plan-5", false);
        // plan-5 starts unpublished; after the test, the @After method restores it.
        assertFalse(plan.planInfo.isPublishPlan());

        plan.mTopActionBar.mImgActionBarRight2.performClick();
        // Publishing asks for confirmation first.
        okOnLatestDialog();
        AppRunner.waitUntil(() -> plan.planInfo.isPublishPlan());
        // isPublic is read back as text, so the stored boolean reads as "true".
        assertEquals("true", stored("plan-5", "isPublic"));

        // and back again: unpublish
        plan.mTopActionBar.mImgActionBarRight2.performClick();
        // Unpublishing asks again.
        okOnLatestDialog();
        AppRunner.waitUntil(() -> !plan.planInfo.isPublishPlan());
        // The stored flag is back to "false".
        assertEquals("false", stored("plan-5", "isPublic"));

        // a travel writer's plan published for revenue from the more menu
        plan.mTopActionBar.mImgActionBarRight.performClick();
        // The first right button in view mode opens the command menu screen.
        Intent toMenu = AppRunner.nextStarted(plan);
        com.ixrilin.wishbeen.common.plan.detail.PlanCommandMenuActivity menu =
                launchLoaded(com.ixrilin.wishbeen.common.plan.detail.PlanCommandMenuActivity.class, toMenu, a -> true);
        // The menu item is found by its view tag, and the next line checks its label, so a wrong
        // match fails there.
        android.view.View forRevenue = menu.getWindow().getDecorView().findViewWithTag(2004);
        assertEquals("Publish for revenue", ((android.widget.TextView) forRevenue).getText().toString());
        // Tapping the item finishes the menu with it as the result.
        forRevenue.performClick();
        // The plan screen acts on the menu's result by showing a confirmation dialog.
        shadowOf(plan).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        AppRunner.clickOk(AppRunner.dialogOf(plan));
        // The model's and the store's state become "w" only after the server accepts the request.
        AppRunner.waitUntil(() -> "w".equals(plan.planInfo.getStateForPublishForPVR()));
        assertEquals("w", stored("plan-5", "statePublishForPVR"));
    }

    @Test
    public void publishForRevenueRefusedOnceNoLongerATravelWriter() {
        // Opened first, so the app loads the user while the server still has user-1 approved.
        PlanDetailActivity plan = openPlan(startLoggedIn(), "plan-5", false);
        // the app still holds the user as a travel writer; the server no longer does
        com.fasterxml.jackson.databind.node.ObjectNode user = WishBeenServer.earnings().user("user-1");
        user.put("approvalTravelWriter", "denied");
        // The finally block puts the approval back even when an assertion fails.
        try {
            plan.mTopActionBar.mImgActionBarRight.performClick();
            Intent toMenu = AppRunner.nextStarted(plan);
            com.ixrilin.wishbeen.common.plan.detail.PlanCommandMenuActivity menu =
                    launchLoaded(com.ixrilin.wishbeen.common.plan.detail.PlanCommandMenuActivity.class, toMenu, a -> true);
            // The same menu item as in publishAndUnpublish, found by its tag.
            menu.getWindow().getDecorView().findViewWithTag(2004).performClick();
            shadowOf(plan).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
            // The confirmation is kept so the wait can tell the error dialog that replaces it from
            // it.
            android.app.AlertDialog confirm = AppRunner.dialogOf(plan);
            AppRunner.clickOk(confirm);
            AppRunner.waitUntil(() -> AppRunner.dialogOf(plan) != confirm);
            // The error dialog holds the server's message and an OK button, in that order.
            assertEquals("[Only approved travel writers can publish for revenue., OK]",
                    AppRunner.texts(AppRunner.dialogOf(plan).getWindow().getDecorView()).toString());
            // The model keeps no state, since the request was refused.
            assertEquals(null, plan.planInfo.getStateForPublishForPVR());
            // Nothing was stored either; stored reads the field as an empty string.
            assertEquals("", stored("plan-5", "statePublishForPVR"));
        } finally {
            // Restores the value the other tests expect.
            user.put("approvalTravelWriter", "yes");
        }
    }

    /** Scrolls a list a little further down; always false, for use in a wait's condition. */
    static boolean scrolled(android.view.View list) {
        // 300 pixels down per call.
        list.scrollBy(0, 300);
        // Used as the right side of a wait's condition: it only runs while the left side is false,
        // and false keeps the wait going, so the list scrolls until the wanted row shows up.
        return false;
    }

    @Test
    public void deleteMyPlanFromMyPage() {
        // myPage is read only when the supplier runs, after myPageTab has set it.
        java.util.function.Supplier<java.util.List<com.ixrilin.wishbeen.common.plan.list.PlanListItemView>> rows =
                () -> PlanJobsTest.find(myPage.mPager, com.ixrilin.wishbeen.common.plan.list.PlanListItemView.class);
        // Tab 0 of my page holds the list of one's own plans.
        myPageTab(0, com.ixrilin.wishbeen.common.mypage.myPlan.MyPlanView.class);
        com.ixrilin.wishbeen.common.mypage.myPlan.MyPlanView mine =
                PlanJobsTest.find(myPage.mPager, com.ixrilin.wishbeen.common.mypage.myPlan.MyPlanView.class).get(0);
        // scrolled down the list until the old draft's row is there
        AppRunner.waitUntil(() -> rows.get().stream().anyMatch(r -> r.txtPlanName.getText().toString().equals("Old draft to clear out"))
                || scrolled(mine.mListContent));
        // Every row with that name has its delete button tapped; the seed has one.
        for (com.ixrilin.wishbeen.common.plan.list.PlanListItemView r : rows.get()) {
            if (r.txtPlanName.getText().toString().equals("Old draft to clear out")) r.btnDelete.performClick();
        }
        // The confirmation dialog belongs to my page's activity, not to a plan screen.
        AppRunner.clickOk(AppRunner.dialogOf(myPage.getBaseActivity()));
        // The row disappears only after the server's delete answers.
        AppRunner.waitUntil(() -> rows.get().stream().noneMatch(r -> r.txtPlanName.getText().toString().equals("Old draft to clear out")));
        // The store no longer has plan-6; the @After method puts it back.
        assertEquals(null, WishBeenServer.store().planStore.stored("plan-6"));
    }

    @Test
    public void budgetSumsByCostTypeInTheCurrentCurrency() {
        // Started as a logged-in user, which only serves as the activity the budget intent is
        // built from.
        Activity main = startLoggedIn();
        Intent intent = new Intent(main, BudgetActivity.class);
        intent.putExtra("onOffType", 1);
        intent.putExtra("planId", "plan-5");
        // Loaded once the screen holds the plan.
        BudgetActivity budget = launchLoaded(BudgetActivity.class, intent, b -> b.mNodePlan != null);

        // The app's own currency table is used, so the expected values follow whatever rates it
        // holds.
        com.ixrilin.wishbeen.common.init.data.Currencies cur = Initializer.getInstance().currencies;
        // Each expected amount is converted by the same call the budget uses, with its amount and
        // the second argument as the test gives them.
        double ride = cur.getMoneyToInCurrentCurrency("3500", 1);
        double tickets = cur.getMoneyToInCurrentCurrency("8000", 1);
        double lunch = cur.getMoneyToInCurrentCurrency("15", 2);
        // The per-usage sums are indexed by cost type: 0 holds the ride, 1 has nothing in plan-5,
        // 2 the lunch, 3 the tickets.
        assertEquals(ride, budget.mNodeCostPerUsage.get(0).asDouble(), 1e-6);
        assertEquals(0.0, budget.mNodeCostPerUsage.get(1).asDouble(), 1e-6);
        assertEquals(lunch, budget.mNodeCostPerUsage.get(2).asDouble(), 1e-6);
        assertEquals(tickets, budget.mNodeCostPerUsage.get(3).asDouble(), 1e-6);
        // two day rows, the ticket note, the bus ride and the lunch note
        assertEquals(5, budget.mNodeBudgetItems.size());
    }

    @Test
    public void planMapShowsSpotsAndPaths() {
        // View mode; the map page is part of the plan screen.
        PlanDetailActivity plan = openPlan(startLoggedIn(), "plan-5", false);
        // The big-map button starts the map screen.
        plan.mPlanMapView.findViewById(R.id.btn_big_map).performClick();
        com.ixrilin.wishbeen.common.common.map.MapActivity map =
                launchLoaded(com.ixrilin.wishbeen.common.common.map.MapActivity.class, AppRunner.nextStarted(plan), m -> true);
        android.view.ViewGroup holder = map.findViewById(R.id.layout_view_holder);
        // The map view is added to the holder after the screen loads, and its markers after the
        // map is ready, so all three are waited for.
        AppRunner.waitUntil(() -> holder.getChildCount() > 0
                && ((com.ixrilin.wishbeen.common.common.map.BaseMapView) holder.getChildAt(0)).mMap != null
                && ((com.ixrilin.wishbeen.common.common.map.BaseMapView) holder.getChildAt(0)).mMap.getMarkers().size() > 0);
        com.google.android.gms.maps.GoogleMap gmap = ((com.ixrilin.wishbeen.common.common.map.BaseMapView) holder.getChildAt(0)).mMap;
        // At least two spot markers and one path between them.
        assertTrue(gmap.getMarkers().size() >= 2);
        assertTrue(gmap.getPolylines().size() >= 1);
    }

    /** A walk between the tea field and the old mill as Google's directions give it, in plan-5's day 1. */
    private static void walkInPlan5() throws java.io.IOException {
        // Changes the plan as the server stores it, before any screen loads it.
        com.fasterxml.jackson.databind.node.ObjectNode plan = WishBeenServer.store().planStore.stored("plan-5");
        ((com.fasterxml.jackson.databind.node.ArrayNode) plan.at("/events/0")).insert(2, new com.fasterxml.jackson.databind.ObjectMapper().readTree(
                "{\"type\": \"google-transportation\", \"time\": 22, \"duration\": 2, \"travelMode\": \"WALKING\", \"summary\": \"Mill Lane\","
                + " \"legs\": [{\"distance\": {\"text\": \"1.1 km\"}, \"duration\": {\"text\": \"14 mins\"}, \"steps\": ["
                + "{\"travel_mode\": \"WALKING\", \"instructions\": \"Head <b>south</b> on Tea Road\", \"duration\": {\"text\": \"6 mins\"}, \"distance\": {\"text\": \"0.5 km\"}},"
                + "{\"travel_mode\": \"WALKING\", \"instructions\": \"Turn <b>left</b> onto Mill Lane\", \"duration\": {\"text\": \"8 mins\"}, \"distance\": {\"text\": \"0.6 km\"}}]}],"
                + " \"overview_polyline\": {\"points\": \"czozFsb_mAbLz^jRvV\"}}"));
        // Stores the plan with the walk; the @After method restores the seeded plan-5.
        WishBeenServer.store().planStore.putBack(plan);
    }

    @Test
    public void transitBetweenTwoSpotsOnItsMap() throws java.io.IOException {
        // The walk goes in before the plan is opened, so the screen loads it.
        walkInPlan5();
        PlanDetailActivity plan = openPlan(startLoggedIn(), "plan-5", false);
        java.util.function.Supplier<java.util.Optional<com.ixrilin.wishbeen.common.plan.detail.view.plan.PlanDetailItemEventView>> walk =
                () -> PlanJobsTest.find(plan.getWindow().getDecorView(), com.ixrilin.wishbeen.common.plan.detail.view.plan.PlanDetailItemEventView.class)
                        .stream().filter(r -> AppRunner.texts(r).contains("WALKING")).findFirst();
        // The walk's row is the one showing WALKING, scrolling until it is found.
        AppRunner.waitUntil(() -> walk.get().isPresent() || scrolled(plan.mPlanInfoView.mListContent));
        walk.get().get().performClick();
        // Tapping the walk's row starts the transit screen.
        TransitActivity transit = launchLoaded(TransitActivity.class, AppRunner.nextStarted(plan), a -> true);
        java.util.List<String> shown = AppRunner.texts(transit.getWindow().getDecorView());
        // The directions' HTML is shown as plain text: "Head <b>south</b> on Tea Road" shows as
        // "Head south on Tea Road"; the leg shows as "1.1 km : 14 mins" and each step's time and
        // distance as "(6 mins, 0.5 km)".
        assertTrue(shown.toString(), shown.containsAll(java.util.List.of("1.1 km : 14 mins", "Head south on Tea Road", "(6 mins, 0.5 km)", "Turn left onto Mill Lane")));
        // A one-element array lets the map callback hand its map out of the lambda.
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.SupportMapFragment) transit.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map is ready and has its markers.
        AppRunner.waitUntil(() -> map[0] != null && map[0].getMarkers().size() > 0);
        // the two spots' markers and the walk's path between them
        assertEquals(java.util.Set.of(41.2101, 41.2049), map[0].getMarkers().stream()
                .map(m -> Math.round(m.getPosition().latitude * 1e4) / 1e4).collect(java.util.stream.Collectors.toSet()));
        // A single path: the walk's overview polyline.
        assertEquals(1, map[0].getPolylines().size());
        // The decoded path has three points; the last lies at the mill's longitude 12.7712, the
        // same as the directions link's daddr.
        assertEquals(3, map[0].getPolylines().get(0).getPoints().size());
        assertEquals(12.7712, map[0].getPolylines().get(0).getPoints().get(2).longitude, 1e-9);

        // The real-time-directions button starts a maps URL from the first spot to the second.
        transit.findViewById(R.id.btn_real_time_direction).performClick();
        // The URL is read from the next started intent, so no maps screen is launched.
        assertEquals("http://maps.google.com/maps?saddr=41.2101,12.7801&daddr=41.2049,12.7712",
                shadowOf(transit).getNextStartedActivity().getDataString());
    }

    @Test
    public void basicInfoSavesANewNameButNoEmptyOne() {
        // Edit mode, where the first right button opens the basic-info screen; in view mode it
        // opens the command menu.
        PlanDetailActivity plan = openPlan(startLoggedIn(), "plan-5", true);
        plan.mTopActionBar.mImgActionBarRight.performClick();
        Intent started = AppRunner.nextStarted(plan);
        com.ixrilin.wishbeen.common.plan.detail.activities.PlanBasicInfoModActivity info =
                launchLoaded(com.ixrilin.wishbeen.common.plan.detail.activities.PlanBasicInfoModActivity.class, started, a -> true);
        // The name box starts with plan-5's name.
        android.widget.TextView name = info.findViewById(R.id.txt_plan_name);
        assertEquals("Tea towns in two days", name.getText().toString());
        // The screen's save button is the default action bar's second right button, so the action
        // bar is cast to reach it.
        android.view.View ok = ((com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar) info.getTopActionBar()).mImgActionBarRight2;

        // A name of only spaces counts as empty.
        name.setText("  ");
        ok.performClick();
        // The refusal is the latest dialog; its texts must hold message_112.
        android.app.Dialog refused = ShadowAlertDialog.getLatestDialog();
        assertTrue(AppRunner.texts(refused.getWindow().getDecorView()).toString(),
                AppRunner.texts(refused.getWindow().getDecorView()).contains(info.getString(R.string.message_112)));
        // A refused save leaves the screen open.
        assertFalse(info.isFinishing());

        // a new name, saved after "Do you want to save?"
        name.setText("Tea towns, slowly");
        // A valid name asks "Do you want to save?" before saving.
        ok.performClick();
        // its OK goes through the dialog's handler, behind the window's next frame: the clock moves on
        AppRunner.dialogOf(info).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes after the save answers.
        AppRunner.waitUntil(info::isFinishing);
        // The result goes back to the plan screen, which shows the new title once it has it.
        shadowOf(plan).receiveResult(started, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        AppRunner.waitUntil(() -> "Tea towns, slowly".equals(plan.planInfo.getBasicInfo().getPlanTitle()));
        // The stored name matches.
        assertEquals("Tea towns, slowly", stored("plan-5", "name"));
    }

    /**
     * Routes Google's Static Maps host to the local server, which stands in for it, as a network
     * that served it would (the download's other images come from the local server already).
     */
    private static void staticMapsFromTheLocalServer() {
        // Replaces the default selector for the whole process; logOut puts DIRECT back.
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                // Only the Static Maps host goes through an HTTP proxy at the local server's port;
                // every other host is reached directly.
                return java.util.List.of("maps.googleapis.com".equals(uri.getHost())
                        ? new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("localhost", WishBeenServer.PORT))
                        : java.net.Proxy.NO_PROXY);
            }

            // Connection failures are not reported to the selector.
            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
            }
        });
    }

    static java.io.File offlineFile(String localPath) {
        // The path is joined by plain string concatenation, so localPath is appended exactly as
        // given; the localImgPath values the download saves go through the same join.
        return new java.io.File(com.ixrilin.wishbeen.common.common.constants.Constants.PATH_INTERNAL_DIR_DOWNLOAD + localPath);
    }

    /** The plan as the download saved it. */
    static com.fasterxml.jackson.databind.JsonNode offlinePlan(String planId) throws java.io.IOException {
        // The plan's JSON is read from a fixed file name inside the plan's folder.
        return new com.fasterxml.jackson.databind.ObjectMapper().readTree(offlineFile(planId + "/d3c16a66-ccbd-430c-a22e-fa15f5fdf2af"));
    }

    /** The plan screen's download button, the download screen's button and OK, up to the end. */
    static com.ixrilin.wishbeen.common.download.PlanDownloadActivity download(PlanDetailActivity plan) {
        // The routing is set before the download starts, so its Static Maps requests reach the
        // local server.
        staticMapsFromTheLocalServer();
        // In view mode the third right button starts the download screen.
        plan.mTopActionBar.mImgActionBarRight3.performClick();
        com.ixrilin.wishbeen.common.download.PlanDownloadActivity download = launchLoaded(
                com.ixrilin.wishbeen.common.download.PlanDownloadActivity.class, AppRunner.nextStarted(plan), a -> true);
        download.mBtnDownload.performClick();
        // The download starts after its confirmation dialog.
        AppRunner.clickOk(AppRunner.dialogOf(download));
        // only the cancel button while it runs, then only the close button
        AppRunner.waitUntil(() -> download.mBtnDownload.getVisibility() == android.view.View.GONE);
        // The cancel button is hidden once it has ended; the screen stays open with its end
        // dialog.
        AppRunner.waitUntil(() -> download.mBtnCancel.getVisibility() == android.view.View.GONE);
        return download;
    }

    @Test
    public void downloadAPlanForOffline() throws Exception {
        // Removes a plan-5 download left from an earlier test.
        offlineFile("plan-5").delete();
        com.ixrilin.wishbeen.common.download.PlanDownloadActivity download = download(openPlan(startLoggedIn(), "plan-5", false));
        // The progress text reads 100% at the end.
        assertEquals("100%", download.mTxtProgress.getText().toString());
        // The end dialog holds message_035.
        assertTrue(AppRunner.texts(AppRunner.dialogOf(download).getWindow().getDecorView()).toString(),
                AppRunner.texts(AppRunner.dialogOf(download).getWindow().getDecorView()).contains(download.getString(R.string.message_035)));

        com.fasterxml.jackson.databind.JsonNode offline = offlinePlan("plan-5");
        assertEquals("Tea towns in two days", offline.path("name").asText());
        // The saved version is "3", the version manageDownloadedPlans puts back after raising it
        // to "4".
        assertEquals("3", offline.path("planVer").asText());
        // File.length is 0 for a missing file, so each check means the image was saved and is not
        // empty.
        assertTrue(offlineFile(offline.path("planImg").path("localImgPath").asText()).length() > 0);
        assertTrue(offlineFile(offline.at("/events/0/0/spot/spotImages/0/localImgPath").asText()).length() > 0);
        // Two static map images are listed, and each one's file is checked on the next line.
        assertEquals(2, offline.path("staticMaps").size());
        for (com.fasterxml.jackson.databind.JsonNode map : offline.path("staticMaps")) assertTrue(offlineFile(map.asText()).length() > 0);

        // The first notification posted is the end of the download.
        android.app.Notification done = shadowOf((android.app.NotificationManager) download.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("\"Tea towns in two days\" has been downloaded. You can now view it offline.", shadowOf(done).getContentText().toString());
    }

    /** The my page that myPageTab reached. */
    static com.ixrilin.wishbeen.common.mypage.MyPageFragment myPage;

    /** The app started logged in, the drawer's my page, and the tab at the given position once its page is there. */
    static <T extends android.view.View> T myPageTab(int position, Class<T> type) {
        // the app started logged in (as AppRunner.startApp, with frames following the clock)
        String sid = WishBeenServer.store().openSession("user-1");
        // The session cookie is set as in startLoggedIn.
        CookieManager.getInstance().setCookie(WishBeenServer.baseUrl(), WishBeenServer.SESSION_COOKIE + "=" + sid);
        // With the initializer cleared, the start-up screen initializes again as on a fresh start.
        com.ixrilin.wishbeen.common.init.Initializer.initializer = null;
        // Clears the list of active activities, which the app keeps between tests.
        com.ixrilin.wishbeen.common.base.BaseActivity.listActiveActivities.clear();
        // The download list on my page needs the download service bound.
        AppRunner.bindDownloadService();
        // Launched through launchLoaded, with frames following the clock, unlike startLoggedIn.
        StartUpActivity startUp = launchLoaded(StartUpActivity.class, new Intent(Intent.ACTION_MAIN), a -> true);
        // The start-up screen hands over to the main screen, which is launched here from that
        // intent.
        com.ixrilin.wishbeen.common.main.MainActivity main =
                launchLoaded(com.ixrilin.wishbeen.common.main.MainActivity.class, AppRunner.nextStarted(startUp), a -> true);
        // Opens my page from the drawer.
        LoggedInSteps.tapDrawer(main, R.id.layout_myPage);
        // Waits until my page is the content fragment, its adapter is set, and it has a tab at
        // position.
        AppRunner.waitUntil(() -> main.mCurrentContentFragment instanceof com.ixrilin.wishbeen.common.mypage.MyPageFragment
                && ((com.ixrilin.wishbeen.common.mypage.MyPageFragment) main.mCurrentContentFragment).mAdapter != null
                && ((com.ixrilin.wishbeen.common.mypage.MyPageFragment) main.mCurrentContentFragment).mTabLayout.getTabCount() > position);
        com.ixrilin.wishbeen.common.mypage.MyPageFragment page = (com.ixrilin.wishbeen.common.mypage.MyPageFragment) main.mCurrentContentFragment;
        // Kept in the static field so tests can reach the pager and its activity afterwards.
        myPage = page;
        // Jumps without smooth scrolling, so the page is there without an animation to wait for.
        page.mPager.setCurrentItem(position, false);
        AppRunner.waitUntil(() -> !PlanJobsTest.find(page.mPager, type).isEmpty());
        // The first view of the type found in the pager.
        return PlanJobsTest.find(page.mPager, type).get(0);
    }

    /** A folder in the download directory whose plan can't be read (a delete that stopped halfway) is left out of the list. */
    @Test
    public void aDownloadFolderWithoutItsPlanIsLeftOut() {
        // Creates the plan's folder with no plan file in it.
        assertTrue(offlineFile("plan-half-deleted").mkdirs());
        // Tab 2 of my page holds the downloaded plans.
        com.ixrilin.wishbeen.common.download.PlanDownloadListView list =
                myPageTab(2, com.ixrilin.wishbeen.common.download.PlanDownloadListView.class);
        // The list has read the download directory.
        AppRunner.waitUntil(() -> list.mNodePlans != null);
        // No entry mentions the half-deleted folder.
        assertFalse(list.mNodePlans.toString(), list.mNodePlans.toString().contains("plan-half-deleted"));
    }

    @Test
    public void manageDownloadedPlans() throws Exception {
        // Downloads plan-5 first, through the same steps as downloadAPlanForOffline.
        Activity first = startLoggedIn();
        PlanDetailActivity plan5 = openPlan(first, "plan-5", false);
        download(plan5).finish();
        plan5.finish();
        first.finish();
        // Runs the finishes now, so these screens are gone before my page starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the server's plan format moves on: the saved plan is offered again
        WishBeenServer.store().currentVersion().put("planVer", "4");
        // The finally block puts the version back to "3", the value the other tests expect.
        try {
            com.ixrilin.wishbeen.common.download.PlanDownloadListView list =
                    myPageTab(2, com.ixrilin.wishbeen.common.download.PlanDownloadListView.class);
            // One downloaded plan: plan-5.
            AppRunner.waitUntil(() -> list.mLayoutPlans.getChildCount() == 1);
            // The re-download cover is shown because the saved plan's version differs from the
            // server's.
            android.view.View again = list.mLayoutPlans.getChildAt(0).findViewById(R.id.layout_cover_confirm);
            assertEquals(android.view.View.VISIBLE, again.getVisibility());
            again.findViewById(R.id.layout_btn_download).performClick();
            // Downloading again asks first.
            AppRunner.clickOk(AppRunner.dialogOf(list.mActivity));
            // The saved plan reads version "4" once the new download is written; a read error
            // while it is written counts as not yet.
            AppRunner.waitUntil(() -> { try { return "4".equals(offlinePlan("plan-5").path("planVer").asText()); } catch (java.io.IOException e) { return false; } });

            // open it offline
            AppRunner.waitUntil(() -> list.mLayoutPlans.getChildCount() == 1
                    && list.mLayoutPlans.getChildAt(0).findViewById(R.id.layout_cover_confirm).getVisibility() != android.view.View.VISIBLE);
            // The row, with the re-download cover gone, opens the saved plan.
            com.ixrilin.wishbeen.common.plan.list.PlanListItemView row = (com.ixrilin.wishbeen.common.plan.list.PlanListItemView) list.mLayoutPlans.getChildAt(0);
            row.layoutPlan.performClick();
            Intent offline = AppRunner.nextStarted(list.mActivity);
            // onOffType 2 opens the plan offline, where openPlan passes 1 for online.
            assertEquals(2, offline.getIntExtra("onOffType", 0));
            // Loaded once planInfo is read from the saved files.
            PlanDetailActivity plan = launchLoaded(PlanDetailActivity.class, offline, p -> p.planInfo != null);
            assertEquals("Tea towns in two days", plan.planInfo.getBasicInfo().getPlanTitle());
            // Finished so my page's list is the one acted on next.
            plan.finish();

            // and delete it (the list was built again when the download ended)
            AppRunner.waitUntil(() -> ((com.ixrilin.wishbeen.common.plan.list.PlanListItemView) list.mLayoutPlans.getChildAt(0)).btnDelete.isShown());
            ((com.ixrilin.wishbeen.common.plan.list.PlanListItemView) list.mLayoutPlans.getChildAt(0)).btnDelete.performClick();
            // Deleting asks first, on my page's activity.
            AppRunner.clickOk(AppRunner.dialogOf(list.mActivity));
            // With the only plan gone, the list shows its no-data view.
            AppRunner.waitUntil(() -> list.mLayoutNoData.getVisibility() == android.view.View.VISIBLE);
            // The plan's folder has been removed.
            assertFalse(offlineFile("plan-5").exists());
        } finally {
            // Restores the version, whatever happened in the try block.
            WishBeenServer.store().currentVersion().put("planVer", "3");
        }
    }
}

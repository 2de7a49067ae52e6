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
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.plan.transaction.PlanTransactionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import wishbeen.server.WishBeenServer;

/** Jobs 30 to 34: edit, publish, delete, map and budget of one's own plan. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class PlanEditJobsTest {

    /**
     * Frames follow the clock: the plan's map page keeps a loading view animating until it is
     * selected, and free-running frames would keep every unbounded looper idle busy.
     */
    /** Logs out again: the session cookie and the stored user outlive a test in one JVM. */
    @org.junit.After
    public void logOut() {
        CookieManager.getInstance().removeAllCookies(null);
        com.ixrilin.wishbeen.common.init.data.User.getInstance().remove();
    }

    private static void framesFollowTheClock() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    /**
     * As AppRunner.launch, but the window is shown once the screen's first load is done: the
     * loading view restarts its animation on every end, and a shown window animating it keeps an
     * unbounded looper idle busy.
     */
    static <T extends com.ixrilin.wishbeen.common.base.BaseActivity> T launchLoaded(Class<T> type, Intent intent,
                                                                                  java.util.function.Predicate<T> loaded) {
        framesFollowTheClock();
        org.robolectric.android.controller.ActivityController<T> c =
                org.robolectric.Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
        T a = c.get();
        try {
            AppRunner.waitUntil(() -> loaded.test(a) && !a.isLoadingViewShowing());
        } catch (AssertionError e) {
            android.app.Dialog d = ShadowAlertDialog.getLatestDialog();
            throw new AssertionError("not loaded; dialog: " + (d == null ? null : AppRunner.texts(d.getWindow().getDecorView())), e);
        }
        c.visible();
        android.view.View decor = a.getWindow().getDecorView();
        try {
            Object root = decor.getClass().getMethod("getViewRootImpl").invoke(decor);
            if (root != null) root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return a;
    }

    /**
     * Logs user-1 in as the app's requests see it (the session cookie) and starts the app up to
     * the hand-over to home (whose logged-in requests are other jobs' endpoints).
     */
    static Activity startLoggedIn() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        String sid = WishBeenServer.store().openSession("user-1");
        CookieManager.getInstance().setCookie(WishBeenServer.baseUrl(), WishBeenServer.SESSION_COOKIE + "=" + sid);
        StartUpActivity startUp = AppRunner.launchStartUp();
        AppRunner.nextStarted(startUp);
        assertTrue(com.ixrilin.wishbeen.common.init.data.User.getInstance().isLogined());
        return startUp;
    }

    /** Opens a plan as MyPlanView's list does (online, by id). */
    static PlanDetailActivity openPlan(Activity from, String planId, boolean edit) {
        Intent intent = new Intent(from, PlanDetailActivity.class);
        intent.putExtra("planId", planId);
        intent.putExtra("onOffType", 1);
        intent.putExtra("isEdit", edit);
        return launchLoaded(PlanDetailActivity.class, intent, p -> p.planInfo != null);
    }

    private static void okOnLatestDialog() {
        AppRunner.clickOk((AlertDialog) ShadowAlertDialog.getLatestDialog());
    }

    private static String stored(String planId, String field) {
        return WishBeenServer.store().planStore.stored(planId).path(field).asText();
    }

    @Test
    public void editIntroAndDeleteAnEvent() {
        PlanDetailActivity plan = openPlan(startLoggedIn(), "plan-5", true);

        plan.mTopActionBar.mImgActionBarRight2.performClick();
        Intent started = AppRunner.nextStarted(plan);
        PlanEditContentActivity edit = launchLoaded(PlanEditContentActivity.class, started, a -> true);
        assertEquals("Slow mornings, long lunches.", ((EditText) edit.findViewById(R.id.edt_plan_small_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.edt_plan_small_title)).setText("Tea first, then noodles.");
        edit.getTopActionBar().findViewById(R.id.img_actionBar_right).performClick();
        assertTrue(edit.isFinishing());
        shadowOf(plan).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        AppRunner.waitUntil(() -> "Tea first, then noodles.".equals(plan.planInfo.getBasicInfo().getPlanAMessage()));
        assertEquals("Tea first, then noodles.", stored("plan-5", "aMessage"));
        assertEquals(3, WishBeenServer.store().planStore.stored("plan-5").path("events").path(0).size());

        // the delete button of the day-1 visit to the old mill
        EventInfo ride = plan.planInfo.getDayEvents(1).getEventInfoList().get(2);
        assertEquals("Old Mill Square", ride.getSpotName());
        plan.onDeleteEvent(ride);
        okOnLatestDialog();
        AppRunner.waitUntil(() -> plan.planInfo.getDayEvents(1).getEventInfoList().size() == 2);
        assertEquals(2, WishBeenServer.store().planStore.stored("plan-5").path("events").path(0).size());
        assertEquals("Tea first, then noodles.", stored("plan-5", "aMessage"));
    }

    @Test
    public void publishAndUnpublish() {
        PlanDetailActivity plan = openPlan(startLoggedIn(), "plan-5", false);
        assertFalse(plan.planInfo.isPublishPlan());

        plan.mTopActionBar.mImgActionBarRight2.performClick();
        okOnLatestDialog();
        AppRunner.waitUntil(() -> plan.planInfo.isPublishPlan());
        assertEquals("true", stored("plan-5", "isPublic"));

        // and back again: unpublish
        plan.mTopActionBar.mImgActionBarRight2.performClick();
        okOnLatestDialog();
        AppRunner.waitUntil(() -> !plan.planInfo.isPublishPlan());
        assertEquals("false", stored("plan-5", "isPublic"));
    }

    @Test
    public void deleteMyPlan() {
        Activity main = startLoggedIn();
        new PlanTransactionHelper((com.ixrilin.wishbeen.common.base.BaseActivity) main, null).deletePlanData("plan-6");
        okOnLatestDialog();
        AppRunner.waitUntil(() -> WishBeenServer.store().planStore.stored("plan-6") == null);
    }

    @Test
    public void budgetSumsByCostTypeInTheCurrentCurrency() {
        Activity main = startLoggedIn();
        Intent intent = new Intent(main, BudgetActivity.class);
        intent.putExtra("onOffType", 1);
        intent.putExtra("planId", "plan-5");
        BudgetActivity budget = launchLoaded(BudgetActivity.class, intent, b -> b.mNodePlan != null);

        com.ixrilin.wishbeen.common.init.data.Currencies cur = Initializer.getInstance().currencies;
        double ride = cur.getMoneyToInCurrentCurrency("3500", 1);
        double tickets = cur.getMoneyToInCurrentCurrency("8000", 1);
        double lunch = cur.getMoneyToInCurrentCurrency("15", 2);
        assertEquals(ride, budget.mNodeCostPerUsage.get(0).asDouble(), 1e-6);
        assertEquals(0.0, budget.mNodeCostPerUsage.get(1).asDouble(), 1e-6);
        assertEquals(lunch, budget.mNodeCostPerUsage.get(2).asDouble(), 1e-6);
        assertEquals(tickets, budget.mNodeCostPerUsage.get(3).asDouble(), 1e-6);
        // two day rows, the ticket note, the bus ride and the lunch note
        assertEquals(5, budget.mNodeBudgetItems.size());
    }

    @Test
    public void planMapShowsSpotsAndPaths() {
        PlanDetailActivity plan = openPlan(startLoggedIn(), "plan-5", false);
        plan.mPlanMapView.findViewById(R.id.btn_big_map).performClick();
        com.ixrilin.wishbeen.common.common.map.MapActivity map =
                launchLoaded(com.ixrilin.wishbeen.common.common.map.MapActivity.class, AppRunner.nextStarted(plan), m -> true);
        android.view.ViewGroup holder = map.findViewById(R.id.layout_view_holder);
        AppRunner.waitUntil(() -> holder.getChildCount() > 0
                && ((com.ixrilin.wishbeen.common.common.map.BaseMapView) holder.getChildAt(0)).mMap != null
                && ((com.ixrilin.wishbeen.common.common.map.BaseMapView) holder.getChildAt(0)).mMap.getMarkers().size() > 0);
        com.google.android.gms.maps.GoogleMap gmap = ((com.ixrilin.wishbeen.common.common.map.BaseMapView) holder.getChildAt(0)).mMap;
        assertTrue(gmap.getMarkers().size() >= 2);
        assertTrue(gmap.getPolylines().size() >= 1);
    }

    @Test
    public void basicInfoRefusesAnEmptyName() {
        PlanDetailActivity plan = openPlan(startLoggedIn(), "plan-5", true);
        plan.mTopActionBar.mImgActionBarRight.performClick();
        Intent started = AppRunner.nextStarted(plan);
        com.ixrilin.wishbeen.common.plan.detail.activities.PlanBasicInfoModActivity info =
                launchLoaded(com.ixrilin.wishbeen.common.plan.detail.activities.PlanBasicInfoModActivity.class, started, a -> true);
        android.widget.TextView name = info.findViewById(R.id.txt_plan_name);
        assertEquals("Tea towns in two days", name.getText().toString());
        android.view.View ok = ((com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar) info.getTopActionBar()).mImgActionBarRight2;

        name.setText("  ");
        ok.performClick();
        android.app.Dialog refused = ShadowAlertDialog.getLatestDialog();
        assertTrue(AppRunner.texts(refused.getWindow().getDecorView()).toString(),
                AppRunner.texts(refused.getWindow().getDecorView()).contains(info.getString(R.string.message_112)));
        assertFalse(info.isFinishing());

    }
}

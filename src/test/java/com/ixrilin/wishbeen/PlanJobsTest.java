package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.main.city.sub.CityPlanView;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanFilterActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import wishbeen.server.WishBeenServer;

/** Jobs 23 to 29: plans browsed, opened, liked, shared, commented on and created. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class, qualifiers = "w411dp-h891dp")
public class PlanJobsTest {

    /** Views of a type under a view, in screen order. */
    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return out;
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Logs a seeded user in as the app would be after login: the session cookie where requests read it. */
    static void logIn(String userId) {
        String sid = WishBeenServer.store().openSession(userId);
        CookieManager.getInstance().setCookie(WishBeenServer.baseUrl(), WishBeenServer.SESSION_COOKIE + "=" + sid);
    }

    /** Start, home, the city's plans "more", the plan list with its first page. */
    static PlanListActivity openPlanList() {
        MainActivity main = AppRunner.startApp();
        AppRunner.waitUntil(() -> !find(root(main), CityPlanView.class).isEmpty());
        find(root(main), CityPlanView.class).get(0).findViewById(R.id.layout_more).performClick();
        PlanListActivity list = AppRunner.launch(PlanListActivity.class, AppRunner.nextStarted(main));
        AppRunner.waitUntil(() -> !find(root(list), PlanListItemView.class).isEmpty());
        return list;
    }

    static List<String> planNames(Activity list) {
        List<String> names = new ArrayList<>();
        for (PlanListItemView v : find(root(list), PlanListItemView.class)) names.add(v.txtPlanName.getText().toString());
        return names;
    }

    @Test
    public void browsePlansOfTheCityAndFilterThem() {
        PlanListActivity list = openPlanList();
        // Jeju's public plans, most liked first
        assertEquals(List.of("Jeju to Harbor Pines loop", "Two slow days in Jeju"), planNames(list));

        list.actionBar.mImgActionBarRight.performClick();
        Intent toFilter = AppRunner.nextStarted(list);
        PlanFilterActivity filter = AppRunner.launch(PlanFilterActivity.class, toFilter);
        filter.findViewById(R.id.btn_stepAfter).performClick();
        filter.findViewById(R.id.btn_done).performClick();
        shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        AppRunner.waitUntil(() -> planNames(list).equals(List.of("Two slow days in Jeju")));
        assertTrue(list.param.isFilterApplied());
    }
}

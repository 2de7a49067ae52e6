/*
 * Drives the plan screens end to end under Robolectric against an in-process server, and checks
 * each tap's effect both on screen and in the server's store. Most tests start the app, reach the
 * plan list from the home screen, open a plan's detail screen and act on it. Each next screen is
 * launched from the intent the previous one started, taken with AppRunner.nextStarted. Screens
 * with looping loading views go through launchPaced, which pauses the choreographer and records
 * the activity in the shared launched list. The After hook resumes frames and stops every recorded
 * detail screen's viewer. Logging in is done by opening a server session and placing its cookie.
 */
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

import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.main.city.sub.CityPlanView;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanFilterActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListItemView;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;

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
    /**
     * Launches a screen with the host's frames following the clock: the plan screens' loading
     * views start their animation again whenever it ends, which Robolectric would otherwise run
     * to no end at once. Frames then come as AppRunner.waitUntil lets time pass.
     */
    private static final List<Activity> launched = new ArrayList<>();

    /** Frames at once again, and no plan screen's viewer timer left to fire in a later test. */
    @org.junit.After
    public void framesAtOnceAgain() {
        // Frames are resumed first, so screens in the next test that are launched without
        // launchPaced get their frames at once.
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        for (Activity a : launched) {
            // Only detail screens have a viewer. A NullPointerException from stopView is swallowed
            // so that cleanup still reaches every other recorded screen.
            if (a instanceof PlanDetailActivity && ((PlanDetailActivity) a).viewer != null) {
                try {
                    ((PlanDetailActivity) a).viewer.stopView();
                } catch (NullPointerException alreadyStopped) {
                    // stopped before
                }
            }
        }
        // The list is static and outlives each test instance, so it must be emptied or its
        // activities would be stopped again in later tests.
        launched.clear();
    }

    /**
     * The choreographer is paused before setup creates the views, so from the first frame on,
     * frames advance only as the main looper's clock is moved forward.
     */
    static <T extends Activity> T launchPaced(Class<T> type, Intent intent) {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        T activity = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        launched.add(activity);
        View decor = activity.getWindow().getDecorView();
        try {
            // ViewRootImpl is hidden API and is reached by reflection. Telling it the app is
            // visible makes the window act as a shown one. The root is null when the decor view is
            // not attached.
            Object root = decor.getClass().getMethod("getViewRootImpl").invoke(decor);
            if (root != null) root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        } catch (ReflectiveOperationException e) {
            // A missing hidden method fails the test instead of leaving the screen silently not
            // visible.
            throw new AssertionError(e);
        }
        // Letting 100 ms of main-looper time pass runs posted work and the first paced frames
        // before the caller looks at the screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return activity;
    }

    /** Views of a type under a view, in screen order. */
    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Traversal is depth-first pre-order: a matching view is added before its descendants, and
        // children follow in index order. This is what "screen order" means for the list and
        // comment rows.
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return out;
    }

    /** The text of the app's dialogs: their message, or the text view they are built on. */
    static String message(android.app.AlertDialog dialog) {
        CharSequence message = shadowOf(dialog).getMessage();
        // The fallback casts the dialog's custom view to TextView, so it only works for dialogs
        // that are built on a single text view.
        return (message.length() > 0 ? message : ((android.widget.TextView) shadowOf(dialog).getView()).getText()).toString();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Logs a seeded user in as the app would be after login: the session cookie where requests read it. */
    static void logIn(String userId) {
        // The store creates the session id. The cookie is set for the server's base URL under the
        // server's cookie name, so the app's later requests send it.
        String sid = WishBeenServer.store().openSession(userId);
        CookieManager.getInstance().setCookie(WishBeenServer.baseUrl(), WishBeenServer.SESSION_COOKIE + "=" + sid);
    }

    /** Start, home, the city's plans "more", the plan list with its first page. */
    static PlanListActivity openPlanList() {
        MainActivity main = AppRunner.startApp();
        // The home screen fills its city section asynchronously, so the test waits for a
        // CityPlanView before tapping "more" on the first one.
        AppRunner.waitUntil(() -> !find(root(main), CityPlanView.class).isEmpty());
        find(root(main), CityPlanView.class).get(0).findViewById(R.id.layout_more).performClick();
        PlanListActivity list = AppRunner.launch(PlanListActivity.class, AppRunner.nextStarted(main));
        // The list activity is launched from the intent that "more" started. Its rows arrive with
        // the first page request, hence the wait.
        AppRunner.waitUntil(() -> !find(root(list), PlanListItemView.class).isEmpty());
        return list;
    }

    static List<String> planNames(Activity list) {
        List<String> names = new ArrayList<>();
        // Names follow find's traversal order, so list assertions also check the order of the
        // rows.
        for (PlanListItemView v : find(root(list), PlanListItemView.class)) names.add(v.txtPlanName.getText().toString());
        return names;
    }

    @Test
    public void browsePlansOfTheCityAndFilterThem() {
        PlanListActivity list = openPlanList();
        // Jeju's public plans, most liked first
        assertEquals(List.of("Jeju to Harbor Pines loop", "Two slow days in Jeju"), planNames(list));

        // The action bar's right image opens the filter screen.
        list.actionBar.mImgActionBarRight.performClick();
        Intent toFilter = AppRunner.nextStarted(list);
        PlanFilterActivity filter = AppRunner.launch(PlanFilterActivity.class, toFilter);
        filter.findViewById(R.id.btn_stepAfter).performClick();
        filter.findViewById(R.id.btn_done).performClick();
        // The result is not returned to the list on its own. receiveResult hands the filter's
        // result intent to the list as a finished child screen would.
        shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // With the "after" step chosen, only the second plan remains once the list reloads.
        AppRunner.waitUntil(() -> planNames(list).equals(List.of("Two slow days in Jeju")));
        assertTrue(list.param.isFilterApplied());

        // reset, then done: the city's plans again
        list.actionBar.mImgActionBarRight.performClick();
        Intent again = AppRunner.nextStarted(list);
        filter = AppRunner.launch(PlanFilterActivity.class, again);
        // The refresh button clears the filter's choices, so done sends the unfiltered parameters
        // back.
        filter.findViewById(R.id.btn_refresh).performClick();
        filter.findViewById(R.id.btn_done).performClick();
        shadowOf(list).receiveResult(again, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        AppRunner.waitUntil(() -> planNames(list).equals(List.of("Jeju to Harbor Pines loop", "Two slow days in Jeju")));
        // the next opening starts from the defaults, and its choices leave the shared default as it was
        list.actionBar.mImgActionBarRight.performClick();
        filter = AppRunner.launch(PlanFilterActivity.class, AppRunner.nextStarted(list));
        // The "all" step is active although "after" was applied earlier: each opening starts from
        // the default parameters, not from the last filter used.
        assertTrue(filter.findViewById(R.id.btn_stepAll).isActivated());
        filter.findViewById(R.id.btn_stepAfter).performClick();
        filter.findViewById(R.id.btn_done).performClick();
        // Choosing "after" and pressing done must not change PlanParam.defaultFilterParam, which
        // would otherwise carry the choice into every later opening.
        assertEquals(PlanParam.TourStpe.ALL, PlanParam.defaultFilterParam.getTourStep());
    }

    /** The plan list's row of the named plan, tapped: the plan's detail screen with its data. */
    static PlanDetailActivity openPlan(PlanListActivity list, String name) {
        // Every row whose name matches is tapped; the loop does not stop at the first match.
        for (PlanListItemView v : find(root(list), PlanListItemView.class)) {
            if (v.txtPlanName.getText().toString().equals(name)) v.layoutPlan.performClick();
        }
        PlanDetailActivity detail = launchPaced(PlanDetailActivity.class, AppRunner.nextStarted(list));
        // The plan's data and the similar plans come from separate loads, so the screen is ready
        // only when both fields are set.
        AppRunner.waitUntil(() -> detail.planInfo != null && detail.recommendPlans != null);
        return detail;
    }

    @Test
    public void planDetailShowsStoryMapSimilarPlansAndCountsTheView() {
        // The view count is read before the plan is opened, so the final check is relative. If it
        // is 7 here, the test waits for 8.
        int views = WishBeenServer.store().planStore.stored("plan-1").get("queryCount").asInt();
        PlanDetailActivity detail = openPlan(openPlanList(), "Two slow days in Jeju");

        AppRunner.waitUntil(() -> AppRunner.texts(root(detail)).contains("Green Tea Field"));
        List<String> texts = AppRunner.texts(root(detail));
        assertTrue(texts.toString(), texts.contains("Two slow days in Jeju"));
        assertTrue(texts.toString(), texts.contains("Copper Kettle Noodles"));
        // the story starts below the bar and its tabs, its day rows and spots drawn on a light page
        assertTrue(AppRunner.above(detail.getTopActionBar(), detail.findViewById(R.id.iv_plan_bg)));
        // Both labels are checked for a lightness above 200 at their on-screen spot, which is how
        // the test tells that the day rows and spots sit on a light page.
        assertTrue(AppRunner.lightnessAt(detail, AppRunner.shown(root(detail), "Day 1")) > 200);
        assertTrue(AppRunner.lightnessAt(detail, AppRunner.shown(root(detail), "Green Tea Field")) > 200);
        // similar plans: nearest first, without this one
        assertEquals("plan-2", detail.recommendPlans.get(0).get("_id").asText());
        for (com.fasterxml.jackson.databind.JsonNode p : detail.recommendPlans) assertFalse(p.get("_id").asText().equals("plan-1"));
        // Facebook likes of both posts, the first page of comments
        AppRunner.waitUntil(() -> detail.socialComment != null);
        // socialComment holds the overview with its like count at index 0 and the first page of
        // comments as a list at index 1. The casts depend on that layout.
        assertEquals(16, ((com.ixrilin.wishbeen.common.common.social.SocialHelper.SocialCommentOverview) detail.socialComment[0]).likeCount);
        assertEquals(5, ((List<?>) detail.socialComment[1]).size());

        // map and schedule tab: its map comes from the map stand-in
        ((ViewGroup) detail.mTabLayout.mTabLayout.getChildAt(0)).getChildAt(1).performClick();
        AppRunner.waitUntil(() -> detail.mPlanMapView.mMap != null);

        // the viewer counts the view after its delay
        AppRunner.waitUntil(() -> WishBeenServer.store().planStore.stored("plan-1").get("queryCount").asInt() == views + 1);
    }

    @Test
    public void likeBookmarkAndCopyAPlanWhenLoggedIn() {
        logIn("user-2");
        PlanDetailActivity detail = openPlan(openPlanList(), "Two slow days in Jeju");
        // The seeded plan starts with one like, so after this user's like the stored likes list
        // has two entries.
        assertEquals("1", detail.recommendCountOfActionBar.getText().toString());

        detail.recommendButtonOfActionBar.performClick();
        detail.bookmarkButtonOfActionBar.performClick();
        detail.customizeButtonOfActionBar.performClick();
        // the three requests answer in any order
        AppRunner.waitUntil(() -> WishBeenServer.store().planStore.stored("plan-1").get("scraps").size() == 2
                && WishBeenServer.store().planStore.stored("plan-1").get("likes").size() == 2
                && detail.planInfo.getBasicInfo().isAlreadyRecommended() && detail.planInfo.getBasicInfo().isAlreadyBookmarked());
        com.fasterxml.jackson.databind.JsonNode plan = WishBeenServer.store().planStore.stored("plan-1");
        assertTrue(plan.get("likes").toString().contains("user-2"));
        assertTrue(WishBeenServer.store().planStore.storedUser("user-2").get("bookmarks").toString().contains("plan-1"));
        assertTrue(WishBeenServer.store().planStore.storedUser("user-2").get("scrapPlans").toString().contains("plan-1"));
        assertTrue(detail.planInfo.getBasicInfo().isAlreadyRecommended());
        assertTrue(detail.planInfo.getBasicInfo().isAlreadyBookmarked());
        // The customized flag is not part of the wait. It is asserted here once the other answers
        // are in.
        assertTrue(detail.planInfo.getBasicInfo().isAlreadyCustomized());
    }

    @Test
    public void influencerSharesAPlanWithTheirLink() {
        logIn("user-2");
        PlanDetailActivity detail = openPlan(openPlanList(), "Two slow days in Jeju");
        detail.moreButtonOfActionBar.performClick();
        Intent toMenu = AppRunner.nextStarted(detail);
        com.ixrilin.wishbeen.common.plan.detail.PlanCommandMenuActivity menu =
                launchPaced(com.ixrilin.wishbeen.common.plan.detail.PlanCommandMenuActivity.class, toMenu);
        // The second command is sharing. The menu's result code is passed on with no data, and the
        // detail screen then shows a dialog that must be confirmed.
        menu.findViewById(R.id.btn_command_2).performClick();
        shadowOf(detail).receiveResult(toMenu, shadowOf(menu).getResultCode(), null);
        AppRunner.clickOk(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());

        // The detail screen starts a chooser that wraps the share intent in EXTRA_INTENT. The
        // shared text links to the plan with the sharing user's id as ifId.
        Intent chooser = AppRunner.nextStarted(detail);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/plan/plan-1?ifId=user-2"));
        assertTrue(WishBeenServer.store().planStore.stored("plan-1").get("sharedBy").toString().contains("user-2"));
    }

    @Test
    public void commentOnAPlanAndOpenAnAuthor() {
        logIn("user-3");
        PlanDetailActivity detail = openPlan(openPlanList(), "Two slow days in Jeju");
        detail.mPlanInfoView.mBtnComment.performClick();
        com.ixrilin.wishbeen.common.plan.detail.CommentListActivity comments =
                launchPaced(com.ixrilin.wishbeen.common.plan.detail.CommentListActivity.class, AppRunner.nextStarted(detail));
        AppRunner.waitUntil(() -> AppRunner.texts(root(comments)).contains("Saving this for spring."));
        // The seeded plan has three comments before this user posts.
        assertEquals("3", comments.mTxtTotalCount.getText().toString());

        ((android.widget.EditText) comments.findViewById(R.id.edit_comment_input)).setText("Which day is best?");
        comments.findViewById(R.id.txt_send).performClick();
        AppRunner.waitUntil(() -> comments.mTxtTotalCount.getText().toString().equals("4"));
        // The store appends new comments, so the new one is at index 3 there, while the screen
        // shows the newest comment first.
        assertEquals("Which day is best?", WishBeenServer.store().planStore.comments("plan", "plan-1").get(3).path("content").path("text").asText());

        // my newest comment comes first; delete it
        AppRunner.waitUntil(() -> firstComment(comments).equals("Which day is best?"));
        List<com.ixrilin.wishbeen.common.common.comment.CommentItemView> items =
                find(root(comments), com.ixrilin.wishbeen.common.common.comment.CommentItemView.class);
        items.get(0).btnDelete.performClick();
        // Deleting asks for confirmation. The dialog is taken from the comment screen and
        // confirmed.
        AppRunner.clickOk(AppRunner.dialogOf(comments));
        AppRunner.waitUntil(() -> comments.mTxtTotalCount.getText().toString().equals("3"));
        assertEquals(3, WishBeenServer.store().planStore.comments("plan", "plan-1").size());
        // The list reloads after the delete, so the test waits for the seeded newest comment to be
        // back on top.
        AppRunner.waitUntil(() -> firstComment(comments).equals("Saving this for spring."));

        // an author's picture opens their page
        find(root(comments), com.ixrilin.wishbeen.common.common.comment.CommentItemView.class).get(1).imgUserThumbnail.performClick();
        Intent page = AppRunner.nextStarted(comments);
        assertEquals(com.ixrilin.wishbeen.common.mypage.MyPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("user-2", page.getStringExtra("authorId"));
    }

    /** The text of the list's first comment, "" while the list is (re)loading. */
    private static String firstComment(Activity comments) {
        List<com.ixrilin.wishbeen.common.common.comment.CommentItemView> items =
                find(root(comments), com.ixrilin.wishbeen.common.common.comment.CommentItemView.class);
        // An empty list gives "" rather than failing, so waits that compare with a comment text
        // simply keep polling.
        return items.isEmpty() ? "" : items.get(0).txtText.getText().toString();
    }

    @Test
    public void createAPlanOpensItInEditModeAndAnEmptyNameIsRefused() {
        logIn("user-1");
        MainActivity main = AppRunner.startApp();
        // The app learns it is logged in asynchronously from the session cookie, and the new-plan
        // button needs that state.
        AppRunner.waitUntil(() -> com.ixrilin.wishbeen.common.init.data.User.getInstance().isLogined());
        main.mLayoutNewPlan.performClick();
        com.ixrilin.wishbeen.common.plan.transaction.PlanBasicInfoRegActivity reg = launchPaced(
                com.ixrilin.wishbeen.common.plan.transaction.PlanBasicInfoRegActivity.class, AppRunner.nextStarted(main));
        // The second right image of the action bar is the save button.
        View save = ((com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar) reg.getTopActionBar()).mImgActionBarRight2;

        // Saving with an empty name shows message_112 and does not move on to the detail screen.
        save.performClick();
        assertEquals(reg.getString(R.string.message_112),
                message(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()));

        reg.mTxtPlanName.setText("Three lakes in a row");
        ((com.ixrilin.wishbeen.common.view.WishbeenToggleButton) reg.mLayoutThemes.getChildAt(1)).mTxtText.performClick();
        save.performClick();
        // A valid save shows a dialog; confirming it starts the detail screen with the new plan's
        // id.
        AppRunner.clickOk(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());

        Intent toDetail = AppRunner.nextStarted(reg);
        // The isEdit extra makes the new plan's detail screen open in edit mode.
        assertTrue(toDetail.getBooleanExtra("isEdit", false));
        com.fasterxml.jackson.databind.JsonNode plan = WishBeenServer.store().planStore.stored(toDetail.getStringExtra("planId"));
        assertEquals("Three lakes in a row", plan.get("name").asText());
        assertEquals("user-1", plan.get("authorId").asText());
        assertEquals("[2]", plan.get("themes").toString());
        PlanDetailActivity detail = launchPaced(PlanDetailActivity.class, toDetail);
        AppRunner.waitUntil(() -> detail.planInfo != null);
        assertTrue(detail.isEditMode);
        assertEquals("Three lakes in a row", detail.planInfo.getBasicInfo().getPlanTitle());
    }

    @Test
    public void facebookCommentsOfAPlanAllPagesOfEveryPost() {
        PlanDetailActivity detail = openPlan(openPlanList(), "Two slow days in Jeju");
        AppRunner.waitUntil(() -> detail.socialComment != null);
        detail.mPlanInfoView.mPlanInfoAdapter.mSocialEssentialView.mShowMore.performClick();
        // four to a batch, so the list loads more as its loading row shows
        com.ixrilin.wishbeen.common.common.social.SocialCommentListActivity.PAGE_ITEM_CNT = 4;
        com.ixrilin.wishbeen.common.common.social.SocialCommentListActivity fb;
        try {
            fb = launchPaced(com.ixrilin.wishbeen.common.common.social.SocialCommentListActivity.class, AppRunner.nextStarted(detail));
        } finally {
            com.ixrilin.wishbeen.common.common.social.SocialCommentListActivity.PAGE_ITEM_CNT = 20;
        }
        // the list is told of every row each batch adds, as the loading row gives way to comments
        int[] told = {fb.mAdapter.getItemCount()};
        fb.mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = fb.mAdapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told[0] += itemCount;
            }
        });
        // both posts' comments, the first post's over two pages
        AppRunner.waitUntil(() -> fb.mAdapter.getBodyItems().size() == 9);
        assertEquals(fb.mAdapter.getItemCount(), told[0]);
        assertEquals("9", fb.mTvCommentCount.getText().toString());
        // Index 8 is the last of the nine comments, the end of the second post's comments.
        assertEquals("Eve Lund", ((com.ixrilin.wishbeen.common.common.social.SocialHelper.SocialComment) fb.mAdapter.getBodyItems().get(8)).userName);
    }
}

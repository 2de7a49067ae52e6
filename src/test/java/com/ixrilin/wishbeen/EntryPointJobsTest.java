/*
 * Robolectric tests that reach the app's screens from outside the app, as the host would: a GCM
 * broadcast whose service posts a notification, a tap that sends that notification's content
 * intent, and a browsable VIEW link resolved through the manifest. push, tap and link each yield
 * an intent. launch builds the activity that intent names, either as a task root or on top of the
 * running app. throughStart follows StartUpActivity and MainActivity to the screen they end on.
 * describe turns the final intent into a sorted one-line string for the assertions. push writes
 * the static pushBadge, and tests read it right after. newProcess clears static state for the
 * cold-start case, and AppRunner.startApp gives the running case.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.notification.NotiMessage;
import com.ixrilin.wishbeen.common.common.notification.NotiMessageActivity;
import com.ixrilin.wishbeen.common.common.notification.gcm.GcmIntentService;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.recommend.RecommendParam;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.TreeSet;

/**
 * Jobs 62 and 63: a push message and a link from outside the app, each delivered as the host
 * does (the GCM broadcast to the app's receiver, a VIEW intent resolved through the manifest),
 * open the screen they name, through the start when the app is not running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class EntryPointJobsTest {
    /** The launcher badge count that the last push set, or -1 when it set none. */
    private static int pushBadge;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The host delivers a GCM message to the app's receiver and runs the service it starts; the notification posted. */
    private static Notification push(String payload) {
        // Clearing every notification first means the wait below counts only this push's
        // notification, and index 0 at the end is that notification.
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // The broadcast count before sending marks where this push's broadcasts begin, so the
        // badge scan below ignores badges from earlier pushes or tests.
        int sent = shadowOf(app()).getBroadcastIntents().size();
        // The RECEIVE action with the package as category reaches the app's GCM receiver through
        // the manifest, and the payload travels in the "message" extra.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName()).putExtra("message", payload));
        // Idling the main looper runs the receiver, which records the service start that the loop
        // below looks for.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Other queued service starts are skipped until the one naming GcmIntentService, so the
        // receiver must have started it.
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (!GcmIntentService.class.getName().equals(started.getComponent().getClassName()));
        // The service is run by hand with the intent the receiver started, because Robolectric
        // only records starts and does not run them.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // The notification may be posted after startCommand returns, so this waits until exactly
        // one is present.
        AppRunner.waitUntil(() -> shadowOf(nm).size() == 1);
        // The badge is reset to -1 so that a push with no badge broadcast reads as -1.
        pushBadge = -1;
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        // The scan runs from newest down to the first broadcast after `sent`, and each match
        // overwrites the last. The earliest one therefore wins: with sent=3 and badge broadcasts
        // at 4 and 6, 6 is read first and 4 is kept.
        for (int i = broadcasts.size() - 1; i >= sent; i--) { // the first one since the push
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(broadcasts.get(i).getAction())) {
                pushBadge = broadcasts.get(i).getIntExtra("badge_count", -1);
            }
        }
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** A tap on the notification: the host sends its content intent; the activity intent it starts. */
    private static Intent tap(Notification notification) throws Exception {
        // Draining first ensures the next started activity read below is the one this tap starts.
        drainStarted();
        notification.contentIntent.send();
        // This is null when the content intent starts no activity.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The activity intent of a link tapped outside the app, resolved through the app's manifest. */
    private static Intent link(String url) {
        // The BROWSABLE category limits resolution to manifest filters that accept links from a
        // browser.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app().getPackageManager().resolveActivity(view, 0);
        // There is no match for a host or path the manifest does not declare, and the last test
        // relies on this null.
        if (target == null) {
            return null;
        }
        // The intent is pinned to the resolved component so launch can load that class by name.
        return view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    /**
     * Starts a launcher activity as the host does, as the root of a new task or on top of the
     * running app's screens; one that finishes in onCreate goes straight to onDestroy.
     */
    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent, boolean taskRoot) throws Exception {
        // Draining means whatever this activity starts is the next started intent the caller
        // reads.
        drainStarted();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        // The task-root flag is how the launcher can tell a cold start (true) from a tap while the
        // app is running (false).
        shadowOf(controller.get()).setIsTaskRoot(taskRoot);
        controller.create();
        // A trampoline that finishes in onCreate is never started or resumed. It is destroyed
        // directly, which the host does for such an activity.
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        // Idling runs posted work, so any activity it starts is recorded before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** A new process: no screens and no loaded init data (Robolectric keeps the app's statics). */
    private static void newProcess() {
        // With the initializer null, no init data is loaded, so the start screen has to load it
        // again.
        Initializer.initializer = null;
        // With no active activities, the app looks as if no screens are running.
        BaseActivity.listActiveActivities.clear();
    }

    /** Follows StartUpActivity to the home screen and returns the screen the home then starts. */
    private static Intent throughStart(Intent startUp) {
        assertEquals(StartUpActivity.class.getName(), startUp.getComponent().getClassName());
        AppRunner.bindDownloadService();
        StartUpActivity start = AppRunner.launch(StartUpActivity.class, startUp);
        // The intent the start screen started is launched as MainActivity. Whatever MainActivity
        // then starts is the screen that the push or link named.
        MainActivity main = AppRunner.launch(MainActivity.class, AppRunner.nextStarted(start));
        return AppRunner.nextStarted(main);
    }

    /**
     * Each getNextStartedActivity call removes one recorded start, so the empty loop runs until
     * Robolectric's queue is empty.
     */
    private static void drainStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
    }

    /** The started screen and its extras, e.g. "PlanDetailActivity onOffType=1 planId=plan-1". */
    private static String describe(Intent intent) {
        // A null intent reads "nothing", which is the expected text when nothing is started.
        if (intent == null) {
            return "nothing";
        }
        // The package is stripped up to the last dot, so ".common.plan.detail.PlanDetailActivity"
        // becomes "PlanDetailActivity". An intent with no component, such as an outside VIEW
        // intent, is shown as its action and data.
        String screen = intent.getComponent() != null
                ? intent.getComponent().getShortClassName().replaceAll(".*\\.", "")
                : intent.getAction() + " " + intent.getDataString();
        // A TreeSet sorts entries by their "key=value" text, so the expected strings do not depend
        // on Bundle order.
        TreeSet<String> extras = new TreeSet<>();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extras.add(key + "=" + param(bundle.get(key)));
            }
        }
        // trim drops the trailing space when there are no extras, which leaves just
        // "NotificationActivity".
        return (screen + " " + String.join(" ", extras)).trim();
    }

    /**
     * Param objects are reduced to the fields the tests check; for example, a PlanParam with text
     * "harbor" becomes "plans(harbor)". Any other value falls back to its toString in the
     * concatenation.
     */
    private static Object param(Object value) {
        if (value instanceof PlanParam) {
            return "plans(" + ((PlanParam) value).getText() + ")";
        } else if (value instanceof SpotParam) {
            return "spots(" + ((SpotParam) value).getSpotName() + ")";
        } else if (value instanceof RecommendParam) {
            return "curation(" + ((RecommendParam) value).getService().getServiceType() + "," + ((RecommendParam) value).getCurationTagId() + ")";
        } else if (value instanceof PostParam) {
            return "posts(" + ((PostParam) value).getService().getServiceType() + "," + ((PostParam) value).getText() + ")";
        }
        return value;
    }

    @Test
    public void pushWhileTheAppIsClosedShowsItsNotificationAndItsTapOpensTheInboxAfterTheStart() throws Exception {
        newProcess();
        // This is a type 3 push that carries badge 4, and the badge is expected to be set from it.
        Notification notification = push("{\"type\":3,\"text\":\"Pebble Lee liked your plan\",\"badge\":4}");
        assertEquals(app().getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Pebble Lee liked your plan", shadowOf(notification).getContentText());
        assertEquals(4, pushBadge);

        // Launched as the task root, the launcher must finish and hand on to the start screen
        // rather than open the inbox itself.
        Activity launcher = launch(tap(notification), true);
        assertTrue(launcher.isFinishing());
        assertEquals("NotificationActivity", describe(throughStart(AppRunner.nextStarted(launcher))));
    }

    @Test
    public void eachPushTypeOpensItsScreenOnTopOfTheRunningAppAndOnlyNoticesSetTheBadge() throws Exception {
        // With the app already running, each launcher below is not a task root and opens its
        // screen directly.
        AppRunner.startApp();
        // Each row holds a payload, the expected badge, and the expected started screen. Only type
        // 7 sets the badge; the types 0 and 999 rows carry a badge and still read -1.
        String[][] cases = {
                {"{'type':0,'linkType':'url','linkKey':'tripplanner.example/events/spring','badge':5}", "-1",
                        "android.intent.action.VIEW http://tripplanner.example/events/spring"},
                {"{'type':0,'linkType':'plan','linkKey':'plan-2'}", "-1", "PlanDetailActivity onOffType=1 planId=plan-2"},
                {"{'type':0,'linkType':'spot','linkKey':'spot-mb-3'}", "-1", "SpotDetailActivity onOffType=1 screen_type=1 spotId=spot-mb-3"},
                {"{'type':0,'linkType':'post','linkKey':'post-5'}", "-1", "PostDetailActivity postId=post-5"},
                {"{'type':0,'linkType':'coupon','linkKey':'c-1'}", "-1", "nothing"},
                {"{'type':999,'linkKey':'plan-3','badge':5}", "-1", "PlanDetailActivity onOffType=2 planId=plan-3"},
                {"{'type':7,'badge':2}", "2", "NotificationActivity"},
        };
        for (String[] c : cases) {
            // Every payload gets text "News" as its first key, and single quotes become double
            // quotes. For example, {'type':7,'badge':2} becomes
            // {"text":"News","type":7,"badge":2}.
            Notification notification = push(c[0].replace("{", "{'text':'News',").replace('\'', '"'));
            Activity launcher = launch(tap(notification), false);
            assertTrue(c[0], launcher.isFinishing());
            // Badge and screen are compared as one string so a failure shows both, with the
            // payload as the message.
            assertEquals(c[0], c[1] + " " + c[2], pushBadge + " " + describe(shadowOf(app()).getNextStartedActivity()));
        }
    }

    @Test
    public void messageScreenShowsOverTheLockScreen() {
        // The screen is opened directly with a NotiMessage parsed from a type 7 payload.
        Intent intent = new Intent(app(), NotiMessageActivity.class).putExtra("notiMessage", new NotiMessage("{\"type\":7,\"text\":\"News\"}"));
        NotiMessageActivity screen = AppRunner.launch(NotiMessageActivity.class, intent);
        int flags = screen.getWindow().getAttributes().flags;
        // Masking each flag checks that it is set, whatever other window flags are on.
        assertEquals(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        assertEquals(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void linkWhileTheAppIsClosedOpensThePlanAfterTheStart() throws Exception {
        newProcess();
        // The link resolves to the launcher, and, as with the cold push, the start screen must run
        // first.
        Activity launcher = launch(link("https://tripplanner.example/plan/plan-1"), true);
        assertTrue(launcher.isFinishing());
        assertEquals("PlanDetailActivity onOffType=1 planId=plan-1", describe(throughStart(AppRunner.nextStarted(launcher))));
    }

    @Test
    public void eachLinkPathOpensItsScreenOnTopOfTheRunningApp() throws Exception {
        AppRunner.startApp();
        String site = "https://tripplanner.example";
        // Each row holds a link and the expected started screen, plus optional text the opened
        // screen must show and optional text it must not.
        String[][] cases = {
                {site + "/ajax/verifyingEmail?email=otis@example.test&authKey=k42", "EmailVerifyActivity authKey=k42 email=otis@example.test"},
                {WishBeenUtils.setProtocolForApp("https://tripplanner-kr.example/plan/plan-2"), "PlanDetailActivity onOffType=1 planId=plan-2"},
                {site + "/spot/spot-mb-3", "SpotDetailActivity onOffType=1 screen_type=1 spotId=spot-mb-3"},
                {"https://tripplanner-kr.example/post/post-5", "PostDetailActivity postId=post-5"},
                {site + "/myPage/user/user-2?active=post", "MyPageActivity active=post authorId=user-2 screen_type=1"},
                {site + "/plans?searchByContent=harbor", "PlanListActivity param=plans(harbor)", "Jeju to Harbor Pines loop", "Two slow days in Jeju"},
                {site + "/spots?searchByName=Kettle", "SpotListActivity2 param=spots(Kettle)", "Copper Kettle Noodles"},
                // the home screen's first city stands in for the city that these two links don't name
                {site + "/community?searchByContent=dawn", "RecommendActivity param=curation(jeju,null)", "A terrace walk at dawn", "Noodles worth the queue"},
                {site + "/city?serviceType=jeju&curationTag=tag-walks", "RecommendActivity param=curation(jeju,tag-walks)"},
                {site + "/city?serviceType=harborpines&communityName=Ferry", "PostListActivity param=posts(harborpines,Ferry)", "Ferry times changed"},
                {site + "/city?serviceType=harborpines", "nothing"},
                {WishBeenUtils.setProtocolForApp(site + "/redirect/hotel?id=1"), "CommonWebviewActivity screen_type=3 url=https://tripplanner.example/redirect/hotel?id=1"},
                {site + "/about/team", "CommonWebviewActivity screen_type=3 url=https://tripplanner.example/about/team"},
        };
        for (String[] c : cases) {
            Activity launcher = launch(link(c[0]), false);
            assertTrue(c[0], launcher.isFinishing());
            // A one-element array lets the lambda below store the intent it found.
            Intent[] next = new Intent[1];
            // For "nothing" there is no wait; next stays null and describe reports "nothing".
            if (!c[1].equals("nothing")) {
                AppRunner.waitUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
            }
            assertEquals(c[0], c[1], describe(next[0]));
            if (next[0] != null) { // the screen it starts opens, with what the link asks for
                // The started screen is launched on top of the running app and must stay open.
                Activity screen = launch(next[0], false);
                assertFalse(c[0], screen.isFinishing());
                if (c.length > 2) {
                    AppRunner.waitUntil(() -> AppRunner.texts(screen.getWindow().getDecorView()).contains(c[2]));
                    // A search must also leave out what does not match: "harbor" lists the Harbor
                    // Pines plan but not the Jeju one.
                    if (c.length > 3) assertFalse(c[0], AppRunner.texts(screen.getWindow().getDecorView()).contains(c[3]));
                }
                // Each screen is finished so screens do not pile up across the cases.
                screen.finish();
            }
        }
        // the city link alone asks the running home (common broadcast 1) for that city's tab
        Intent city = shadowOf(app()).getBroadcastIntents().stream().filter(b -> b.getIntExtra("which", 0) == 1).reduce((a, b) -> b).get();
        assertEquals("harborpines", city.getStringExtra("data"));
        // a link to another site is not the app's
        assertNull(link("https://elsewhere.example/plan/plan-1"));
    }
}

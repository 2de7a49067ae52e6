/*
 * Robolectric tests of the start-up activity's later jobs: the version check, the offline start
 * with and without saved data, and the long-press server chooser. Each test prepares the server
 * store or the device state, launches StartUpActivity through AppRunner and reads the dialog it
 * shows. It then clicks OK or a list item and checks the next started activity, or that the
 * activity is finishing. Tests that change the server's version record or notice undo the change
 * in a finally block, so later launches get the default answer even when an assertion fails.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.download.PlanDownloadListActivity;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import wishbeen.server.WishBeenServer;

/** Jobs 2 to 4 of the start and the error branches of its version check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class StartUpJobsTest {
    /** The text of the app's dialogs: their message, or the text view they are built on. */
    private static String message(AlertDialog dialog) {
        // A dialog built on a custom view has an empty message, so the text then comes from that
        // view. A dialog with neither a message nor a TextView view fails here with a
        // ClassCastException.
        CharSequence message = shadowOf(dialog).getMessage();
        return (message.length() > 0 ? message : ((TextView) shadowOf(dialog).getView()).getText()).toString();
    }

    private static String text(int id) {
        // Expected texts come from the app's own string resources, so the tests compare against
        // whatever those resources hold.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity check sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void publishedVersionAsksForUpdateOpensStoreAndCloses() {
        // Setting "publish" in the current version record makes the version check ask for an
        // update.
        WishBeenServer.store().currentVersion().put("publish", true);
        try {
            StartUpActivity startUp = AppRunner.launchStartUp();
            AlertDialog dialog = AppRunner.dialogOf(startUp);
            assertEquals(text(R.string.message_001), message(dialog));

            AppRunner.clickOk(dialog);
            Intent store = shadowOf(startUp).getNextStartedActivity();
            assertEquals("market://details?id=com.ixrilin.wishbeen.jeju", store.getDataString());
            assertTrue(startUp.isFinishing());
        } finally {
            // "publish" goes back to false, the value the other tests launch with.
            WishBeenServer.store().currentVersion().put("publish", false);
        }
    }

    @Test
    public void offlineWithSavedDataOpensDownloadedPlans() {
        // A full start first writes the initial data and the on-off status that the offline branch
        // needs to find saved data.
        AppRunner.startApp();
        goOffline();
        StartUpActivity startUp = AppRunner.launchStartUp();
        AlertDialog dialog = AppRunner.dialogOf(startUp);
        assertEquals(text(R.string.message_033), message(dialog));

        AppRunner.clickOk(dialog);
        assertEquals(PlanDownloadListActivity.class.getName(), AppRunner.nextStarted(startUp).getComponent().getClassName());
        // The initializer must record on-off status 2 once the downloaded plans are opened.
        assertEquals(2, Initializer.getInstance().onOffStatus);
    }

    @Test
    public void offlineWithoutSavedDataTellsAndCloses() {
        // a new install: nothing saved
        WishBeenUtils.deleteFileInInternalStorage(Constants.PATH_INTERNAL_FILE_INIT_DATA);
        WishBeenUtils.deleteFileInInternalStorage(Constants.PATH_INTERNAL_FILE_ON_OFF_STATUS);
        goOffline();
        StartUpActivity startUp = AppRunner.launchStartUp();
        AlertDialog dialog = AppRunner.dialogOf(startUp);
        assertEquals(text(R.string.message_036), message(dialog));

        AppRunner.clickOk(dialog);
        assertTrue(startUp.isFinishing());
    }

    @Test
    public void longPressOffersServersAndTheChoiceRunsInitAgain() {
        StartUpActivity startUp = AppRunner.launchStartUp();
        // The long press on this view is what opens the server chooser.
        startUp.findViewById(R.id.view_select_server_env).performLongClick();
        AlertDialog dialog = AppRunner.dialogOf(startUp);
        ListView servers = (ListView) shadowOf(dialog).getView();
        // The chooser lists three servers.
        assertEquals(3, servers.getAdapter().getCount());

        // the launch that was waiting out the splash is dropped while the dialog is open
        AppRunner.waitUntil(() -> Initializer.getInstance().serviceHelper != null);
        // Three seconds of main-looper time would have let the splash delay run out. No started
        // activity shows that the pending launch was dropped while the dialog was open.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(null, shadowOf(startUp).getNextStartedActivity());

        // Position 2 is the third entry. Choosing it must switch the environment to DEV and run
        // initialization again, which ends in MainActivity.
        servers.performItemClick(null, 2, 2);
        assertEquals(Constants.ServerEnv.DEV, WishBeenUtils.getServerEnv());
        assertEquals(MainActivity.class.getName(), AppRunner.nextStarted(startUp).getComponent().getClassName());
    }

    @Test
    public void serverErrorOnVersionCheckShowsItsMessage() {
        // The closed notice turns the version check into a server error, and its text must appear
        // unchanged in the dialog.
        WishBeenServer.store().setClosedNotice("Closed for maintenance until noon.");
        try {
            assertEquals("Closed for maintenance until noon.", message(AppRunner.dialogOf(AppRunner.launchStartUp())));
        } finally {
            // Null clears the notice so later launches pass the version check.
            WishBeenServer.store().setClosedNotice(null);
        }
    }

    @Test
    public void malformedVersionAnswerShowsGenericMessageAndCloses() {
        // Without the "publish" field, the version answer is malformed, which leads to the generic
        // message.
        WishBeenServer.store().currentVersion().remove("publish");
        try {
            StartUpActivity startUp = AppRunner.launchStartUp();
            AlertDialog dialog = AppRunner.dialogOf(startUp);
            assertEquals(text(R.string.message_050), message(dialog));
            AppRunner.clickOk(dialog);
            assertTrue(startUp.isFinishing());
        } finally {
            // The field is put back with false, because removing it is what made the answer
            // malformed.
            WishBeenServer.store().currentVersion().put("publish", false);
        }
    }
}

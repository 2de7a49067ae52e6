package com.ixrilin.wishbeen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.download.service.PlanDownloadService;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run: starts the launcher as Android does, lets the main looper run while
 * requests go to the local server, follows started activities, reads and draws the screen.
 */
public final class AppRunner {
    private AppRunner() {
    }

    /** Runs the main looper (and its delayed messages) until the condition holds, for up to 20 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that the given one started, waiting for it. */
    public static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts an activity of the app from an intent, visible, as the host does. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        View decor = controller.get().getWindow().getDecorView();
        try {
            Object root = decor.getClass().getMethod("getViewRootImpl").invoke(decor);
            root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Starts the app as a new process does: no screens and no loaded init data (Robolectric keeps
     * the app's statics between tests), the download service bound, then the launcher.
     */
    public static StartUpActivity launchStartUp() {
        Initializer.initializer = null;
        try { // the tap guard's last tap time, which a new process starts without (each test's clock starts anew)
            java.lang.reflect.Field last = com.ixrilin.wishbeen.common.utils.Utils.class.getDeclaredField("sLastKeyTime");
            last.setAccessible(true);
            last.setLong(null, -com.ixrilin.wishbeen.common.utils.Utils.ENABLE_KEY_INTERVAL);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        BaseActivity.listActiveActivities.clear();
        bindDownloadService();
        return launch(StartUpActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** Launches StartUpActivity, lets the splash run and follows it to the home screen. */
    public static MainActivity startApp() {
        return launch(MainActivity.class, nextStarted(launchStartUp()));
    }

    /** As Android does on bindService: creates PlanDownloadService and hands on its binder. */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PlanDownloadService.class);
        PlanDownloadService service = Robolectric.setupService(PlanDownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
    }

    /**
     * The last dialog that the given screen showed (requests of screens from earlier tests may
     * still answer with dialogs of their own).
     */
    public static android.app.AlertDialog dialogOf(Activity activity) {
        android.app.AlertDialog last = null;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.content.Context context = dialog.getContext();
            while (context != activity && context instanceof android.content.ContextWrapper) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            if (context == activity && dialog instanceof android.app.AlertDialog) {
                last = (android.app.AlertDialog) dialog;
            }
        }
        return last;
    }

    /** Taps a dialog's OK button; the dialog hands the tap on through the main looper. */
    public static void clickOk(android.app.AlertDialog dialog) {
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown text views under the given view, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The page at the URL as a web view loads it (Robolectric's web views fetch nothing). */
    public static String page(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(url, e);
        }
    }

    /** The activity's window drawn into a bitmap. */
    public static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /** How light (0 black to 255 white) the screen is drawn just inside the view's top left corner. */
    public static int lightnessAt(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int colour = draw(activity).getPixel(at[0] + 1, at[1] + 1);
        return (android.graphics.Color.red(colour) + android.graphics.Color.green(colour) + android.graphics.Color.blue(colour)) / 3;
    }

    /** Whether the first view ends on the screen where the second one begins, or above it. */
    public static boolean above(View upper, View lower) {
        int[] up = new int[2];
        int[] low = new int[2];
        upper.getLocationInWindow(up);
        lower.getLocationInWindow(low);
        return up[1] + upper.getHeight() <= low[1];
    }

    /** The first shown text view under the view that shows the text, or null. */
    public static TextView shown(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG file. */
    public static void png(Activity activity, File file) throws Exception {
        Bitmap bitmap = draw(activity);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

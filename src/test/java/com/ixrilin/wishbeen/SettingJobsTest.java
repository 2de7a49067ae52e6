/*
 * Drives the settings screen end to end under Robolectric against the local test server, checking
 * both what the screens show and what the server's store holds. openSettings logs a user in and
 * opens the settings entry of the drawer, and both tests start from the main activity it returns.
 * The push test taps the switch twice and reads the device record's isReceived flag after each
 * tap, so the store must follow every change. The second test walks currency, about, terms,
 * privacy and feedback from one main activity, launching each screen from the intent main started.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.setting.AboutWebviewActivity;
import com.ixrilin.wishbeen.common.setting.CurrencySettingActivity;
import com.ixrilin.wishbeen.common.setting.SimpleWebviewActivity;
import com.ixrilin.wishbeen.common.setting.view.SettingMenuButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import wishbeen.server.WishBeenServer;

/** Jobs 60 and 61: push on and off, currency, about, terms, privacy and feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class SettingJobsTest {

    private static MainActivity openSettings() {
        MainActivity main = LoggedInSteps.startLoggedIn("user-1");
        LoggedInSteps.tapDrawer(main, R.id.layout_setting);
        // The drawer tap swaps the content in later, so findViewById can still return null here;
        // the null check comes before isShown to avoid a NullPointerException while waiting.
        AppRunner.waitUntil(() -> main.findViewById(R.id.layout_content) != null
                && main.findViewById(R.id.layout_content).isShown());
        return main;
    }

    /** Taps a row of a screen's list (its layout_content), as the user does. */
    private static void tapRow(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.listView1);
        // The RecyclerView only creates view holders once it has laid out, so the holder for the
        // position can be missing at first; waiting for it keeps the next line from dereferencing
        // null.
        AppRunner.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_content).performClick();
        // Idling the main looper runs whatever the click posted, so callers can assert on its
        // effects right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String deviceId() {
        // The device id is the key of this device's record in the server store, where the push
        // flag lives.
        return Utils.getDeviceId(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pushSwitchShowsStoredStateAndTurnsOff() {
        MainActivity main = openSettings();
        SettingMenuButton push = main.findViewById(R.id.btn_notification);
        // Precondition: the seeded device starts with push on, so the switch must show on before
        // any tap.
        assertTrue(WishBeenServer.store().device(deviceId()).get("isReceived").asBoolean());
        assertTrue(push.isOn());

        push.performClick();
        // The switch changes only after the server request answers, so the test polls instead of
        // asserting at once.
        AppRunner.waitUntil(() -> !push.isOn());
        assertFalse(WishBeenServer.store().device(deviceId()).get("isReceived").asBoolean());

        push.performClick();
        AppRunner.waitUntil(push::isOn);
        assertTrue(WishBeenServer.store().device(deviceId()).get("isReceived").asBoolean());
    }

    @Test
    public void currencyAboutTermsPrivacyAndFeedback() {
        MainActivity main = openSettings();
        main.findViewById(R.id.btn_currency).performClick();
        // nextStarted hands back the intent main started, and launch builds the screen from it, so
        // the currency screen gets the same extras it would in the app.
        CurrencySettingActivity currency = AppRunner.launch(CurrencySettingActivity.class, AppRunner.nextStarted(main));
        tapRow(currency, 2); // EUR
        // The right action-bar button saves the choice and closes the screen, which isFinishing
        // confirms.
        currency.getTopActionBar().findViewById(R.id.img_actionBar_right).performClick();
        assertTrue(currency.isFinishing());
        // The finally block sets the shared currency value back to 2 whatever the asserts do,
        // because Initializer is reached as a singleton and the choice would otherwise stay for
        // later tests.
        try {
            // With the rates in the next assert, 100 × 0.0007 / 0.00075 comes to about 93.33,
            // checked to within 0.01.
            assertEquals("EUR", Initializer.getInstance().currencies.getCurrentCurrencyName());
            // budgets: 100 dollars in the chosen currency, at the server's rates
            assertEquals(100 * 0.0007 / 0.00075, Initializer.getInstance().currencies.getMoneyToInCurrentCurrency(100, 2), 0.01);
        } finally {
            Initializer.getInstance().currencies.setCurrentCurrencyValue(2);
        }

        main.findViewById(R.id.btn_introduce).performClick();
        AboutWebviewActivity about = AppRunner.launch(AboutWebviewActivity.class, AppRunner.nextStarted(main));
        // loaded reads the WebView's last requested URL, so this checks which page the about
        // screen asked for, not what was drawn.
        assertEquals("http://localhost:8280/mobile/service?isMobileApp=true", loaded(about));
        // AppRunner.page fetches the page body itself, so the content is checked apart from the
        // WebView.
        String aboutPage = AppRunner.page(loaded(about));
        assertTrue(aboutPage, aboutPage.contains("<h1>About the trip planner</h1>") && aboutPage.contains("Lodge nights on the coast")); // a campaign

        main.findViewById(R.id.btn_terms).performClick();
        // Terms and privacy open the same SimpleWebviewActivity class; only the URL each intent
        // asks it to load tells them apart.
        assertEquals("http://localhost:8280/ajax/term", loaded(AppRunner.launch(SimpleWebviewActivity.class, AppRunner.nextStarted(main))));
        assertTrue(AppRunner.page("http://localhost:8280/ajax/term").contains("<h1>Terms of service</h1><p>Plans, spots"));
        main.findViewById(R.id.btn_rule).performClick();
        assertEquals("http://localhost:8280/ajax/privacyPolicy", loaded(AppRunner.launch(SimpleWebviewActivity.class, AppRunner.nextStarted(main))));
        assertTrue(AppRunner.page("http://localhost:8280/ajax/privacyPolicy").contains("<h1>Privacy policy</h1>"));

        main.findViewById(R.id.btn_feedback).performClick();
        // Feedback opens no screen of the app: it starts a send intent, which is read directly for
        // its recipient and body.
        Intent mail = AppRunner.nextStarted(main);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@tripplanner.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body has to carry the app's version string.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("2.5.24"));
    }

    private static String loaded(Activity a) {
        // Robolectric's WebView shadow records each loadUrl argument without rendering anything.
        return shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl();
    }
}

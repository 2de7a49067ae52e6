package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.Account;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.sign.IntroActivity;
import com.ixrilin.wishbeen.common.sign.LoginActivity;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import android.net.Uri;
import android.view.Gravity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ixrilin.wishbeen.common.launcher.uri.UriLauncherActivity;
import com.ixrilin.wishbeen.common.setting.SettingEmailActivity;
import com.ixrilin.wishbeen.common.setting.SettingFragment;
import com.ixrilin.wishbeen.common.sign.EmailVerifyActivity;
import com.ixrilin.wishbeen.common.sign.ForgotPasswordActivity;
import com.ixrilin.wishbeen.common.sign.SignUpActivity;
import com.ixrilin.wishbeen.common.sign.SignUpSuccessActivity;
import com.ixrilin.wishbeen.common.sign.VerifyUtils;
import com.ixrilin.wishbeen.common.sign.sns.AccountRegistActivity;
import com.ixrilin.wishbeen.common.utils.TestClass;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

import wishbeen.server.WishBeenServer;

/** Jobs 5 to 15: the sign-in hub, sign-up, verification, log-in, account settings and log-out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class AccountJobsTest {

    @Before
    public void loggedOut() {
        // As on a device, frames come with the clock (each 16 ms), so that animations (Fresco's
        // fade-in) end; a screen starts with frames on, to lay out its window at once.
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        ShadowChoreographer.setPaused(true);
        Account.getInstance().clearLogin();
        CookieManager.getInstance().removeAllCookies(null);
    }

    static <T> T unpaused(java.util.function.Supplier<T> launch) {
        ShadowChoreographer.setPaused(false);
        try {
            return launch.get();
        } finally {
            ShadowChoreographer.setPaused(true);
        }
    }

    static MainActivity start() {
        return unpaused(AppRunner::startApp);
    }

    /** The text of the latest dialog: its message, or the text view it is built on. */
    static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence message = shadowOf(dialog).getMessage();
        return (message.length() > 0 ? message : ((TextView) shadowOf(dialog).getView()).getText()).toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppRunner.waitUntil(() -> true);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) {
        return follow(from, AppRunner.nextStarted(from));
    }


    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The text of a message view the screen shows. */
    static String shown(Activity a, int id) {
        TextView v = a.findViewById(id);
        assertEquals(View.VISIBLE, v.getVisibility());
        return v.getText().toString();
    }

    /** Waits for a dialog newer than the given one and returns its text. */
    static String nextDialog(AlertDialog previous) {
        AppRunner.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return dialogText();
    }

    static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Follows a screen started for a result and hands its result back, as Android does. */
    static Activity runForResult(Activity from, boolean answerGoogleSignIn) {
        Intent request = AppRunner.nextStarted(from);
        Activity getter = follow(from, request);
        if (answerGoogleSignIn) {
            // the sign-in screen of the stand-in answers with the account set on it
            shadowOf(getter).receiveResult(AppRunner.nextStarted(getter), Activity.RESULT_OK, new Intent());
        }
        AppRunner.waitUntil(getter::isFinishing);
        shadowOf(from).receiveResult(request, shadowOf(getter).getResultCode(), shadowOf(getter).getResultIntent());
        AppRunner.waitUntil(() -> true);
        return getter;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Intent next) {
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            return unpaused(() -> AppRunner.launch(type, next));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the drawer as a swipe does and picks Settings. */
    static SettingFragment openSettings(MainActivity main) {
        main.mDrawerLayout.openDrawer(Gravity.START);
        AppRunner.waitUntil(() -> main.mDrawerLayout.isDrawerOpen(Gravity.START));
        main.findViewById(R.id.layout_setting).performClick();
        AppRunner.waitUntil(() -> main.mCurrentContentFragment instanceof SettingFragment
                && main.mCurrentContentFragment.isResumed());
        return (SettingFragment) main.mCurrentContentFragment;
    }

    static boolean accountFileExists() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), Constants.PATH_INTERNAL_FILE_ACCOUNT).exists();
    }

    /** From the home screen's drawer cover (logged out) to the sign-in hub, then to log-in. */
    static LoginActivity openLogin(MainActivity main) {
        main.findViewById(R.id.img_empty_cover).performClick();
        IntroActivity intro = follow(main);
        intro.findViewById(R.id.btn_signin).performClick();
        return follow(intro);
    }

    /** Logs in with email from the home screen, as a user does, and waits for the drawer to show it. */
    static void logIn(MainActivity main, String email, String password) {
        LoginActivity login = openLogin(main);
        type(login, R.id.txt_email, email);
        type(login, R.id.txt_password, password);
        login.findViewById(R.id.btn_login).performClick();
        AppRunner.waitUntil(() -> User.getInstance().isLogined() && login.isFinishing());
    }

    /** Opens a verification link as the mail app hands it to the app, from the app's start. */
    static EmailVerifyActivity openLink(String uri) {
        UriLauncherActivity link = unpaused(() -> AppRunner.launch(UriLauncherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))));
        Intent next = AppRunner.nextStarted(link);
        if (next.getComponent().getClassName().equals(StartUpActivity.class.getName())) {
            return follow(start());
        }
        return follow(link, next);
    }

    @Test
    public void signUpChecksTheFieldsWithTheServerAndCreatesTheUser() {
        MainActivity main = start();
        main.findViewById(R.id.img_empty_cover).performClick();
        IntroActivity intro = follow(main);
        intro.findViewById(R.id.btn_signup).performClick();
        SignUpActivity signUp = follow(intro);

        type(signUp, R.id.edit_email, "sunny@example.test");
        type(signUp, R.id.edit_nick_name, "Marlow");
        type(signUp, R.id.edit_password, "short");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(text(R.string.message_007), dialogText());
        assertEquals("The email sunny@example.test is already registered.", shown(signUp, R.id.txt_msg_email));
        assertEquals("The nickname Marlow is already in use.", shown(signUp, R.id.txt_msg_nick_name));
        assertEquals(text(R.string.sign_up_password_error1), shown(signUp, R.id.txt_msg_password));

        type(signUp, R.id.edit_email, "wren@example.test");
        type(signUp, R.id.edit_nick_name, "Wren88");
        type(signUp, R.id.edit_password, "wren1234");
        for (int id : new int[]{R.id.layout_terms_of_service, R.id.layout_privacy_policy, R.id.layout_age_agree}) {
            signUp.findViewById(id).performClick();
        }
        AlertDialog before = latest();
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertTrue(nextDialog(before).contains("wren@example.test"));
        AppRunner.clickOk(latest());
        Intent success = AppRunner.nextStarted(signUp);
        assertEquals(SignUpSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("Wren88", success.getStringExtra("nickName"));
        ObjectNode user = WishBeenServer.store().accounts.userByEmail("wren@example.test");
        assertEquals("notVerifiedEmail", user.path("stateConnectedEmail").asText());
        List<ObjectNode> mails = WishBeenServer.store().accounts.mails();
        assertEquals("wren@example.test", mails.get(mails.size() - 1).path("to").asText());
    }

    @Test
    public void forgotPasswordAnswersInline() {
        LoginActivity login = openLogin(start());
        login.findViewById(R.id.btn_forgot_pwd).performClick();
        ForgotPasswordActivity forgot = follow(login);
        forgot.findViewById(R.id.btn_send_email).performClick();
        assertEquals(text(R.string.sign_up_email_error), nextDialog(null));

        type(forgot, R.id.edt_forgot_email, "nobody@example.test");
        forgot.findViewById(R.id.btn_send_email).performClick();
        TextView result = forgot.findViewById(R.id.tv_forgot_pwd_msg);
        AppRunner.waitUntil(() -> result.getText().length() > 0);
        assertEquals("No account logs in with nobody@example.test.", result.getText().toString());

        type(forgot, R.id.edt_forgot_email, "sunny@example.test");
        forgot.findViewById(R.id.btn_send_email).performClick();
        AppRunner.waitUntil(() -> result.getText().toString().equals(text(R.string.forgot_pwd_success)));
        List<ObjectNode> mails = WishBeenServer.store().accounts.mails();
        assertEquals("findPassword", mails.get(mails.size() - 1).path("type").asText());
    }

    /** Opens the email account screen from the settings. */
    static SettingEmailActivity openEmailSettings(MainActivity main) {
        openSettings(main).mBtnEmail.performClick();
        SettingEmailActivity screen = follow(main);
        AppRunner.waitUntil(() -> screen.findViewById(R.id.button_send).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void verifyUtilsEmailAndPasswordRules() throws Exception {
        start();
        String emailError = text(R.string.sign_up_email_error);
        assertEquals(emailError, VerifyUtils.checkEmail(""));
        assertEquals(emailError, VerifyUtils.checkEmail("no-at.example.test"));
        assertEquals("The email otis@example.test is already registered.", VerifyUtils.checkEmail("otis@example.test"));
        assertEquals("", VerifyUtils.checkEmail("free.name@example.test"));
        String passwordError = text(R.string.sign_up_password_error1);
        for (String bad : new String[]{"", "abc12", "abcdefgh", "12345678", "abc 1234", "abcdefghij1234567890x"}) {
            assertEquals(bad, passwordError, VerifyUtils.checkPassword(bad));
        }
        assertEquals("", VerifyUtils.checkPassword("abc123"));
    }
}

/*
 * Runs the app's account screens end to end under Robolectric against a WishBeenServer whose store
 * the tests read directly. Each test taps views, types into fields and follows each started Intent
 * to the next screen, then checks both what the user sees and what the server now holds in its
 * accounts, mails, devices and sessions. The static helpers chain along one path: start opens the
 * home screen, openLogin or openSettings walks to a screen, follow launches the Activity named by
 * the last Intent, and dialogOf or shown reads the result. A user becomes logged in either through
 * the log-in screen (logIn) or by planting a session cookie before start (session). Every test
 * begins logged out and ends with all screens finished and the static login state reset, so tests
 * can share one process.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.Account;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.launcher.uri.UriLauncherActivity;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.setting.SettingEmailActivity;
import com.ixrilin.wishbeen.common.setting.SettingEmailFragment;
import com.ixrilin.wishbeen.common.setting.SettingFragment;
import com.ixrilin.wishbeen.common.sign.EmailVerifyActivity;
import com.ixrilin.wishbeen.common.sign.ForgotPasswordActivity;
import com.ixrilin.wishbeen.common.sign.IntroActivity;
import com.ixrilin.wishbeen.common.sign.LoginActivity;
import com.ixrilin.wishbeen.common.sign.SignUpActivity;
import com.ixrilin.wishbeen.common.sign.SignUpSuccessActivity;
import com.ixrilin.wishbeen.common.sign.VerifyUtils;
import com.ixrilin.wishbeen.common.sign.sns.AccountRegistActivity;
import com.ixrilin.wishbeen.common.utils.TestClass;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import wishbeen.server.WishBeenServer;

/** Jobs 5 to 15: the sign-in hub, sign-up, verification, log-in, account settings and log-out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class AccountJobsTest {

    /**
     * Clearing the saved login and every cookie keeps a session planted by session() or left by a
     * log-in in an earlier test from reaching this one; the null argument asks for no completion
     * callback.
     */
    @Before
    public void loggedOut() {
        Account.getInstance().clearLogin();
        CookieManager.getInstance().removeAllCookies(null);
    }

    @After
    public void finishScreens() {
        // Iterates over a copy so the loop is unaffected if finishing a screen removes it from
        // BaseActivity.listActiveActivities.
        for (Activity screen : new ArrayList<>(BaseActivity.listActiveActivities)) {
            screen.finish();
        }
        // Facebook, Google and the test mode are static state that single tests set, so they are
        // cleared here for the next test.
        LoginManager.setLoginAccessToken(null);
        GoogleSignInAccount.setSignInAccount(null);
        TestClass.instance.testMode = TestClass.instance.TEST_NOTHING;
        // Running the main looper's queued tasks lets the finish calls and any pending callbacks
        // complete before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every test reaches the home screen through this; openLink also uses it to bring the app up
     * after a link opened while it was closed.
     */
    static MainActivity start() {
        return AppRunner.startApp();
    }

    /** The text of the last dialog the screen showed, once it shows one newer than before. */
    static String dialogOf(Activity screen, AlertDialog before) {
        // Comparing with the dialog seen before lets a test wait for a second dialog on the same
        // screen: passing the one already up waits for a newer one, while null accepts any dialog
        // that is showing.
        AppRunner.waitUntil(() -> AppRunner.dialogOf(screen) != before && AppRunner.dialogOf(screen).isShowing());
        AlertDialog dialog = AppRunner.dialogOf(screen);
        CharSequence message = shadowOf(dialog).getMessage();
        // Dialogs built with a custom view have an empty message, so their text is taken from that
        // view, which must then be a TextView.
        return (message.length() > 0 ? message : ((TextView) shadowOf(dialog).getView()).getText()).toString();
    }

    /** Logs a seeded user in by a session cookie, as an earlier log-in leaves it; returns the session. */
    static String session(String userId) {
        // Tests call this before start, so the app's first requests already carry the cookie and
        // find the user logged in.
        String sid = WishBeenServer.store().openSession(userId);
        // The cookie is stored for the server's base URL under the server's session cookie name,
        // the same place a real log-in would leave it.
        CookieManager.getInstance().setCookie(WishBeenServer.baseUrl(), WishBeenServer.SESSION_COOKIE + "=" + sid);
        return sid;
    }

    /**
     * Sets the text directly rather than through input events, so any TextWatcher on the field
     * still sees the change.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Launches whatever the screen started last, so the caller must have just triggered that
     * navigation; the target type is unchecked and a wrong one fails only at the caller's
     * assignment.
     */
    static <T extends Activity> T follow(Activity from) {
        return follow(from, AppRunner.nextStarted(from));
    }

    /**
     * Assertions compare against the resource text the app itself resolves, not a literal copy of
     * it.
     */
    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The text of a message view the screen shows. */
    static String shown(Activity a, int id) {
        TextView v = a.findViewById(id);
        // Checking visibility first makes a hidden message fail the test instead of passing on
        // stale text.
        assertEquals(View.VISIBLE, v.getVisibility());
        return v.getText().toString();
    }

    /** Follows a screen started for a result and hands its result back, as Android does. */
    static void runForResult(Activity from, boolean answerGoogleSignIn) {
        // Robolectric does not hand results from one screen to another by itself, so the getter's
        // result code and Intent are read from its shadow and delivered with receiveResult to the
        // screen that asked.
        Intent request = AppRunner.nextStarted(from);
        Activity getter = follow(from, request);
        // When set, the getter has itself started a further sign-in screen, and answering it with
        // RESULT_OK and an empty Intent lets the getter go on and finish.
        if (answerGoogleSignIn) {
            // the sign-in screen of the stand-in answers with the account set on it
            shadowOf(getter).receiveResult(AppRunner.nextStarted(getter), Activity.RESULT_OK, new Intent());
        }
        // Waiting for the getter to finish makes its result code and data final before they are
        // copied back.
        AppRunner.waitUntil(getter::isFinishing);
        shadowOf(from).receiveResult(request, shadowOf(getter).getResultCode(), shadowOf(getter).getResultIntent());
        AppRunner.waitUntil(() -> true);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Intent next) {
        try {
            // Only explicit Intents can be followed: the class comes from the component name, and
            // an implicit Intent has no component, so getComponent would return null here.
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            return AppRunner.launch(type, next);
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test as an assertion instead of a checked exception every
            // caller would have to declare.
            throw new AssertionError(e);
        }
    }

    /** Opens the drawer from the action bar and picks Settings. */
    static SettingFragment openSettings(MainActivity main) {
        LoggedInSteps.tapDrawer(main, R.id.layout_setting);
        // Waiting for both the fragment type and isResumed means the caller can click its buttons,
        // such as mBtnEmail, right away.
        AppRunner.waitUntil(() -> main.mCurrentContentFragment instanceof SettingFragment
                && main.mCurrentContentFragment.isResumed());
        return (SettingFragment) main.mCurrentContentFragment;
    }

    static boolean accountFileExists() {
        // Tests read this file to tell whether a login is kept on the device: it exists after an
        // email log-in and is gone after log-out.
        return new File(Constants.PATH_INTERNAL_FILE_ACCOUNT).exists();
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
        // Starts from the logged-out home screen, since openLogin goes through the drawer's empty
        // cover.
        LoginActivity login = openLogin(main);
        type(login, R.id.txt_email, email);
        type(login, R.id.txt_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // Both conditions are needed: the user flag shows the server accepted the log-in, and the
        // finishing screen shows the app moved on.
        AppRunner.waitUntil(() -> User.getInstance().isLogined() && login.isFinishing());
    }

    /**
     * Starts a screen as the host does, as the root of a new task or on top of the running app's
     * screens; one that finishes in onCreate (a launcher) goes no further.
     */
    static <T extends Activity> T launchFinishing(Class<T> type, Intent intent, boolean taskRoot) {
        // Built with a controller rather than AppRunner.launch so the task-root flag can be set
        // before onCreate runs; openLink depends on it to tell a cold start from a running app.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setIsTaskRoot(taskRoot);
        controller.create();
        // A screen that called finish in onCreate skips the rest of the lifecycle, as on a device,
        // so the Intent it started can be read without it ever resuming.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        // Idling runs the work posted during creation, such as starting the next screen, before
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Opens a verification link as the mail app hands it to the app: through the start when the app is closed. */
    static EmailVerifyActivity openLink(String uri, boolean appRunning) {
        UriLauncherActivity link = launchFinishing(UriLauncherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), !appRunning);
        // With the app running the link screen is not the task root and opens the verify screen
        // itself.
        if (appRunning) {
            return follow(link);
        }
        // With the app closed the link screen is the task root and sends the user through
        // StartUpActivity; the app is then started and the verify screen is followed from the home
        // screen instead.
        assertEquals(StartUpActivity.class.getName(), AppRunner.nextStarted(link).getComponent().getClassName());
        return follow(start());
    }

    @Test
    public void signUpChecksTheFieldsWithTheServerAndCreatesTheUser() {
        MainActivity main = start();
        main.findViewById(R.id.img_empty_cover).performClick();
        IntroActivity intro = follow(main);
        intro.findViewById(R.id.btn_signup).performClick();
        SignUpActivity signUp = follow(intro);

        // The first try breaks all three checks at once: an email and a nickname already taken on
        // the server, and a five-letter password, so one general dialog and three inline messages
        // appear together.
        type(signUp, R.id.edit_email, "sunny@example.test");
        type(signUp, R.id.edit_nick_name, "Marlow");
        type(signUp, R.id.edit_password, "short");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(text(R.string.message_007), dialogOf(signUp, null));
        assertEquals("The email sunny@example.test is already registered.", shown(signUp, R.id.txt_msg_email));
        assertEquals("The nickname Marlow is already in use.", shown(signUp, R.id.txt_msg_nick_name));
        assertEquals(text(R.string.sign_up_password_error1), shown(signUp, R.id.txt_msg_password));

        // the terms and the collection of personal information, as pages of the server
        String[] pages = {"<h1>Terms of service</h1>", "<h1>Collection and use of personal information</h1>"};
        int[] links = {R.id.txt_show_terms_of_servicy, R.id.txt_show_privacy_policy};
        for (int i = 0; i < links.length; i++) {
            signUp.findViewById(links[i]).performClick();
            Activity page = follow(signUp);
            assertTrue(AppRunner.page(shadowOf((android.webkit.WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl()).contains(pages[i]));
        }

        type(signUp, R.id.edit_email, "wren@example.test");
        type(signUp, R.id.edit_nick_name, "Wren88");
        type(signUp, R.id.edit_password, "wren1234");
        // Taps the terms, privacy and age rows so the form may be sent.
        for (int id : new int[]{R.id.layout_terms_of_service, R.id.layout_privacy_policy, R.id.layout_age_agree}) {
            signUp.findViewById(id).performClick();
        }
        // Keeps the dialog already on screen so dialogOf waits for the new confirmation rather
        // than returning the old refusal.
        AlertDialog refused = AppRunner.dialogOf(signUp);
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertTrue(dialogOf(signUp, refused).contains("wren@example.test"));
        AppRunner.clickOk(AppRunner.dialogOf(signUp));
        // After OK the success screen is only started, not followed, so its Intent and nickname
        // extra are checked directly.
        Intent success = AppRunner.nextStarted(signUp);
        assertEquals(SignUpSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("Wren88", success.getStringExtra("nickName"));
        ObjectNode user = WishBeenServer.store().accounts.userByEmail("wren@example.test");
        // A new email user is stored unverified and the latest mail goes to the new address.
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
        // An empty email is refused in a dialog before any request is sent.
        assertEquals(text(R.string.sign_up_email_error), dialogOf(forgot, null));

        type(forgot, R.id.edt_forgot_email, "nobody@example.test");
        forgot.findViewById(R.id.btn_send_email).performClick();
        TextView result = forgot.findViewById(R.id.tv_forgot_pwd_msg);
        // Waiting on the text length gives the server's reply time to arrive; an unknown address
        // is answered inline, not in a dialog.
        AppRunner.waitUntil(() -> result.getText().length() > 0);
        assertEquals("No account logs in with nobody@example.test.", result.getText().toString());

        type(forgot, R.id.edt_forgot_email, "sunny@example.test");
        forgot.findViewById(R.id.btn_send_email).performClick();
        // This waits for the exact success text, not any text, because the field still holds the
        // earlier reply.
        AppRunner.waitUntil(() -> result.getText().toString().equals(text(R.string.forgot_pwd_success)));
        List<ObjectNode> mails = WishBeenServer.store().accounts.mails();
        // The last mail sent has type findPassword, so the reset request reached the server for
        // the known address.
        assertEquals("findPassword", mails.get(mails.size() - 1).path("type").asText());
    }

    /** Opens the email account screen from the settings, once it shows the mode of the user's state. */
    static SettingEmailActivity openEmailSettings(MainActivity main, SettingFragment settings) {
        // Starts the email settings screen from the host activity, which is why follow reads the
        // Intent from main.
        settings.mBtnEmail.performClick();
        SettingEmailActivity screen = follow(main);
        // The fragment's mode is filled in only after the user's email state is known, so waiting
        // on it makes the screen's labels final.
        AppRunner.waitUntil(() -> ((SettingEmailFragment) screen.getSupportFragmentManager().findFragmentById(R.id.layout_view_holder)).mode != null);
        return screen;
    }

    @Test
    public void verifyUtilsEmailAndPasswordRules() throws Exception {
        // The app is started first; the third case shows that checkEmail also asks the server
        // whether an address is taken.
        start();
        String emailError = text(R.string.sign_up_email_error);
        assertEquals(emailError, VerifyUtils.checkEmail(""));
        assertEquals(emailError, VerifyUtils.checkEmail("no-at.example.test"));
        assertEquals("The email otis@example.test is already registered.", VerifyUtils.checkEmail("otis@example.test"));
        assertEquals("", VerifyUtils.checkEmail("free.name@example.test"));
        String passwordError = text(R.string.sign_up_password_error1);
        // Each case is passed as the assertion message so a failure names it: empty, five
        // characters, letters only, digits only, a space, and 21 characters, while the
        // six-character mix abc123 passes.
        for (String bad : new String[]{"", "abc12", "abcdefgh", "12345678", "abc 1234", "abcdefghij1234567890x"}) {
            assertEquals(bad, passwordError, VerifyUtils.checkPassword(bad));
        }
        assertEquals("", VerifyUtils.checkPassword("abc123"));
    }

    @Test
    public void introIsReachedFromTheDrawerAndFromLoginGatedActions() {
        MainActivity main = start();
        // Creating a plan needs a login, so a logged-out tap leads to the intro.
        main.findViewById(R.id.layout_new_plan).performClick();
        IntroActivity intro = follow(main);
        ViewPager pager = intro.findViewById(R.id.pager_bg);
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(AppRunner.texts(pager).contains(text(R.string.intro02_info_01)));
        // the page's text, the page dots and the buttons each in their own space
        View dots = (View) intro.mIndicators.get(0).getParent();
        // The long description sits above the page dots and the dots above the sign-in button, so
        // none overlap.
        assertTrue(AppRunner.above(intro.findViewById(R.id.tv_long_desc), dots) && AppRunner.above(dots, intro.findViewById(R.id.btn_signin)));
        // Jumping to the last page without animation, the wait checks that the last dot is
        // selected and the first is not.
        pager.setCurrentItem(4, false);
        AppRunner.waitUntil(() -> intro.mIndicators.get(4).isSelected() && !intro.mIndicators.get(0).isSelected());
        intro.findViewById(R.id.btn_signup).performClick();
        // nextStarted only reads the started Intent, so these taps are checked without opening the
        // screens.
        assertEquals(SignUpActivity.class.getName(), AppRunner.nextStarted(intro).getComponent().getClassName());
        intro.findViewById(R.id.btn_signin).performClick();
        assertEquals(LoginActivity.class.getName(), AppRunner.nextStarted(intro).getComponent().getClassName());
        intro.findViewById(R.id.btn_skip).performClick();
        assertTrue(intro.isFinishing());
        // Skipping closes the intro with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(intro).getResultCode());

        main.findViewById(R.id.img_empty_cover).performClick();
        assertEquals(IntroActivity.class.getName(), AppRunner.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void verifyLinkConnectsTheEmailOnlyWithItsKey() {
        // The wrong key is tried with the app closed and the right one with it running, so both
        // paths of openLink are covered.
        EmailVerifyActivity wrong = openLink("https://tripplanner.example/ajax/verifyingEmail?email=marlow@example.test&authKey=guess", false);
        assertEquals("This verification link is not valid or has expired.", dialogOf(wrong, null));
        AppRunner.clickOk(AppRunner.dialogOf(wrong));
        assertTrue(wrong.isFinishing());
        // The rejected link leaves the account unverified.
        assertEquals("notVerifiedEmail", WishBeenServer.store().accounts.userByEmail("marlow@example.test").path("stateConnectedEmail").asText());

        EmailVerifyActivity right = openLink("https://tripplanner.example/ajax/verifyingEmail?email=marlow@example.test&authKey=seed-key-marlow", true);
        assertEquals("Your email marlow@example.test is verified. You can log in with it now.", dialogOf(right, null));
        // Only the matching key changes the state to connected.
        assertEquals("connected", WishBeenServer.store().accounts.userByEmail("marlow@example.test").path("stateConnectedEmail").asText());
    }

    @Test
    public void logInWithEmailShowsTheUserAndKeepsTheAccount() {
        MainActivity main = start();
        LoginActivity login = openLogin(main);
        type(login, R.id.txt_email, "fennel@example.test");
        type(login, R.id.txt_password, "wrong123");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password is refused in a dialog and the log-in screen stays open for another
        // try.
        assertEquals("The email or the password is not correct.", dialogOf(login, null));

        type(login, R.id.txt_password, "fennel123");
        login.findViewById(R.id.btn_login).performClick();
        // The drawer showing the user's name and the log-in screen finishing together mark a
        // completed log-in.
        AppRunner.waitUntil(() -> login.isFinishing() && "Fennel Ray".equals(((TextView) main.findViewById(R.id.txt_nickName)).getText().toString()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_login_info).getVisibility());
        assertTrue(accountFileExists());
        ObjectNode stored = WishBeenServer.store().accounts.userByEmail("fennel@example.test");
        // The log-in sends the app's current language, which the server stores with the user.
        assertEquals(Initializer.getInstance().locale.getCurrentParamLanguage(), stored.path("language").asText());
        // The device is linked to the user after the log-in, so the test waits for it.
        AppRunner.waitUntil(() -> "user-5".equals(WishBeenServer.store().device(Utils.getDeviceId(main)).path("user").asText()));

        // the next start finds the user in the init data
        User.getInstance().remove();
        start();
        assertEquals("user-5", User.getInstance().getId());
    }

    @Test
    public void facebookLogInCreatesTheUserOnce() {
        // The token is set before start so the Facebook log-in returns it.
        LoginManager.setLoginAccessToken(new AccessToken("fb-token-juniper", "app", "fa-1000010", Arrays.asList("public_profile", "email")));
        MainActivity main = start();
        LoginActivity login = openLogin(main);
        login.findViewById(R.id.layout_facebook_login).performClick();
        // Facebook needs no further screen to be answered, unlike Google.
        runForResult(login, false);
        AppRunner.waitUntil(() -> login.isFinishing() && "Juniper Moss".equals(((TextView) main.findViewById(R.id.txt_nickName)).getText().toString()));
        ObjectNode user = WishBeenServer.store().accounts.userByEmail("juniper@example.test");
        // The user has exactly one fa provider and, with no email account of its own, the
        // noEmailAccount state.
        assertEquals("[{\"provider\":\"fa\",\"uuid\":\"fa-1000010\"}]", user.get("providers").toString());
        assertEquals("noEmailAccount", user.path("stateConnectedEmail").asText());
        assertEquals(Account.LOGIN_TYPE_AUTO_FACEBOOK, Account.getInstance().getLoginType());
        assertEquals(user.path("_id").asText(), User.getInstance().getId());
    }

    @Test
    public void googleSignUpCreatesTheUserAndCancelLeavesTheScreen() {
        MainActivity main = start();
        main.findViewById(R.id.img_empty_cover).performClick();
        IntroActivity intro = follow(main);
        intro.findViewById(R.id.btn_signup).performClick();
        SignUpActivity signUp = follow(intro);
        // no account chosen: the sign-in ends as cancelled
        signUp.findViewById(R.id.layout_google_plus_login).performClick();
        runForResult(signUp, true);
        assertFalse(signUp.isFinishing());
        assertFalse(User.getInstance().isLogined());

        // The second try has an account, so the user is created with a go provider and the Google
        // login type.
        GoogleSignInAccount.setSignInAccount(new GoogleSignInAccount("rowan@example.test", "go-code-rowan"));
        signUp.findViewById(R.id.layout_google_plus_login).performClick();
        runForResult(signUp, true);
        AppRunner.waitUntil(() -> signUp.isFinishing() && "Rowan Hale".equals(((TextView) main.findViewById(R.id.txt_nickName)).getText().toString()));
        ObjectNode user = WishBeenServer.store().accounts.userByEmail("rowan@example.test");
        assertEquals("[{\"provider\":\"go\",\"uuid\":\"go-0000020\"}]", user.get("providers").toString());
        assertEquals(Account.LOGIN_TYPE_AUTO_GOOGLE, Account.getInstance().getLoginType());
    }

    @Test
    public void emailSettingsConnectResendVerifyAndChangePassword() {
        session("user-quill");
        MainActivity main = start();
        SettingFragment settings = openSettings(main);
        SettingEmailActivity screen = openEmailSettings(main, settings);
        View bar = screen.getTopActionBar(), email = screen.findViewById(R.id.email);
        // Waits until layout places the email field below the action bar.
        AppRunner.waitUntil(() -> AppRunner.above(bar, email)); // once laid out, not under the bar
        // With no email connected the button offers to send a verification email.
        assertEquals(text(R.string.send_verification_email), ((TextView) screen.findViewById(R.id.button_send)).getText().toString());
        type(screen, R.id.email, "quill.ames@example.test");
        type(screen, R.id.password, "quill123");
        type(screen, R.id.repassword, "quill123");
        screen.findViewById(R.id.button_send).performClick();
        // The message text carries a #email placeholder, replaced with the address entered.
        String sent = text(R.string.confirm_verification_email).replaceAll("#email", "quill.ames@example.test");
        assertEquals(sent, dialogOf(screen, null));
        AppRunner.clickOk(AppRunner.dialogOf(screen));
        assertEquals("notVerifiedEmail", WishBeenServer.store().accounts.userByEmail("quill.ames@example.test").path("stateConnectedEmail").asText());

        // Reopening shows the sent message on screen, and tapping send again mails once more, one
        // mail more than before.
        screen = openEmailSettings(main, settings);
        assertEquals(sent, shown(screen, R.id.message));
        int mails = WishBeenServer.store().accounts.mails().size();
        screen.findViewById(R.id.button_send).performClick();
        assertEquals(sent, dialogOf(screen, null));
        AppRunner.clickOk(AppRunner.dialogOf(screen));
        List<ObjectNode> all = WishBeenServer.store().accounts.mails();
        assertEquals(mails + 1, all.size());

        // The mail at index mails is the one the resend just added, so its authKey completes
        // verification.
        EmailVerifyActivity verify = openLink("https://tripplanner.example/ajax/verifyingEmail?email=quill.ames@example.test&authKey=" + all.get(mails).path("authKey").asText(), true);
        AppRunner.clickOk(AppRunner.dialogOf(verify));
        screen = openEmailSettings(main, settings);
        // Once the email is verified the screen switches to changing the password, and the email
        // field now takes the current password.
        assertEquals(text(R.string.change_password), ((TextView) screen.findViewById(R.id.button_send)).getText().toString());
        type(screen, R.id.email, "nope1234");
        type(screen, R.id.password, "quill456");
        type(screen, R.id.repassword, "quill456");
        screen.findViewById(R.id.button_send).performClick();
        // A wrong current password is refused in a dialog.
        assertEquals("The current password is not correct.", dialogOf(screen, null));
        AlertDialog refused = AppRunner.dialogOf(screen);
        AppRunner.clickOk(refused);
        type(screen, R.id.email, "quill123");
        screen.findViewById(R.id.button_send).performClick();
        // Passing the refused dialog makes this wait for the new dialog, not the old one.
        assertEquals("Your password has been changed.", dialogOf(screen, refused));
        assertEquals("quill456", WishBeenServer.store().accounts.userByEmail("quill.ames@example.test").path("password").asText());
    }

    @Test
    public void aConnectTheServerRefusesCanBeSentAgain() throws Exception {
        session("user-2");
        MainActivity main = start();
        SettingEmailActivity screen = openEmailSettings(main, openSettings(main));
        type(screen, R.id.email, "pebble.lee@example.test");
        type(screen, R.id.password, "pebble123");
        type(screen, R.id.repassword, "pebble123");
        // meanwhile the user connects and verifies an email on another device, so the server refuses each connect
        Map<UUID, Object> elsewhere = new HashMap<>();
        elsewhere.put(SignRequester.ConnectEmail.PARAM_EMAIL, "pebble@example.test");
        elsewhere.put(SignRequester.ConnectEmail.PARAM_PASSWORD, "pebble123");
        new SignRequester.ConnectEmail(null, elsewhere).reqSync();
        Map<UUID, Object> verify = new HashMap<>();
        verify.put(SignRequester.VerifyEmail.PARAM_EMAIL, "pebble@example.test");
        List<ObjectNode> mails = WishBeenServer.store().accounts.mails();
        verify.put(SignRequester.VerifyEmail.PARAM_AUTH_KEY, mails.get(mails.size() - 1).path("authKey").asText());
        new SignRequester.VerifyEmail(null, verify).reqSync();
        screen.findViewById(R.id.button_send).performClick();
        assertEquals("Your email account is already connected.", dialogOf(screen, null));
        AlertDialog refused = AppRunner.dialogOf(screen);
        AppRunner.clickOk(refused);
        // A second tap after the refusal still reaches the server and is refused the same way.
        screen.findViewById(R.id.button_send).performClick();
        assertEquals("Your email account is already connected.", dialogOf(screen, refused));
    }

    @Test
    public void settingsConnectAndDisconnectFacebookAndGoogle() {
        session("user-5");
        MainActivity main = start();
        SettingFragment settings = openSettings(main);
        // Waits until layout places the settings' first row below the action bar.
        AppRunner.waitUntil(() -> AppRunner.above(main.getTopActionBar(), settings.mBtnLoginFb)); // once laid out, its first row not under the bar
        LoginManager.setLoginAccessToken(new AccessToken("fb-token-fennel", "app", "fa-1000012", Arrays.asList("public_profile", "email")));
        settings.mBtnLoginFb.performClick();
        // Each connect runs as a screen started for a result from the host activity.
        runForResult(main, false);
        AppRunner.waitUntil(settings.mBtnLoginFb::isOn);
        GoogleSignInAccount.setSignInAccount(new GoogleSignInAccount("ash@example.test", "go-code-ash"));
        settings.mBtnLoginGp.performClick();
        runForResult(main, true);
        AppRunner.waitUntil(settings.mBtnLoginGp::isOn);
        // Both providers are stored in the order they were connected: fa, then go.
        assertEquals("[{\"provider\":\"fa\",\"uuid\":\"fa-1000012\"},{\"provider\":\"go\",\"uuid\":\"go-0000030\"}]",
                WishBeenServer.store().accounts.userByEmail("fennel@example.test").get("providers").toString());

        // Tapping a switch that is on disconnects that provider, leaving the list empty.
        settings.mBtnLoginFb.performClick();
        AppRunner.waitUntil(() -> !settings.mBtnLoginFb.isOn());
        settings.mBtnLoginGp.performClick();
        AppRunner.waitUntil(() -> !settings.mBtnLoginGp.isOn());
        assertEquals("[]", WishBeenServer.store().accounts.userByEmail("fennel@example.test").get("providers").toString());
    }

    @Test
    public void logOutEndsTheSessionAndForgetsTheAccount() {
        MainActivity main = start();
        logIn(main, "fennel@example.test", "fennel123");
        String deviceId = Utils.getDeviceId(main);
        // The session id is cut from the cookie string: for "a=1; <name>=abc; b=2" the capture
        // group keeps "abc", the text up to the next semicolon.
        String sid = CookieManager.getInstance().getCookie(Initializer.getInstance().requestHostUrl).replaceAll(".*" + WishBeenServer.SESSION_COOKIE + "=([^;]*).*", "$1");
        AppRunner.waitUntil(() -> "user-5".equals(WishBeenServer.store().device(deviceId).path("user").asText()));
        SettingFragment settings = openSettings(main);
        settings.mBtnSignOut.performClick();
        // Log-out asks for confirmation in a dialog on the host activity.
        AppRunner.clickOk(AppRunner.dialogOf(main));
        AppRunner.waitUntil(() -> main.findViewById(R.id.layout_logout_info).getVisibility() == View.VISIBLE);
        assertFalse(User.getInstance().isLogined());
        assertFalse(accountFileExists());
        // Log-out unlinks the device from the user and closes the session on the server.
        assertFalse(WishBeenServer.store().device(deviceId).has("user"));
        assertEquals(null, WishBeenServer.store().userOfSession(sid));
    }

    @Test
    public void accountRegistSetsThePasswordOfTheSnsUser() {
        session("user-sage");
        // The test mode and the cleared initializer make StartUpActivity run its full startup
        // again and open the account registration screen for this user.
        TestClass.instance.testMode = TestClass.instance.TEST_ACCOUNT_REGIST;
        Initializer.initializer = null;
        AppRunner.bindDownloadService();
        // Starting as task root with the main action is a cold start, and the registration screen
        // is followed from it.
        AccountRegistActivity regist = follow(launchFinishing(StartUpActivity.class, new Intent(Intent.ACTION_MAIN), true));
        assertEquals("sage@example.test", ((TextView) regist.findViewById(R.id.txt_email)).getText().toString());
        type(regist, R.id.edit_password, "sage");
        regist.findViewById(R.id.btn_ok).performClick();
        // A short password gets the same dialog and inline error as sign-up.
        assertEquals(text(R.string.message_007), dialogOf(regist, null));
        assertEquals(text(R.string.sign_up_password_error1), shown(regist, R.id.txt_msg_password));
        type(regist, R.id.edit_password, "sage1234");
        regist.findViewById(R.id.btn_ok).performClick();
        AppRunner.waitUntil(regist::isFinishing);
        // The registration ends with RESULT_OK and the stored user is connected with the new
        // password.
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        ObjectNode user = WishBeenServer.store().accounts.userByEmail("sage@example.test");
        assertEquals("connected", user.path("stateConnectedEmail").asText());
        assertEquals("sage1234", user.path("password").asText());
    }

    @Test
    public void endedSessionLogsOutAndOpensTheIntro() {
        String sid = session("user-5");
        MainActivity main = start();
        SettingEmailActivity screen = openEmailSettings(main, openSettings(main));
        // Closing the session on the server while the screen is open means the next request finds
        // no session.
        WishBeenServer.store().closeSession(sid);
        type(screen, R.id.email, "fennel123");
        type(screen, R.id.password, "fennel456");
        type(screen, R.id.repassword, "fennel456");
        screen.findViewById(R.id.button_send).performClick();
        assertEquals("Your session has ended. Please log in again.", dialogOf(screen, null));
        AppRunner.clickOk(AppRunner.dialogOf(screen));
        // After OK the app logs out locally and opens the intro.
        assertFalse(User.getInstance().isLogined());
        assertEquals(IntroActivity.class.getName(), AppRunner.nextStarted(screen).getComponent().getClassName());
        // The password change was not applied, since the request carried no live session.
        assertEquals("fennel123", WishBeenServer.store().accounts.userByEmail("fennel@example.test").path("password").asText());
    }
}

/*
 * Robolectric tests of the earnings flows: applying as travel writer or influencer, revenue lists
 * and details, points and cash back balances, transfers to the bank account, cash back requests,
 * and the bank account in settings. The server keeps its state between tests, so hanaAsSeeded
 * rewrites the HANA user's record before each test, and the assertions depend on those values.
 * startKorean switches a user to ko-KR, both on the server record and in the w_lang cookie, and
 * remembers the language the user had before. Every activity opened through startKorean or follow
 * goes into opened. closeAndEnglishAgain finishes them newest first, idles the looper, writes the
 * remembered languages back and sets the cookie to en-US again. Each test checks both the screen
 * texts and the records the server stored.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.CookieManager;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.cashBack.RequestCashBackActivity;
import com.ixrilin.wishbeen.common.cashBack.TransferCashBackActivity;
import com.ixrilin.wishbeen.common.influencer.ApplyInfluencerActivity;
import com.ixrilin.wishbeen.common.influencer.SharedContentDetailRevenueActivity;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.setting.AccountInfoActivity;
import com.ixrilin.wishbeen.common.travelWriter.ApplyTravelWriterActivity;
import com.ixrilin.wishbeen.common.travelWriter.PublishedPlanDetailRevenueActivity;
import com.ixrilin.wishbeen.common.wishBeenPoint.AccountTransferActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wishbeen.server.WishBeenServer;

/**
 * Jobs 52 to 58: the earnings entries of the drawer (travel writer, influencer, points, cash back)
 * and the bank account in settings, shown to a logged-in user whose language is Korean. Hana
 * (user-6) is a Korean user with a verified email, points, cash back and a bank account; each
 * test starts her as the seed has her (the server keeps its state between tests).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class EarningJobsTest {
    /**
     * User id of the seeded Korean user whose record hanaAsSeeded rewrites.
     */
    private static final String HANA = "user-6";
    /**
     * Activities to finish after the test, in the order they were opened.
     */
    private final List<Activity> opened = new ArrayList<>();
    /**
     * Each user's language from before their first switch to Korean, keyed by user id.
     */
    private final Map<String, String> languages = new LinkedHashMap<>();

    @Before
    public void hanaAsSeeded() {
        ObjectNode hana = WishBeenServer.earnings().user(HANA);
        // Resets the states a test may change: travel writer application, influencer flag and
        // email verification.
        hana.put("approvalTravelWriter", "no").put("isInfluencer", false).put("stateConnectedEmail", "connected");
        // The balances that later numbers depend on: sending 150,000 points leaves 30,000, sending
        // 20,000 cash back leaves 3,500, and amounts of 180,001 or 23,501 exceed the balance.
        hana.put("totalWbp", 180000).put("totalCashBack", 23500);
        // A complete bank account, which both transfers require. The settings test removes these
        // fields to start with none.
        hana.put("tel", "010-5550-1234").put("bankCode", "101").put("bankName", "Harbor Bank")
                .put("accountNumber", "110-220-330").put("accountName", "Hana Seo").put("residentRegistrationNumber", "900101-2000000");
    }

    @After
    public void closeAndEnglishAgain() {
        // Finishing from the last opened down means screens finish before the screens that
        // launched them.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).finish();
        // Idling runs the pending finish and destroy callbacks before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Only users that startKorean switched appear here, and each gets back the language it had
        // before its first switch.
        languages.forEach((id, language) -> WishBeenServer.earnings().user(id).put("language", language));
        CookieManager.getInstance().setCookie("http://localhost:8280", "w_lang=en-US");
    }

    /** The user chooses Korean (kept on them, and the w_lang cookie the server sets), logs in and starts the app. */
    private MainActivity startKorean(String userId) {
        ObjectNode user = WishBeenServer.earnings().user(userId);
        // putIfAbsent keeps the first language seen. A second startKorean for the same user would
        // otherwise record "ko-KR" as the language to restore.
        languages.putIfAbsent(userId, user.path("language").asText());
        user.put("language", "ko-KR");
        // The cookie is set just as the server would set it, so web requests send the Korean
        // language too.
        CookieManager.getInstance().setCookie("http://localhost:8280", "w_lang=ko-KR");
        MainActivity main = LoggedInSteps.startLoggedIn(userId);
        opened.add(main);
        return main;
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // The next intent started by from is launched as a real activity and recorded for closing.
        T next = AppRunner.launch(type, AppRunner.nextStarted(from));
        opened.add(next);
        return next;
    }

    private static String drawerText(MainActivity main, int id) {
        // Menu texts are read under the drawer layout, and the view with the given id is expected
        // to be a TextView.
        return ((TextView) main.mDrawerLayout.findViewById(id)).getText().toString();
    }

    /** Waits until the screen's list shows the text, and answers every text of the screen. */
    private static List<String> waitForText(Activity a, String text) {
        // Texts are taken under the content view only, which leaves out a dialog's own window.
        View root = a.findViewById(android.R.id.content);
        // The texts are read again on each check until the text appears, and again afterwards so
        // the caller gets the full list.
        AppRunner.waitUntil(() -> AppRunner.texts(root).contains(text));
        return AppRunner.texts(root);
    }

    /** Taps the row of the screen's list that shows the text. */
    private static void tapRow(Activity a, String text) {
        // Waiting first makes sure the rows are bound before they are collected.
        waitForText(a, text);
        List<View> rows = new ArrayList<>();
        collect(a.findViewById(android.R.id.content), rows);
        // Every collected row that shows the text is clicked, so two matching rows would both be
        // tapped.
        for (View row : rows) if (AppRunner.texts(row).contains(text)) row.performClick();
        // Idling lets the click's posted work, such as starting the next screen, run before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View v, List<View> rows) {
        // Depth-first: a matching view is added and its children are still searched, so nested
        // layout_frame views are also collected.
        if (v.getId() == R.id.layout_frame) rows.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), rows);
        }
    }

    /** Whether the first row of the screen's shown list lies below its top bar. */
    private static boolean firstRowBelowBar(com.ixrilin.wishbeen.common.base.BaseActivity a) {
        for (RecyclerView list : PlanJobsTest.find(a.findViewById(android.R.id.content), RecyclerView.class)) {
            // Only the first shown list that has rows decides the answer; with no such list the
            // answer is false.
            if (list.isShown() && list.getChildCount() > 0) return AppRunner.above(a.getTopActionBar(), list.getChildAt(0));
        }
        return false;
    }

    /** Taps a view and answers the message of the dialog that the screen shows next. */
    private static String tapForDialog(Activity a, View view) {
        // The dialog already shown is remembered so that it is not taken for the one the tap
        // brings up.
        AlertDialog before = AppRunner.dialogOf(a);
        view.performClick();
        AppRunner.waitUntil(() -> AppRunner.dialogOf(a) != before && AppRunner.dialogOf(a).isShowing());
        // Answers the first text in the new dialog's view tree, which the tests compare with the
        // expected message.
        return AppRunner.texts(AppRunner.dialogOf(a).getWindow().getDecorView()).get(0);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(int id) {
        // Strings are resolved from the application's resources, so they come in the same locale
        // the app uses.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void applyAsTravelWriter() {
        MainActivity main = startKorean(HANA);
        LoggedInSteps.tapDrawer(main, R.id.layout_travel_writer);
        // Before applying, the drawer entry carries the apply title.
        assertEquals(text(R.string.title_apply_travel_writer), drawerText(main, R.id.travel_writer_menu_text));
        ApplyTravelWriterActivity apply = follow(main, ApplyTravelWriterActivity.class);
        // Checks that, once laid out, the first content of the form is not under the top bar.
        AppRunner.waitUntil(() -> AppRunner.above(apply.getTopActionBar(), apply.findViewById(R.id.btn_about_travel_writer))); // once laid out, not under the bar
        type(apply, R.id.name, "Hana Seo");
        type(apply, R.id.tel, "010-5550-1234");
        type(apply, R.id.profile_url, "http://hana.example.test");
        // The terms must be accepted before the apply button sends the application.
        apply.findViewById(R.id.btn_accept_terms).performClick();
        assertTrue(tapForDialog(apply, apply.findViewById(R.id.btn_apply)).startsWith("Your application was received"));
        AppRunner.clickOk(AppRunner.dialogOf(apply));
        // Confirming the success dialog closes the form.
        assertTrue(apply.isFinishing());
        ObjectNode hana = WishBeenServer.earnings().user(HANA);
        assertEquals("waitingApproval", hana.path("approvalTravelWriter").asText());
        // The profile URL typed into the form is stored as the application's refWriterUrl.
        assertEquals("http://hana.example.test", hana.path("travelWriterApplication").path("refWriterUrl").asText());

        // pending: the drawer says so and the entry only tells it
        View row = main.findViewById(R.id.layout_travel_writer);
        // The drawer label changes to the waiting title once the user record is refreshed.
        AppRunner.waitUntil(() -> drawerText(main, R.id.travel_writer_menu_text).equals(text(R.string.title_waiting_appoval_travel_writer)));
        // While the application waits, the entry shows only a dialog and opens no screen.
        assertEquals(text(R.string.message_waiting_approval_travel_writer_by_admin), tapForDialog(main, row));
    }

    @Test
    public void travelWriterRevenues() {
        MainActivity english = LoggedInSteps.startLoggedIn("user-1");
        opened.add(english);
        for (int row : new int[]{R.id.layout_travel_writer, R.id.layout_influencer, R.id.layout_wishbeen_point, R.id.layout_cashback_request}) {
            // The same user logged in with English sees none of the four earnings entries.
            assertEquals(View.GONE, english.findViewById(row).getVisibility()); // earnings are for Korean users only
        }
        // Switching that user to Korean makes the travel writer entry lead straight to the
        // revenues of published plans.
        MainActivity main = startKorean("user-1");
        LoggedInSteps.tapDrawer(main, R.id.layout_travel_writer);
        List<String> texts = waitForText(main, "Two slow days in Jeju");
        assertTrue(texts.toString(), texts.containsAll(List.of("537.00 P", "2,685 view", "Publishing", "2026-05-02")));
        tapRow(main, "Two slow days in Jeju");
        PublishedPlanDetailRevenueActivity detail = follow(main, PublishedPlanDetailRevenueActivity.class);
        // The detail is waited on by a text that only the detail shows, and the list checks then
        // confirm the screen has its data.
        texts = waitForText(detail, "2026-05-04");
        assertTrue(texts.toString(), texts.containsAll(List.of("Two slow days in Jeju", "1,310 view", "262.00 P", "2026-05-03")));
    }

    @Test
    public void applyAsInfluencerThenSharedContentRevenues() {
        MainActivity main = startKorean(HANA);
        LoggedInSteps.tapDrawer(main, R.id.layout_influencer);
        ApplyInfluencerActivity apply = follow(main, ApplyInfluencerActivity.class);
        // Tapping apply before accepting the terms answers only the accept-terms message.
        assertEquals(text(R.string.message_accept_terms), tapForDialog(apply, apply.findViewById(R.id.btn_apply)));
        apply.findViewById(R.id.btn_accept_terms).performClick();
        assertTrue(tapForDialog(apply, apply.findViewById(R.id.btn_apply)).startsWith("You are now an influencer"));
        AppRunner.clickOk(AppRunner.dialogOf(apply));
        // The server marks the user as an influencer once the application succeeds.
        assertTrue(WishBeenServer.earnings().user(HANA).path("isInfluencer").asBoolean());
        // the user is refreshed: the entry leads to the shared contents, the share buttons carry her id
        AppRunner.waitUntil(() -> drawerText(main, R.id.influencer_menu_text).equals(text(R.string.title_shared_contents)));
        // The app's User singleton is updated too, not only the drawer text.
        assertTrue(User.getInstance().isInfluencer());

        // user-2 is already an influencer with shared-content revenues in the seed.
        MainActivity pebble = startKorean("user-2");
        LoggedInSteps.tapDrawer(pebble, R.id.layout_influencer);
        List<String> texts = waitForText(pebble, "54.50 P");
        // The revenue list's first row is not hidden under the top bar.
        assertTrue(firstRowBelowBar(pebble));
        assertTrue(texts.toString(), texts.containsAll(List.of("Spot", "2026-05-10")));
        tapRow(pebble, "54.50 P");
        SharedContentDetailRevenueActivity detail = follow(pebble, SharedContentDetailRevenueActivity.class);
        texts = waitForText(detail, "2026-05-11");
        assertTrue(texts.toString(), texts.containsAll(List.of("42.50 P", "300 view", "30.00 P", "4 view", "12.50 P", "2026-05-12")));
    }

    @Test
    public void sharedContentRevenuesComeBackAfterTheProcessIsKilled() {
        MainActivity pebble = startKorean("user-2");
        LoggedInSteps.tapDrawer(pebble, R.id.layout_influencer);
        tapRow(pebble, "54.50 P");
        Intent intent = AppRunner.nextStarted(pebble);
        // The detail is built with a controller instead of through follow, so that its state can
        // be saved and the activity destroyed by hand.
        ActivityController<SharedContentDetailRevenueActivity> shown = Robolectric.buildActivity(SharedContentDetailRevenueActivity.class, intent).setup();
        waitForText(shown.get(), "2026-05-11");
        Bundle state = new Bundle();
        // Runs pause, save state, stop and destroy in the order a system kill would.
        shown.pause().saveInstanceState(state).stop().destroy();
        // currentSharedContent is static, so clearing it leaves the restored screen only the saved
        // Bundle to work from.
        SharedContentDetailRevenueActivity.currentSharedContent = null; // the new process starts without it
        // setup(state) creates the activity again from the same intent and the saved Bundle.
        SharedContentDetailRevenueActivity restored = Robolectric.buildActivity(SharedContentDetailRevenueActivity.class, intent).setup(state).get();
        opened.add(restored);
        List<String> texts = waitForText(restored, "2026-05-11");
        // The restored detail shows the content's total and its per-period rows again.
        assertTrue(texts.toString(), texts.containsAll(List.of("54.50 P", "42.50 P", "300 view", "2026-05-12")));
    }

    @Test
    public void pointsAndTransferToTheBankAccount() {
        MainActivity main = startKorean(HANA);
        LoggedInSteps.tapDrawer(main, R.id.layout_wishbeen_point);
        // The drawer shows the points balance with grouping and two decimals.
        assertEquals("Points : 180,000.00", drawerText(main, R.id.wishbeen_point_menu_text));
        List<String> texts = waitForText(main, "Photo event");
        assertTrue(firstRowBelowBar(main));
        // The history lists the seeded events and the balance after each one.
        assertTrue(texts.toString(), texts.containsAll(List.of("2026-06-20", "+30,000.00 P", "180,000.00 P", "Welcome event", "50,000.00 P")));

        main.findViewById(R.id.button_account_transfer).performClick();
        AccountTransferActivity transfer = follow(main, AccountTransferActivity.class);
        // The transfer screen shows the registered account and the full points balance.
        assertTrue(waitForText(transfer, "Harbor Bank").containsAll(List.of("110-220-330", "Hana Seo", "180,000.00")));
        type(transfer, R.id.account_transfer_point, "150000");
        // The first dialog only asks for confirmation of the amount; nothing is sent before OK.
        assertTrue(tapForDialog(transfer, transfer.findViewById(R.id.button_account_transfer)).startsWith("150,000 points"));
        AppRunner.clickOk(AppRunner.dialogOf(transfer));
        // The request runs after OK, and a second dialog reports success.
        AppRunner.waitUntil(() -> AppRunner.texts(AppRunner.dialogOf(transfer).getWindow().getDecorView()).contains(text(R.string.message_success_transfer_point)));
        AppRunner.clickOk(AppRunner.dialogOf(transfer));
        assertTrue(transfer.isFinishing());

        // 180,000 minus the 150,000 sent leaves 30,000.
        assertEquals(30000, WishBeenServer.earnings().user(HANA).path("totalWbp").asDouble(), 0);
        ObjectNode sent = last(WishBeenServer.earnings().transfers());
        // The stored transfer records its kind, amount and the account number it was sent to.
        assertEquals("points 150000 110-220-330", sent.path("kind").asText() + " " + sent.path("amount").asText() + " " + sent.path("accountNumber").asText());
        // Back on the points screen, the history gains the withdrawal row and the new balance.
        texts = waitForText(main, "-150,000.00 P");
        assertTrue(texts.toString(), texts.contains("Transfer to bank account") && texts.contains("30,000.00 P"));
    }

    private static <T> T last(List<T> list) {
        // Answers the last element; an empty list makes get(-1) throw.
        return list.get(list.size() - 1);
    }

    @Test
    public void requestCashBack() {
        MainActivity main = startKorean(HANA);
        LoggedInSteps.tapDrawer(main, R.id.layout_cashback_request);
        List<String> texts = waitForText(main, "Harbor Stays / HS-2041 / 2026-05-01");
        // The seeded request is shown with its partner, reservation and state, joined by slashes.
        assertTrue(texts.toString(), texts.containsAll(List.of("Paid", "15,000.00", "2026-05-20")));

        main.findViewById(R.id.button_request_cashback).performClick();
        RequestCashBackActivity request = follow(main, RequestCashBackActivity.class);
        // Tapping request before choosing a partner answers the select-site message.
        assertEquals(text(R.string.select_reservation_site), tapForDialog(request, request.findViewById(R.id.button_request_cashback)));
        // Partners are listed under their category headers with their cash back rate.
        assertTrue(waitForText(request, "Hotels").containsAll(List.of("Harbor Stays", "5%", "Flights", "Gull Air")));
        RecyclerView partners = request.findViewById(R.id.cashback_partners);
        // Child 0 is the Hotels header, so child 1 is the first hotel partner.
        partners.getChildAt(1).performClick(); // Harbor Stays, under Hotels
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup fields = request.findViewById(R.id.reservation_infos);
        // Choosing a partner fills reservation_infos with one labelled field per piece of
        // information the partner needs.
        assertEquals(List.of("Reservation number :", "Check-in date :"), AppRunner.texts(fields));
        ((EditText) fields.getChildAt(0).findViewById(R.id.field)).setText("HS-3100");
        ((EditText) fields.getChildAt(1).findViewById(R.id.field)).setText("2026-08-14");
        // The first dialog asks for confirmation; only OK sends the request.
        assertEquals(text(R.string.would_you_like_request_cashback), tapForDialog(request, request.findViewById(R.id.button_request_cashback)));
        AppRunner.clickOk(AppRunner.dialogOf(request));
        AppRunner.waitUntil(() -> AppRunner.texts(AppRunner.dialogOf(request).getWindow().getDecorView()).contains(text(R.string.completed_your_cashback_request)));
        AppRunner.clickOk(AppRunner.dialogOf(request));
        assertTrue(request.isFinishing());

        ObjectNode stored = last(WishBeenServer.earnings().cashBackRequestsOf(HANA));
        // reservationInfo is keyed by the field labels without their trailing colon, and a new
        // request has the state "requested".
        assertEquals("cbp-1 HS-3100 2026-08-14 requested", stored.path("partnerId").asText() + " " + stored.path("reservationInfo").path("Reservation number").asText()
                + " " + stored.path("reservationInfo").path("Check-in date").asText() + " " + stored.path("state").asText());
        // The list on the main screen shows the new request as Requested.
        assertTrue(waitForText(main, "Harbor Stays / HS-3100 / 2026-08-14").contains("Requested"));
    }

    @Test
    public void cashBackBalanceAndTransfer() {
        MainActivity main = startKorean(HANA);
        LoggedInSteps.tapDrawer(main, R.id.layout_cashback_transfer);
        // The drawer shows the cash back balance in the same format as the points.
        assertEquals("Cashback : 23,500.00", drawerText(main, R.id.wishbeen_cashback_transfer));
        List<String> texts = waitForText(main, "Gull Air cash back");
        assertTrue(texts.toString(), texts.containsAll(List.of("2026-06-25", "+8,500.00", "23,500.00", "Harbor Stays cash back")));

        main.findViewById(R.id.button_transfer_cashback).performClick();
        TransferCashBackActivity transfer = follow(main, TransferCashBackActivity.class);
        assertTrue(waitForText(transfer, "Harbor Bank").contains("23,500.00"));
        type(transfer, R.id.account_transfer_cashback, "20000");
        // The confirmation repeats the amount with grouping.
        assertTrue(tapForDialog(transfer, transfer.findViewById(R.id.button_account_transfer)).startsWith("20,000 will be transferred"));
        AppRunner.clickOk(AppRunner.dialogOf(transfer));
        AppRunner.waitUntil(() -> AppRunner.texts(AppRunner.dialogOf(transfer).getWindow().getDecorView()).contains(text(R.string.message_success_transfer_cashback)));
        AppRunner.clickOk(AppRunner.dialogOf(transfer));

        // 23,500 minus the 20,000 sent leaves 3,500.
        assertEquals(3500, WishBeenServer.earnings().user(HANA).path("totalCashBack").asDouble(), 0);
        ObjectNode sent = last(WishBeenServer.earnings().transfers());
        assertEquals("cashBack 20000", sent.path("kind").asText() + " " + sent.path("amount").asText());
        // The drawer balance is refreshed after the transfer.
        AppRunner.waitUntil(() -> drawerText(main, R.id.wishbeen_cashback_transfer).equals("Cashback : 3,500.00"));
    }

    @Test
    public void bankAccountDetailsFromSettings() {
        ObjectNode hana = WishBeenServer.earnings().user(HANA);
        // Removing every bank field gives the user no account, which the settings form then has to
        // create.
        for (String f : new String[]{"tel", "bankCode", "bankName", "accountNumber", "accountName", "residentRegistrationNumber"}) hana.remove(f);
        MainActivity main = startKorean(HANA);
        LoggedInSteps.tapDrawer(main, R.id.layout_setting);
        AppRunner.waitUntil(() -> main.findViewById(R.id.btn_account_info) != null && main.findViewById(R.id.btn_account_info).isShown());
        main.findViewById(R.id.btn_account_info).performClick();
        AccountInfoActivity info = follow(main, AccountInfoActivity.class);
        Spinner bank = info.findViewById(R.id.spinner_bank);
        // The bank list arrives asynchronously, and the test waits until its three entries are in
        // the spinner's adapter.
        AppRunner.waitUntil(() -> bank.getAdapter() != null && bank.getAdapter().getCount() == 3);
        // Saving an empty form answers the input-account-info message and stores nothing.
        assertEquals(text(R.string.message_input_account_info), tapForDialog(info, info.findViewById(R.id.button_save)));
        // Index 1 is the second bank in the list.
        bank.setSelection(1); // Meadow Savings
        type(info, R.id.tel, "010-5550-9876");
        type(info, R.id.account_number, "220-330-440");
        type(info, R.id.account_name, "Hana Seo");
        type(info, R.id.resident_registration_number, "900101-2000000");
        assertEquals(text(R.string.message_success_save_account_info), tapForDialog(info, info.findViewById(R.id.button_save)));
        AppRunner.clickOk(AppRunner.dialogOf(info));
        // Confirming the success dialog closes the settings screen.
        assertTrue(info.isFinishing());

        // The server stores the chosen bank's code and name along with the typed account number.
        assertEquals("102 Meadow Savings 220-330-440", hana.path("bankCode").asText() + " " + hana.path("bankName").asText() + " " + hana.path("accountNumber").asText());
        // The app's User singleton is refreshed with the new account once the save completes.
        AppRunner.waitUntil(() -> User.getInstance().isAccountInfoOk());
        assertEquals("Meadow Savings", User.getInstance().getBankName());
    }

    /** Both transfers: at least the minimum (100,000 points, 10,000 cash back) and at most the balance; nothing reaches the bank otherwise. */
    @Test
    public void transfersKeepToTheMinimumAndTheBalance() {
        // The number of transfers already sent, since the server keeps earlier tests' transfers.
        int sent = WishBeenServer.earnings().transfers().size();
        MainActivity main = startKorean(HANA);
        LoggedInSteps.tapDrawer(main, R.id.layout_wishbeen_point);
        main.findViewById(R.id.button_account_transfer).performClick();
        AccountTransferActivity points = follow(main, AccountTransferActivity.class);
        View send = points.findViewById(R.id.button_account_transfer);
        // With no amount typed, the screen answers that the value is not a number.
        assertEquals(text(R.string.message_transfer_point_is_not_number), tapForDialog(points, send));
        type(points, R.id.account_transfer_point, "99999");
        // 99,999 is one point below the 100,000 minimum.
        assertEquals(text(R.string.message_transfer_point_too_small), tapForDialog(points, send));
        type(points, R.id.account_transfer_point, "180001");
        // 180,001 is one point over the seeded balance.
        assertEquals(text(R.string.message_transfer_point_too_much), tapForDialog(points, send));

        LoggedInSteps.tapDrawer(main, R.id.layout_cashback_transfer);
        main.findViewById(R.id.button_transfer_cashback).performClick();
        TransferCashBackActivity cashBack = follow(main, TransferCashBackActivity.class);
        View transfer = cashBack.findViewById(R.id.button_account_transfer);
        type(cashBack, R.id.account_transfer_cashback, "9999");
        // 9,999 is one below the 10,000 cash back minimum.
        assertEquals(text(R.string.message_transfer_cashback_too_small), tapForDialog(cashBack, transfer));
        type(cashBack, R.id.account_transfer_cashback, "23501");
        // 23,501 is one over the seeded cash back balance.
        assertEquals(text(R.string.message_transfer_cashback_too_much), tapForDialog(cashBack, transfer));
        // None of the rejected amounts reached the server.
        assertEquals(sent, WishBeenServer.earnings().transfers().size());
    }

    /** A stray dot in the amount field reads as nothing, and the amount keeps its comma grouping on a German device. */
    @Test
    public void aStrayDotAndAGermanDeviceLeaveTheCashBackAmountAsTyped() {
        java.util.Locale device = java.util.Locale.getDefault();
        // Germany's default locale groups digits with a dot and uses a comma for decimals, unlike
        // the app's formatting.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            MainActivity main = startKorean(HANA);
            LoggedInSteps.tapDrawer(main, R.id.layout_cashback_transfer);
            main.findViewById(R.id.button_transfer_cashback).performClick();
            TransferCashBackActivity cashBack = follow(main, TransferCashBackActivity.class);
            // A lone dot is typed first and then replaced with the real amount.
            type(cashBack, R.id.account_transfer_cashback, ".");
            type(cashBack, R.id.account_transfer_cashback, "20000");
            // The confirmation still reads the amount as 20,000 with a comma for grouping.
            assertTrue(tapForDialog(cashBack, cashBack.findViewById(R.id.button_account_transfer)).startsWith("20,000 will be transferred"));
        } finally {
            // The default locale is restored in finally, so a failing assert cannot leave later
            // tests on the German locale.
            java.util.Locale.setDefault(device);
        }
    }

    /** Applying as travel writer and requesting cash back need a verified email; both transfers also need the bank account. */
    @Test
    public void earningsNeedAVerifiedEmailAndABankAccount() {
        ObjectNode hana = WishBeenServer.earnings().user(HANA);
        // The email is set as not verified before login, so the app starts with that state.
        hana.put("stateConnectedEmail", "notVerifiedEmail");
        MainActivity main = startKorean(HANA);
        String verify = text(R.string.message_you_must_accept_email_verification);
        LoggedInSteps.tapDrawer(main, R.id.layout_cashback_request);
        // The cash back request is blocked with the verification message.
        assertEquals(verify, tapForDialog(main, main.findViewById(R.id.button_request_cashback)));
        LoggedInSteps.tapDrawer(main, R.id.layout_wishbeen_point);
        // The points transfer is blocked with the same message.
        assertEquals(verify, tapForDialog(main, main.findViewById(R.id.button_account_transfer)));
        AlertDialog before = AppRunner.dialogOf(main);
        LoggedInSteps.tapDrawer(main, R.id.layout_travel_writer);
        // The travel writer entry shows the message from the drawer tap itself, without another
        // button.
        assertTrue(AppRunner.dialogOf(main) != before && AppRunner.texts(AppRunner.dialogOf(main).getWindow().getDecorView()).contains(verify));

        // The server record is changed while the app keeps running, with no new login.
        hana.put("stateConnectedEmail", "connected");
        hana.remove("accountNumber");
        String account = text(R.string.message_you_need_to_register_your_account_information);
        LoggedInSteps.tapDrawer(main, R.id.layout_wishbeen_point);
        // With a verified email but no account number, the points transfer asks for the account
        // information instead.
        assertEquals(account, tapForDialog(main, main.findViewById(R.id.button_account_transfer)));
        LoggedInSteps.tapDrawer(main, R.id.layout_cashback_transfer);
        // The cash back transfer asks for the same account information.
        assertEquals(account, tapForDialog(main, main.findViewById(R.id.button_transfer_cashback)));
    }

    /** A travel-writer application waits, then is denied (a dialog only) or approved (the revenues). */
    @Test
    public void travelWriterApplicationStates() {
        WishBeenServer.earnings().user(HANA).put("approvalTravelWriter", "waitingApproval");
        // The application is first set to waiting and then denied on the server, before the app
        // starts.
        WishBeenServer.earnings().decideTravelWriter(HANA, false);
        MainActivity main = startKorean(HANA);
        AlertDialog before = AppRunner.dialogOf(main);
        LoggedInSteps.tapDrawer(main, R.id.layout_travel_writer);
        // A denied application gives the drawer entry the denied title.
        assertEquals(text(R.string.title_denied_to_apply_travel_writer), drawerText(main, R.id.travel_writer_menu_text));
        // Tapping the entry of a denied application shows the denial dialog.
        assertTrue(AppRunner.dialogOf(main) != before && AppRunner.texts(AppRunner.dialogOf(main).getWindow().getDecorView())
                .contains(text(R.string.message_denied_to_apply_travel_writer_by_admin)));

        WishBeenServer.earnings().user(HANA).put("approvalTravelWriter", "waitingApproval");
        // Set back to waiting and then approved, while the same app session keeps running.
        WishBeenServer.earnings().decideTravelWriter(HANA, true);
        LoggedInSteps.tapDrawer(main, R.id.layout_travel_writer);
        assertEquals(text(R.string.title_revenue_of_publish), drawerText(main, R.id.travel_writer_menu_text));
        // Once approved, the entry opens the travel writer revenues fragment as the main content.
        assertTrue(main.mCurrentContentFragment instanceof com.ixrilin.wishbeen.common.travelWriter.TravelWriterRevenuesFragment);
    }
}

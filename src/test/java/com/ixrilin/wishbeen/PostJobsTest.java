/*
 * Drives the app end to end under Robolectric against the in-process WishBeenServer, covering
 * browsing, reading, commenting on, writing, editing, deleting and reporting posts. Each test logs
 * a seeded user in by planting a session cookie, moves between screens by launching the intent the
 * previous screen started, and clicks views found by their shown text or type. It then checks both
 * the screen and the JSON the server stored. The static helpers build on each other: find walks
 * the visible view tree, text and tap use it, follow asserts and launches the next screen, and
 * returnResult hands a finished child's result back to its parent. Tests share seeded server data
 * such as post-9, user-1 and spot-mb-1, and logOut clears the login after each test in this class.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ListView;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.main.city.sub.CityPostView;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.common.activity.SimpleImageViewerActivity;
import com.ixrilin.wishbeen.common.post.detail.YoutubePlayerActivity;
import com.ixrilin.wishbeen.common.post.list.PostListActivity;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostImageView;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostYoutubeThumbnailView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.common.comment.CommentItemView;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.plan.detail.PlanCommandMenuActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.transaction.PlanPostRegActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostModActivity;
import com.ixrilin.wishbeen.common.setting.ReportActivity;

import com.ixrilin.wishbeen.common.common.gallery.ImageCropActivity;
import com.ixrilin.wishbeen.common.common.gallery.ImageEditorActivity;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostRegActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostRegMethodSelectActivity;
import com.ixrilin.wishbeen.common.post.transaction.budget.BudgetInputActivity;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostEditText;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostEtcItemLayout;
import com.ixrilin.wishbeen.common.post.transaction.tag.TagInputActivity;
import com.ixrilin.wishbeen.common.post.list.PostListActivity2;
import com.ixrilin.wishbeen.common.post.transaction.SpotPostRegActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotPostView;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.Predicate;

import wishbeen.server.Store;
import wishbeen.server.WishBeenServer;

/** Jobs 44 to 48: browse, read, comment, write, edit, delete and report posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class PostJobsTest {

    /** Logged out again, for the tests after these. */
    @org.junit.After
    public void logOut() {
        // Clears the app's cached user as well as every cookie, so neither half of a login made by
        // logIn carries into the next test.
        com.ixrilin.wishbeen.common.init.data.User.getInstance().remove();
        // A null callback means nothing is told when the removal is done.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Logs a seeded user in as the app would find it: the session cookie its requests send. */
    static void logIn(String userId) {
        // The server's store opens a session for the user id and returns its id, so no login
        // screen is ever driven.
        String sid = WishBeenServer.store().openSession(userId);
        // The cookie is set for the server's base URL under the server's own cookie name, so
        // requests the app sends to that URL carry the session.
        CookieManager.getInstance().setCookie(WishBeenServer.baseUrl(), WishBeenServer.SESSION_COOKIE + "=" + sid);
    }

    /** The first shown view under root that passes the test, or null. */
    static View find(View root, Predicate<View> test) {
        // A view that is not VISIBLE cuts off its whole subtree, so nothing inside a hidden or
        // gone container is ever returned.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The root is tested before its children, a depth-first pre-order search: a matching
        // parent wins over any matching descendant.
        if (test.test(root)) return root;
        if (root instanceof ViewGroup) {
            // Children are searched in index order, and the first non-null result from any subtree
            // is returned at once.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        // Reached for a non-group view that fails the test, or for a group none of whose visible
        // descendants match.
        return null;
    }

    /**
     * Matches the first visible TextView, subclasses such as buttons and EditTexts included, whose
     * whole text equals the string exactly; a partial or differently cased text does not match.
     */
    static View text(Activity a, String text) {
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** Waits for a shown text, then clicks it or the nearest clickable view around it. */
    static void tap(Activity a, String label) {
        // waitUntil reports a timeout by throwing AssertionError.
        try {
            AppRunner.waitUntil(() -> text(a, label) != null);
        } catch (AssertionError e) {
            // The rethrown error names the missing label and lists every text shown on the screen,
            // so a failure shows what was there instead.
            throw new AssertionError(label + " not in " + AppRunner.texts(a.getWindow().getDecorView()));
        }
        // Looked up again after the wait, because the wait's lambda keeps no result.
        View v = text(a, label);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        // The loop above climbs from the label to its first clickable ancestor, since a label is
        // often a plain TextView inside a clickable row; if none is clickable, the climb stops at
        // the topmost View and that view is clicked anyway.
        v.performClick();
    }

    /**
     * Links two screens: the intent last started from the given screen must target the expected
     * class, and that exact intent is launched, so the new screen gets the extras the app put in
     * it.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = AppRunner.nextStarted(from);
        // Comparing class names makes a wrong navigation fail here, with both names in the
        // message.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return AppRunner.launch(type, next);
    }

    /** Home, then the city's community "more": the community tabs. */
    static PostListActivity openList() {
        // The home screen's city community card may arrive after startApp returns, hence the wait
        // before it is searched.
        MainActivity main = AppRunner.startApp();
        AppRunner.waitUntil(() -> find(main.getWindow().getDecorView(), v -> v instanceof CityPostView) != null);
        // Scoping the lookup to the CityPostView picks that card's own more button.
        find(main.getWindow().getDecorView(), v -> v instanceof CityPostView).findViewById(R.id.layout_more).performClick();
        return follow(main, PostListActivity.class);
    }

    /** The post with that title in the first community tab. */
    static PostDetailActivity openPost(String title) {
        PostListActivity list = openList();
        // tap waits for the title to show in the list before clicking its row.
        tap(list, title);
        PostDetailActivity detail = follow(list, PostDetailActivity.class);
        // The detail screen showing the same title means the post's data has reached it.
        AppRunner.waitUntil(() -> text(detail, title) != null);
        return detail;
    }

    @Test
    public void browsePostsLikeOneAndOpenItsTicket() {
        // The like is checked by user id below, so user-1 is logged in first.
        logIn("user-1");
        PostDetailActivity detail = openPost("Lantern night walk, ticket included");

        // The like is sent in the background, so the stored post is polled below instead of being
        // read at once.
        detail.findViewById(R.id.layout_like_count).performClick();
        // Polls until the stored likes array, as text, contains the user id.
        AppRunner.waitUntil(() -> WishBeenServer.posts().storedPost("post-9").get("likes").toString().contains("user-1"));
        // The expected label uses the server's own like count after the click, so the check holds
        // whatever likes post-9 had before this test.
        String likes = String.valueOf(WishBeenServer.posts().storedPost("post-9").get("likes").size());
        // The shown label must be the post_like format string filled with that count.
        assertEquals(String.format(detail.getString(R.string.post_like), likes), ((TextView) detail.findViewById(R.id.tv_like_count)).getText().toString());

        tap(detail, "Book the walk");
        // The button starts a view intent for a web page rather than an app screen, so the intent
        // itself is checked instead of being followed.
        Intent ticket = AppRunner.nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, ticket.getAction());
        assertTrue(ticket.getDataString(), ticket.getDataString().startsWith("http://localhost:8280/commerce/ticket?item=lantern-walk&osType=android"));
        // AppRunner.page fetches the ticket page; it must list this post's ticket item directly
        // before a second item.
        assertTrue(AppRunner.page(ticket.getDataString()).contains("Lantern night walk, ticket included: Book the walk</li><li>Tea terrace picnic week"));
        // The ticket tap is also counted on the server as exactly one click for the campaign
        // camp-1.
        AppRunner.waitUntil(() -> WishBeenServer.posts().campaignClicks("camp-1") == 1);
    }

    @Test
    public void readPostWithItsEmbeddedPartsImagesVideoAndViewerCount() {
        // The count is read before the post is opened, so the final check is relative and holds
        // whatever count earlier tests left.
        int views = WishBeenServer.posts().storedPost("post-9").path("viewCount").asInt();
        PostDetailActivity detail = openPost("Lantern night walk, ticket included");
        // its writer below the bar, its title drawn on a light page
        assertTrue(AppRunner.above(detail.getTopActionBar(), detail.findViewById(R.id.tv_writer_name)));
        // The title must sit on a background whose lightness, as AppRunner measures it, is over
        // 200.
        assertTrue(AppRunner.lightnessAt(detail, text(detail, "Lantern night walk, ticket included")) > 200);
        // Each of these texts comes from a different embedded part of the post, and each is waited
        // for in turn.
        for (String part : new String[]{"Two slow days in Jeju", "Old Mill Square", "Morning on the tea terraces", "lanternwalks.example", "Walk ticket"}) {
            AppRunner.waitUntil(() -> text(detail, part) != null);
        }

        // The first image view in the post opens the full-screen viewer, whose image arrives as a
        // JSON string extra that must name the post's picture file.
        find(detail.getWindow().getDecorView(), v -> v instanceof PostImageView).performClick();
        SimpleImageViewerActivity viewer = follow(detail, SimpleImageViewerActivity.class);
        assertTrue(viewer.getIntent().getStringExtra("jsonImage").contains("post-9.jpg"));

        // without the YouTube app the player hands the video to the browser and closes
        find(detail.getWindow().getDecorView(), v -> v instanceof PostYoutubeThumbnailView).performClick();
        YoutubePlayerActivity noApp = follow(detail, YoutubePlayerActivity.class);
        // With no app to hand the video to, the short link of the video is passed on as the next
        // started intent.
        assertEquals("https://youtu.be/lanternVid01", AppRunner.nextStarted(noApp).getDataString());
        assertTrue(noApp.isFinishing());

        android.content.pm.PackageInfo youtube = new android.content.pm.PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // Installing a package under the YouTube app's name switches the player's branch: this
        // time it stays open and loads the video itself.
        org.robolectric.Shadows.shadowOf(detail.getPackageManager()).installPackage(youtube);
        find(detail.getWindow().getDecorView(), v -> v instanceof PostYoutubeThumbnailView).performClick();
        YoutubePlayerActivity player = follow(detail, YoutubePlayerActivity.class);
        // The player's view must end up loading the same video id the short link carries.
        AppRunner.waitUntil(() -> "lanternVid01".equals(player.youTubeView.getLoadedVideoId()));

        // Tapping the link preview's shown domain opens the full link in a view intent.
        tap(detail, "lanternwalks.example");
        assertEquals("http://lanternwalks.example/jeju", AppRunner.nextStarted(detail).getDataString());

        // the viewer is counted once the post stayed open 5.5 s
        AppRunner.waitUntil(() -> WishBeenServer.posts().storedPost("post-9").path("viewCount").asInt() == views + 1);
    }

    @Test
    public void influencerSharesAPostWithTheirLink() {
        // The shared link and the server's sharedBy list are both checked for user-2's id.
        logIn("user-2");
        PostDetailActivity detail = openPost("Lantern night walk, ticket included");
        // The second right-hand icon opens the popup that menu() then searches.
        detail.getTopActionBar().findViewById(R.id.img_actionBar_right2).performClick();
        menu("Share and earn"); // the server's label of the influencer share
        // A confirmation dialog comes first; only its OK starts the system share chooser.
        AppRunner.clickOk(AppRunner.dialogOf(detail));
        // The started intent is a chooser, so the real share intent is read from its EXTRA_INTENT
        // extra.
        Intent share = AppRunner.nextStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the post's path followed by the sharer's id as the ifId
        // query parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/post/post-9?ifId=user-2"));
        // The share is also stored on the server against the user.
        assertTrue(WishBeenServer.posts().storedPost("post-9").get("sharedBy").toString().contains("user-2"));
    }

    /** Taps the row of the last shown popup menu that has the label. */
    static void menu(String label) {
        // Only the content of the popup window the shadow application saw last is searched, so an
        // older popup or the screen behind it is never matched.
        View row = find(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().equals(label));
        while (!row.isClickable()) row = (View) row.getParent();
        // Unlike tap there is no wait: the popup must already be showing, and the row is climbed
        // to its clickable ancestor before the click.
        row.performClick();
        // Idling the main looper runs whatever the click posted, such as closing the popup or
        // starting a screen, before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown texts of the screen's last dialog. */
    static List<String> dialogTexts(Activity a) {
        // The dialog may appear only after background work, so the wait needs it both to exist and
        // to be showing.
        AppRunner.waitUntil(() -> AppRunner.dialogOf(a) != null && AppRunner.dialogOf(a).isShowing());
        return AppRunner.texts(AppRunner.dialogOf(a).getWindow().getDecorView());
    }

    @Test
    public void commentOnAPostAndDeleteTheComment() {
        logIn("user-1");
        PostDetailActivity detail = openPost("Lantern night walk, ticket included");
        ((EditText) detail.findViewById(R.id.edit_comment_input)).setText("About an hour?");
        detail.findViewById(R.id.txt_send).performClick();
        // Two stored comments means the one already on post-9 plus the new one, and the new one
        // must be second and written by user-1.
        AppRunner.waitUntil(() -> WishBeenServer.store().planStore.comments("note", "post-9").size() == 2);
        assertEquals("user-1", WishBeenServer.store().planStore.comments("note", "post-9").get(1).path("authorId").asText());

        // the list reloads with my comment last; it has a delete button
        AppRunner.waitUntil(() -> detail.mAdapter.getBodyItems().size() == 2);
        // The comment list is a RecyclerView, so its last row is scrolled into view before its
        // text can be found among the shown views.
        detail.mListContent.scrollToPosition(detail.mAdapter.getItemCount() - 1);
        AppRunner.waitUntil(() -> text(detail, "About an hour?") != null);
        View mine = text(detail, "About an hour?");
        while (!(mine instanceof CommentItemView)) mine = (View) mine.getParent();
        // The climb above stops at the comment's own CommentItemView, so the delete button found
        // belongs to that comment and not to another row.
        mine.findViewById(R.id.btn_delete).performClick();
        // Deleting a comment asks for confirmation first.
        AppRunner.clickOk(AppRunner.dialogOf(detail));
        AppRunner.waitUntil(() -> detail.mAdapter.getBodyItems().size() == 1);
        // Back to one comment both in the adapter and in the store, and the deleted text is gone
        // from the screen.
        assertEquals(1, WishBeenServer.store().planStore.comments("note", "post-9").size());
        assertEquals(null, text(detail, "About an hour?"));
        detail.finish();
    }

    @Test
    public void editReportAndDeleteMyPost() {
        // The post is registered straight on the server with user-1 as author, so this test does
        // not go through the writer screens.
        ObjectNode body = new com.fasterxml.jackson.databind.ObjectMapper().createObjectNode().put("type", 5).put("title", "Where to rent bikes?").put("wroteAtSpot", "spot-mb-1");
        body.putArray("tags").add("tea");
        body.putArray("content").addObject().put("type", "html").put("data", "<p>Near the mill?</p>");
        // The server's reply carries the new post's id, used below to read the stored post.
        String id = WishBeenServer.posts().register(body, "user-1").get("_id").asText();
        logIn("user-1");
        PostListActivity list = openList();
        // Switches to the Food talk tab, where the new post is expected to appear.
        tap(list, "Food talk"); // newest first
        tap(list, "Where to rent bikes?");
        PostDetailActivity detail = follow(list, PostDetailActivity.class);
        // The popup field stays null until the detail screen sets it, so the menu is not opened
        // before then.
        AppRunner.waitUntil(() -> detail.mMenuPopup != null);

        // edit: the new title is stored and shown
        detail.actionBar.findViewById(R.id.img_actionBar_right).performClick();
        menu("Edit");
        PostModActivity mod = follow(detail, PostModActivity.class);
        // Waiting for the old title shows the stored post has been loaded into the form before its
        // title is changed.
        AppRunner.waitUntil(() -> mod.mEditPostTitle.getText().toString().equals("Where to rent bikes?"));
        mod.mEditPostTitle.setText("Where to rent e-bikes?");
        mod.findViewById(R.id.img_actionBar_right).performClick();
        // Saving asks for confirmation; after OK the edit screen finishes.
        AppRunner.clickOk(AppRunner.dialogOf(mod));
        AppRunner.waitUntil(mod::isFinishing);
        assertEquals("Where to rent e-bikes?", WishBeenServer.posts().storedPost(id).get("title").asText());
        // Only the title changed: the body registered as the html paragraph Near the mill? is
        // stored under mainContent as the plain text Near the mill?, tags stripped.
        assertEquals("Near the mill?", WishBeenServer.posts().storedPost(id).get("mainContent").get("text").asText());
        // The open detail screen picks up the edit and shows the new title.
        AppRunner.waitUntil(() -> text(detail, "Where to rent e-bikes?") != null);

        // report: a reason is needed, then the report is stored
        detail.actionBar.findViewById(R.id.img_actionBar_right).performClick();
        menu("Report");
        ReportActivity report = follow(detail, ReportActivity.class);
        report.findViewById(R.id.img_actionBar_right).performClick();
        // Sending with no cause chosen shows message_121.
        assertTrue(dialogTexts(report).contains(report.getString(R.string.message_121)));
        AppRunner.clickOk(AppRunner.dialogOf(report));
        ((RadioButton) report.findViewById(R.id.btn_cause_5)).setChecked(true);
        // Together with cause 5 checked just above, the stored report must carry
        // REPORT_CONTENT_SPAM as its type and this text as its detail.
        report.mEditDetail.setText("Posted twice");
        report.findViewById(R.id.img_actionBar_right).performClick();
        AppRunner.waitUntil(() -> dialogTexts(report).contains(report.getString(R.string.report_send_success)));
        // The last report the server holds is the one just sent.
        JsonNode sent = WishBeenServer.posts().reports().get(WishBeenServer.posts().reports().size() - 1);
        // Target type, post id, report type as text, detail and reporter are compared as one list,
        // so a mismatch shows all five.
        assertEquals(List.of("note", id, String.valueOf(Constants.REPORT_CONTENT_SPAM), "Posted twice", "user-1"),
                List.of(sent.get("targetType").asText(), sent.get("targetId").asText(), sent.get("type").asText(), sent.get("detail").asText(), sent.get("reporter").asText()));
        // OK on the success dialog closes the report screen.
        AppRunner.clickOk(AppRunner.dialogOf(report));
        assertTrue(report.isFinishing());

        // delete, after a confirmation
        detail.actionBar.findViewById(R.id.img_actionBar_right).performClick();
        menu("Delete");
        // Deleting the post asks for confirmation first.
        AppRunner.clickOk(AppRunner.dialogOf(detail));
        // Once deleted, the stored post reads as null; message_058 then shows, and its OK closes
        // the detail screen.
        AppRunner.waitUntil(() -> WishBeenServer.posts().storedPost(id) == null);
        AppRunner.waitUntil(() -> dialogTexts(detail).contains(detail.getString(R.string.message_058)));
        AppRunner.clickOk(AppRunner.dialogOf(detail));
        assertTrue(detail.isFinishing());
        list.finish();
    }

    /** Taps the item with the label in the screen's last list dialog (SelectableDialog). */
    static void pick(Activity a, String label) {
        // Waits for a showing dialog, then takes the first ListView inside it.
        AppRunner.waitUntil(() -> AppRunner.dialogOf(a) != null && AppRunner.dialogOf(a).isShowing());
        ListView list = (ListView) find(AppRunner.dialogOf(a).getWindow().getDecorView(), v -> v instanceof ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh from the adapter with no recycled view and its texts
            // searched; every row holding the label is clicked, with its index passed as both
            // position and id.
            if (AppRunner.texts(list.getAdapter().getView(i, null, list)).contains(label)) list.performItemClick(null, i, i);
        }
        // Idles the main looper so the dialog's item click has been handled before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result of a finished screen, started for a result, to the screen that started it. */
    static void returnResult(Activity parent, Activity child) {
        // Waits until the child is finishing, so its result code and data have been set.
        AppRunner.waitUntil(child::isFinishing);
        // The child's own start intent is passed as the request, so the shadow can deliver the
        // result to the parent's onActivityResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's gallery: one picture in MediaStore's image table. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test sets the file path before registering the provider and every later
         * query reads it.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its URI, selection or order, returns exactly one row of two
         * values, an id of 1 and the path; MatrixCursor.addRow rejects a row whose length differs
         * from the column count, so callers must ask for exactly two columns, id first.
         */
        @Override public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[]{1, path});
            return c;
        }
        /**
         * The other operations do nothing: no type is known, nothing is inserted, and no row is
         * deleted or updated.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Home's write button: the choice of a community post or one of my plans. */
    static PostRegMethodSelectActivity openWriteChoice() {
        // Logs user-1 in itself, so callers need not.
        logIn("user-1");
        MainActivity main = AppRunner.startApp();
        main.findViewById(R.id.btn_write).performClick();
        PostRegMethodSelectActivity method = follow(main, PostRegMethodSelectActivity.class);
        // Each poll measures and lays the plan list out at exactly 480 by 20000 pixels, so rows
        // far below a normal screen are bound and their titles become findable.
        AppRunner.waitUntil(() -> { // my plan, the list laid out tall enough for all of my plans
            View list = method.findViewById(R.id.list_content);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 20000);
            // Done once the plan titled Two slow days in Jeju is shown.
            return text(method, "Two slow days in Jeju") != null;
        });
        return method;
    }

    /** "Post to the community": the empty post screen. */
    /** The writer's spot, picked from the spots near the phone (by Green Tea Field). */
    static void pickTheSpotNearThePhone(PostRegActivity reg) {
        // A network-provider fix stamped with the current time is set as the last known location,
        // so the nearby spot list has a position to search from.
        android.location.Location here = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(41.2101);
        here.setLongitude(12.7801);
        here.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // The add-spot button opens the nearby spot list.
        reg.findViewById(R.id.btn_add_spot).performClick();
        SpotListActivity2 spots = follow(reg, SpotListActivity2.class);
        AppRunner.waitUntil(() -> text(spots, "Green Tea Field") != null);
        View row = text(spots, "Green Tea Field");
        while (!(row instanceof SpotListItemView)) row = (View) row.getParent();
        // The climb above stops at the row's SpotListItemView, so this add button belongs to Green
        // Tea Field; clicking it picks the spot and finishes the list.
        row.findViewById(R.id.btn_addToPlan).performClick();
        // The picked spot reaches the writer only through this result hand-off.
        returnResult(reg, spots);
    }

    /**
     * Takes the community branch of the write choice into the empty post writer.
     */
    static PostRegActivity openWriter() {
        PostRegMethodSelectActivity method = openWriteChoice();
        method.findViewById(R.id.layout_add_to_community).performClick();
        return follow(method, PostRegActivity.class);
    }

    @Test
    public void writeAPostWithTextPictureTagsBudgetAndSpot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage and location permissions are granted before any screen asks for them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        File photo = new File(app.getCacheDir(), "dawn.jpg");
        // A real 400 by 300 JPEG is written to the cache directory, so the gallery, editor and
        // cropper have an actual image file to decode.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 160, 90));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The path is set before registration because the fake gallery reads it at query time for
        // every query on the media authority.
        Gallery.path = photo.getPath();
        ShadowContentResolver.registerProviderInternal("media", new Gallery());

        PostRegActivity reg = openWriter();

        reg.findViewById(R.id.layout_post_type).performClick();
        pick(reg, "Story");
        reg.mEditPostTitle.setText("Tea field at dawn");
        // a typed link becomes its preview, followed by an empty paragraph
        for (String typed : new String[]{"Quiet and misty.", "\n", "See https://lanternwalks.example/jeju", "\n"}) {
            ((PostEditText) reg.mLayoutContentEditor.getChildAt(0)).append(typed);
        }
        // Three editor children are expected after the second Enter: the text up to the link, the
        // link preview, and the empty paragraph after it.
        AppRunner.waitUntil(() -> reg.mLayoutContentEditor.getChildCount() == 3);

        // a picture from the gallery, through the editor and the cropper
        reg.findViewById(R.id.btn_add_photo).performClick();
        ImageGalleryActivity gallery = follow(reg, ImageGalleryActivity.class);
        // The photo tile appears once the fake provider's one row has been read; clicking it
        // selects the picture.
        AppRunner.waitUntil(() -> find(gallery.getWindow().getDecorView(), v -> v.getId() == R.id.layout_photo) != null);
        find(gallery.getWindow().getDecorView(), v -> v.getId() == R.id.layout_photo).performClick();
        // The right action-bar button confirms the selection and opens the image editor.
        gallery.findViewById(R.id.img_actionBar_right).performClick();
        ImageEditorActivity editor = follow(gallery, ImageEditorActivity.class);
        // The editor's pager gets its adapter once the picked image is in place, so cropping is
        // tried only after that.
        AppRunner.waitUntil(() -> editor.viewPager.getAdapter() != null);
        editor.findViewById(R.id.btn_crop).performClick();
        ImageCropActivity crop = follow(editor, ImageCropActivity.class);
        crop.findViewById(R.id.btn_done).performClick();
        // Results go back innermost first, cropper to editor, editor to gallery, gallery to
        // writer; each step waits for its child to finish, so this order is required.
        returnResult(editor, crop);
        editor.findViewById(R.id.btn_done).performClick();
        returnResult(gallery, editor);
        returnResult(reg, gallery);
        // Exactly one image block is now in the writer.
        assertEquals(1, reg.mLayoutContentEditor.getImageCnt());

        // tags: one typed with a comma, one from the suggestions
        reg.findViewById(R.id.btn_add_tag).performClick();
        TagInputActivity tags = follow(reg, TagInputActivity.class);
        EditText tagInput = tags.findViewById(R.id.layout_tags).findViewById(R.id.edit_input_tag);
        // Text ending in a comma becomes the tag dawn; the next text te then brings up a
        // suggestion popup whose tea row is tapped.
        tagInput.setText("dawn,");
        tagInput.setText("te");
        // The suggestion popup appears asynchronously, so it must be showing before menu()
        // searches it.
        AppRunner.waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        menu("tea");
        tags.findViewById(R.id.img_actionBar_right).performClick();
        returnResult(reg, tags);

        // a budget row
        reg.findViewById(R.id.btn_add_cost).performClick();
        BudgetInputActivity budget = follow(reg, BudgetInputActivity.class);
        budget.findViewById(R.id.layout_type).performClick();
        pick(budget, "Tickets");
        ((EditText) budget.findViewById(R.id.edit_content)).setText("Tea tasting");
        ((EditText) budget.findViewById(R.id.edit_cost)).setText("1500");
        budget.findViewById(R.id.img_actionBar_right).performClick();
        returnResult(reg, budget);

        // the spot it was written at, from the spots near the phone
        pickTheSpotNearThePhone(reg);

        reg.findViewById(R.id.img_actionBar_right).performClick();
        // Saving asks for confirmation; after OK the writer opens the new post's detail screen.
        AppRunner.clickOk(AppRunner.dialogOf(reg));
        PostDetailActivity detail = follow(reg, PostDetailActivity.class);
        AppRunner.waitUntil(() -> text(detail, "Tea field at dawn") != null);
        // The detail screen's post id names the stored post to check.
        JsonNode post = WishBeenServer.posts().storedPost(detail.mPostId);
        assertEquals("user-1", post.get("authorId").asText());
        assertEquals(3, post.get("type").asInt());
        // The text before the link is one html block, a paragraph per line, with the link cut out:
        // the line See plus the link is stored as a paragraph holding only See.
        assertEquals("<p>Quiet and misty.</p><p>See</p>", post.get("content").get(0).get("data").asText());
        // Block 1 is the link preview, holding the full link.
        assertEquals("https://lanternwalks.example/jeju", post.get("content").get(1).get("data").get("url").asText());
        assertEquals("html", post.get("content").get(2).get("type").asText()); // two texts, both shown
        assertTrue(AppRunner.texts(detail.getWindow().getDecorView()).contains("lanternwalks.example"));
        // Block 3 is the picture; its original source path on the server contains /img/, so the
        // upload reached the server.
        assertTrue(post.get("content").get(3).toString(), post.get("content").get(3).get("data").get("original").get("src").asText().contains("/img/"));
        // Tags keep their entry order: the comma-typed one first, then the picked suggestion.
        assertEquals("[\"dawn\",\"tea\"]", post.get("tags").toString());
        assertEquals("Tea tasting", post.get("costs").get(0).get("detail").asText());
        assertEquals(1500, post.get("costs").get(0).get("money").asInt());
        // The spot picked near the phone is stored as the place the post was written.
        assertEquals("spot-mb-1", post.get("wroteAtSpot").asText());
        detail.finish();
    }

    @Test
    public void anEmptyPostIsRefusedAndATypedUrlBecomesAPreview() {
        PostRegActivity reg = openWriter();
        // Counts user-1's notes before trying, so the check at the end proves the refused save
        // stored nothing.
        int posts = WishBeenServer.store().searchNotes(new Store.Params(java.util.Map.of("author", "user-1"))).get("count").asInt();
        reg.findViewById(R.id.img_actionBar_right).performClick(); // a chat post without title, text or costs
        // With no title, text or costs, saving shows message_065.
        assertTrue(dialogTexts(reg).contains(reg.getString(R.string.message_065)));
        AppRunner.clickOk(AppRunner.dialogOf(reg));

        // Enter after a plain word does nothing; after a URL the URL turns into its preview
        PostEditText text = (PostEditText) reg.mLayoutContentEditor.getChildAt(0);
        for (String typed : new String[]{"Lanterns", "\n", "See https://lanternwalks.example/jeju", "\n"}) text.append(typed);
        AppRunner.waitUntil(() -> reg.mLayoutContentEditor.getChildCount() == 3);
        // Enter after a plain word stays a newline inside the first block, which keeps all the
        // text up to the link, giving Lanterns, a newline, then See.
        assertEquals("Lanterns\nSee", ((PostEditText) reg.mLayoutContentEditor.getChildAt(0)).getText().toString());
        // The middle child is the preview, showing the link's domain.
        assertTrue(AppRunner.texts(reg.mLayoutContentEditor.getChildAt(1)).contains("lanternwalks.example"));
        // The paragraph after the preview starts empty.
        assertEquals("", ((PostEditText) reg.mLayoutContentEditor.getChildAt(2)).getText().toString());
        // The user's note count is unchanged, so the refused save and the typing stored nothing.
        assertEquals(posts, WishBeenServer.store().searchNotes(new Store.Params(java.util.Map.of("author", "user-1"))).get("count").asInt());
        reg.finish();
    }

    @Test
    public void theSpotOfAPostStaysWhenTheScreenIsMadeAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted so the nearby spot list can read the planted position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PostRegActivity reg = openWriter();
        reg.findViewById(R.id.layout_post_type).performClick();
        pick(reg, "Story");
        reg.mEditPostTitle.setText("Misty rows");
        pickTheSpotNearThePhone(reg);

        // the screen is turned: a new one is made from the saved state
        android.os.Bundle state = new android.os.Bundle();
        // The writer's state is saved into a bundle, as the system does before it recreates a
        // screen.
        reg.onSaveInstanceState(state);
        reg.finish();
        // A fresh writer is built from the same intent and set up with that bundle, so the spot
        // can only come from the saved state.
        PostRegActivity turned = org.robolectric.Robolectric.buildActivity(PostRegActivity.class, reg.getIntent()).setup(state).get();
        // Idles the main looper so the new writer has restored itself before saving is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        turned.findViewById(R.id.img_actionBar_right).performClick();
        AppRunner.clickOk(AppRunner.dialogOf(turned));
        PostDetailActivity detail = follow(turned, PostDetailActivity.class);
        AppRunner.waitUntil(() -> text(detail, "Misty rows") != null);
        // The spot picked before the recreation is still the stored one.
        assertEquals("spot-mb-1", WishBeenServer.posts().storedPost(detail.mPostId).path("wroteAtSpot").asText());
        detail.finish();
    }

    @Test
    public void aCostRowWithoutAnAmountIsSavedAgain() {
        PostRegActivity reg = openWriter();
        // a post's cost row as it is loaded for editing: a category and a detail, no amount
        reg.setLayoutBudgetPost((com.fasterxml.jackson.databind.node.ArrayNode)
                com.ixrilin.wishbeen.common.utils.JsonUtils.stringToJsonNode("[{\"moneyUsage\": 2, \"detail\": \"Dinner\"}]"));
        // Clicking the loaded cost row reopens the budget input for that row.
        reg.mLayoutBudgetPost.getChildAt(0).performClick();
        BudgetInputActivity budget = follow(reg, BudgetInputActivity.class);
        // Saves straight away, with no amount typed.
        budget.findViewById(R.id.img_actionBar_right).performClick();
        returnResult(reg, budget);
        JsonNode row = ((PostEtcItemLayout) reg.mLayoutBudgetPost.getChildAt(0)).getData();
        // The row keeps category 2 and its detail, and the missing amount comes back as 0.0.
        assertEquals(List.of(2, "Dinner", 0.0), List.of(row.get("moneyUsage").asInt(), row.get("detail").asText(), row.get("money").asDouble()));
        reg.finish();
    }

    @Test
    public void tagAndBudgetInputRules() {
        PostRegActivity reg = openWriter();
        reg.findViewById(R.id.btn_add_tag).performClick();
        TagInputActivity tags = follow(reg, TagInputActivity.class);
        tags.findViewById(R.id.img_actionBar_right).performClick();
        // Saving with no tags shows message_102.
        assertTrue(dialogTexts(tags).contains(tags.getString(R.string.message_102)));
        AppRunner.clickOk(AppRunner.dialogOf(tags));
        EditText input = tags.findViewById(R.id.layout_tags).findViewById(R.id.edit_input_tag);
        input.setText("walk,");
        input.setText("walk ");
        // walk was added by the comma; typing walk again, ended by a space, is refused with
        // message_125.
        assertTrue(dialogTexts(tags).contains(tags.getString(R.string.message_125)));
        AppRunner.clickOk(AppRunner.dialogOf(tags));
        input.setText("ab");
        input.getText().insert(1, " ,"); // separators only at the end
        // Separators typed in the middle are dropped: inserting a space and a comma after a leaves
        // ab.
        assertEquals("ab", input.getText().toString());
        // tap finds the popular tag by its shown text and clicks its row.
        tap(tags, "meetup"); // a popular tag of the type (chat without a chosen type)
        tags.findViewById(R.id.img_actionBar_right).performClick();
        returnResult(reg, tags);
        // Stored order: the comma-typed tag, the tapped popular tag, and last ab, which was still
        // in the field when saving.
        assertEquals("[\"walk\",\"meetup\",\"ab\"]", ((PostEtcItemLayout) reg.mLayoutTagPost.getChildAt(0)).getData().toString());

        reg.findViewById(R.id.btn_add_cost).performClick();
        BudgetInputActivity budget = follow(reg, BudgetInputActivity.class);
        budget.findViewById(R.id.img_actionBar_right).performClick(); // a row needs a category and a detail
        // Saving without a category and a detail shows message_007.
        assertTrue(dialogTexts(budget).contains(budget.getString(R.string.message_007)));
        AppRunner.clickOk(AppRunner.dialogOf(budget));
        EditText cost = budget.findViewById(R.id.edit_cost);
        // The field filters input: a tenth digit 0 is dropped, .25 is kept, and a third decimal 9
        // is dropped, leaving 123456789.25.
        cost.setText("123456789");
        cost.append("0"); // at most 9 digits before the point
        cost.append(".25");
        cost.append("9"); // and 2 after it
        assertEquals("123456789.25", cost.getText().toString());
        budget.findViewById(R.id.layout_type).performClick();
        // Picking Food gives the row category 2, as the assertion below shows.
        pick(budget, "Food");
        ((EditText) budget.findViewById(R.id.edit_content)).setText("Dinner");
        budget.findViewById(R.id.img_actionBar_right).performClick();
        returnResult(reg, budget);
        JsonNode row = ((PostEtcItemLayout) reg.mLayoutBudgetPost.getChildAt(0)).getData();
        // The amount kept by the filter is stored unchanged as the row's money.
        assertEquals(List.of(2, "Dinner", 123456789.25), List.of(row.get("moneyUsage").asInt(), row.get("detail").asText(), row.get("money").asDouble()));
        reg.finish();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aPlanIsReportedTheSameWay() {
        // user-3 reports a plan through the plan screens opened with PlanJobsTest's helpers; the
        // Config qualifiers fix the screen size.
        logIn("user-3");
        PlanDetailActivity plan = PlanJobsTest.openPlan(PlanJobsTest.openPlanList(), "Two slow days in Jeju");
        try {
            plan.moreButtonOfActionBar.performClick();
            // The more button starts a command menu screen, launched through PlanJobsTest's paced
            // launcher.
            Intent toMenu = AppRunner.nextStarted(plan);
            PlanCommandMenuActivity menu = PlanJobsTest.launchPaced(PlanCommandMenuActivity.class, toMenu);
            // The first command of the menu is Report.
            assertEquals("Report", ((TextView) menu.findViewById(R.id.btn_command_1)).getText().toString());
            menu.findViewById(R.id.btn_command_1).performClick();
            // The menu's result code, with no data, is fed back to the plan screen, which then
            // starts the report screen.
            shadowOf(plan).receiveResult(toMenu, shadowOf(menu).getResultCode(), null);
            ReportActivity report = PlanJobsTest.launchPaced(ReportActivity.class, AppRunner.nextStarted(plan));
            ((RadioButton) report.findViewById(R.id.btn_cause_1)).setChecked(true);
            // Cause 1 with no detail text is enough for the report to be sent.
            report.findViewById(R.id.img_actionBar_right).performClick();
            AppRunner.waitUntil(() -> dialogTexts(report).contains(report.getString(R.string.report_send_success)));
            JsonNode sent = WishBeenServer.posts().reports().get(WishBeenServer.posts().reports().size() - 1);
            // The report targets plan-1 with type plan and cause 1 stored as
            // REPORT_CONTENT_INVALID; no detail is checked here.
            assertEquals(List.of("plan", "plan-1", String.valueOf(Constants.REPORT_CONTENT_INVALID), "user-3"),
                    List.of(sent.get("targetType").asText(), sent.get("targetId").asText(), sent.get("type").asText(), sent.get("reporter").asText()));
        } finally {
            // Runs PlanJobsTest's framesAtOnceAgain in finally, so it happens whether or not the
            // test fails.
            new PlanJobsTest().framesAtOnceAgain();
        }
    }

    @Test
    public void postsAtASpotAndAPostWrittenFromTheSpot() {
        logIn("user-1");
        MainActivity main = AppRunner.startApp();
        // Opens the spot list for 1 from home and then the detail screen of the named spot.
        SpotDetailActivity spot = SpotJobsTest.openSpot(SpotJobsTest.openSpotList(main, "1"), "Copper Kettle Noodles");
        // Each poll scrolls the first RecyclerView down 200 pixels until a SpotPostView is among
        // the shown views.
        AppRunner.waitUntil(() -> { // the spot's posts are down the page
            ((androidx.recyclerview.widget.RecyclerView) find(spot.getWindow().getDecorView(), v -> v instanceof androidx.recyclerview.widget.RecyclerView)).scrollBy(0, 200);
            return find(spot.getWindow().getDecorView(), v -> v instanceof SpotPostView) != null;
        });
        // The more button inside the spot's post card opens the list of posts written at that
        // spot.
        find(spot.getWindow().getDecorView(), v -> v instanceof SpotPostView).findViewById(R.id.layout_more).performClick();
        PostListActivity2 posts = follow(spot, PostListActivity2.class);
        AppRunner.waitUntil(() -> text(posts, "Copper Kettle: worth the queue") != null);
        // The list must hold the post written at this spot and not post-9's lantern post.
        assertEquals(null, text(posts, "Lantern night walk, ticket included")); // written at another spot
        posts.finish();

        // The review button opens a writer bound to this spot.
        spot.findViewById(R.id.btn_review).performClick();
        SpotPostRegActivity reg = follow(spot, SpotPostRegActivity.class);
        reg.mEditPostTitle.setText("Broth refills are free");
        reg.findViewById(R.id.img_actionBar_right).performClick();
        // Saving asks for confirmation; after OK the writer opens the new post's detail screen.
        AppRunner.clickOk(AppRunner.dialogOf(reg));
        PostDetailActivity detail = follow(reg, PostDetailActivity.class);
        AppRunner.waitUntil(() -> text(detail, "Broth refills are free") != null);
        // The post is tied to this spot although no spot was picked in the writer.
        assertEquals("spot-mb-3", WishBeenServer.posts().storedPost(detail.mPostId).get("wroteAtSpot").asText());
        detail.finish();
        spot.finish();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aPostWrittenForAPlanGoesBackToThePlanEditor() {
        // openWriteChoice logs user-1 in and waits for the plan list.
        PostRegMethodSelectActivity method = openWriteChoice();
        tap(method, "Two slow days in Jeju");
        // Tapping the plan starts its detail screen, launched through PlanJobsTest's paced
        // launcher.
        PlanDetailActivity plan = PlanJobsTest.launchPaced(PlanDetailActivity.class, AppRunner.nextStarted(method));
        try {
            // The add-post button is waited for before it is clicked.
            AppRunner.waitUntil(() -> find(plan.getWindow().getDecorView(), v -> v.getId() == R.id.btn_add_post) != null);
            find(plan.getWindow().getDecorView(), v -> v.getId() == R.id.btn_add_post).performClick();
            PlanPostRegActivity reg = PlanJobsTest.launchPaced(PlanPostRegActivity.class, AppRunner.nextStarted(plan));
            // The plan writer's action bar shows the plan's title.
            assertEquals("Two slow days in Jeju", reg.mTxtActionBarTitle.getText().toString());
            assertEquals(View.GONE, reg.mBtnAddSpot.getVisibility()); // the event's spot, fixed
            reg.mEditPostTitle.setText("Pickers at seven");
            reg.findViewById(R.id.img_actionBar_right).performClick();
            AppRunner.clickOk(AppRunner.dialogOf(reg));
            // This writer opens no detail screen; it finishes with a result for the plan editor.
            AppRunner.waitUntil(reg::isFinishing);
            Intent result = shadowOf(reg).getResultIntent();
            // The result carries the day and time of the plan slot, 1 and 18 here, with -1 read if
            // an extra is missing.
            assertEquals(List.of(1, 18), List.of(result.getIntExtra("day", -1), result.getIntExtra("time", -1)));
            // The post goes back as a JSON string extra containing the typed title, and the slot's
            // spot comes back as jsonSpot.
            assertTrue(result.getStringExtra("jsonPost"), result.getStringExtra("jsonPost").contains("\"title\":\"Pickers at seven\""));
            assertTrue(result.getStringExtra("jsonSpot").contains("spot-mb-1"));
        } finally {
            new PlanJobsTest().framesAtOnceAgain();
        }
    }
}

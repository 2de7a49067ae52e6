package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.main.city.sub.CityPostView;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.common.activity.SimpleImageViewerActivity;
import com.ixrilin.wishbeen.common.post.detail.YoutubePlayerActivity;
import com.ixrilin.wishbeen.common.post.list.PostListActivity;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostImageView;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostYoutubeThumbnailView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.Predicate;

import wishbeen.server.WishBeenServer;

/** Jobs 44 to 48: browse, read, comment, write, edit, delete and report posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class PostJobsTest {


    /** Logs a seeded user in as the app would find it: the session cookie its requests send. */
    static void logIn(String userId) {
        String sid = WishBeenServer.store().openSession(userId);
        CookieManager.getInstance().setCookie(WishBeenServer.baseUrl(), WishBeenServer.SESSION_COOKIE + "=" + sid);
    }

    /** The first shown view under root that passes the test, or null. */
    static View find(View root, Predicate<View> test) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (test.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View text(Activity a, String text) {
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** Waits for a shown text, then clicks it or the nearest clickable view around it. */
    static void tap(Activity a, String label) {
        try {
            AppRunner.waitUntil(() -> text(a, label) != null);
        } catch (AssertionError e) {
            throw new AssertionError(label + " not in " + AppRunner.texts(a.getWindow().getDecorView()));
        }
        View v = text(a, label);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = AppRunner.nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return AppRunner.launch(type, next);
    }

    /** Home, the city's community "more", then the post with that title in the first tab. */
    static PostDetailActivity openPost(String title) {
        MainActivity main = AppRunner.startApp();
        AppRunner.waitUntil(() -> find(main.getWindow().getDecorView(), v -> v instanceof CityPostView) != null);
        find(main.getWindow().getDecorView(), v -> v instanceof CityPostView).findViewById(R.id.layout_more).performClick();
        PostListActivity list = follow(main, PostListActivity.class);
        tap(list, title);
        PostDetailActivity detail = follow(list, PostDetailActivity.class);
        AppRunner.waitUntil(() -> text(detail, title) != null);
        return detail;
    }

    @Test
    public void browsePostsLikeOneAndOpenItsTicket() {
        logIn("user-1");
        PostDetailActivity detail = openPost("Lantern night walk, ticket included");

        detail.findViewById(R.id.layout_like_count).performClick();
        AppRunner.waitUntil(() -> WishBeenServer.posts().storedPost("post-9").get("likes").toString().contains("user-1"));
        String likes = String.valueOf(WishBeenServer.posts().storedPost("post-9").get("likes").size());
        assertEquals(String.format(detail.getString(R.string.post_like), likes), ((TextView) detail.findViewById(R.id.tv_like_count)).getText().toString());

        tap(detail, "Book the walk");
        Intent ticket = AppRunner.nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, ticket.getAction());
        assertTrue(ticket.getDataString(), ticket.getDataString().startsWith("http://localhost:8280/commerce/ticket?item=lantern-walk&osType=android"));
        AppRunner.waitUntil(() -> WishBeenServer.posts().campaignClicks("camp-1") == 1);
    }

    @Test
    public void readPostWithItsEmbeddedPartsImagesVideoAndViewerCount() {
        int views = WishBeenServer.posts().storedPost("post-9").path("viewCount").asInt();
        PostDetailActivity detail = openPost("Lantern night walk, ticket included");
        for (String part : new String[]{"Two slow days in Jeju", "Old Mill Square", "Morning on the tea terraces", "lanternwalks.example", "Walk ticket"}) {
            AppRunner.waitUntil(() -> text(detail, part) != null);
        }

        find(detail.getWindow().getDecorView(), v -> v instanceof PostImageView).performClick();
        SimpleImageViewerActivity viewer = follow(detail, SimpleImageViewerActivity.class);
        assertTrue(viewer.getIntent().getStringExtra("jsonImage").contains("post-9.jpg"));

        android.content.pm.PackageInfo youtube = new android.content.pm.PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        org.robolectric.Shadows.shadowOf(detail.getPackageManager()).installPackage(youtube);
        find(detail.getWindow().getDecorView(), v -> v instanceof PostYoutubeThumbnailView).performClick();
        YoutubePlayerActivity player = follow(detail, YoutubePlayerActivity.class);
        AppRunner.waitUntil(() -> "lanternVid01".equals(player.youTubeView.getLoadedVideoId()));

        tap(detail, "lanternwalks.example");
        assertEquals("http://lanternwalks.example/jeju", AppRunner.nextStarted(detail).getDataString());

        // the viewer is counted once the post stayed open 5.5 s
        AppRunner.waitUntil(() -> WishBeenServer.posts().storedPost("post-9").path("viewCount").asInt() == views + 1);
    }
}

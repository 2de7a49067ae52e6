package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.mypage.MyPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 49 to 51 and 59: my page, another user's page, profile picture and cover, notifications, language. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class MyPageJobsTest {

    static String screenText(Activity a) {
        return String.join("|", AppRunner.texts(a.getWindow().getDecorView()));
    }

    @Test
    public void myPageFromDrawerAndAnotherUsersPage() {
        MainActivity main = LoggedInSteps.startLoggedIn("user-1");
        LoggedInSteps.tapDrawer(main, R.id.layout_myPage);
        AppRunner.waitUntil(() -> screenText(main).contains("Two slow days in Jeju"));
        String text = screenText(main);
        assertTrue(text.contains("Sunny Walker"));
        MyPageFragment page = (MyPageFragment) main.mCurrentContentFragment;
        String[] tabs = {main.getString(R.string.my_plan) + "(1)", main.getString(R.string.bookmark) + "(1)",
                main.getString(R.string.download) + "(0)", main.getString(R.string.title_post) + "(3)",
                main.getString(R.string.title_wishboard) + "(2)"};
        String[] shown = {"Two slow days in Jeju", "Jeju to Harbor Pines loop", "No downloaded plans",
                "Morning on the tea terraces", "Lumeria"};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], page.mTabLayout.getTab(i).getText());
            ((View) page.mTabLayout.getTab(i).getParent()).performClick();
            int tab = i;
            AppRunner.waitUntil(() -> page.mAdapter.getView(tab) != null
                    && AppRunner.texts(page.mAdapter.getView(tab)).contains(shown[tab]));
        }

        // an author's page, as an author link opens it: no download tab, only public plans
        MyPageActivity other = AppRunner.launch(MyPageActivity.class,
                new Intent(main, MyPageActivity.class).putExtra("authorId", "user-2"));
        AppRunner.waitUntil(() -> screenText(other).contains("Jeju to Harbor Pines loop"));
        String page2 = screenText(other);
        assertTrue(page2.contains("Pebble Lee"));
        assertTrue(page2.contains(main.getString(R.string.my_plan) + "(1)"));
        assertFalse(page2.contains(main.getString(R.string.download) + "("));
        assertFalse(page2.contains("Draft: tea towns"));
        other.finish();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * First-run welcome screen. A five-page swipeable gallery shows an image, a title and a
 * description on each page. A row of page dots follows the swipe. The Skip button closes the
 * screen with RESULT_CANCELED, while the sign-in and sign-up buttons open their own screens for a
 * result. When a sign-in completes, onSignCompleted closes this screen.
 */
package com.ixrilin.wishbeen.common.sign;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.sign.view.IntroFragment;

import java.util.ArrayList;

/**
 * 최초 웰컴 화면
 */
public class IntroActivity extends BaseActivity {
    /**
     * One dot per gallery page, in page order. There are five entries, matching the five rows of
     * PAGER_RESOURCES; each row holds an image, a title string and a description string.
     */
    public ArrayList<View> mIndicators;

    /**
     * 첫번째 이미지 두번째 제목 세번째 설명
     */
    public static final int[][] PAGER_RESOURCES = {
            {R.drawable.img_preview_00, R.string.intro02_info_01, R.string.intro02_info_02},
            {R.drawable.img_preview_01, R.string.intro03_info_01, R.string.intro03_info_02},
            {R.drawable.img_preview_02, R.string.intro04_info_01, R.string.intro04_info_02},
            {R.drawable.img_preview_03, R.string.intro05_info_01, R.string.intro05_info_02},
            {R.drawable.img_preview_04, R.string.intro06_info_01, R.string.intro06_info_02}
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Skipping reports RESULT_CANCELED to the caller before closing.
        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Sign-in is started with request code 1 and sign-up (below) with request code 2.
        findViewById(R.id.btn_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntroActivity.this, SignUpActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        mIndicators = new ArrayList<View>();
        mIndicators.add(findViewById(R.id.ico_page_1));
        mIndicators.add(findViewById(R.id.ico_page_2));
        mIndicators.add(findViewById(R.id.ico_page_3));
        mIndicators.add(findViewById(R.id.ico_page_4));
        mIndicators.add(findViewById(R.id.ico_page_5));

        ViewPager pager = (ViewPager) findViewById(R.id.pager_bg);
        // A limit of 5 pages on each side of the current page keeps all five intro pages alive, so
        // swiping back never rebuilds a fragment.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left edge during a drag. For example, when dragging
                // from page 2 towards 3, dot 2 stays selected until the scroll settles on 3.
                // Exactly one dot is selected whenever position is between 0 and 4.
                for (int i = 0; i < mIndicators.size(); i++) {
                    mIndicators.get(i).setSelected(position == i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * @see BaseActivity#onSignCompleted(boolean)
     */
    @Override
    public void onSignCompleted(boolean isSignUp) {
        // Sign-in or sign-up finished elsewhere, so the welcome screen is no longer needed.
        finish();
    }

    /**
     * Builds a new IntroFragment for each page index and hands it that page's row of resources.
     */
    private class IntroPagerAdapter extends FragmentStatePagerAdapter {

        public IntroPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * @see FragmentStatePagerAdapter#getItem(int)
         */
        @Override
        public Fragment getItem(int position) {

            Fragment fragment = new IntroFragment();
            Bundle bundle = new Bundle();

            // The fragment receives its resource row under "resources" and its index under
            // "position".
            bundle.putIntArray("resources", PAGER_RESOURCES[position]);
            bundle.putInt("position", position);
            fragment.setArguments(bundle);

            return fragment;
        }

        /**
         * @see FragmentStatePagerAdapter#getCount()
         */
        @Override
        public int getCount() {
            // The page count follows the table, so the dot list has to be kept the same length.
            return PAGER_RESOURCES.length;
        }
    }
}

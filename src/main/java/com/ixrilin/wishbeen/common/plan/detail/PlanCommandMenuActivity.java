/*
 * Shows a slide-up menu of plan commands and reports the chosen command to the caller as the
 * activity result code. onCreate reads flags and counts from intent extras and passes them to
 * setButton. setButton fills up to six buttons depending on whether the plan is the user's own and
 * whether the user is an influencer or a travel writer, and each button keeps its result code in
 * its view tag. The share and publish labels and selected states come from the static
 * PlanInfo.currentPlanInfo, which the caller sets before launch and finish clears. Cancel or a
 * backdrop tap closes the menu without setting a result.
 */
package com.ixrilin.wishbeen.common.plan.detail;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanInfo;

public class PlanCommandMenuActivity extends BaseActivity {
    /**
     * Intent extra keys. The three booleans default to false and the three counts are read as
     * strings.
     */
    public static final String KEY_MY_PLAN = "myplan";
    public static final String KEY_IS_RECOMMENDED = "isRecommended";
    public static final String KEY_IS_BOOKMARKED = "isBookmarked";
    public static final String KEY_IS_CUSTOMIZED = "isCustomized";
    public static final String KEY_RECOMMENDED_CNT = "recommendedCnt";
    public static final String KEY_BOOKMARKED_CNT = "bookmarkedCnt";
    public static final String KEY_CUSTOMIZED_CNT = "customizedCnt";

    /**
     * Dimmed backdrop: it fades in on create, is cleared on finish, and a tap on it closes the
     * menu.
     */
    public View bg;

    /**
     * Result codes stored as tags: 1000 recommend, 1001 bookmark, 1002 customize, 2001 share, 2002
     * download, 2003 influencer share, 2004 publish for revenue and 4001 report, matching the
     * label each button gets here. This method never hides buttons 1 to 3. Buttons 4 to 6 start
     * hidden and are shown only in the branches that fill them.
     */
    private void setButton(boolean myplan, boolean isRecommended, String recommendedCnt, boolean isBookmarked, String bookmarkedCnt, boolean isCustomized, String customizedCnt) {
        TextView btn1 = (TextView) findViewById(R.id.btn_command_1);
        TextView btn2 = (TextView) findViewById(R.id.btn_command_2);
        TextView btn3 = (TextView) findViewById(R.id.btn_command_3);
        TextView btn4 = (TextView) findViewById(R.id.btn_command_4);
        TextView btn5 = (TextView) findViewById(R.id.btn_command_5);
        TextView btn6 = (TextView) findViewById(R.id.btn_command_6);

        btn4.setVisibility(View.GONE);
        btn5.setVisibility(View.GONE);
        btn6.setVisibility(View.GONE);

        // Used only in the influencer and travel writer branches, so only those branches need
        // currentPlanInfo to be set.
        PlanInfo data = PlanInfo.currentPlanInfo;

        if (myplan) {
            btn1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_plan_recommend, 0, 0, 0);
            // If a count extra is missing, string concatenation puts the text null inside the
            // parentheses.
            btn1.setText(getString(R.string.recommend) + " (" + recommendedCnt + ")");
            btn1.setTag(1000);
            btn1.setSelected(isRecommended);

            btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_plan_bookmark, 0, 0, 0);
            btn2.setText(getString(R.string.bookmark) + " (" + bookmarkedCnt + ")");
            btn2.setTag(1001);
            btn2.setSelected(isBookmarked);

            btn3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_plan_customize, 0, 0, 0);
            btn3.setText(getString(R.string.customize) + " (" + customizedCnt + ")");
            btn3.setTag(1002);
            btn3.setSelected(isCustomized);

            // Own plan, influencer: button 4 is the influencer share, 5 the plain share, and for
            // travel writers 6 is publish for revenue.
            if (User.getInstance().isInfluencer()) {
                btn4.setVisibility(View.VISIBLE);
                btn4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_share, 0, 0, 0);
                btn4.setText(data.getShareButtonText(this.getBaseActivity()));
                btn4.setTag(2003);
                btn4.setSelected(data.didShareByInfluencer());
                btn5.setVisibility(View.VISIBLE);
                btn5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_share, 0, 0, 0);
                btn5.setText(getString(R.string.general_share));
                btn5.setTag(2001);
                btn5.setSelected(false);
                if (User.getInstance().isTravelWriter()) {
                    btn6.setVisibility(View.VISIBLE);
                    btn6.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_publish, 0, 0, 0);
                    btn6.setText(data.getPublishForRevenueButtonText(this.getBaseActivity()));
                    btn6.setTag(2004);
                    btn6.setSelected(data.isPublishedPlanForRevenue());
                }
            } else {
                // Own plan, not an influencer: button 4 is share, and for travel writers 5 is
                // publish for revenue.
                btn4.setVisibility(View.VISIBLE);
                btn4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_share, 0, 0, 0);
                btn4.setText(getString(R.string.share));
                btn4.setTag(2001);
                btn4.setSelected(false);
                if (User.getInstance().isTravelWriter()) {
                    btn5.setVisibility(View.VISIBLE);
                    btn5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_publish, 0, 0, 0);
                    btn5.setText(data.getPublishForRevenueButtonText(this.getBaseActivity()));
                    btn5.setTag(2004);
                    btn5.setSelected(data.isPublishedPlanForRevenue());
                }
            }
        } else {
            // Someone else's plan: button 1 is always report, and no selected state is set on it.
            btn1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_btn_report_00, 0, 0, 0);
            btn1.setText(R.string.report);
            btn1.setTag(4001);

            // Influencer: 2 is the influencer share, 3 the plain share and 4 download. Otherwise 2
            // is share and 3 download, and 4 stays hidden.
            if (User.getInstance().isInfluencer()) {
                btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_share, 0, 0, 0);
                btn2.setText(data.getShareButtonText(this.getBaseActivity()));
                btn2.setTag(2003);
                btn2.setSelected(data.didShareByInfluencer());
                btn3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_share, 0, 0, 0);
                btn3.setText(getString(R.string.general_share));
                btn3.setTag(2001);
                btn3.setSelected(false);
                btn4.setVisibility(View.VISIBLE);
                btn4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_btn_download_00, 0, 0, 0);
                btn4.setText(R.string.download);
                btn4.setTag(2002);
            } else {
                btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_share, 0, 0, 0);
                btn2.setText(getString(R.string.share));
                btn2.setTag(2001);
                btn2.setSelected(false);
                btn3.setVisibility(View.VISIBLE);
                btn3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_btn_download_00, 0, 0, 0);
                btn3.setText(R.string.download);
                btn3.setTag(2002);
            }
        }

        // Every command button works the same way: its Integer tag is unboxed into the result code
        // and the menu closes, so the caller picks the action in its result callback.
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(((int) view.getTag()));
                finish();
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(((int) view.getTag()));
                finish();
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(((int) view.getTag()));
                finish();
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(((int) view.getTag()));
                finish();
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(((int) view.getTag()));
                finish();
            }
        });

        btn5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(((int) view.getTag()));
                finish();
            }
        });

        btn6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setResult(((int) view.getTag()));
                finish();
            }
        });

        // Cancel closes without setResult, so the caller gets Android's default RESULT_CANCELED.
        findViewById(R.id.btn_command_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // After super.finish the backdrop is hidden, the exit animation is set and the shared
        // PlanInfo is cleared. A later launch that reaches the influencer or travel writer
        // branches needs it set again.
        super.finish();
        bg.setAlpha(0);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        PlanInfo.currentPlanInfo = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

        // Missing extras fall back to false, so without KEY_MY_PLAN the menu for someone else's
        // plan is shown.
        boolean myplan = getIntent().getBooleanExtra(KEY_MY_PLAN, false);
        boolean isRecommended = getIntent().getBooleanExtra(KEY_IS_RECOMMENDED, false);
        boolean isBookmarked = getIntent().getBooleanExtra(KEY_IS_BOOKMARKED, false);
        boolean isCustomized = getIntent().getBooleanExtra(KEY_IS_CUSTOMIZED, false);
        String recommendedCnt = getIntent().getStringExtra(KEY_RECOMMENDED_CNT);
        String bookmarkedCnt = getIntent().getStringExtra(KEY_BOOKMARKED_CNT);
        String customizedCnt = getIntent().getStringExtra(KEY_CUSTOMIZED_CNT);

        setContentView(R.layout.activity_plan_command_menu);

        // setButton runs before bg is assigned. Its listeners and finish only use bg after
        // onCreate has returned.
        setButton(myplan, isRecommended, recommendedCnt, isBookmarked, bookmarkedCnt, isCustomized, customizedCnt);

        bg = findViewById(R.id.background);
        bg.setAlpha(0);
        bg.animate().alpha(1f).setDuration(500).start();
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start also attaches the fade_in animation to the backdrop, in addition to the alpha
        // animation begun in onCreate.
        bg.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

/*
 * Hosts the app's main screen: a left slide-out drawer menu and a content frame whose fragment
 * follows the chosen menu row. resetDrawer redraws the drawer from the User singleton's state,
 * including login, notification count, counts, and travel writer and influencer status, and it
 * runs again each time that state changes. Choosing a row runs setCurrentFragment, which closes
 * the drawer, moves the highlight, shows a placeholder DummyFragment and builds the next fragment.
 * changeContentFragment then swaps that fragment in, either from onDrawerClosed or directly after
 * setCurrentFragment where no drawer close is awaited. The activity also binds PlanDownloadService
 * so the exit dialog can stop running downloads, uploads profile and cover images picked in the
 * gallery, and can relaunch the app through AlarmManager.
 */
package com.ixrilin.wishbeen.common.main;

import androidx.fragment.app.FragmentTransaction;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.StartUpActivity;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.campaign.CampaignsFragment;
import com.ixrilin.wishbeen.common.cashBack.CashBackRequestFragment;
import com.ixrilin.wishbeen.common.cashBack.CashBacksFragment;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.download.PlanDownloadListView;
import com.ixrilin.wishbeen.common.download.service.PlanDownloadService;
import com.ixrilin.wishbeen.common.influencer.ApplyInfluencerActivity;
import com.ixrilin.wishbeen.common.influencer.InfluencerRevenuesFragment;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.launcher.noti.NotiProcessor;
import com.ixrilin.wishbeen.common.launcher.uri.UriProcessor;
import com.ixrilin.wishbeen.common.main.commerce.CommerceWebViewFragment;
import com.ixrilin.wishbeen.common.main.home.HomeFragment;
import com.ixrilin.wishbeen.common.mypage.MyPageFragment;
import com.ixrilin.wishbeen.common.mypage.notification.NotificationActivity;
import com.ixrilin.wishbeen.common.plan.transaction.PlanBasicInfoRegActivity;
import com.ixrilin.wishbeen.common.requester.MyPageRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.AboutWebviewActivity;
import com.ixrilin.wishbeen.common.setting.SettingFragment;
import com.ixrilin.wishbeen.common.sign.IntroActivity;
import com.ixrilin.wishbeen.common.travelWriter.ApplyTravelWriterActivity;
import com.ixrilin.wishbeen.common.travelWriter.TravelWriterRevenuesFragment;
import com.ixrilin.wishbeen.common.utils.ImageUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;
import com.ixrilin.wishbeen.common.wishBeenPoint.WishBeenPointsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MainActivity extends BaseActivity {
    /**
     * Request code for the PendingIntent built in restartApp; FLAG_CANCEL_CURRENT there replaces
     * any earlier pending intent created with this same code.
     */
    public static final int MAGICAL_NUMBER = 987123;


    /**
     * Menu row shown at launch and after a sign-in that does not keep content. setCurrentFragment
     * casts the view this id names to ViewGroup, so it must be a row container.
     */
    public static final int START_MENU_RES_ID = R.id.layout_home;
    /**
     * Set from the binder in mConnection.onServiceConnected and reset to null on disconnect, so it
     * stays null until the connection is made; showCloseDialog checks for that.
     */
    public PlanDownloadService mPlanDownloadService;
    /**
     * Set by bindService and cleared by unbindService, so onDestroy only unbinds a connection this
     * activity asked for.
     */
    public boolean mIsBound = false;
    // default. 무언가를 클릭하여 보내고 났을 때에만 변경한다.
    public boolean mIsMenuChanged = false;
    /**
     * Fragment for the selected menu row. setCurrentFragment creates it, but only
     * changeContentFragment puts it in the content frame, so it is not attached between those two
     * calls.
     */
    public BaseFragment mCurrentContentFragment;

    /**
     * Placeholder that setCurrentFragment puts in the content frame in place of the detached old
     * fragment; changeContentFragment removes this same instance again.
     */
    public DummyFragment mDummyFragment;
    /**
     * Row whose children setCurrentFragment marks activated. changeContentFragment copies it into
     * mPrevLayoutMenu, which clearMenu deactivates when another row is chosen.
     */
    public ViewGroup mCurrentLayoutMenu;
    public ViewGroup mPrevLayoutMenu;
    public WishBeenDefaultActionBar mActionBar;

    public DrawerLayout mDrawerLayout;

    /**
     * Header images come in pairs: the user views show when logged in and the empty ones when
     * logged out, and resetDrawer toggles each pair.
     */
    public SimpleDraweeView mImgUserThumbnail;
    public SimpleDraweeView mImgEmptyThumbnail;
    public SimpleDraweeView mImgUserCover;
    public ImageView mImgEmptyCover;

    public View mLayoutNotification;
    public View mImgNotification;

    public View mLayoutLoginInfo;
    public View mLayoutLogoutInfo;
    public TextView mTxtNickName;
    public TextView mTxtEmail;

    public View mLayoutNewPlan;
    public View mLayoutMyCounts;

    public View mLayoutMyPlanCnt;
    public View mLayoutBookmarkCnt;
    public View mLayoutDownloadCnt;
    public View mLayoutPostCnt;
    public View mLayoutWishboardCnt;

    public TextView mTxtMyPlanCnt;
    public TextView mTxtBookmarkCnt;
    public TextView mTxtDownloadCnt;
    public TextView mTxtPostCnt;
    public TextView mTxtWishboardCnt;

    /**
     * Menu rows; most pass their own view id to setCurrentFragment, whose switch maps that id to a
     * fragment class.
     */
    public View mLayoutHome;
    public View mLayoutMyPage;
    public View mLayoutSetting;
    public View mLayoutFlight;
    public View mLayoutAsk;
    public View mLayoutIntroduce;
    public View mLayoutCampaign;
    public View mLayoutTravelWriter;
    public View mLayoutInfluencer;
    public View mLayoutWishbeenPoint;
    public View mPointsDevideLine;
    public View mLayoutCashBackRequest;
    public View mLayoutCashBackTransfer;
    public View mLayoutCashBackPartner;

    /**
     * Second half of a menu switch: it removes the dummy and puts mCurrentContentFragment into the
     * content frame. Recording mPrevLayoutMenu here lets the next setCurrentFragment unhighlight
     * this row. Clearing mIsMenuChanged keeps onDrawerClosed from swapping the same fragment in
     * again on a later close.
     */
    private void changeContentFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(mDummyFragment);
        ft.replace(R.id.content_frame, mCurrentContentFragment);
        ft.commit();

        mPrevLayoutMenu = mCurrentLayoutMenu;
        mIsMenuChanged = false;
    }

    /**
     * Deactivates the children of the previously shown row. It returns at once before the first
     * changeContentFragment, because until then mPrevLayoutMenu is null.
     */
    private void clearMenu() {
        if (mPrevLayoutMenu == null)
            return;

        for (int i = 0; i < mPrevLayoutMenu.getChildCount(); i++) {
            View childView = mPrevLayoutMenu.getChildAt(i);
            childView.setActivated(false);
        }
    }

    /**
     * Rebuilds the whole drawer from the User singleton each time it is called. Callers are
     * onCreate, the left button before the drawer opens for a logged-in user, the my-info,
     * notification and sign-in callbacks, and each finished image upload. Click listeners are set
     * again on every call; setOnClickListener replaces the earlier one, so repeated calls do not
     * stack handlers.
     */
    private void resetDrawer() {
        if (User.getInstance().isLogined()) {
            mLayoutLoginInfo.setVisibility(View.VISIBLE);
            mLayoutLogoutInfo.setVisibility(View.GONE);

            mImgNotification.setVisibility(View.VISIBLE);

            // A notiCnt above zero activates the bell and switches the action bar's left button to
            // the _01 icon. Zero or a negative count uses _00, the same icon shown when logged
            // out.
            if (User.getInstance().getNotiCnt() > 0) {
                mImgNotification.setActivated(true);
                mActionBar.showLeftBtn(R.drawable.ico_top_navigation_01);
            }
            else {
                mImgNotification.setActivated(false);
                mActionBar.showLeftBtn(R.drawable.ico_top_navigation_00);
            }

            // The launcher badge gets the raw count here and 0 in the logged-out branch.
            Utils.updateIconBadge(this, User.getInstance().getNotiCnt());
            mLayoutNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 알림 화면으로 이동한다.
                    Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                    startActivity(intent);
                }
            });

            mTxtNickName.setText(User.getInstance().getNickName());
            mTxtEmail.setText(User.getInstance().getEmailAddress());

            // With no profile image, the "user" entry of Initializer's default images is used
            // instead, so a thumbnail path is still built.
            JsonNode profileImageJsonNode = User.getInstance().getProfileImage();
            if (profileImageJsonNode == null) {
                profileImageJsonNode = Initializer.getInstance().defaultImages.get().get("user");
            }

            String imagePath = WishBeenImagePath.makeThumbnailImagePath(profileImageJsonNode, WishBeenImagePath.SIZE_MAIN_USER);
            FrescoHelper.displayImage(mImgUserThumbnail, imagePath, false);

            mImgEmptyThumbnail.setVisibility(View.GONE);
            mImgUserThumbnail.setVisibility(View.VISIBLE);
            mImgUserThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first. The gallery then opens in single-select mode
                    // with request code 30, which onActivityResult handles as a profile image
                    // upload.
                    getBaseActivity().dialogs.showConfirmDialog(R.string.message_021, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {
                            sendEvent("myPage", "gallery", "profileImg");

                            Intent pIntent = new Intent(MainActivity.this, ImageGalleryActivity.class); // 갤러리 화면
                            pIntent.putExtra("screen_type", MainActivity.this.getClass());
                            pIntent.putExtra("selectType", ImageGalleryActivity.SelectType.SINGLE);
                            MainActivity.this.startActivityForResult(pIntent, 30);
                        }
                    });
                }
            });

            // Without a back image, a bundled no-cover drawable is shown through the same
            // SimpleDraweeView, so the empty-cover ImageView is hidden in both cases.
            JsonNode coverImageJsonNode = User.getInstance().getBackImage();
            if (coverImageJsonNode != null) {

                String coverImagePath =
                        WishBeenImagePath.makeThumbnailImagePath(coverImageJsonNode, WishBeenImagePath.SIZE_MAIN_USER_BACKGROUND);
                FrescoHelper.displayImage(mImgUserCover, coverImagePath, false);
            } else {
                String coverImagePath = Utils.getResUri(R.drawable.img_nocover_00);
                FrescoHelper.displayImage(mImgUserCover, coverImagePath, false);
            }

            mImgEmptyCover.setVisibility(View.GONE);
            mImgUserCover.setVisibility(View.VISIBLE);

            mImgUserCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the thumbnail, but with request code 31, which onActivityResult
                    // treats as a cover image upload.
                    getBaseActivity().dialogs.showConfirmDialog(R.string.message_077, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {
                            sendEvent("myPage", "gallery", "coverImg");

                            Intent pIntent = new Intent(MainActivity.this, ImageGalleryActivity.class); // 갤러리 화면
                            pIntent.putExtra("screen_type", MainActivity.this.getClass());
                            pIntent.putExtra("selectType", ImageGalleryActivity.SelectType.SINGLE);
                            MainActivity.this.startActivityForResult(pIntent, 31);
                        }
                    });
                }
            });

            // Tapping the nickname or the email opens My Page with no arguments.
            mTxtNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentFragment(R.id.layout_myPage, null);
                }
            });

            mTxtEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentFragment(R.id.layout_myPage, null);
                }
            });

            mLayoutMyPage.setVisibility(View.VISIBLE);
            mLayoutMyCounts.setVisibility(View.VISIBLE);

            // The download count comes from PlanDownloadListView rather than User and is
            // concatenated into a String before setText; the other counts are passed as User
            // returns them.
            mTxtMyPlanCnt.setText(User.getInstance().getMyPlanCount());
            mTxtBookmarkCnt.setText(User.getInstance().getBookmarkPlanCount());
            mTxtDownloadCnt.setText(PlanDownloadListView.getDownloadPlanCount() + "");
            mTxtPostCnt.setText(User.getInstance().getMyPostCount());
            mTxtWishboardCnt.setText(User.getInstance().getScrapSpotCount());

            // Each count row opens My Page with its own "active" value: myPlan, myBookmark,
            // myDownload, myPost, or myFavorite for the wishboard row.
            mLayoutMyPlanCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("active", "myPlan");
                    setCurrentFragment(R.id.layout_myPage, bundle);
                }
            });

            mLayoutBookmarkCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("active", "myBookmark");
                    setCurrentFragment(R.id.layout_myPage, bundle);
                }
            });

            mLayoutDownloadCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("active", "myDownload");
                    setCurrentFragment(R.id.layout_myPage, bundle);
                }
            });

            mLayoutPostCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("active", "myPost");
                    setCurrentFragment(R.id.layout_myPage, bundle);
                }
            });

            mLayoutWishboardCnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("active", "myFavorite");
                    setCurrentFragment(R.id.layout_myPage, bundle);
                }
            });

            // The travel writer, influencer, point and two cashback rows, plus their divider,
            // appear only when the current parameter language is exactly "ko-KR". Any other value,
            // and the logged-out branch, hides all six views. The cashback partner row is not
            // toggled here.
            if (Initializer.getInstance().locale.getCurrentParamLanguage().equals("ko-KR")) {
                mPointsDevideLine.setVisibility(View.VISIBLE);
                mLayoutTravelWriter.setVisibility(View.VISIBLE);
                mLayoutInfluencer.setVisibility(View.VISIBLE);
                mLayoutWishbeenPoint.setVisibility(View.VISIBLE);
                mLayoutCashBackRequest.setVisibility(View.VISIBLE);
                mLayoutCashBackTransfer.setVisibility(View.VISIBLE);

                RobotoTextView travelWriterText = (RobotoTextView) mDrawerLayout.findViewById(R.id.travel_writer_menu_text);
                ImageView travelWriterIcon = (ImageView) mDrawerLayout.findViewById(R.id.travel_writer_menu_icon);
                // The label follows the same precedence as clickTravelWriter: approved writer
                // first, then waiting, then denied, then not applied. Only an approved writer gets
                // the point icon.
                if (User.getInstance().isTravelWriter()) {
                    travelWriterText.setText(R.string.title_revenue_of_publish);
                    travelWriterIcon.setImageResource(R.drawable.ico_navigation_point_menu);
                } else {
                    if (User.getInstance().isWaitApprovalTravelWriter()) {
                        travelWriterText.setText(R.string.title_waiting_appoval_travel_writer);
                    } else if (User.getInstance().isDeniedToApplyTravelWriter()) {
                        travelWriterText.setText(R.string.title_denied_to_apply_travel_writer);
                    } else {
                        travelWriterText.setText(R.string.title_apply_travel_writer);
                    }
                    travelWriterIcon.setImageResource(R.drawable.ico_navigation_menu06);
                }

                // The influencer row is looked up and set in both branches, so its text and icon
                // always match the current status after a redraw.
                if (User.getInstance().isInfluencer()) {
                    RobotoTextView influencerText = (RobotoTextView) mDrawerLayout.findViewById(R.id.influencer_menu_text);
                    influencerText.setText(R.string.title_shared_contents);
                    ImageView influencerIcon = (ImageView) mDrawerLayout.findViewById(R.id.influencer_menu_icon);
                    influencerIcon.setImageResource(R.drawable.ico_navigation_point_menu);
                } else {
                    RobotoTextView influencerText = (RobotoTextView) mDrawerLayout.findViewById(R.id.influencer_menu_text);
                    influencerText.setText(R.string.title_apply_influencer);
                    ImageView influencerIcon = (ImageView) mDrawerLayout.findViewById(R.id.influencer_menu_icon);
                    influencerIcon.setImageResource(R.drawable.ico_navigation_menu06);
                }

                // Labels are built as the localized title, then " : ", then the value; for
                // example, a title "Points" with a total of 1500 reads "Points : 1500".
                RobotoTextView wishbeenPointText = (RobotoTextView) mDrawerLayout.findViewById(R.id.wishbeen_point_menu_text);
                String wpText = getResources().getString(R.string.title_wishbeen_point);
                wishbeenPointText.setText(new StringBuilder(wpText).append(" : ").append(User.getInstance().getTotalWbp()).toString());

                RobotoTextView wishbeenCashBackTransferText = (RobotoTextView) mDrawerLayout.findViewById(R.id.wishbeen_cashback_transfer);
                String cashBackText = getResources().getString(R.string.title_wishbeen_cashback_transfer);
                wishbeenCashBackTransferText.setText(new StringBuilder(cashBackText).append(" : ").append(User.getInstance().getTotalCashBack()).toString());
            } else {
                mPointsDevideLine.setVisibility(View.GONE);
                mLayoutTravelWriter.setVisibility(View.GONE);
                mLayoutInfluencer.setVisibility(View.GONE);
                mLayoutWishbeenPoint.setVisibility(View.GONE);
                mLayoutCashBackRequest.setVisibility(View.GONE);
                mLayoutCashBackTransfer.setVisibility(View.GONE);
            }

        } else {
            // Logged-out state: the badge is cleared, the default navigation icon is shown, and
            // the My Page row and counts are hidden.
            Utils.updateIconBadge(this, 0);
            mActionBar.showLeftBtn(R.drawable.ico_top_navigation_00);

            mLayoutMyPage.setVisibility(View.GONE);
            mLayoutMyCounts.setVisibility(View.GONE);

            mLayoutLoginInfo.setVisibility(View.GONE);
            mLayoutLogoutInfo.setVisibility(View.VISIBLE);

            mImgNotification.setVisibility(View.GONE);

            mImgUserThumbnail.setImageURI("");
            mImgUserThumbnail.setVisibility(View.GONE);

            mImgEmptyThumbnail.setVisibility(View.VISIBLE);

            mImgUserCover.setImageURI("");
            mImgUserCover.setVisibility(View.GONE);
            mImgEmptyCover.setVisibility(View.VISIBLE);

            // In this state only the empty cover gets a listener, and it opens IntroActivity.
            mImgEmptyCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                    startActivity(intent);
                }
            });

            mPointsDevideLine.setVisibility(View.GONE);
            mLayoutTravelWriter.setVisibility(View.GONE);
            mLayoutInfluencer.setVisibility(View.GONE);
            mLayoutWishbeenPoint.setVisibility(View.GONE);
            mLayoutCashBackRequest.setVisibility(View.GONE);
            mLayoutCashBackTransfer.setVisibility(View.GONE);
        }

        // The rows below are wired in both login states. New plan is gated by
        // WishBeenUtils.checkLogin; when that returns false, nothing is started here.
        mLayoutNewPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WishBeenUtils.checkLogin(MainActivity.this))
                    return;

                Intent intent = new Intent(MainActivity.this, PlanBasicInfoRegActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        // Home, My Page, Settings, Campaign, point and cashback request and transfer rows pass
        // their own view id as layoutId, so the choice of fragment lives in setCurrentFragment's
        // switch.
        mLayoutHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentFragment(v.getId(), null);
            }
        });

        mLayoutMyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentFragment(v.getId(), null);
            }
        });

        mLayoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentFragment(v.getId(), null);
            }
        });

        // Flight and cashback partner both build a CommerceWebViewFragment. The screen_type
        // argument, 2 here and 3 for the partner row, is what differs between them.
        mLayoutFlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putInt("screen_type", 2);
                setCurrentFragment(v.getId(), bundle);
                sendEvent("sidebar", "button", "flight");
            }
        });

        // Feedback and about are not routed through setCurrentFragment, so neither the highlighted
        // row nor the content fragment changes.
        mLayoutAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WishBeenUtils.sendFeedback(getBaseActivity());
                sendEvent("sidebar", "button", "feedback");
            }
        });

        mLayoutIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), AboutWebviewActivity.class);
                startActivity(intent);

                sendEvent("sidebar", "button", "about");
            }
        });

        mLayoutCampaign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentFragment(v.getId(), null);
            }
        });

        // These two rows delegate to clickTravelWriter and clickInfluencer, which use the user's
        // status to choose between a revenue fragment and another activity or dialog.
        mLayoutTravelWriter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTravelWriter();
            }
        });

        mLayoutInfluencer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInfluencer();
            }
        });

        mLayoutWishbeenPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentFragment(v.getId(), null);
            }
        });

        mLayoutCashBackPartner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("screen_type", 3);
                setCurrentFragment(v.getId(), bundle);
                sendEvent("sidebar", "button", "cashback_partner");
            }
        });

        mLayoutCashBackRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentFragment(v.getId(), null);
            }
        });

        mLayoutCashBackTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentFragment(v.getId(), null);
            }
        });
    }

    /**
     * Approved writers get their revenue fragment, and pending or denied applicants get only an
     * explanatory dialog. Everyone else must have stateConnectedEmail equal to "connected" before
     * ApplyTravelWriterActivity starts. Unlike the fragment path, the dialog paths leave the
     * drawer open.
     */
    public void clickTravelWriter() {
        if (User.getInstance().isTravelWriter()) {
            setCurrentFragment(R.id.layout_travel_writer, null);
        } else if (User.getInstance().isWaitApprovalTravelWriter()) {
            dialogs.showSimpleDialog(R.string.message_waiting_approval_travel_writer_by_admin);
        } else if (User.getInstance().isDeniedToApplyTravelWriter()) {
            dialogs.showSimpleDialog(R.string.message_denied_to_apply_travel_writer_by_admin);
        } else {
            if (!User.getInstance().getStateConnectedEmail().equals("connected")) {
                getBaseActivity().dialogs.showSimpleDialog(R.string.message_you_must_accept_email_verification);
                return;
            }
            startActivity(new Intent(getBaseActivity(), ApplyTravelWriterActivity.class));
        }
    }

    /**
     * Influencers see their revenue fragment; everyone else is sent to ApplyInfluencerActivity
     * without further checks.
     */
    public void clickInfluencer() {
        if (User.getInstance().isInfluencer()) {
            setCurrentFragment(R.id.layout_influencer, null);
        } else {
            startActivity(new Intent(getBaseActivity(), ApplyInfluencerActivity.class));
        }
    }

    /**
     * First half of a menu switch: closes the drawer, moves the highlight, swaps the old fragment
     * for a fresh DummyFragment, creates the new fragment with arg and sets mIsMenuChanged. The
     * new fragment appears only when changeContentFragment runs. Example: with Home shown, tapping
     * Settings highlights the setting row, detaches HomeFragment, shows the dummy and creates
     * SettingFragment; once the drawer finishes closing, onDrawerClosed swaps SettingFragment in.
     */
    private void setCurrentFragment(int layoutId, Bundle arg) {
        mDrawerLayout.closeDrawer(Gravity.START);

        mActionBar.show();

        // findViewById is called on the activity, not the drawer, and the cast requires the id to
        // name a ViewGroup row.
        mCurrentLayoutMenu = (ViewGroup) findViewById(layoutId);
        mIsMenuChanged = true; // 메뉴가 새로이 변경되었음을 notify한다.

        // Runs before the new row is activated, so choosing the same row again still leaves its
        // children activated.
        clearMenu();

        for (int i = 0; i < mCurrentLayoutMenu.getChildCount(); i++) {
            View childView = mCurrentLayoutMenu.getChildAt(i);
            childView.setActivated(true);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Null only on the first call from onCreate, when nothing has been shown yet.
        if (mCurrentContentFragment != null)
            ft.detach(mCurrentContentFragment);

        // A new dummy is made each time and kept in mDummyFragment, so changeContentFragment
        // removes this exact instance.
        mDummyFragment = new DummyFragment();
        ft.replace(R.id.content_frame, mDummyFragment);
        ft.commit();

        // Each call builds a new fragment instance, so returning to a row gives a new screen
        // object rather than the detached one.
        switch (layoutId) {
            case R.id.layout_home:
                mCurrentContentFragment = new HomeFragment();
                break;
            case R.id.layout_myPage:
                mCurrentContentFragment = new MyPageFragment();
                break;
            case R.id.layout_setting:
                mCurrentContentFragment = new SettingFragment();
                break;
            case R.id.layout_flight:
                mCurrentContentFragment = new CommerceWebViewFragment();
                break;
            case R.id.layout_cashback_partner:
                mCurrentContentFragment = new CommerceWebViewFragment();
                break;
            case R.id.layout_campaign:
                mCurrentContentFragment = new CampaignsFragment();
                break;
            case R.id.layout_travel_writer:
                mCurrentContentFragment = new TravelWriterRevenuesFragment();
                break;
            case R.id.layout_influencer:
                mCurrentContentFragment = new InfluencerRevenuesFragment();
                break;
            case R.id.layout_wishbeen_point:
                mCurrentContentFragment = new WishBeenPointsFragment();
                break;
            case R.id.layout_cashback_request:
                mCurrentContentFragment = new CashBackRequestFragment();
                break;
            case R.id.layout_cashback_transfer:
                mCurrentContentFragment = new CashBacksFragment();
                break;
        }

        // arg is null for most rows, and that null is passed through as is.
        mCurrentContentFragment.setArguments(arg);
    }

    /**
     * Views are looked up before resetDrawer, which uses them. The launch switch to Home is
     * completed with a direct changeContentFragment rather than waiting for onDrawerClosed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = setLeftSlideMenu(R.layout.layout_main_menu);

        mDrawerLayout.addDrawerListener(mDrawerListener);

        // For a logged-in user, the left button first reloads the user through User.reset, and
        // both the redraw and the opening happen inside its callback. The drawer therefore opens
        // with fresh data only after reset reports back. A logged-out user gets the drawer at
        // once.
        mActionBar = setDefaultTopActionBar(true);
        mActionBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 로그인 상태이면 사용자 정보를 갱신한 뒤 메뉴를 연다.
                if (User.getInstance().isLogined()) {
                    User.getInstance().reset(MainActivity.this, new DefaultEventListener<Void>() {
                        @Override
                        public void onEvent(Void aVoid) {
                            resetDrawer();
                            mDrawerLayout.openDrawer(Gravity.START); // 레프트 메뉴 오픈
                        }
                    });
                } else {
                    mDrawerLayout.openDrawer(Gravity.START); // 레프트 메뉴 오픈
                }
            }
        });


        // Header and menu views are looked up inside mDrawerLayout, which setLeftSlideMenu
        // returned for the slide menu layout.
        mImgUserThumbnail = (SimpleDraweeView) mDrawerLayout.findViewById(R.id.img_user_thumbnail);
        mImgEmptyThumbnail = (SimpleDraweeView) mDrawerLayout.findViewById(R.id.img_empty_thumbnail);
        mImgUserCover = (SimpleDraweeView) mDrawerLayout.findViewById(R.id.img_user_cover);
        mImgEmptyCover = (ImageView) mDrawerLayout.findViewById(R.id.img_empty_cover);

        mLayoutNotification = mDrawerLayout.findViewById(R.id.layout_notification);
        mImgNotification = mDrawerLayout.findViewById(R.id.img_notification);

        mLayoutLoginInfo = mDrawerLayout.findViewById(R.id.layout_login_info);
        mLayoutLogoutInfo = mDrawerLayout.findViewById(R.id.layout_logout_info);
        mTxtNickName = (TextView) mDrawerLayout.findViewById(R.id.txt_nickName);
        mTxtEmail = (TextView) mDrawerLayout.findViewById(R.id.txt_email);

        mLayoutNewPlan = mDrawerLayout.findViewById(R.id.layout_new_plan);
        mLayoutMyCounts = mDrawerLayout.findViewById(R.id.layout_myCounts);
        mLayoutMyPlanCnt = mDrawerLayout.findViewById(R.id.layout_myPlanCnt);
        mLayoutBookmarkCnt = mDrawerLayout.findViewById(R.id.layout_bookmarkCnt);
        mLayoutDownloadCnt = mDrawerLayout.findViewById(R.id.layout_downloadCnt);
        mLayoutPostCnt = mDrawerLayout.findViewById(R.id.layout_postCnt);
        mLayoutWishboardCnt = mDrawerLayout.findViewById(R.id.layout_wishboardCnt);

        mTxtMyPlanCnt = (TextView) mDrawerLayout.findViewById(R.id.txt_myPlanCnt);
        mTxtBookmarkCnt = (TextView) mDrawerLayout.findViewById(R.id.txt_bookmarkCnt);
        mTxtDownloadCnt = (TextView) mDrawerLayout.findViewById(R.id.txt_downloadCnt);
        mTxtPostCnt = (TextView) mDrawerLayout.findViewById(R.id.txt_postCnt);
        mTxtWishboardCnt = (TextView) mDrawerLayout.findViewById(R.id.txt_wishboardCnt);

        mLayoutHome = mDrawerLayout.findViewById(R.id.layout_home);
        mLayoutMyPage = mDrawerLayout.findViewById(R.id.layout_myPage);
        mLayoutSetting = mDrawerLayout.findViewById(R.id.layout_setting);
        mLayoutFlight = mDrawerLayout.findViewById(R.id.layout_flight);
        mLayoutAsk = mDrawerLayout.findViewById(R.id.layout_ask);
        mLayoutIntroduce = mDrawerLayout.findViewById(R.id.layout_introduce);

        mLayoutCampaign = mDrawerLayout.findViewById(R.id.layout_campaign);
        mLayoutTravelWriter = mDrawerLayout.findViewById(R.id.layout_travel_writer);
        mLayoutInfluencer = mDrawerLayout.findViewById(R.id.layout_influencer);
        mLayoutCashBackPartner = mDrawerLayout.findViewById(R.id.layout_cashback_partner);
        mLayoutWishbeenPoint = mDrawerLayout.findViewById(R.id.layout_wishbeen_point);
        mLayoutCashBackRequest = mDrawerLayout.findViewById(R.id.layout_cashback_request);
        mLayoutCashBackTransfer = mDrawerLayout.findViewById(R.id.layout_cashback_transfer);
        mPointsDevideLine = mDrawerLayout.findViewById(R.id.main_menu_points_devide_line);


        resetDrawer();

        // Binds the download service before the first fragment is set up; onDestroy undoes the
        // binding.
        bindService();

        setCurrentFragment(START_MENU_RES_ID, null);

        changeContentFragment();
    }

    /**
     * Only onDrawerOpened and onDrawerClosed act: both send an event through sendEvent, and the
     * close handler also completes a pending menu switch.
     */
    public DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // 드로워가 여닫히는 동안 호출된다.
            // slideOffset 변수로 0~1 실수의 값을 받아보면 얼마나 슬라이딩된상태인지 판단할 수 있다.
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            sendEvent("menu", "drawer", "open");
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            sendEvent("menu", "drawer", "close");

            // True only between setCurrentFragment and changeContentFragment, so just opening and
            // closing the drawer leaves the content as it is.
            if (mIsMenuChanged) {
                changeContentFragment();
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            // 드로워의 상태가 바뀔때마다 호출된다.
            // 드래그하다가 놔두면 잠깐 멈추게 되는데 이때 newState가
            // 0이면 가만히 없는 상태, 1이면 드래그하는 상태 , 2면 놓았을때 다시 자동으로 슬라이딩되는 상태
        }
    };

    /**
     * Runs the URI and notification processors on every start, after super.onStart, passing this
     * activity in.
     */
    @Override
    public void onStart() {
        super.onStart();
        UriProcessor.checkAndStart(this);
        NotiProcessor.checkAndStart(this);
    }

    /**
     * Reloads the user data and redraws the drawer once reset calls back, so counts and labels
     * reflect the update.
     */
    @Override
    public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command) {
        User.getInstance().reset(this, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void aVoid) {
                resetDrawer();
            }
        });
    }

    /**
     * Stores the new count before resetDrawer, which reads it back for the bell state, the left
     * icon and the launcher badge.
     */
    @Override
    public void onNotification(int notiCnt) {
        User.getInstance().setNotiCnt(notiCnt);
        resetDrawer();
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * Keeps the bound service reference in mPlanDownloadService for the lifetime of the
     * connection.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.
            mPlanDownloadService = ((PlanDownloadService.LocalBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Called when the connection with the service has been
            // unexpectedly lost.
            mPlanDownloadService = null;
        }
    };

    /**
     * mIsBound is set right after the bind request, which lets unbindService release this
     * connection later.
     */
    public void bindService() {
        bindService(new Intent(this, PlanDownloadService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    public void unbindService() {
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * The message depends on whether a download is running when the dialog opens. The confirm
     * handler checks the state again at click time rather than reusing isDownloading. On confirm,
     * running downloads are stopped, BaseWishBeenApplication.isStarted is reset and the activity
     * finishes.
     */
    public void showCloseDialog() {
        boolean isDownloading = (mPlanDownloadService != null && mPlanDownloadService.isDownloading());
        int msgRes = isDownloading ? R.string.message_032 : R.string.message_022;

        dialogs.showConfirmDialog(msgRes, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                if (mPlanDownloadService != null && mPlanDownloadService.isDownloading()) {
                    mPlanDownloadService.stopAll();
                }
                BaseWishBeenApplication.isStarted = false;
                MainActivity.this.finish();
            }
        });
    }

    /**
     * Back is always consumed. It first closes an open drawer, then returns to Home from any other
     * screen, and only on Home asks to close the app. Going home calls changeContentFragment
     * directly, since no drawer close is awaited here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            } else {
                if( mCurrentContentFragment instanceof HomeFragment == false) {
                    setCurrentFragment(R.id.layout_home, null);
                    changeContentFragment();
                } else {
                    showCloseDialog();
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unbinds before super.onDestroy; when mIsBound is false, nothing is unbound.
     */
    @Override
    public void onDestroy() {
        unbindService();
        super.onDestroy();
    }

    /**
     * In every case the drawer is closed and redrawn for the new login state. When keepContent is
     * false, Home is rebuilt and swapped in directly; that call clears mIsMenuChanged, so a later
     * onDrawerClosed does not swap again.
     */
    @Override
    public void onSignCompleted(boolean keepContent) {
        mDrawerLayout.closeDrawer(Gravity.START);

        resetDrawer();

        if (!keepContent) {
            setCurrentFragment(START_MENU_RES_ID, null);

            changeContentFragment();
        }
    }

    /**
     * Results other than RESULT_OK return before data is read. Code 30 is the profile image and 31
     * the cover image, both chosen from resetDrawer. Both expect a "listImagePath" list and use
     * only its first entry, matching the single-select gallery mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 결과가 없는 경우
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case 30: { // 갤러리

                mImgUserCover.setVisibility(View.VISIBLE);

                ArrayList<String> arrayList = data.getStringArrayListExtra("listImagePath");

                File srcFile = new File(arrayList.get(0));

                // The resized copy goes to the temp upload directory under a random UUID name, so
                // each pick gets its own file. ImageUtils.resizeImage is given 1280, and the File
                // it returns is what gets uploaded.
                UUID fileId = UUID.randomUUID();
                File tempFile = new File(Constants.PATH_INTERNAL_DIR_TEMP_UPLOAD + fileId);
                srcFile = ImageUtils.resizeImage(srcFile, tempFile, 1280);

                // Profile uploads also set PARAM_COMMIT to true; the cover upload below passes
                // only the file.
                Map<UUID, Object> params = new HashMap<>();
                params.put(MyPageRequester.ProfileImageUpload.PARAM_COMMIT, true);
                params.put(MyPageRequester.ProfileImageUpload.PARAM_FILE, srcFile);

                // On success, the user data is reloaded and the drawer redrawn so the new image
                // shows.
                new MyPageRequester.ProfileImageUpload(this, params).req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        User.getInstance().reset(MainActivity.this, new DefaultEventListener<Void>() {
                            @Override
                            public void onEvent(Void aVoid) {
                                resetDrawer();
                            }
                        });
                    }
                });
            }
            break;

            case 31: // 갤러리

                ArrayList<String> arrayList = data.getStringArrayListExtra("listImagePath");

                File srcFile = new File(arrayList.get(0));

                // Same temp-file and resize steps as the profile case, with a separate random
                // name.
                UUID fileId = UUID.randomUUID();
                File tempFile = new File(Constants.PATH_INTERNAL_DIR_TEMP_UPLOAD + fileId);
                srcFile = ImageUtils.resizeImage(srcFile, tempFile, 1280);

                Map<UUID, Object> params = new HashMap<>();
                params.put(MyPageRequester.CoverImageUpload.PARAM_FILE, srcFile);

                new MyPageRequester.CoverImageUpload(this, params).req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        User.getInstance().reset(MainActivity.this, new DefaultEventListener<Void>() {
                            @Override
                            public void onEvent(Void aVoid) {
                                resetDrawer();
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Flushes WebView cookies first, so they are written out before the process ends:
     * CookieSyncManager.sync below Lollipop, CookieManager.flush from Lollipop on. It then
     * schedules StartUpActivity with AlarmManager for 100 ms from now, finishes and calls
     * System.exit(0). The alarm is what relaunches the app once the process is gone.
     */
    public void restartApp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }

        Intent mStartActivity = new Intent(getApplicationContext(), StartUpActivity.class);

        int mPendingIntentId = MAGICAL_NUMBER;

        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // RTC uses wall-clock time and does not wake the device, so the relaunch fires at the next
        // moment the device is awake after the 100 ms mark.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                mPendingIntent);

        finish();
        System.exit(0);
    }
}

/*
 * Base screen for the app's activities: it records open activities in a shared static list and
 * wraps every content view in a WishBeenFrameLayout, which then holds the action bars, slide menu
 * and loading view. onCreate sets up the dialogs, broadcasts, permissions and Firebase analytics.
 * The lifecycle callbacks keep BaseWishBeenApplication.currentActivity and isPaused up to date,
 * and onResume runs a version request when the app's on/off status calls for it. Activity results
 * are passed down to nested fragments that opt in through IHandleActivityResult. A setContentView
 * call must come before any action-bar, menu or frame method, since they all go through
 * mWishBeenFrameLayout.
 */
package com.ixrilin.wishbeen.common.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.base.frame.WishBeenFrameLayout;
import com.ixrilin.wishbeen.common.base.permissions.PermissionRequester;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.gallery.ImageCropActivity;
import com.ixrilin.wishbeen.common.common.gallery.ImageEditorActivity;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.common.visible.animation.DrawAnimation;
import com.ixrilin.wishbeen.common.common.visible.animation.VisibleAnimation;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.InitRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.requester.core.exception.HttpErrorException;
import com.ixrilin.wishbeen.common.requester.core.exception.NetworkException;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements ScreenPage, BroadcastHandler.IBroadCastReceiver {
    /**
     * Shared by every BaseActivity in the process: onCreate appends and onDestroy removes, so the
     * list is in creation order with index 0 the oldest activity still alive. Image editor and
     * crop screens are never added.
     */
    public static List<Activity> listActiveActivities = new ArrayList<Activity>();
    public static int LIMIT_SCREEN_CNT = 7;
    public WishBeenFrameLayout mWishBeenFrameLayout;
    /**
     * True until the first onResume, and true again after every onPause.
     */
    public boolean isPaused = true;
    public BroadcastHandler mBroadCastHandler;
    public Dialogs dialogs;
    public PermissionRequester permissionRequester;
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static, so after one successful version request no activity runs checkOnOffStatus again in
     * this process; it is set only in the request's success callback.
     */
    public static boolean isAlreadyCheckedOnOffStatus = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //이미지 선택 관련 거가 아닐때만 add를 해줘야한다
        if(this instanceof ImageEditorActivity || this instanceof ImageCropActivity){
            String ss = BaseWishBeenApplication.packageName;

        }else{
            listActiveActivities.add(this);
        }

        // limit the number of open screens
        if(listActiveActivities.size() > LIMIT_SCREEN_CNT){
            // With the limit at 7, adding the 8th entry finishes the one at index 1, the
            // second-oldest, and keeps the root at index 0. finish() only schedules destruction,
            // so that entry leaves the list later, in its own onDestroy.
            listActiveActivities.get(1).finish();
        }

        // onResume sets this again, so it points at this activity whenever the user comes back to
        // it.
        BaseWishBeenApplication.currentActivity = this;

        Initializer.getInstance().locale.setContextLocale(BaseActivity.this);
        dialogs = new Dialogs(BaseActivity.this);
        // The activity registers itself before start(), so its own broadcast callbacks, such as
        // onRequestFinish, are live from creation until onDestroy stops the handler.
        mBroadCastHandler = new BroadcastHandler(this);
        mBroadCastHandler.addBroadCastReceiver(this);
        mBroadCastHandler.start();

        // Receives the results that onRequestPermissionsResult forwards.
        permissionRequester = new PermissionRequester(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        System.gc();
        BaseWishBeenApplication.currentActivity = this;

        // Runs before isPaused is cleared, so the activity still reports itself as paused while
        // the check runs.
        checkOnOffStatus();

        isPaused = false;
    }

    @Override
    public void onStop() {
        // The loading overlay is removed whenever the screen stops, so it is not still up when the
        // user returns.
        hideLoadingView();

        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Assumes onCreate ran, since mBroadCastHandler is only set there.
        mBroadCastHandler.stop();

        // Balances the add in onCreate. Image screens were never added, so for them this removes
        // nothing.
        listActiveActivities.remove(this);

        //resource recycle
        Utils.recursiveRecycle(mWishBeenFrameLayout);

        super.onDestroy();
    }

    /**
     * The given layout goes inside a new WishBeenFrameLayout, and that wrapper becomes the real
     * content view. Each call builds a fresh wrapper, so bars or menus added to an earlier one are
     * dropped with it.
     */
    public void setContentView(int layoutResID) {
        mWishBeenFrameLayout = new WishBeenFrameLayout(this);
        mWishBeenFrameLayout.setContentView(layoutResID);
        super.setContentView(mWishBeenFrameLayout);

        WishBeenUtils.setServerEnv(this);
    }

    @Override
    public void setContentView(View view) {
        mWishBeenFrameLayout = new WishBeenFrameLayout(this);
        mWishBeenFrameLayout.setContentView(view);
        super.setContentView(mWishBeenFrameLayout);

        WishBeenUtils.setServerEnv(this);
    }

    /**
     * The layout params apply to the wrapper, not to the given view.
     */
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mWishBeenFrameLayout = new WishBeenFrameLayout(this);
        mWishBeenFrameLayout.setContentView(view);
        super.setContentView(mWishBeenFrameLayout, params);

        WishBeenUtils.setServerEnv(this);
    }

    public DrawerLayout setLeftSlideMenu(int menuId) {
        return mWishBeenFrameLayout.setLeftSlideMenu(menuId);
    }

    /**
     * With overlap, the bar is drawn over the content and gets a top DrawAnimation whose hidden
     * size is the action_bar_platform_height dimension in pixels. Without it, the bar has no
     * animation config.
     */
    public WishBeenDefaultActionBar setDefaultTopActionBar(boolean overlap) {
        WishBeenDefaultActionBar wishBeenDefaultActionBar = new WishBeenDefaultActionBar(this, DrawAnimation.Position.TOP);

        if(overlap) {
            DrawAnimation animation = new DrawAnimation(DrawAnimation.Position.TOP);
            animation.setHiddenSize(getResources().getDimensionPixelSize(R.dimen.action_bar_platform_height));

            wishBeenDefaultActionBar.setConfig(animation);
        } else {
            wishBeenDefaultActionBar.setConfig(null);
        }

        wishBeenDefaultActionBar.setOverlay(overlap);

        mWishBeenFrameLayout.addActionBar(wishBeenDefaultActionBar);
        return wishBeenDefaultActionBar;
    }

    /**
     * Same overlap handling as setDefaultTopActionBar, but it inflates the given bar layout and
     * adds a shadow.
     */
    public WishBeenActionBar setTopActionBar(int barId, boolean overlap) {
        WishBeenActionBar wishBeenActionBar = new WishBeenActionBar(this, DrawAnimation.Position.TOP);

        wishBeenActionBar.setOverlay(overlap);

        if(overlap) {
            DrawAnimation animation = new DrawAnimation(DrawAnimation.Position.TOP);
            animation.setHiddenSize(getResources().getDimensionPixelSize(R.dimen.action_bar_platform_height));

            wishBeenActionBar.setConfig(animation);
        } else {
            wishBeenActionBar.setConfig(null);
        }

        wishBeenActionBar.setView(barId);
        wishBeenActionBar.setShadow();

        mWishBeenFrameLayout.addActionBar(wishBeenActionBar);
        return wishBeenActionBar;
    }

    /**
     * Bars added through any addActionBar overload always overlay the content. The overloads
     * without an index use a plain DrawAnimation for the position and append the bar; those with
     * an index take the caller's animation and insert the bar at that index.
     */
    public WishBeenActionBar addActionBar(int barId, DrawAnimation.Position position) {
        WishBeenActionBar wishBeenActionBar = new WishBeenActionBar(this, position);
        wishBeenActionBar.setOverlay(true);
        wishBeenActionBar.setView(barId);
        wishBeenActionBar.setConfig(new DrawAnimation(position));

        mWishBeenFrameLayout.addActionBar(wishBeenActionBar);
        return wishBeenActionBar;
    }

    public WishBeenActionBar addActionBar(int barId, int index, DrawAnimation.Position position, VisibleAnimation animation) {
        WishBeenActionBar wishBeenActionBar = new WishBeenActionBar(this, position);
        wishBeenActionBar.setOverlay(true);
        wishBeenActionBar.setView(barId);
        wishBeenActionBar.setConfig(animation);

        mWishBeenFrameLayout.addActionBar(index, wishBeenActionBar);
        return wishBeenActionBar;
    }

    public WishBeenActionBar addActionBar(View barView, int index, DrawAnimation.Position position, VisibleAnimation animation) {
        WishBeenActionBar wishBeenActionBar = new WishBeenActionBar(this, position);
        wishBeenActionBar.setOverlay(true);
        wishBeenActionBar.setView(barView);
        wishBeenActionBar.setConfig(animation);

        mWishBeenFrameLayout.addActionBar(index, wishBeenActionBar);
        return wishBeenActionBar;
    }

    public WishBeenActionBar addActionBar(View barView, DrawAnimation.Position position) {
        WishBeenActionBar wishBeenActionBar = new WishBeenActionBar(this, position);
        wishBeenActionBar.setOverlay(true);
        wishBeenActionBar.setView(barView);
        wishBeenActionBar.setConfig(new DrawAnimation(position));

        mWishBeenFrameLayout.addActionBar(wishBeenActionBar);
        return wishBeenActionBar;
    }

    /**
     * Returns null when idx is past the end: with one top bar, idx 1 gives null. A negative idx
     * still reaches get and throws.
     */
    public WishBeenActionBar getActionBar(int idx, DrawAnimation.Position position) {
        List<WishBeenActionBar> actionBars = mWishBeenFrameLayout.getActionBar(position);

        if(actionBars.size() <= idx) {
            return null;
        }

        return actionBars.get(idx);
    }

    /**
     * Needs at least one top bar, for example from setDefaultTopActionBar or setTopActionBar. With
     * none, get(0) throws IndexOutOfBoundsException.
     */
    public WishBeenActionBar getTopActionBar() {
        return mWishBeenFrameLayout.getActionBar(DrawAnimation.Position.TOP).get(0);
    }

    public List<WishBeenActionBar> getActionBar(DrawAnimation.Position position) {
        return mWishBeenFrameLayout.getActionBar(position);
    }

    public WishBeenFrameLayout getFrameLayout() {
        return mWishBeenFrameLayout;
    }

    public void addBroadCastReceiver(BroadcastHandler.IBroadCastReceiver receiver) {
        // Does nothing before onCreate has created the handler. removeBroadCastReceiver has no
        // such check and needs onCreate to have run.
        if (mBroadCastHandler != null) {
            mBroadCastHandler.addBroadCastReceiver(receiver);
        }
    }

    public void removeBroadCastReceiver(BroadcastHandler.IBroadCastReceiver receiver) {
        mBroadCastHandler.removeBroadCastReceiver(receiver);
    }

    @Override
    public FragmentManager getScreenFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    /** 화면 로딩뷰 */
    @Override
    public void showLoadingView() {
        // The activity's default loader is transparent, while BaseFragment's default passes false.
        showLoadingView(true);
    }

    public void showLoadingView(boolean isTransparent) {
        // Both show and hide do nothing until setContentView has created the frame.
        if (mWishBeenFrameLayout == null) {
            return;
        }

        mWishBeenFrameLayout.showLoadingView(isTransparent);
    }

    public void hideLoadingView() {
        if (mWishBeenFrameLayout == null) {
            return;
        }

        mWishBeenFrameLayout.hideLoadingView();
    }

    public boolean isLoadingViewShowing() {
        // Unlike show and hide, this has no null check, so it needs setContentView first.
        return mWishBeenFrameLayout.isLoadingViewShowing();
    }

    /** 공통 예외처리 */
    @Override
    public void handleException(Exception e) {
        // Default action for the error dialog's button: a NetworkException finishes this activity,
        // while HttpErrorException, RequestException and every other exception leave the screen
        // open.
        handleException(e, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                if (e instanceof NetworkException) {
                    finish();
                } else if (e instanceof HttpErrorException) {

                } else if (e instanceof RequestException) {

                }
            }
        });
    }

    @Override
    public void handleException(Exception e, OnDialogBtnClickListener onDialogBtnClickListener) {
        // Both loaders, the frame overlay and the one in Dialogs, are dismissed before the error
        // dialog appears.
        hideLoadingView();
        dialogs.hideLoadingDialog();

        dialogs.showErrorDialog(e, onDialogBtnClickListener);
    }

    public void refresh(){
        // Recreates the screen by finishing it and relaunching its own intent, so the new instance
        // gets the same extras.
        this.finish();
        this.startActivity(this.getIntent());
    }

    /**
     * Marker interface: only fragments that implement it receive activity results forwarded by
     * this activity.
     */
    public static interface IHandleActivityResult {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to every attached fragment, and handleResult also walks each fragment's
        // children.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    handleResult(fragment, requestCode, resultCode, data);
                }
            }
        }
    }

    private void handleResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Example: a request code of 0x10005 reaches the fragment as 0x0005, that is 5. The
        // unmasked code is still what gets passed to children, and each child masks it again.
        if (fragment instanceof IHandleActivityResult) {
            // keep only the lower 16 bits of the request code
            fragment.onActivityResult((0xffff & requestCode), resultCode, data);
        }


        // The walk goes into the children whether or not the parent implements
        // IHandleActivityResult.
        List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (Fragment childFragment : childFragments) {
                if (childFragment != null) {
                    handleResult(childFragment, requestCode, resultCode, data);
                }
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to the PermissionRequester created in onCreate, after the framework's own
        // handling.
        permissionRequester.onResult(requestCode, permissions, grantResults);
    }


    /**
     * Logs a Firebase event named "ga" whose bundle holds the three strings under the keys
     * category, action and label.
     */
    public void sendEvent(String category, String action, String label) {
        Bundle bun = new Bundle();
        bun.putString("category", category);
        bun.putString("action", action);
        bun.putString("label", label);
        mFirebaseAnalytics.logEvent("ga", bun);
    }

    public void sendEventToAnalytics(String name, Bundle bun) {
        mFirebaseAnalytics.logEvent(name, bun);
    }

    public void setBtnGoToTop(final RecyclerView listContent, final VisibleLayoutController visibleLayoutController) {
        setBtnGoToTop(null, listContent, visibleLayoutController, 0, null);
    }

    /**
     * Without a parent, the activity's android.R.id.content view is used. If that view is not a
     * FrameLayout, the method returns without adding a button.
     */
    public void setBtnGoToTop(FrameLayout listParent, final RecyclerView listContent, final VisibleLayoutController visibleLayoutController, int paddingBottomInDp,
                              final DefaultEventListener<Void> onClickListener) {
        if(listParent == null) {
            View view = findViewById(android.R.id.content);
            if(view != null && view instanceof FrameLayout){
                listParent = (FrameLayout)view;
            } else {
                return;
            }
        }
        VisibleLayout btnGoToTopLayout = WishBeenUtils.createBtnGoToTopView(listParent);

        // The value that Utils.getPixelFormDp gives for paddingBottomInDp is added to the layout's
        // own bottom padding.
        int bottomPadding = btnGoToTopLayout.getPaddingBottom();
        bottomPadding += Utils.getPixelFormDp(this, paddingBottomInDp);
        btnGoToTopLayout.setPadding(btnGoToTopLayout.getPaddingLeft(), btnGoToTopLayout.getPaddingTop(), btnGoToTopLayout.getPaddingRight(), bottomPadding);

        visibleLayoutController.addVisibleLayout(btnGoToTopLayout, false);
        // On click, any running scroll is stopped, the list jumps to position 0, the controller's
        // scrollUp runs, and then the optional listener is called with null.
        btnGoToTopLayout.findViewById(R.id.btn_go_to_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listContent.stopScroll();
                listContent.getLayoutManager().scrollToPosition(0);
                visibleLayoutController.scrollUp();

                if(onClickListener != null) {
                    onClickListener.onEvent(null);
                }
            }
        });
    }

    /**
     * Tried on every resume until a request succeeds, and it acts only when the application has
     * started and Initializer's onOffStatus is 2. With no active network, NetworkException is
     * thrown and caught right here, so nothing is shown and the next resume tries again.
     */
    private void checkOnOffStatus() {
        if (isAlreadyCheckedOnOffStatus) {
            return;
        }

        if (BaseWishBeenApplication.isStarted && (Initializer.getInstance().onOffStatus == 2)) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                String message = getResources().getString(R.string.message_036);
                if (activeNetworkInfo == null) {
                    throw new NetworkException(message);
                }

                // This loader is hidden in onSuccess.
                showLoadingView();

                InitRequester.VersionInfo info = new InitRequester.VersionInfo(this);
                info.req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        // On success, the static flag stops further checks from any activity, a
                        // request-finish broadcast is sent, and the startup activity class given
                        // by the application is launched.
                        isAlreadyCheckedOnOffStatus = true;

                        hideLoadingView();
                        BroadcastHandler.sendRequestFinish(BaseActivity.this);

                        Intent intent = new Intent(BaseActivity.this, BaseWishBeenApplication.wishbeenApplication.getStartupActivityClass());
                        startActivity(intent);
                    }
                });
            } catch (NetworkException e) {

            }
        }
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * The broadcast callbacks from here on are empty defaults for subclasses to override, except
     * onRequestFinish and onLocalChanged, which finish this activity.
     */
    @Override
    public void onCommonBroadcast(int event, Object object) {

    }

    @Override
    public void onRequestFinish() {
        // A request-finish broadcast closes this screen.
        this.finish();
    }

    @Override
    public void onSpotUpdated(String spotId, int event) {

    }

    @Override
    public void onPostUpdated(String postId, BroadcastHandler.CRUDCommand command) {

    }

    @Override
    public void onServiceUpdated(String serviceId) {

    }

    @Override
    public void onSignCompleted(boolean isSign) {

    }

    @Override
    public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command) {

    }

    public void onLocalChanged()
    {
        // A locale change finishes the screen instead of refreshing it in place.
        this.finish();
    }

    @Override
    public void onOfflinePlanDeleted() {

    }

    @Override
    public void onPlanUpdated(String planId, BroadcastHandler.CRUDCommand command) {

    }

    @Override
    public void onPlanDownloaded(int planId, int index, String planString, int result, int count) {

    }

    @Override
    public void onNotification(int count) {

    }
}

/*
 * Base fragment for screens hosted by a BaseActivity. It keeps the host as mActivity, listens to
 * the host's broadcast handler while its view exists, and passes exception handling and analytics
 * to the host. A loading overlay and an optional go-to-top button are attached to the fragment's
 * root view, which must be a FrameLayout. The loader state is kept in a flag, so a show requested
 * before the view exists is replayed in onViewCreated, and setBtnGoToTop only stores settings that
 * onViewCreated applies.
 */
package com.ixrilin.wishbeen.common.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenLoadingView;

public abstract class BaseFragment extends Fragment implements ScreenPage, BroadcastHandler.IBroadCastReceiver {
    public BaseActivity mActivity;
    public View mRootView;
    public RecyclerView mListContent;
    /**
     * Recreated in each onViewCreated and tagged with itself, so findViewWithTag can tell whether
     * this exact loader is already attached.
     */
    public WishBeenLoadingView mLoadingLayout;

    public VisibleLayoutController mVisibleLayoutController;
    public DefaultEventListener<Void> mOnBtnGoToTopClickListener;
    public boolean mHasBtnGoToTop = false;
    public int mPaddingBottomInDp;

    /**
     * The wanted loader state, kept even while no view exists.
     */
    public boolean isShowingLoadingView = false;
    public boolean isPaused = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a BaseActivity; any other activity throws ClassCastException here.
        mActivity = (BaseActivity) getActivity();
    }

    @Override
    public FragmentManager getScreenFragmentManager() {
        // Screens nested in a fragment use its child fragment manager, not the activity's.
        return getChildFragmentManager();
    }

    @Override
    public BaseActivity getBaseActivity() {
        return mActivity;
    }

    /** 화면 로딩뷰 */
    @Override
    public void showLoadingView() {
        // Not transparent by default, the opposite of BaseActivity.showLoadingView().
        showLoadingView(false);
    }

    public void showLoadingView(boolean isTransparent) {
        // The flag is set before the null check, so a call made before onViewCreated still takes
        // effect once the view exists.
        isShowingLoadingView = true;

        if (mRootView == null) {
            return;
        }

        // Stops the same loader from being added twice when show is called more than once.
        if (mRootView.findViewWithTag(mLoadingLayout) != null) {
            return;
        }

        if (mRootView instanceof FrameLayout) {
            ((FrameLayout) mRootView).addView(mLoadingLayout);
        } else {
            throw new RuntimeException("The root view of Fragment must be FrameLayout to show LoadingView!!");
        }
    }

    public void hideLoadingView() {
        // Clearing the flag first also cancels a pending show for a view not yet created. Removing
        // a loader that is not attached leaves the layout unchanged.
        isShowingLoadingView = false;

        if (mRootView == null) {
            return;
        }

        // Hide accepts any FrameLayout subclass as root, matching show.
        if (mRootView instanceof FrameLayout) {
            ((FrameLayout) mRootView).removeView(mLoadingLayout);
        } else {
            throw new RuntimeException("The root view of Fragment must be FrameLayout to hide LoadingView!!");
        }
    }

    /** 공통 예외처리 */
    @Override
    public void handleException(Exception e) {
        // The error dialog is shown by the host activity, so its default click handling, such as
        // finishing on NetworkException, closes the whole activity.
        getBaseActivity().handleException(e);
    }

    @Override
    public void handleException(Exception e, OnDialogBtnClickListener onDialogBtnClickListener) {
        getBaseActivity().handleException(e, onDialogBtnClickListener);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Default returns false, reporting the key as not handled.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Paired with the removal in onDestroyView, so broadcasts reach the fragment only while
        // its view exists.
        mActivity.addBroadCastReceiver(this);

        mRootView = view;

        mLoadingLayout = new WishBeenLoadingView(getContext());
        mLoadingLayout.setTag(mLoadingLayout);

        if(mHasBtnGoToTop) {
            // Requires the root's class to be exactly FrameLayout. A FrameLayout subclass throws
            // here, even though the loading view accepts one.
            if (mRootView.getClass().equals(FrameLayout.class)) {
                VisibleLayout btnGoToTopLayout = WishBeenUtils.createBtnGoToTopView((FrameLayout)mRootView);

                if(mVisibleLayoutController != null) {
                    mVisibleLayoutController.addVisibleLayout(btnGoToTopLayout, false);
                }

                // The extra padding from mPaddingBottomInDp is added to the button layout's own
                // bottom padding.
                int bottomPadding = btnGoToTopLayout.getPaddingBottom();
                bottomPadding += Utils.getPixelFormDp(this.getContext(), mPaddingBottomInDp);
                btnGoToTopLayout.setPadding(btnGoToTopLayout.getPaddingLeft(), btnGoToTopLayout.getPaddingTop(), btnGoToTopLayout.getPaddingRight(), bottomPadding);

                btnGoToTopLayout.findViewById(R.id.btn_go_to_top).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListContent.stopScroll();
                        mListContent.scrollToPosition(0);

                        if(mVisibleLayoutController != null) {
                            mVisibleLayoutController.scrollUp();
                        }

                        if(mOnBtnGoToTopClickListener != null) {
                            mOnBtnGoToTopClickListener.onEvent(null);
                        }
                    }
                });
            } else {
                throw new RuntimeException("The root view of Fragment must be FrameLayout to add GoToTopButton!!");
            }
        }

        // Replays a showLoadingView that was asked for while there was no view.
        if (isShowingLoadingView) {
            showLoadingView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }
    @Override
    public void onDestroyView() {
        mActivity.removeBroadCastReceiver(this);
        super.onDestroyView();
    }

    @Override
    public void onLocalChanged() {

    }

    @Override
    public void onRequestFinish() {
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
    public void onCommonBroadcast(int event, Object object) {

    }

    @Override
    public void onSignCompleted(boolean isSign) {

    }

    @Override
    public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command) {

    }

    public void setBtnGoToTop(final RecyclerView listContent, final VisibleLayoutController visibleLayoutController) {
        setBtnGoToTop(listContent, visibleLayoutController, null, 0);
    }

    public void setBtnGoToTop(final RecyclerView listContent, final VisibleLayoutController visibleLayoutController,
                              final DefaultEventListener<Void> onClickListener, int paddingBottomInDp) {
        // Only records the settings, and onViewCreated builds the button. It must therefore be
        // called before the view is created for the button to appear on that view.
        mHasBtnGoToTop = true;
        mOnBtnGoToTopClickListener = onClickListener;
        mListContent = listContent;
        mVisibleLayoutController = visibleLayoutController;
        mPaddingBottomInDp = paddingBottomInDp;
    }

    public void sendEvent(String category, String action, String label) {
        mActivity.sendEvent(category, action, label);
    }

    public boolean isPaused() {
        return isPaused;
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

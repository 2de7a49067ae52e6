/*
 * An abstract FrameLayout base for screens hosted by a BaseActivity. It reaches that activity by
 * casting its context to send analytics events and to register itself as a broadcast receiver
 * while it is attached to a window. The broadcast callbacks are empty hooks that a subclass
 * overrides. It can also lay a lazily created loading view over its children, test whether a point
 * lies inside a view's bounds, and build a go-to-top button that scrolls a RecyclerView back to
 * its first item.
 */
package com.ixrilin.wishbeen.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.wishBeen.WishBeenLoadingView;

/**
 * common base View
 * 
 *
 */

public abstract class BaseView extends FrameLayout implements BroadcastHandler.IBroadCastReceiver
{

    /**
     * Null until the first showLoadingView call creates it. Later calls reuse it, so
     * hideLoadingView does nothing before the first show.
     */
    public View mLoadingView;

    /**
     * The cast throws ClassCastException if the view was created with a context that is not a
     * BaseActivity. sendEvent and the attach and detach handlers depend on this.
     */
    public BaseActivity getBaseActivity()
    {
        return (BaseActivity)getContext();
    }

    public BaseView(Context context)
    {
        super(context);
        init();
    }

    public BaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
    }

    /**
     * The first call adds the view as the last child, so FrameLayout draws it above all existing
     * children. Later calls only make it visible again.
     */
    public void showLoadingView()
    {
        if (mLoadingView == null)
        {
            mLoadingView = new WishBeenLoadingView(getContext());
            addView(mLoadingView);
        }
        else
        {
            mLoadingView.setVisibility(VISIBLE);
        }
    }

    public void hideLoadingView()
    {
        if(mLoadingView != null){
            // GONE keeps the view in the hierarchy, so the next show reuses it instead of adding a
            // second one.
            mLoadingView.setVisibility(GONE);
        }
    }

    public void sendEvent(String category, String action, String label)
    {
        getBaseActivity().sendEvent(category, action, label);
    }

    public boolean isPositionContaining(float positionX, float positionY)
    {
        return isPositionContaining(this, positionX, positionY);
    }

    /**
     * All comparisons are strict, so a point exactly on an edge counts as outside. getX/getY are
     * in the parent's coordinate space, so the point must be too. Example: x=10 and measured width
     * 100 give true for x=50 and false for 10 or 110.
     */
    public static boolean isPositionContaining(View view, float positionX, float positionY)
    {
        return positionX > view.getX() && positionX < view.getX() + view.getMeasuredWidth() && positionY > view.getY()
                && positionY < view.getY() + view.getMeasuredHeight() ;
    }

    @Override public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Skipped in edit mode (layout tool preview). Registration and the activity cast only run
        // in the real app.
        if(!isInEditMode()) {
            ((BaseActivity) getContext()).addBroadCastReceiver(this);
        }
    }

    @Override public void onDetachedFromWindow()
    {
        ((BaseActivity) getContext()).removeBroadCastReceiver(this);
        super.onDetachedFromWindow();
    }


    /**
     * IBroadReceiver에 broadcast가 있다면, 타입에 맞게 여기서 받아서 처리하면 된다.
     */
    @Override public void onCommonBroadcast(int action, Object extra)
    {

    }

    /**
     * This and the callbacks below do nothing by default. They can fire only while the view is
     * attached, because registration follows attachment.
     */
    @Override public void onSignCompleted(boolean mIsLogin)
    {

    }

    @Override public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand myInfoUpdated)
    {

    }

    @Override public void onLocalChanged()
    {

    }

    @Override public void onPlanUpdated(String planId, BroadcastHandler.CRUDCommand command)
    {

    }

    @Override public void onPostUpdated(String postId, BroadcastHandler.CRUDCommand command)
    {

    }

    @Override public void onNotification(int count)
    {
    }

    @Override public void onOfflinePlanDeleted()
    {
    }

    @Override public void onRequestFinish()
    {

    }

    @Override public void onServiceUpdated(String serviceId)
    {

    }

    @Override public void onSpotUpdated(String spotId, int action)
    {

    }


    @Override public void onPlanDownloaded(int downloadId, int status, String planName, int current, int total)
    {

    }

    /**
     * go-to-top 버튼을 만들어 visibleLayoutController에 추가합니다.
     * @param listContent
     * @param visibleLayoutController
     */
    public void setBtnGoToTop(RecyclerView listContent,VisibleLayoutController visibleLayoutController)
    {
        // Delegates with no extra click listener and zero extra bottom padding.
        setBtnGoToTop(listContent,visibleLayoutController,null,0);
    }

    /**
     *
     * @param listContent
     * @param onClickListener
     * @param paddingDB go-to-top button뒤로 컨텐츠가 보이는 경우.
     */
    public void setBtnGoToTop(final RecyclerView listContent,final VisibleLayoutController visibleLayoutController,
                                 final DefaultEventListener<Void> onClickListener,int paddingDB)
    {
        VisibleLayout layout = WishBeenUtils.createBtnGoToTopView(this);
        // paddingDB is converted from dp to pixels and added to the existing bottom padding. It
        // raises the button by that amount, and 0 leaves the padding unchanged.
        int oldPadding = layout.getPaddingBottom();
        layout.setPadding(layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(),
                          oldPadding + Utils.getPixelFormDp(getContext(),paddingDB));
        // Without a controller the button is still created but is not handed to any controller.
        if (visibleLayoutController != null)
        {
            visibleLayoutController.addVisibleLayout(layout, false);
        }

        layout.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Stopping an ongoing fling first keeps it from carrying the list away again after
                // the jump to position 0.
                listContent.stopScroll();
                listContent.scrollToPosition(0);
                // The controller's scrollUp runs after the jump, and the optional listener runs
                // last with a null payload.
                if (visibleLayoutController != null)
                {
                    visibleLayoutController.scrollUp();
                }
                if (onClickListener != null)
                {
                    onClickListener.onEvent(null);
                }
            }
        });
    }
}

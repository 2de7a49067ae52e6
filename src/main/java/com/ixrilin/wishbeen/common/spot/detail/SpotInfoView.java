/*
 * Shows one spot's details as a vertical list page inside SpotDetailActivity, reading the spot,
 * posts, extra spots and plans that the activity holds. init inflates the layout and sets up the
 * layout manager. It adds one scroll listener driving the action bar's visibility controller and
 * another tracking whether the list sits at its bottom, then attaches an adapter wired to the
 * activity's "more" click listeners. update refills the adapter and, when the spot has a commerce
 * entry, shows a call-to-action button. selected runs update once, the first time the page is
 * selected after the spot has loaded; onSpotUpdated reruns it, and the bottom flag feeds the
 * swipe-close touch test.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;

public class SpotInfoView extends ViewPage implements SwipeCloseLayout.SwipeClosable{

    public RecyclerView mListContent;
    public VisibleLayoutController mVisibleLayoutController;
    public SpotInfoAdapter mAdapter;
    public WishBeenDefaultActionBar mActionBar;
    public SpotDetailActivity mActivity;
    public ExtLinearLayoutManager mLayoutManager;
    /**
     * Mirrors the latest value reported by the bottom-scroll listener; read by the swipe-close
     * intercept test.
     */
    public boolean mIsScrollBottom = false;

    public View mBtnCta;


    public SpotInfoView(Context context) {
        super (context);
        init();
    }
    public SpotInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_spot_info, this);

        // The cast requires the hosting context to be a SpotDetailActivity; any other context
        // throws ClassCastException here.
        mActivity = (SpotDetailActivity) getContext();
        mActionBar = (WishBeenDefaultActionBar) mActivity.getTopActionBar();
        mListContent = (RecyclerView) findViewById(R.id.list_content);

        mLayoutManager =  new ExtLinearLayoutManager(getContext());
        mLayoutManager.setSaveState(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListContent.setLayoutManager(mLayoutManager);

        mVisibleLayoutController = new VisibleLayoutController();
        // The action bar is registered with the controller that the scroll listener added next is
        // given.
        mVisibleLayoutController.addVisibleLayout(mActionBar);
        mListContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(mLayoutManager, mVisibleLayoutController));
        RecyclerViewUtils.OnScrollBottomListener onScrollBottomListener = new RecyclerViewUtils.OnScrollBottomListener(mLayoutManager,
                new DefaultEventListener<Boolean>() {
                    @Override
                    public void onEvent(Boolean data) {
                        // Reset first and then set only on true, so the flag always equals the
                        // most recent reported value.
                        mIsScrollBottom = false;
                        if(data)
                            mIsScrollBottom = true;
                    }
                });
        mListContent.addOnScrollListener(onScrollBottomListener);

        // Top padding defaults to action_bar_height2 and switches to action_bar_height when the
        // activity's mOnOffType is 2; the other three paddings are kept as inflated.
        int topPaddingInDp = getResources().getDimensionPixelSize(R.dimen.action_bar_height2);
        if(mActivity.mOnOffType == 2) {
            topPaddingInDp = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        }
        mListContent.setPadding(mListContent.getPaddingLeft(), topPaddingInDp,
                mListContent.getPaddingRight(), mListContent.getPaddingBottom());

        mAdapter = new SpotInfoAdapter(mActivity, mActivity.mOnOffType);
        mAdapter.setOnClickListener(
                mActivity.mPostMoreClickListener,
                mActivity.mSpotMoreClickListener,
                mActivity.mPlanMoreClickListener);
        mListContent.setAdapter(mAdapter);

        mBtnCta =  findViewById(R.id.btn_cta);
        // INVISIBLE rather than GONE keeps the button in layout, so it is still measured; update
        // reads its measured height and makes it visible only for spots with a commerce entry.
        mBtnCta.setVisibility(View.INVISIBLE);

        setBtnGoToTop(mListContent, mVisibleLayoutController);
    }


    /**
     * The parameter is ignored; this page takes all its data from the activity's fields.
     */
    @Override
    public void setParam(Object param) {
    }

    private void update(){
        boolean isMySpot = mActivity.mSpotType == SpotDetailActivity.TYPE_NOTE_MY_SPOT;


        // The URL is host root + commerce url + "&osType=android&appType=<lowercased app type>";
        // the suffix starts with '&', so a commerce url "/c?id=7" becomes root +
        // "/c?id=7&osType=android&appType=...".
        if(mActivity.mNodeSpot.get("commerce") != null){
            String appType = AppInfos.mAppInfos.whoAmI().APP_TYPE.toLowerCase();
            final String url = Initializer.getInstance().requestHostRoot
                    + mActivity.mNodeSpot.get("commerce").get("url").asText() + String.format("&osType=android&appType=%s", appType );

            mBtnCta.setVisibility(View.VISIBLE);
            String buttonText = mActivity.mNodeSpot.get("commerce").get("buttonText").asText();
            final String commerceId = mActivity.mNodeSpot.get("commerce").get("_id").asText();
            final String targetName = appType;
            ((TextView) findViewById(R.id.txt_cta_title)).setText(buttonText);
            // A tap opens the URL with the activity's campaign id and sends an event with what
            // "commerce[<commerce _id>]", where "spot[<spot id>]" and the lowercased app type as
            // target.
            mBtnCta.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WishBeenUtils.doActionByUrl(getContext(), url, mActivity.getCampaignId());
                    String what = String.format("commerce[%s]", commerceId);
                    String where = String.format("spot[%s]", mActivity.mSpotId);
                    sendEvent(what, targetName, where);
                }
            });
        }


        // Hands the current spot node to the activity's action helper before the list is rebuilt
        // from it.
        mActivity.mWishBeenAction.setNodeSpot( mActivity.mNodeSpot );
        mAdapter.clearAll();
        // The margin passed to the adapter is the CTA button's measured height when the spot has a
        // commerce entry, otherwise 0.
        int commerceBtnMargin = 0;
        if( mActivity.mNodeSpot.has("commerce") ){
            View btnCta = findViewById(R.id.btn_cta);
            commerceBtnMargin = btnCta.getMeasuredHeight();
        }

        mAdapter.setData(
                mActivity.mNodeSpot,
                mActivity.mNodePosts,
                mActivity.mNodeExtraSpots,
                mActivity.mNodeExtraPlans,
                mActivity.mSpotEventActionListener,
                mActivity.mOnImageClickListener,
                isMySpot,
                commerceBtnMargin
                );

        // Requests extra layout space of three screen heights; a 1920-pixel-tall screen gives
        // 5760.
        mLayoutManager.setExtraLayoutSpaceWithClearAfterLoading( Utils.getScreenSize((Activity)getContext()).y * 3 );
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Guards selected so update runs at most once; if the spot has not loaded yet the flag stays
     * false and a later selection tries again.
     */
    public boolean isSelected = false;
    @Override
    public void selected() {
        if(isSelected)
            return;
        if(mActivity.mNodeSpot == null)
            return;
        update();
        isSelected = true;
    }

    @Override
    public void initSwipeCloseLayout() {
        getBaseActivity().getFrameLayout().setInterceptTouchEventListener(new SwipeCloseLayout.InterceptOnTouchListener() {
            @Override
            public boolean isIntercepted(MotionEvent firstEvent, MotionEvent secondEvent) {
                boolean isIntercepted = (firstEvent.getY() > secondEvent.getY() && (mIsScrollBottom || !RecyclerViewUtils.hasScroll(mListContent)));
                return isIntercepted;
            }
        });
    }

    @Override
    public void onSpotUpdated(String spotId, int hashcode){
        update();
    }


}

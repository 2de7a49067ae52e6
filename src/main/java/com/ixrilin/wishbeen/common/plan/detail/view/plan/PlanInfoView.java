/*
 * Shows a plan's items in a vertical list, with a side button that tracks the first visible item
 * and can be dragged to scrub through the list. While the list scrolls, the button's Y is set in
 * proportion to the first visible index; once scrolling stops, a deferred hide runs. Dragging
 * reverses this: the button's Y is turned back into an index, the list jumps there, and a date
 * popup shows that item's day. The touch listener, scroll listener and deferred tasks share
 * mIsSideBtnDragging and currentScrollState. sideItemGap depends on the bottom limit measured at
 * first layout and on the item count, which updateView recomputes after each reload.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayout;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.common.visible.animation.FadeAnimation;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.plan.detail.CommentListActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.detail.info.DayInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanListItem;
import com.ixrilin.wishbeen.common.plan.detail.view.CommentButton;
import com.ixrilin.wishbeen.common.plan.detail.view.adapter.PlanDetailAdapter;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.PlanDateView;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;

/**
 * Implements SwipeClosable so the activity's swipe-close frame can ask this page whether an upward
 * swipe should be taken over.
 */
public class PlanInfoView extends ViewPage implements SwipeCloseLayout.SwipeClosable {

	public CommentButton mBtnComment;
	public View mBtnCommerce;
	public PlanDateView mPlanDateView;
	public VisibleLayout mSideBtn;
	public RecyclerView mListContent;
	public ExtLinearLayoutManager mLayoutManager;
	public PlanDetailAdapter mPlanInfoAdapter;

	/**
	 * Top limit of the side button in pixels: the list's top padding (action bar height) plus 2dp,
	 * set in init.
	 */
	public int sideBtnTopPoint;
	/**
	 * Lowest Y the button may take; it stays 0 until the first global layout, and the layout
	 * listener uses that 0 as its run-once check.
	 */
	public float sideBtnBottomPoint;
	/**
	 * Pixels of button travel per list item, (bottom - top) / item count; for example, top 100,
	 * bottom 600 and 10 items gives 50.
	 */
	public float sideItemGap;
	/**
	 * Set by the first downward scroll; until then onScrolled returns early and neither moves nor
	 * shows the button.
	 */
	public boolean isFirstScrolled;

	public VisibleLayoutController mVisibleLayoutController;

	public PlanDetailActivity mActivity;
	/**
	 * True during a side-button drag; onScrolled, the delayed re-enable and the deferred hide all
	 * check it, so they leave the button alone mid-drag.
	 */
	public boolean mIsSideBtnDragging = false;
	public boolean mIsScrollBottom = false;
	/**
	 * Last scroll state seen, -1 before any change; the deferred hide acts only when this is
	 * SCROLL_STATE_IDLE.
	 */
	public int currentScrollState = -1;
	public PrevEventFilter prevEventFilter;

	public PlanInfoView(Context context) {
		super(context);
		init();
	}
	public PlanInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

    public RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			currentScrollState = newState;
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				// The hide is deferred through hideSideBtn, which re-checks the state before
				// acting.
				hideSideBtn();
			}
		}

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if(dy > 0) {
                isFirstScrolled = true;
            }
			if(!isFirstScrolled) {
				return;
			}

			// Every scroll callback marks the state as settling, so a pending hide is skipped
			// until onScrollStateChanged reports idle again.
			int curState = RecyclerView.SCROLL_STATE_SETTLING;
			currentScrollState = curState;

			RecyclerView.Adapter<?> adapter = mListContent.getAdapter();
			// While dragging, the touch listener positions the button itself, so scroll-driven
			// moves are skipped.
			if (adapter == null || mIsSideBtnDragging) {
				return;
			}

			int firstItemPosition = mLayoutManager.findFirstVisibleItemPosition();
			// Example: gap 50, top 100 and first visible item 3 place the button at 250.
			float newSideBtnY = sideItemGap * firstItemPosition + sideBtnTopPoint;
			// setSideBtn returns false for an empty adapter, and the button is then left where it
			// was.
			if (setSideBtn(firstItemPosition)){
				mSideBtn.setY(newSideBtnY);
			}
        }
    };
	public View.OnTouchListener mSideBtnTouchListener = new View.OnTouchListener() {
		// Finger offset inside the button at ACTION_DOWN, so rawY - startY gives the button's top
		// in screen coordinates for the rest of the gesture.
		public float startY = -1;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The controller is scrolled up and disabled for the whole gesture; ACTION_UP
					// enables it again.
					mVisibleLayoutController.scrollUp();
					mVisibleLayoutController.setEnabled(false);

					startY = event.getY();
					float sideBtnY = event.getRawY() - startY;

					int itemIdx = getItemIdxByYpos(sideBtnY);
					int day = ((PlanListItem) mPlanInfoAdapter.getItem(itemIdx)).dayInfo.getDay();
					showDateView(day);

					((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_MOVE:

					sideBtnY = event.getRawY() - startY;

					// Outside the allowed range, the button is pinned to the nearer limit and the
					// drag counts as started.
					if (sideBtnTopPoint > sideBtnY) {
						mIsSideBtnDragging = true;//when top of item, sidebtn y fix
						sideBtnY = sideBtnTopPoint;
						v.setY(sideBtnY);

					} else if (sideBtnBottomPoint < sideBtnY) {
						mIsSideBtnDragging = true;//when bottom of item, sidebtn y fix
						sideBtnY = sideBtnBottomPoint;
						v.setY(sideBtnY);

					} else {
						// Within range, the button only starts following once the finger leaves
						// its body: above its top, or below its height minus 10dp. After that,
						// every move follows.
						int itemSize = v.getHeight() - Utils.getPixelFormDp(mActivity, 10);
						if (mIsSideBtnDragging || event.getY() < 0 || event.getY() > itemSize) {
							mIsSideBtnDragging = true;
							v.setY(sideBtnY);
						}
					}

					if (mIsSideBtnDragging) {

						// The button's Y picks the item, the list jumps to put that item at the
						// top, and the button label and date popup follow it.
						int idx = getItemIdxByYpos(sideBtnY);
						mLayoutManager.scrollToPositionWithOffset(idx, 0);
						setSideBtn(idx);
						if (idx == 0) {
							mVisibleLayoutController.scrollUp();
						}

						day = ((PlanListItem) mPlanInfoAdapter.getItem(idx)).dayInfo.getDay();
						showDateView(day);
					}
					break;

				case MotionEvent.ACTION_UP:

					// Besides the immediate enable below, a second enable runs after 500 ms; it is
					// skipped if a new drag is under way by then.
					delayAndEnableVisibleController();
					mPlanDateView.hide();
					hideSideBtn();
					mVisibleLayoutController.setEnabled(true);

					// If the last item is fully visible when the finger lifts, the controller is
					// scrolled down.
					if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mListContent.getAdapter().getItemCount() - 1) {
						mVisibleLayoutController.scrollDown();
					}

					if (mIsSideBtnDragging) {
						mIsSideBtnDragging = false;
					}
					break;
			}
			// Every event is consumed, so the button receives the rest of each gesture that starts
			// on it.
			return true;
		}
	};

	/**
	 * The cast requires the hosting context to be a PlanDetailActivity; the constructors run this
	 * before anything else touches the fields.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_plan_detail, this);
		mActivity = (PlanDetailActivity) getContext();

		mListContent = findViewById(R.id.lv_plan_detail);
		mLayoutManager = new ExtLinearLayoutManager(mActivity);
		mLayoutManager.setOrientation(RecyclerView.VERTICAL);
		mListContent.setLayoutManager(mLayoutManager);

		mVisibleLayoutController = mActivity.getVisibleLayoutController();
		// Three listeners run on each scroll: the visible-layout controller, this view's
		// side-button logic, and a bottom detector.
		mListContent.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(mLayoutManager, mVisibleLayoutController));
		mListContent.addOnScrollListener(mScrollListener);
		mListContent.addOnScrollListener(new RecyclerViewUtils.OnScrollBottomListener(mLayoutManager, new DefaultEventListener<Boolean>() {
			@Override
			public void onEvent(Boolean event) {
				// mIsScrollBottom mirrors the last reported value; initSwipeCloseLayout reads it
				// to decide on interception.
				mIsScrollBottom = false;
				if(event){
					mIsScrollBottom = true;
				}
			}
		}));

		mBtnComment = findViewById(R.id.button_comment);
		mBtnComment.setVisibility(View.INVISIBLE);
		if (mActivity.isOnlineMode) {
			FadeAnimation config = new FadeAnimation();
			mBtnComment.setConfig(config);
			mBtnComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = mActivity.getIntent();
					String planId = intent.getStringExtra("planId");
					Intent intentTmp = new Intent(getContext(), CommentListActivity.class);
					intentTmp.putExtra("planId", planId);
					getContext().startActivity(intentTmp);
					sendEvent("plan", "comment", planId);
				}
			});
			final Intent intent = mActivity.getIntent();
			// When the activity was opened with from=comment, the comment list is opened at once
			// through a programmatic click.
			if ("comment".equals(intent.getStringExtra("from"))) {
				mBtnComment.performClick();
			}
		}

		mBtnCommerce = findViewById(R.id.plan_bot_commerce);
		mBtnCommerce.setVisibility(View.INVISIBLE);

		mSideBtn = findViewById(R.id.fab_plan);
		FadeAnimation config = new FadeAnimation(500);
		mSideBtn.setConfig(config);
		// The button starts hidden; setSideBtn shows it when the list scrolls or is dragged.
		mSideBtn.setVisibility(View.GONE);
		mSideBtn.hide();

		MarginLayoutParams params = (MarginLayoutParams) mSideBtn.getLayoutParams();

		int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height2);
		// The list is padded down by the action bar height, and the side button's top limit is
		// derived from that same padding.
		int listViewPaddingTop = actionBarHeight;
		mListContent.setPadding(mListContent.getPaddingLeft(),
				listViewPaddingTop, mListContent.getPaddingRight(), mListContent.getPaddingBottom());
		mPlanInfoAdapter = new PlanDetailAdapter(mActivity);
		mListContent.setAdapter(mPlanInfoAdapter);

		prevEventFilter = new PrevEventFilter(1000);

		sideBtnTopPoint = Utils.getPixelFormDp(getContext(), 2) + listViewPaddingTop;
		params.topMargin = sideBtnTopPoint;
		mSideBtn.setLayoutParams(params);
		// A tap sends an event and passes the first visible index to the activity's setTopItem.
		mSideBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String from = mActivity.isOnlineMode ? "plan" : "planDownload";
				sendEvent(from, "scheduleView", mActivity.planInfo.getPlanId());
				int idx = mLayoutManager.findFirstVisibleItemPosition();
				mActivity.setTopItem(0, idx);
			}
		});
		mSideBtn.setOnTouchListener(mSideBtnTouchListener);
		mSideBtn.getViewTreeObserver().
				addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (sideBtnBottomPoint != 0) { // to call only once
							return;
						}

						Utils.removeOnGlobalLayoutListener(mSideBtn, this);

						// Bottom limit = screen height - bottom margin - 4dp - button height; for
						// example, 1920 - 100 - 150 gives 1670.
						Point screen = Utils.getScreenSize((Activity)getContext());
						int vPadding = getResources().getDimensionPixelSize(R.dimen.plan_handle_bottom_margin)
								+ Utils.getPixelFormDp(getContext(), 4);

						sideBtnBottomPoint = screen.y - vPadding - mSideBtn.getHeight();
						// If the adapter is still empty here, the float division yields infinity
						// or NaN; updateView recomputes the gap after items are loaded.
						sideItemGap = (sideBtnBottomPoint - sideBtnTopPoint) / mPlanInfoAdapter.getItemCount();
					}
				});

		FrameLayout mPDVContainerView = findViewById(R.id.holder_date_popup);
		mPlanDateView= new PlanDateView(mActivity, mPDVContainerView);
		mPlanDateView.setAlpha(0.9f);
	}

	@Override
	public void initSwipeCloseLayout() {
		getBaseActivity().getFrameLayout().setInterceptTouchEventListener(new SwipeCloseLayout.InterceptOnTouchListener() {
			@Override
			public boolean isIntercepted(MotionEvent startEv, MotionEvent ev) {
				// Touches on the side button are never intercepted. Other gestures are intercepted
				// only when moving upward, and only if the list is at its bottom or cannot scroll.
				if (BaseView.isPositionContaining(mSideBtn, ev.getRawX(), ev.getRawY())) {
					return false;
				}
				return startEv.getY() > ev.getY() && (mIsScrollBottom || !RecyclerViewUtils.hasScroll(mListContent));
			}
		});
	}

	private int getItemIdxByYpos(float sideBtnY) {
		// Maps the button's top Y to an adapter index, then clamps it to the valid range. Example:
		// top 100, gap 50, y 300 gives 200 / 50 = 4. If sideItemGap is still 0, the float
		// division gives infinity or NaN, and the cast plus clamp turn that into the last or first
		// index.
		int ret =  (int) ((sideBtnY - sideBtnTopPoint) / sideItemGap);
		if (ret < 0) {
			ret = 0;
		} else if (ret >= mPlanInfoAdapter.getItemCount()) {
			ret = mPlanInfoAdapter.getItemCount() - 1;
		}

		return ret;
	}

	/**
	 * new Handler() binds to the calling thread's looper, so the enable runs there 500 ms later.
	 */
	private void delayAndEnableVisibleController() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					if (!mIsSideBtnDragging) {
						mVisibleLayoutController.setEnabled(true);
					}
				}
			}
		},500);
	}

	// hides the side button once scrolling has come to rest, throttled by prevEventFilter
	private void hideSideBtn() {
		prevEventFilter.push(new PrevEventFilter.EventListener() {
			@Override
			public void onEvent(Object o) {
				// The hide is posted to the button's queue and re-checks dragging and idle state
				// when it runs, so a scroll or drag started in between keeps the button visible.
				mSideBtn.post(new Runnable() {
					@Override
					public void run() {
						if (!mIsSideBtnDragging && currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
							mSideBtn.hide();
						}
					}
				});
			}
		});
	}

	public void recycle(){
		mPlanInfoAdapter.recycle();
	}

	@Override
	public void setParam(Object param){
	}
	/**
	 * Does nothing until the activity has planInfo. Any exception from updateView shows a retry
	 * dialog, worded for online or downloaded plans.
	 */
	@Override
	public void selected() {
		try {
			if (mActivity.planInfo == null) {
				return;
			}
			updateView();
		} catch (Exception e) {
			if (mActivity.isOnlineMode) {
				mActivity.dialogs.showSimpleDialog(R.string.plan_data_error_retry);
			} else {
				mActivity.dialogs.showSimpleDialog(R.string.plan_data_error_retry_download);
			}
		}
	}

	/**
	 * Hands both listeners straight to the adapter.
	 */
	public void setListener(DefaultEventListener<Void> mapEventListener, DefaultEventListener<Integer> scrollListener){
		mPlanInfoAdapter.setListener(mapEventListener, scrollListener);
	}

	public void setTopView(int dayNum){
		mLayoutManager.scrollToPositionWithOffset(dayNum, 0);
	}

	/**
	 * Shows the button and labels it with the day number and date string of the item at firstIdx;
	 * firstIdx must be a valid adapter index.
	 */
	private boolean setSideBtn(int firstIdx){
		PlanDetailAdapter adapter = mPlanInfoAdapter;
		if (adapter.getItemCount() == 0){
			return false;
		}

		mSideBtn.show();
		PlanListItem item = (PlanListItem) adapter.getItem(firstIdx);
		DayInfo	curPlan = item.dayInfo;
		TextView day = mSideBtn.findViewById(R.id.txt_date_direction1);
		day.setText(String.format(mActivity.getString(R.string.plan_cur_day), curPlan.getDay()));
		TextView dayStr = mSideBtn.findViewById(R.id.txt_date_direction2);
		dayStr.setText(curPlan.getStrDate());
		return true;
	}

	/**
	 * Passes the flag to the adapter, then redraws every row.
	 */
	public void toggleSpotDetail(boolean setShow){
		RecyclerView lv = mListContent;
		RecyclerView.Adapter<?> adapter;
		if ((adapter = lv.getAdapter()) != null) {
			((PlanDetailAdapter) adapter).toggleSpotDetail(setShow);
			lv.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds the list from the plan, recomputes the gap for the new item count, sets up the date
	 * popup, and applies the fold flag. In online mode it also fills the commerce and comment
	 * buttons.
	 */
	public void updateView() {
		mIsScrollBottom = false;
		mPlanInfoAdapter.resetList();
		// Before first layout the bottom limit is 0, so this gap is negative until the layout
		// listener sets real limits.
		sideItemGap = (sideBtnBottomPoint - sideBtnTopPoint) / mPlanInfoAdapter.getItemCount();

		PlanInfo.BasicInfo basicInfo = mActivity.planInfo.getBasicInfo();

		mListContent.getAdapter().notifyDataSetChanged();

		String startDate = basicInfo.getStartDate();
		// An empty start date leaves the date popup uninitialized.
		if (!startDate.equals("")) {
			mPlanDateView.initialize(startDate);
		}
		mPlanInfoAdapter.toggleSpotDetail(!basicInfo.isFold());

		if (mActivity.isOnlineMode) {
            if(basicInfo.getCommerceNode() != null) {
                String appType = AppInfos.mAppInfos.whoAmI().APP_TYPE.toLowerCase();
                try{
                    // Host root + the node's url + osType and appType parameters appended with
                    // '&'; appType is the lower-cased app type.
                    final String url =
                            Initializer.getInstance().requestHostRoot + basicInfo.getCommerceNode().get("url").asText() + String.format("&osType=android&appType=%s", appType);
                    String commerceText = basicInfo.getCommerceNode().get("buttonText").asText();
                    final String commerceId = basicInfo.getCommerceNode().get("_id").asText();

                    TextView commText = mBtnCommerce.findViewById(R.id.tv_plan_commerce);
                    commText.setText(commerceText);
                    mBtnCommerce.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WishBeenUtils.doActionByUrl(getContext(), url, mActivity.planInfo.getCampaignId());
                            sendEvent("commerce[" + commerceId + "]", appType, "plan[" + basicInfo.getPlanId() + "]");
                        }
                    });
                    mBtnCommerce.setVisibility(View.VISIBLE);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
			mBtnComment.setData(basicInfo.getCommentCnt());
			mBtnComment.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Negative days are ignored; day 0 hides the popup, and any positive day shows it with that
	 * number.
	 */
	private void showDateView(int day) {
		if (day < 0) {
			return;
		}

		if (day == 0) {
			mPlanDateView.hide();
		} else {
			mPlanDateView.setDay(day);
			mPlanDateView.show();
		}
	}
}

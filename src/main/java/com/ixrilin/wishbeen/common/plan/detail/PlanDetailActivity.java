/*
 * Shows one travel plan: initActivity reads the plan id and mode from the launching intent, builds
 * a pager of pages (story view and map view, plus two embedded commerce web pages in online mode)
 * tied to a tab bar in an overlay action bar, and then calls requestData. requestData loads the
 * plan JSON from the server (online) or from stored plans (offline), and parseData wraps it in a
 * PlanInfo that the pages, the action bar buttons and PlanTransactionHelper all read. Edit and
 * social actions start sub-activities with numeric request codes, and onActivityResult hands their
 * results to PlanTransactionHelper or to requesters. When a change completes, the helper's
 * listener broadcasts a plan update, and onPlanUpdated reloads the plan when the id matches.
 * Recommend, bookmark and customize change the local flags before the server answers and undo them
 * on error.
 */
package com.ixrilin.wishbeen.common.plan.detail;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.CommonViewPagerAdapter;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.datePicker.DatePickerUtil;
import com.ixrilin.wishbeen.common.common.datePicker.DateTimePickerActivity;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.common.map.WishbeenLocationClient;
import com.ixrilin.wishbeen.common.common.social.SocialCommentListActivity;
import com.ixrilin.wishbeen.common.common.social.SocialHelper;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.download.PlanDownloadActivity;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.plan.detail.activities.PlanBasicInfoModActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.PlanEditContentActivity;
import com.ixrilin.wishbeen.common.plan.detail.info.DayInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanListItem;
import com.ixrilin.wishbeen.common.plan.detail.info.SpotInfo;
import com.ixrilin.wishbeen.common.plan.detail.view.plan.PlanDetailMapView;
import com.ixrilin.wishbeen.common.plan.detail.view.plan.PlanInfoView;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;
import com.ixrilin.wishbeen.common.plan.transaction.PlanTransactionHelper;
import com.ixrilin.wishbeen.common.post.transaction.PlanPostRegActivity;
import com.ixrilin.wishbeen.common.post.transaction.PostTransactionActivity;
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.ReportActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.ImageUtils;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.EmbededCommerceWebView;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;
import com.ixrilin.wishbeen.common.view.toast.CommonToast;
import com.ixrilin.wishbeen.common.view.wishBeen.tab.WishBeenTabLayout;
import com.ixrilin.wishbeen.common.viewer.Viewer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps its screen state in public fields, and these fields are replaced whenever a reload
 * finishes. The pager pages are built with this activity as their argument.
 */
public class PlanDetailActivity extends BaseActivity {

	// constant.
	public static int MAX_SOCIAL_COMMENT_COUNT = 5;
	
	/**
	 * Result codes returned by the more-menu activity started with request code 33.
	 * onActivityResult maps each code to one of the plan commands below.
	 */
	public class PlanCommand {

		// result code.
		public static final int RESULT_RECOMMEND = 1000;
		public static final int RESULT_BOOKMARK = 1001;
		public static final int RESULT_CUSTOMIZE = 1002;

		// icon - result code.
		public static final int RESULT_SHARE = 2001;
		public static final int RESULT_DOWNLOAD = 2002;
		public static final int RESULT_SHARE_BY_INFLUENCER = 2003;
		public static final int RESULT_PUBLISH_BY_TRAVEL_WRITER = 2004;

		public static final int RESULT_REPORT = 4001;

	}

	/**
	 * Set from the "planId" intent extra in initActivity. A null value there ends the activity.
	 * Used to filter onPlanUpdated broadcasts, to start the viewer and to target cover image
	 * changes.
	 */
	public String mPlanId = "";

	// Data ########################################################################################
	public PlanInfo planInfo;
	/**
	 * Created once, after the first successful online detail load, and stopped in onDestroy. It
	 * stays null in offline mode.
	 */
	public Viewer viewer;

	// View ########################################################################################

	// Top Action Bar items.
	public WishBeenDefaultActionBar mTopActionBar;
	/**
	 * Tabs live in the top action bar. Tab positions must match the page order in mAdapter so that
	 * selecting either one selects the other.
	 */
	public WishBeenTabLayout mTabLayout;
	/**
	 * Holds the top action bar as its only visible layout. Pages can reach it through
	 * getVisibleLayoutController.
	 */
	public VisibleLayoutController mVisibleLayoutController;
	
	// View Pager.
	public ViewPager mPager;
	/**
	 * Page order is 0 story, 1 map, then 2 cashback and 3 flight only in online mode. The tab
	 * analytics switch and the tab list depend on this order.
	 */
	public CommonViewPagerAdapter mAdapter;
	
	// social comment overview and comments.
	public Object[] socialComment;
	
	// pager pages.
	public PlanInfoView mPlanInfoView;
	/**
	 * Told to refresh lazily after each parse instead of being redrawn at once.
	 */
	public PlanDetailMapView mPlanMapView;

	/**
	 * True only when the "onOffType" extra equals 1. It controls the server requests, the commerce
	 * pages and tabs, the social helper and whether action bar buttons are shown at all.
	 */
	public boolean isOnlineMode = false;
	/**
	 * Stays null until the recommended-plan list request succeeds. A reload in offline mode never
	 * sets it.
	 */
	public ArrayNode recommendPlans = null;
	/**
	 * Starts from the "isEdit" extra and is flipped by changeMode. It decides which set of
	 * right-hand action bar buttons setActionBarButton shows.
	 */
	public boolean isEditMode = false;
	/**
	 * Performs plan edits for this screen. It is given the current PlanInfo after every parse, so
	 * its edits always use the most recent load.
	 */
	public PlanTransactionHelper mPlanTransactionHelper;

	/**
	 * These views come from the inflated action bar content layout. Their click handlers are wired
	 * only for another user's plan in online mode.
	 */
	public FrameLayout bookmarkButtonOfActionBar;
	public TextView bookmarkCountOfActionBar;
	public FrameLayout customizeButtonOfActionBar;
	public TextView customizeCountOfActionBar;
	public FrameLayout recommendButtonOfActionBar;
	public TextView recommendCountOfActionBar;
	public ImageView moreButtonOfActionBar;
	/**
	 * Created only in online mode, which is the only mode in which requestSocialData runs.
	 */
	public SocialHelper mSocialHelper;

	// life cycle ###################################################################################

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All views, helpers and the first data request are created here rather than in onCreate,
		// so onNewIntent can rebuild the screen the same way.
		initActivity();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Calls initActivity again, which sets a new content view and replaces the pages, the
		// adapter and both helpers before reloading.
		initActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (this.viewer != null) {
			// Stops the view tracking that requestData started after the first online load.
			viewer.stopView();
		}
		// initActivity() finishes early without creating the views when no plan id is given.
		if (mPlanInfoView != null) {
			mPlanInfoView.recycle();
		}
		super.onDestroy();
	}

	// broadcast ####################################################################################

	@Override
	public void onPostUpdated(String planId, BroadcastHandler.CRUDCommand command) {
		// Any post update reloads the whole plan; the post id and command are not checked.
		requestData();
	}

	@Override
	public void onSpotUpdated(String spotInfo, int spotAccessMode) {
		// The broadcast carries the spot as a JSON string, and its "_id" identifies the spot.
		JsonNode tmpNode = JsonUtils.stringToJsonNode(spotInfo);
		String spotId = tmpNode.path("_id").asText();

		// Scans every event of every day, so a spot that appears more than once is updated in each
		// place. For example, a spot used on day 1 and day 3 gets the new node in both.
		for (DayInfo dayInfo : this.planInfo.getDayList()) {
			for (EventInfo event : dayInfo.getEventInfoList()) {
				if (event instanceof SpotInfo) {
					if (spotId.equals(event.getId())) {
						event.setNodeSpotInfo(tmpNode);
					}
				}
			}
		}
		// One redraw after the scan covers every replaced spot node.
		mPlanInfoView.updateView();
	}

	@Override
	public void onPlanUpdated(String planInfo, BroadcastHandler.CRUDCommand command) {
		// Only updates for this plan trigger a reload. The transaction helper's onCompleted sends
		// exactly this broadcast with the plan's "_id", so finished edits come back through here.
		String planId = JsonUtils.stringToJsonNode(planInfo).get("_id").asText();
		if (mPlanId.equals(planId)) {
			requestData();
		}
	}

	/**
	 * Opens spot search for adding to or linking from a day. An item that is an existing spot goes
	 * straight to search. Otherwise the device location is preferred over the given latlng when
	 * permission is granted and a fix is returned.
	 */
	public void onAddSpot(int dayIndex, LatLng latlng,  PlanListItem item) {

		getBaseActivity().showLoadingView();

		// An existing spot is searched relative to its own location, so no device location is
		// needed.
		if (isSpotEvent(item)) {
			hideLoadingView();
			launchSpotListActivity(dayIndex, null, item);
			return;
		}

		getBaseActivity().permissionRequester.getLocationPermission(new DefaultEventListener<Boolean>() {

			@Override
			public void onEvent(Boolean isAccessed) {
				if (isAccessed) {
					// Uses the current position when one is returned; a null location or denied
					// permission falls back to the latlng passed in, which may itself be null.
					WishbeenLocationClient.getLocation(PlanDetailActivity.this, new DefaultEventListener<Location>() {
						@Override
						public void onEvent(Location location) {
							if (location != null) {
								LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
								hideLoadingView();
								launchSpotListActivity(dayIndex, latLng, item);
							} else {

								hideLoadingView();
								launchSpotListActivity(dayIndex, latlng, item);
							}
						}
					});
				} else {
					hideLoadingView();
					launchSpotListActivity(dayIndex, latlng, item);
				}
			}
		});

	}

	/**
	 * True only when the item wraps a SpotInfo whose id is non-null and not empty. Other event
	 * types, or a spot without an id, count as a new event.
	 */
	private boolean isSpotEvent (PlanListItem item) {
		boolean isSpotEvent = false;
		if (item != null && item.object != null && item.object instanceof EventInfo) {
			EventInfo eventInfo = (EventInfo) item.object;
			if (eventInfo instanceof SpotInfo) {
				if (eventInfo.getId() != null && !eventInfo.getId().equals("")) {
					isSpotEvent = true;
				}
			}
		}
		return isSpotEvent;
	}

	/**
	 * Builds the spot search screen in plan-editor mode. The chosen spot comes back to
	 * onActivityResult under request code 20, where it opens the date picker.
	 */
	private void launchSpotListActivity (int dayIndex, LatLng latlng, PlanListItem item) {
		SpotParam param = new SpotParam();
		Intent intent = new Intent(PlanDetailActivity.this, SpotListActivity2.class);
		intent.putExtra("screen_type", PlanDetailActivity.class);
		intent.putExtra("onOffType", 1);
		intent.putExtra("planId", mPlanId);
		intent.putExtra("selectedDay", dayIndex);

		// The event's time and duration are forwarded so the picked spot can be placed right after
		// it.
		if (item != null && item.object != null && item.object instanceof EventInfo) {
			EventInfo eventInfo = (EventInfo) item.object;
			intent.putExtra("time", eventInfo.getTime());
			intent.putExtra("duration", eventInfo.getDuration());
		}

		intent.putExtra("param", param);
		intent.putExtra("isPlanEditor", true);

		// For an existing spot the search is sorted by its links to that day's other spots, from
		// its own location.
		if (isSpotEvent(item)) {
			EventInfo eventInfo = (SpotInfo) item.object;
			intent.putExtra("spotSearchMode", 2);
			intent.putExtra("linkWithSpotIdForOneDay", 2);
			intent.putExtra("notSpotIds", 2);
			intent.putExtra("spotLocation", eventInfo.getLocation());
			param.setSortByLinkSpots(eventInfo.getId(), planInfo.getOneDaySpotIds(eventInfo.getDay(), eventInfo.getId()), eventInfo.getLocation(), null, null, null);
		} else
		if (latlng != null) {
			param.setSpotSearchMode(5);
			param.setLatLng(latlng, 100);
		}

		PlanDetailActivity.this.startActivityForResult(intent, 20);

	}

	/**
	 * These overloads return null when the plan has not loaded yet, so every caller must check for
	 * null before starting the picker.
	 */
	private Intent getDatePickerIntent(String spotId, int dayIndex) {
		return (planInfo == null)? null : getDatePickerIntent(DatePickerUtil.generateBundle(planInfo, spotId, dayIndex));
	}

	private Intent getDatePickerIntent(String spotId, int dayIndex, int time) {
		return (planInfo == null)? null : getDatePickerIntent(DatePickerUtil.generateBundle(planInfo, spotId, dayIndex, time));
	}

	private Intent getDatePickerIntent(EventInfo eventInfo) {
		return (planInfo == null)? null : getDatePickerIntent(DatePickerUtil.generateBundle(planInfo, eventInfo));
	}

	/**
	 * The picker receives the whole generated bundle under the "DatePicker" key.
	 */
	private Intent getDatePickerIntent(Bundle bundle) {
		Intent intent = new Intent(this, DateTimePickerActivity.class);
		intent.putExtra("DatePicker", bundle);
		return intent;
	}

	/**
	 * Opens post registration for the spot in the given event. The result comes back under request
	 * code 23, where registerPost places the post at the returned day and time.
	 */
	public void onAddPost(EventInfo eventInfo) {
		sendEvent("planEdit", "write", "newPost");
		// Plan id and title come from the event's own PlanInfo, while the tour-after flag and
		// duration text use this activity's planInfo.
		PlanInfo planInfo = eventInfo.getPlanInfo();
		String planId = planInfo.getPlanId();
		String planName = planInfo.getBasicInfo().getPlanTitle();
		int day = eventInfo.getDay();
		int time = eventInfo.getTime();
		int duration = eventInfo.getDuration();
		String jsonSpot = eventInfo.getEventNode().toString();
		String strDuration = PostTransactionActivity.makeStrDuration(this, this.planInfo, day, time, duration);
		
		Intent intent = new Intent(this, PlanPostRegActivity.class);
		// Post type 3 when the plan is marked as after the tour, otherwise 2.
		if (this.planInfo.getBasicInfo().isTourAfter())
			intent.putExtra("postType", 3);
		else
			intent.putExtra("postType", 2);
		intent.putExtra("planId", planId);
		intent.putExtra("planName", planName);
		intent.putExtra("day", day);
		intent.putExtra("time", time);
		intent.putExtra("duration", duration);
		intent.putExtra("strDuration", strDuration);
		intent.putExtra("jsonSpot", jsonSpot);
		startActivityForResult(intent, 23);
	}

	/**
	 * Purpose 1 tells the request-32 handler to move the event with updateEventTimeInfo instead of
	 * adding a spot.
	 */
	public void onEventTimeChange(EventInfo eventInfo) {
		Intent intent = getDatePickerIntent(eventInfo);
		if (intent == null) {
			return;
		}
		intent.putExtra("purpose", 1);
		PlanDetailActivity.this.startActivityForResult(intent, 32);
	}

	/**
	 * 이벤트 삭제하기
	 * @param eventInfo
	 */
	public void onDeleteEvent(final EventInfo eventInfo) {
		// Spots and other events differ only in the confirmation message; both delete through the
		// helper once confirmed. The helper's listener then either broadcasts the change or
		// reloads.
		if( eventInfo instanceof SpotInfo){
			dialogs.showConfirmDialog(R.string.message_118, new OnDialogBtnClickListener() {

				@Override
				public void onClick() {
					showLoadingView();
					mPlanTransactionHelper.deleteEventInfo(eventInfo);
				}


			});
		}else{
			dialogs.showConfirmDialog(R.string.message_119, new OnDialogBtnClickListener() {

				@Override
				public void onClick() {
					showLoadingView();
					mPlanTransactionHelper.deleteEventInfo(eventInfo);
				}
			});

		}

	}

	/**
	 * Delete and purge use different confirmation messages but make the same deletePostInfo call.
	 */
	public void onDeletePost(final String postId) {
		dialogs.showConfirmDialog(R.string.message_117, new OnDialogBtnClickListener() {

			@Override
			public void onClick() {
				showLoadingView();
				mPlanTransactionHelper.deletePostInfo(postId);
			}
		});
	}

	public void onPurgePost(final String postId) {
		dialogs.showConfirmDialog(R.string.message_116, new OnDialogBtnClickListener() {

			@Override
			public void onClick() {
				showLoadingView();
				mPlanTransactionHelper.deletePostInfo(postId);
			}
		});
	}

	// init #########################################################################################

	private void initActivity() {
		// The layout must be set first because later steps find the pager and action bar views in
		// it.
		setContentView(R.layout.activity_plan_detail);

		// get data.
		Intent intent = getIntent();
		// Any value other than 1, including the missing-extra default of -1, means offline mode.
		isOnlineMode = intent.getIntExtra("onOffType", -1) == 1;
		mPlanId = intent.getStringExtra("planId");
		isEditMode = intent.getBooleanExtra("isEdit", false);

		// Without a plan id nothing can be loaded, so the activity ends before creating views or
		// helpers.
		if (mPlanId == null) {
			Log.e(PlanDetailActivity.class.getSimpleName(), "PLAN ID IS NULL!! FINISH ACTIVITY!!");
			finish();
			return;
		}

		// set action bar.
		setActionBar();

		// Swiping the screen away ends the activity with no exit animation.
		SwipeCloseLayout swipeCloseLayout = this.getFrameLayout();
		swipeCloseLayout.setDimmEnabled(true);
		swipeCloseLayout.setDirection(1);
		swipeCloseLayout.setOnSwipeListener(new DefaultEventListener() {
			@Override
			public void onEvent(Object isSwiped) {
				PlanDetailActivity.this.finish();
				PlanDetailActivity.this.overridePendingTransition(0, 0);
			}
		});

		// The first listener opens the recommended-plan list and the second opens the full social
		// comment list.
		mPlanInfoView = new PlanInfoView(this);
		mPlanInfoView.initSwipeCloseLayout();
		mPlanInfoView.setListener(new DefaultEventListener<Void>() {
			@Override
			public void onEvent(Void flag) {
				showRecommendPlans();
			}
		}, new DefaultEventListener<Integer>() {
			@Override
			public void onEvent(Integer flag) {
				showSocialComments();
			}
		});
		mPlanMapView = new PlanDetailMapView(this);
		
		// Pages are added in tab order; see mAdapter for the positions.
		mAdapter = new CommonViewPagerAdapter(this);
		mAdapter.addView(mPlanInfoView);
		mAdapter.addView(mPlanMapView);

		// add commerce pages if online mode.
		if (isOnlineMode) {
			// The action bar overlays the content, so each web page is padded down by the action
			// bar height.
			int topItemSize = getResources().getDimensionPixelSize(R.dimen.action_bar_height2);
			EmbededCommerceWebView cashbackCommerce = new EmbededCommerceWebView(this);
			cashbackCommerce.setParam(Initializer.getInstance().urlWishBeenCashback);
			cashbackCommerce.setPadding(0, topItemSize, 0, 0);
			
			mAdapter.addView(cashbackCommerce);
			
			EmbededCommerceWebView flightCommerce = new EmbededCommerceWebView(this);
			flightCommerce.setParam(Initializer.getInstance().urlWishBeenFlight);
			flightCommerce.setPadding(0, topItemSize, 0, 0);
			mAdapter.addView(flightCommerce);
		}

		mPager = (ViewPager) findViewById(R.id.plan_tab_pager);
		mPager.setPageMargin(this.getResources().getDimensionPixelSize(R.dimen.pager_margin));
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Page changes are not mirrored to the tabs and adapter until a plan has been
				// parsed.
				if(planInfo != null){
					mTabLayout.selectTab(position);
					mAdapter.select(position);
				}			
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
											
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
		});

		if (isOnlineMode) {
			mSocialHelper = new SocialHelper(this);
		}

		// onCompleted broadcasts an UPDATE with only the plan id, and onPlanUpdated turns that
		// into a reload. onFailed reloads directly so the screen matches the stored or server data
		// again.
		mPlanTransactionHelper = new PlanTransactionHelper(this, new PlanTransactionHelper.PlanTransactionListener() {
			@Override
			public void onCompleted() {

				ObjectNode resultNode = new ObjectMapper(null, null, null).createObjectNode();
				resultNode.put("_id", planInfo.getPlanId());
				BroadcastHandler.sendPlanUpdated(getApplicationContext(), resultNode, BroadcastHandler.CRUDCommand.UPDATE);
			}

			@Override
			public void onFailed() {
				requestData();
			}
		});

		// Runs last because parseComplete needs the info view, the map view and the transaction
		// helper created above.
		requestData();

	}

	/**
	 * Builds the overlay action bar with a back button and the tab layout. It also inflates the
	 * recommend, bookmark and customize counters, kept hidden until setActionBarButton shows them.
	 */
	private void setActionBar() {
		setDefaultTopActionBar(true);
		mTopActionBar = (WishBeenDefaultActionBar) getTopActionBar();
		mTopActionBar.reset();
		mTopActionBar.setOverlay(true);
		mTopActionBar.showLeftBackBtn();
		mTabLayout = new WishBeenTabLayout(this);
		mTopActionBar.addLayout(mTabLayout);
		// Mode 1 is used for two tabs; it is switched to mode 0 when the two online tabs are
		// added.
		mTabLayout.setTabMode(1);
        mTabLayout.setTabGravity(0);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Null while setActionBar runs during initActivity, before the pager is created.
				if (mPager != null)
		            mPager.setCurrentItem(tab.getPosition());
				
				// Switching tabs always brings back the action bar, even if a page had hidden it.
				getBaseActivity().getTopActionBar().show();

				// 슬라이딩 가능한 View의 경우 Scroll초기화.
				SwipeCloseLayout.SwipeClosable swipeClosable = (SwipeCloseLayout.SwipeClosable) mAdapter.getView(tab.getPosition());
				if (swipeClosable != null) {
					swipeClosable.initSwipeCloseLayout();
				}

				// Analytics label by tab position; positions 2 and 3 exist only in online mode.
				switch (tab.getPosition()) {
				case 0:
					sendEvent("plan", "tab", "story");
					break;
				case 1:
					sendEvent("plan", "tab", "map/schedule");
					break;
				case 2:
					sendEvent("plan", "tab", "cashback");
					break;
				case 3:
					sendEvent("plan", "tab", "flight");
					break;
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				
			}
		});
        mTabLayout.addTab(getString(R.string.tab_story));
		mTabLayout.addTab(getString(R.string.tab_map_and_schedule));
		if (isOnlineMode) {
			mTabLayout.addTab(getString(R.string.tab_cashback));
			mTabLayout.addTab(getString(R.string.tab_flight));
            mTabLayout.setTabMode(0);
		}

		// The counter content view stays hidden unless the plan belongs to another user and the
		// screen is online.
		View actionBarContentView = LayoutInflater.from(this).inflate(R.layout.action_bar_content_plan_detail, mTopActionBar, false);
		mTopActionBar.setContentView(actionBarContentView);
		mTopActionBar.hideContentView();
		mVisibleLayoutController = new VisibleLayoutController();
		mVisibleLayoutController.addVisibleLayout(mTopActionBar);

		// Found through the activity, so the ids must already be reachable once the inflated
		// content view is set on the action bar.
		recommendCountOfActionBar = (TextView) findViewById(R.id.txt_recommendCnt);
		recommendButtonOfActionBar = (FrameLayout) findViewById(R.id.btn_recommend);
		bookmarkCountOfActionBar = (TextView) findViewById(R.id.txt_bookmarkCnt);
		bookmarkButtonOfActionBar = (FrameLayout) findViewById(R.id.btn_bookmark);
		customizeCountOfActionBar = (TextView) findViewById(R.id.txt_customizeCnt);
		customizeButtonOfActionBar = (FrameLayout) findViewById(R.id.btn_customize);
		moreButtonOfActionBar = (ImageView) findViewById(R.id.btn_more);
	}

	/**
	 * Chooses the right-hand buttons in three cases: edit mode, the user's own plan, or another
	 * user's plan. It is called after each online parse and from changeMode, and in offline mode
	 * only through changeMode.
	 */
	private void setActionBarButton() {
		if (isEditMode) {
			// Edit mode offers basic info, introduction and cover editing, and a button back to
			// view mode.
			mTopActionBar.showRightBtn(R.drawable.ico_top_setting_00, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					editBasicInfo();
				}
			});
			mTopActionBar.showRightBtn2(R.drawable.ico_top_intro_00, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					editIntroduction();
				}
			});
			mTopActionBar.showRightBtn3(R.drawable.ico_top_cover_00, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					changeCover();
				}
			});
			mTopActionBar.showRightBtn4(R.drawable.ico_top_planview_00, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					changeMode();
				}
			});
		} else {
			// For the user's own plan: the more menu, publish toggle, download and a switch into
			// edit mode.
			if (isMyPlan()) {
				mTopActionBar.showRightBtn(R.drawable.ico_top_more_00, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showMoreMenu();
					}
				});
				// The unlock icon means published; refreshPublishButton applies the same rule
				// after a publish change.
				int publishIcon = planInfo.isPublishPlan() ? R.drawable.ico_top_unlock : R.drawable.ico_top_lock;
				mTopActionBar.showRightBtn2(publishIcon, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						publishPlan();
					}
				});
				mTopActionBar.showRightBtn3(R.drawable.ico_top_download_00, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						downloadPlan();
					}
				});
				mTopActionBar.showRightBtn4(R.drawable.ico_top_planedit_00, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						changeMode();
					}
				});
			} else {
				// update action bar count / icon.
				boolean isAlreadyRecommended = planInfo.getBasicInfo().isAlreadyRecommended();
				String recommendCnt = planInfo.getBasicInfo().getRecommendCnt();

				// For another user's plan, the counters show each count and use the activated
				// state to mark whether the user has already acted.
				mTopActionBar.showContentView();

				recommendCountOfActionBar.setActivated(isAlreadyRecommended);
				recommendCountOfActionBar.setText(recommendCnt);
				recommendButtonOfActionBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						recommendPlan();
					}
				});

				boolean isAlreadyBookmarked = planInfo.getBasicInfo().isAlreadyBookmarked();
				String bookmarkedCnt = planInfo.getBasicInfo().getBookmarkedCnt();

				bookmarkCountOfActionBar.setActivated(isAlreadyBookmarked);
				bookmarkCountOfActionBar.setText(bookmarkedCnt);
				bookmarkButtonOfActionBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						bookMarkPlan();
					}
				});

				boolean isAlreadyCustomized = planInfo.getBasicInfo().isAlreadyCustomized();
				String customizedCnt = planInfo.getBasicInfo().getCustomizedCnt();

				customizeCountOfActionBar.setActivated(isAlreadyCustomized);
				customizeCountOfActionBar.setText(customizedCnt);
				customizeButtonOfActionBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						customizePlan();
					}
				});

				moreButtonOfActionBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showMoreMenu();
					}
				});
			}
		}
	}

	/**
	 * The major coordinate is stored as longitude then latitude; for {127.0, 37.5} the list
	 * searches at latitude 37.5, longitude 127.0. The current plan is left out of the list.
	 */
	private void showRecommendPlans() {
		double coor[] = planInfo.getBasicInfo().getMajorCoordinate();
		String removePlanId = planInfo.getPlanId();

		PlanParam param = new PlanParam();
		param.setSortBy("useful");
		param.setDuration("all");
		param.setLatitude(coor[1]);
		param.setLongitude(coor[0]);
		param.setRemovePlanId(removePlanId);
		param.setTitle(getString(R.string.plan_extra_plans));

		Intent intent = new Intent(this, PlanListActivity.class);
		intent.putExtra("param", param);
		startActivity(intent);
	}

	/**
	 * The list activity receives the post ids as the JSON text of the array.
	 */
	private void showSocialComments() {
		Intent intent = new Intent(this, SocialCommentListActivity.class);
		intent.putExtra(SocialCommentListActivity.KEY_SOCIAL_IDS, planInfo.getBasicInfo().getFbPostIds().toString());
		startActivity(intent);
	}

	public VisibleLayoutController getVisibleLayoutController() {
		return mVisibleLayoutController;
	}

	// data #########################################################################################

	public void requestData() {

		showLoadingView();

		if (this.isOnlineMode) {

			HashMap<UUID, Object> param = new HashMap<>();
			param.put(PlanRequester.Detail.PARAM_ID, mPlanId);

			(new PlanRequester.Detail(this, param)).req(new Requester.OnRequestFinishListener() {

				@Override
				public void onSuccess(Response response) {
					// parseData runs before the viewer starts, so a null node shows the error
					// dialog first.
					PlanDetailActivity.this.parseData(response.nodeData);
					if(viewer == null){

						viewer = Viewer.startView(PlanDetailActivity.this.getBaseActivity(), "plan", PlanDetailActivity.this.mPlanId);
					}

				}

			});

		} else {

			// A plan that is not stored gives null here, which parseData turns into an error
			// dialog.
			JsonNode nodeData = WishBeenUtils.getStoredPlan(this.mPlanId);
			this.parseData(nodeData);

		}
		
	}

	/**
	 * A null plan shows a message and ends the activity when it is dismissed. Otherwise the
	 * PlanInfo is rebuilt from the node, replacing the old one for every reader.
	 */
	private void parseData (JsonNode jnPlan) {
		if (jnPlan == null) {
			hideLoadingView();
			dialogs.showSimpleDialog(R.string.message_048, new OnDialogBtnClickListener() {
				@Override
				public void onClick() {
					PlanDetailActivity.this.finish();
				}
			});
			return;
		}

		// Listeners created in initActivity read the planInfo field at call time, so they see this
		// new object.
		planInfo = new PlanInfo (jnPlan, this.isOnlineMode, null);

		parseComplete();
	}

	/**
	 * Redraws the story page, passes the plan to the helper, sets action bar buttons in online
	 * mode and hides the loading view. Redraw and hiding wait when follow-up requests were sent.
	 */
	private void parseComplete () {
		boolean hasAdditionalData = false;
		
		if (this.isOnlineMode) {
			// social data is only requested when there are no recommend plans to request.
			hasAdditionalData = requestRecommendData() | requestSocialData();
		}
		
		// hasAdditionalData is true when either request was sent, since the non-short-circuit |
		// runs both. The redraw and the hiding of the loading view are then left to the request
		// callbacks.
		if (hasAdditionalData == false) {
			mPlanInfoView.updateView();
		}
		
		// Any failure while handing over the plan or building buttons is rethrown with the plan
		// id, so a crash report names the plan.
		try {
			mPlanTransactionHelper.setPlanInfo(planInfo);

			if (this.isOnlineMode)
				setActionBarButton();
		} catch (Exception e) {
			throw new RuntimeException("##### PLAN_ID : " + mPlanId, e);
		}

		// Each callback of requestRecommendData and requestSocialData also hides the loading view,
		// so the first one to return ends it.
		if (hasAdditionalData == false) {
			hideLoadingView();
		}
		
		// notify.
		mPlanMapView.willUpdateWhenSelected();
	}

	/**
	 * Returns true only when the list request was actually sent, which needs a two-element
	 * coordinate. For coordinate {127.0, 37.5}, the query is
	 * "sortBy=useful&searchByDate=all&recommendPlansByLatLng[lng]=127.0&recommendPlansByLatLng[lat]=37.5&notPlanId=<plan
	 * id>".
	 */
	private boolean requestRecommendData() {
		boolean result = false;
		double[] coor = planInfo.getBasicInfo().getMajorCoordinate();

		// A missing coordinate or one without exactly two values sends no request, and the method
		// returns false.
		if (coor == null || coor.length != 2) {
			return result;
		}

		final String planId = planInfo.getPlanId();
		coor = planInfo.getBasicInfo().getMajorCoordinate();
		String longitude = String.valueOf(coor[0]);
		String latitude = String.valueOf(coor[1]);

		PlanParam param = new PlanParam();
		String sortBy = "sortBy=useful";
		String searchByDate = "searchByDate=all";
		String lat = "recommendPlansByLatLng[lat]=" + latitude;
		String lng = "recommendPlansByLatLng[lng]=" + longitude;
		String notPlanId = "notPlanId=" + planId;

		param.setQueryString(String.format("%1$s&%2$s&%3$s&%4$s&%5$s", sortBy, searchByDate, lng, lat, notPlanId));

		new PlanRequester.List(PlanDetailActivity.this, param.toMap()).req(new Requester.OnRequestFinishListener() {

			@Override
			public void onSuccess(Response response) {
				// The "plans" array is kept for the story page, which is redrawn right away.
				recommendPlans = (ArrayNode) response.nodeData.get("plans");
				mPlanInfoView.updateView();
				hideLoadingView();
			}
		});

		result = true;
		return result;
	}

	/**
	 * Sends a request only when the plan lists at least one post id and asks for at most
	 * MAX_SOCIAL_COMMENT_COUNT comments. It returns whether the request was sent.
	 */
	private boolean requestSocialData() {
		ArrayNode fbPostIds = planInfo.getBasicInfo().getFbPostIds();
		if (fbPostIds != null && fbPostIds.size() != 0) {
			mSocialHelper.requestData(fbPostIds, PlanDetailActivity.MAX_SOCIAL_COMMENT_COUNT,
					new SocialHelper.OnOneTimeLoadFinishedListener () {

				@Override
				public void onLoad(SocialHelper.SocialCommentOverview SNSstatus, List<SocialHelper.SocialComment> comments) {
					// Slot 0 holds the overview and slot 1 the comment list; code that reads
					// socialComment depends on this order.
					socialComment = new Object[2];
					socialComment[0] = SNSstatus;
					socialComment[1] = comments;

					mPlanInfoView.updateView();
					hideLoadingView();
				}
			});
			return true;
		}
		return false;
	}

	// Plan Command #################################################################################

	public void recommendPlan() {
		// A user who is not logged in stops here.
		if (!WishBeenUtils.checkLogin(this))
			return;

		final PlanInfo.BasicInfo basicInfo = planInfo.getBasicInfo();
		boolean checked = basicInfo.isAlreadyRecommended();
		if (checked) {
			return;
		}
		basicInfo.setIsAlreadyRecommended(true);

		// For a current count of "12" the broadcast count is "13".
		String recommendCount = getCount(basicInfo.getRecommendCnt(), +1);
		new CommonToast(this, CommonToast.Type.RECOMMEND).show();

		Map<UUID, Object> params = new HashMap<>();
		params.put(PlanRequester.Like.PARAM_PLAN_ID, basicInfo.getPlanId());

		final String recommendCountTmp = recommendCount;
		final PlanRequester.Like requester = new PlanRequester.Like(this, params);
		requester.req(new Requester.OnErrorRequestFinishListener() {

			@Override
			public void onError(Exception e) {
				// Undoes the early flag change and redraws so the story page no longer shows the
				// recommendation.
				basicInfo.setIsAlreadyRecommended(false);
				PlanDetailActivity.this.handleException(e);
				mPlanInfoView.updateView();
			}

			@Override
			public void onSuccess(Response response) {
				// handling data...
				ObjectNode resultNode = new ObjectMapper(null, null, null).createObjectNode();
				resultNode.put("_id", basicInfo.getPlanId());
				resultNode.put("likeCount", recommendCountTmp);
				BroadcastHandler.sendPlanUpdated(PlanDetailActivity.this, resultNode, BroadcastHandler.CRUDCommand.UPDATE);
			}
		});

	}

	/**
	 * Toggles the bookmark. The flag flips before the request and is flipped back on error; the
	 * request type follows the new state.
	 */
	public void bookMarkPlan() {
		if (planInfo == null)
			return;
		if (!WishBeenUtils.checkLogin(this))
			return;

		final PlanInfo.BasicInfo basicInfo = planInfo.getBasicInfo();
		boolean checked = basicInfo.isAlreadyBookmarked();
		checked = !checked;
		basicInfo.setIsAlreadyBookmarked(checked);

		// For a count of "5", adding a bookmark gives "6" and removing one gives "4".
		String bookmarkCount = getCount(basicInfo.getBookmarkedCnt(), checked ? +1 : -1);

		if (checked) {
			new CommonToast(this, CommonToast.Type.BOOKMARKED).show();
		}

		Map<UUID, Object> params = new HashMap<>();
		params.put(PlanRequester.Bookmark.PARAM_PLAN_ID, basicInfo.getPlanId());
		// "POST" adds the bookmark and "DELETE" removes it, chosen from the new flag value.
		params.put(PlanRequester.Bookmark.PARAM_TYPE, checked ? "POST" : "DELETE");

		final String bookmarkCountTmp = bookmarkCount;
		final PlanRequester.Bookmark requester = new PlanRequester.Bookmark(this, params);
		requester.req(new Requester.OnErrorRequestFinishListener() {

			@Override
			public void onError(Exception e) {
				// Flips the flag back to the value it had before the tap.
				boolean checked = basicInfo.isAlreadyBookmarked();
				checked = !checked;
				basicInfo.setIsAlreadyBookmarked(checked);
				PlanDetailActivity.this.handleException(e);
				mPlanInfoView.updateView();
			}

			@Override
			public void onSuccess(Response response) {
				// handling data...
				ObjectNode resultNode = new ObjectMapper(null, null, null).createObjectNode();
				resultNode.put("_id", basicInfo.getPlanId());
				resultNode.put("bookMarkCount", bookmarkCountTmp);
				BroadcastHandler.sendPlanUpdated(PlanDetailActivity.this, resultNode, BroadcastHandler.CRUDCommand.UPDATE);
				// Bookmarks also change the user's own counts, so a my-info update is sent as
				// well.
				BroadcastHandler.sendMyInfoUpdated(PlanDetailActivity.this, BroadcastHandler.MyInfoUpdateCommand.BOOKMARK_COUNT);
			}
		});

	}

	/**
	 * One-way like recommendPlan: it creates a scrap of this plan with the plan as parent. The
	 * flag is set early and cleared on error.
	 */
	public void customizePlan() {
		if (planInfo == null)
			return;
		if (!WishBeenUtils.checkLogin(this))
			return;

		final PlanInfo.BasicInfo basicInfo = planInfo.getBasicInfo();
		boolean checked = basicInfo.isAlreadyCustomized();
		if (checked) {
			return;
		}

		checked = true;
		basicInfo.setIsAlreadyCustomized(checked);

		String customizedCount = getCount(basicInfo.getCustomizedCnt(), +1);
		new CommonToast(this, CommonToast.Type.CUSTOMIZE).show();

		Map<UUID, Object> params = new HashMap<>();
		params.put(PlanRequester.Scrap.PARAM_PARENT_ID, basicInfo.getPlanId());

		final String customizedCountTmp = customizedCount;
		final PlanRequester.Scrap requester = new PlanRequester.Scrap(this, params);
		requester.req(new Requester.OnErrorRequestFinishListener() {

			@Override
			public void onError(Exception e) {
				basicInfo.setIsAlreadyCustomized(false);
				PlanDetailActivity.this.handleException(e);
				mPlanInfoView.updateView();
			}

			@Override
			public void onSuccess(Response response) {
				// handling data...
				ObjectNode resultNode = new ObjectMapper(null, null, null).createObjectNode();
				resultNode.put("_id", basicInfo.getPlanId());
				resultNode.put("scrapCount", customizedCountTmp);
				BroadcastHandler.sendPlanUpdated(PlanDetailActivity.this, resultNode, BroadcastHandler.CRUDCommand.UPDATE);
				BroadcastHandler.sendMyInfoUpdated(PlanDetailActivity.this, BroadcastHandler.MyInfoUpdateCommand.CUSTOMIZE_COUNT);
			}
		});

	}

	/**
	 * Adds addingCount to a numeric count held as text; for "12" and +1 it returns "13". Text that
	 * Integer.parseInt rejects is returned unchanged.
	 */
	private String getCount(String originCount, int addingCount) {

		try {
			int count = Integer.parseInt(originCount);
			count += addingCount;
			originCount = count + "";
		} catch (NumberFormatException e) {
			// nothing to do.
		}

		return originCount;

	}

	/**
	 * Requires login, then opens the download screen and records the plan id for analytics.
	 */
	public void downloadPlan() {
		if (!WishBeenUtils.checkLogin(this))
			return;
		
		final PlanInfo.BasicInfo basicInfo = this.planInfo.getBasicInfo();
		Intent intent = new Intent(this,PlanDownloadActivity.class);
		intent.putExtra("planId", basicInfo.getPlanId());
		startActivity(intent);
		sendEvent("plan", "download", basicInfo.getPlanId());
	}

	/**
	 * The shared text is the title, a fixed message, a newline and the plan URL on the request
	 * host. With isShareByInfluencer it also adds "?ifId=" and the user's id.
	 */
	public void sharePlan(boolean isShareByInfluencer) {
		final PlanInfo.BasicInfo basicInfo = planInfo.getBasicInfo();
		String title = getResources().getString(R.string.share_using);
		String shareUrl = basicInfo.getPlanTitle() + " | " + getResources().getString(R.string.message_023) + "\n" + Initializer.getInstance().requestHostRoot
				+ "/plan/" + basicInfo.getPlanId();

		if (isShareByInfluencer) {
			shareUrl += "?ifId=" + User.getInstance().getId();
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		// The text goes both in "sms_body" for messaging apps and in EXTRA_TEXT for other apps.
		intent.putExtra("sms_body", shareUrl);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
		startActivity(Intent.createChooser(intent, title));

		sendEvent("plan", "share", basicInfo.getPlanId());
	}

	/**
	 * Category 0 together with the plan id is passed to the report screen.
	 */
	private void report() {
		Intent intent = new Intent(this, ReportActivity.class);
		intent.putExtra("reportCategory", 0);
		intent.putExtra("contentId", mPlanId);
		startActivity(intent);
	}

	/**
	 * The first influencer share asks for confirmation and registers the share on the server.
	 * Later shares go straight to the chooser.
	 */
	public void sharePlanByInfluencer() {
		if (this.planInfo.didShareByInfluencer()) {
			sharePlan(true);
		} else {
			this.showShareConfirmByInfluencer();
		}

	}

	public void showShareConfirmByInfluencer() {
		dialogs.showConfirmDialog(R.string.share_this_content, new OnDialogBtnClickListener() {
			@Override
			public void onClick() {
				PlanDetailActivity.this.requestSharePlanByInfluecer();
			}
		});
	}
	
	/**
	 * Runs after a successful revenue-publish request, once the new state has been stored. State
	 * "w" shows the waiting message and "s" the stopped message.
	 */
	public void showResultAlertAfterPublishPlanForRevenue() {
		String state = this.planInfo.getStateForPublishForPVR();
		String msg = null;
		if (state.equals("w")) {
			msg = getString(R.string.waiting_to_publish_for_the_page_view_revenue);
		} else if (state.equals("s")) {
			msg = getString(R.string.stopped_to_publish_for_the_page_view_revenue);
		}
		
		dialogs.showConfirmDialog(msg, new OnDialogBtnClickListener() {

			@Override
			public void onClick() {
				// nothing to do.
			}

		});
		
	}

	/**
	 * After the server records the share, the plan is marked as shared so the next
	 * sharePlanByInfluencer skips the confirmation.
	 */
	public void requestSharePlanByInfluecer () {

		HashMap<UUID, Object> params = new HashMap<>();
		params.put(InfluencerRequester.Share.PARAM_C_ID, planInfo.getPlanId());
		params.put(InfluencerRequester.Share.PARAM_C_TYPE, "plan");

		showLoadingView();

		(new InfluencerRequester.Share(this, params)).req(new Requester.OnRequestFinishListener() {

			@Override
			public void onSuccess(Response response) {

				hideLoadingView();

				PlanDetailActivity.this.planInfo.setSharedByInfluencer(true);
				PlanDetailActivity.this.sharePlan(true);
			}
		});
	}

	/**
	 * Picks the confirmation text from the current state. Null and "s" ask to apply, "p" asks to
	 * stop publishing, and "w" and "h" ask to stop the application.
	 */
	public void publishPlanForRevenue() {
		
		String state = this.planInfo.getStateForPublishForPVR();
		String msg = null;
		if (state == null) {
			msg = getString(R.string.confirm_apply_publish_for_pvr);
		} else if (state.equals("p")) {
			msg = getString(R.string.confirm_stopped_publish_for_pvr);
		} else if (state.equals("w")) {
			msg = getString(R.string.confirm_stopped_applying_for_publish);
		} else if (state.equals("h")) {
			msg = getString(R.string.confirm_stopped_applying_for_publish);
		} else if (state.equals("s")) {
			msg = getString(R.string.confirm_apply_publish_for_pvr);
		}
		
		dialogs.showConfirmDialog(msg, new OnDialogBtnClickListener() {

			@Override
			public void onClick() {
				PlanDetailActivity.this.requestPublishPlanForRevenue();
			}
		});

	}
	
	public void publishPlan() {

		String publishPopupMessage;
		if (this.planInfo.isPublishPlan()) {
			// unpublish message.
			publishPopupMessage = this.getString(R.string.unpublish_ask);
		} else {
			// publish message.
			publishPopupMessage = this.getString(R.string.publish_ask);
		}

		dialogs.showConfirmDialog(publishPopupMessage, new OnDialogBtnClickListener() {

			@Override
			public void onClick() {
				PlanDetailActivity.this.requestPublishPlan();
			}
		});
	}

	/**
	 * The next state comes from the plan and is stored locally only after the server accepts it.
	 */
	public void requestPublishPlanForRevenue() {
		String state = this.planInfo.getNextStateForPublishForPVR();
		HashMap<UUID, Object> params = new HashMap<>();
		params.put(PlanRequester.PublishForRevenue.PARAM_PLAN_ID, planInfo.getPlanId());
		params.put(PlanRequester.PublishForRevenue.PARAM_STATE, state);

		showLoadingView();

		(new PlanRequester.PublishForRevenue(this, params)).req(new Requester.OnRequestFinishListener() {

			@Override
			public void onSuccess(Response response) {
				hideLoadingView();
				PlanDetailActivity.this.planInfo.setStatePublishForPVR(state);
				PlanDetailActivity.this.showResultAlertAfterPublishPlanForRevenue();
			}
		});
	}

	/**
	 * Requests the opposite of the current publish flag. On success it updates the model, the
	 * story page and the lock icon, then broadcasts the new value.
	 */
	public void requestPublishPlan() {
		final boolean publish = !planInfo.isPublishPlan();

		HashMap<UUID, Object> params = new HashMap<UUID, Object>();
		params.put(PlanRequester.Publish.PARAM_PLAN_ID, planInfo.getPlanId());
		params.put(PlanRequester.Publish.PARAM_PUBLISH, publish);

		showLoadingView();

		(new PlanRequester.Publish(this, params)).req(new Requester.OnRequestFinishListener() {

			@Override
			public void onSuccess(Response response) {
				hideLoadingView();
				PlanDetailActivity.this.planInfo.setPublish(publish);
				PlanDetailActivity.this.mPlanInfoView.updateView();
				PlanDetailActivity.this.refreshPublishButton();

				ObjectNode resultNode = new ObjectMapper(null, null, null).createObjectNode();
				resultNode.put("_id", PlanDetailActivity.this.planInfo.getPlanId());
				resultNode.put("publish", publish);
				BroadcastHandler.sendPlanUpdated(PlanDetailActivity.this, resultNode, BroadcastHandler.CRUDCommand.UPDATE);
			}
		});
	}

	/**
	 * Changes only the icon of the second right button; its click handler is kept.
	 */
	public void refreshPublishButton() {
		int publishIcon = this.planInfo.isPublishPlan() ? R.drawable.ico_top_unlock : R.drawable.ico_top_lock;
		mTopActionBar.showRightBtn2(publishIcon);
	}

	/**
	 * After confirmation, opens the gallery for a single image; the choice comes back under
	 * request code 11.
	 */
	public void changeCover() {

		dialogs.showConfirmDialog(R.string.message_120, new OnDialogBtnClickListener() {

			@Override
			public void onClick() {
				sendEvent("plan", "gallery", "coverImg");
				Intent intent = new Intent(PlanDetailActivity.this, ImageGalleryActivity.class);
				intent.putExtra("screen_type", PlanDetailActivity.this.getClass());
				intent.putExtra("selectType", ImageGalleryActivity.SelectType.SINGLE);
				PlanDetailActivity.this.startActivityForResult(intent, 11);
			}

		});
	}

	/**
	 * Sends the current basic info to the edit screen; the result comes back under request code
	 * 29. The start day is read as raw text from the plan JSON.
	 */
	public void editBasicInfo() {
		Intent intent = new Intent(this, PlanBasicInfoModActivity.class);

		intent.putExtra("name", planInfo.getBasicInfo().getPlanTitle());
		intent.putExtra("tags", planInfo.getBasicInfo().getTags().toString());
		intent.putExtra("startDay", planInfo.mPlanNode.get("startDay").asText());
		intent.putExtra("maxDay", planInfo.getBasicInfo().getMaxDay());
		intent.putExtra("isTourAfter", planInfo.getBasicInfo().isTourAfter());
		intent.putExtra("persons", planInfo.getBasicInfo().getPerson());
		intent.putExtra("publish", planInfo.getBasicInfo().isPublish());

		startActivityForResult(intent, 29);
	}

	/**
	 * The edited message and description come back under request code 27.
	 */
	public void editIntroduction() {
		Intent intent = new Intent(PlanDetailActivity.this, PlanEditContentActivity.class);
		intent.putExtra("message", planInfo.getBasicInfo().getPlanAMessage());
		intent.putExtra("description", planInfo.getBasicInfo().getPlanScript());
		startActivityForResult(intent, 27);

	}

	/**
	 * Rebuilds the action bar buttons and the story page for the new mode.
	 */
	public void changeMode() {
		isEditMode = !isEditMode;
		setActionBarButton();
		mPlanInfoView.updateView();
	}

	/**
	 * Returns null before the first successful parse.
	 */
	public ArrayList<DayInfo> getDailyInfoList() {
		return (planInfo != null) ? planInfo.getDayList() : null;
	}

	/**
	 * Routes results by request code: 20 spot picked, 32 date picked, 27 introduction, 23 post, 29
	 * basic info, 11 cover image, 33 menu command. Every code except 33 acts only on RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A picked spot goes on to the date picker. It starts right after the reference event when
		// both time and duration were returned; for time 600 and duration 120 the start is 720,
		// otherwise 0.
		if (requestCode == 20 && resultCode == RESULT_OK) {
			String spotId = data.getStringExtra("spotId");
			int dayIndex = data.getIntExtra("selectedDay", 0);
			int time = data.getIntExtra("time", -1);
			int duration = data.getIntExtra("duration", -1);
			Intent intent = null;
			if (time != -1 && duration != -1) {
				intent = getDatePickerIntent(spotId, dayIndex, time + duration);
			} else {
				intent = getDatePickerIntent(spotId, dayIndex, 0);
			}

			// Null when the plan has not loaded, in which case the picked spot is dropped.
			if (intent == null) {
				return;
			}
			
			// Purpose 0 marks an addition, and the spot's name, location and categories travel
			// through the picker back to addSpot.
			intent.putExtra("purpose", 0);
			intent.putExtra("type", "spot");
			intent.putExtra("name", data.getStringExtra("name"));
			intent.putExtra("location", data.getStringExtra("location"));
			intent.putExtra("category", data.getIntExtra("category", 0));
			intent.putExtra("category2", data.getIntExtra("category2", 0));
			PlanDetailActivity.this.startActivityForResult(intent, 32);
		}

		// The picker returns JSON with "id", "origin" and "current"; its purpose decides between
		// adding a spot and moving an existing event.
		if (requestCode == 32 && resultCode == RESULT_OK) {
			showLoadingView(false);

			String planInfo = data.getStringExtra("DatePicker");
			JsonNode tmp = JsonUtils.stringToJsonNode(planInfo);
			JsonNode originInfoNode = tmp.get("origin");
			JsonNode currentInfoNode = tmp.get("current");
			int purpose = data.getIntExtra("purpose", 0);

			if (purpose == 0) {
				mPlanTransactionHelper.addSpot(data);

			} else if (purpose == 1) {
				mPlanTransactionHelper.updateEventTimeInfo(tmp.get("id").asText(), // eventId
						originInfoNode.get("date").asInt(), originInfoNode.get("time").asInt(), // eventInfo origin
						currentInfoNode.get("date").asInt(), currentInfoNode.get("time").asInt(), currentInfoNode.get("duration").asInt() // eventInfo current
				);
			}

		} else if (requestCode == 27 && resultCode == RESULT_OK) {
			String message = data.getStringExtra("message");
			String description = data.getStringExtra("description");

			showLoadingView();
			mPlanTransactionHelper.editPlanContentInfo(message, description);
		} else if (requestCode == 23 && resultCode == RESULT_OK) {
			String jsonPost = data.getStringExtra("jsonPost");
			int dayIndex = data.getIntExtra("day", -1);
			int time = data.getIntExtra("time", -1);

			// A post result without a day or time cannot be placed, so it stops with an
			// AssertionError.
			if (dayIndex == -1) {
				throw new AssertionError("Day is -1.");
			}

			if (time == -1) {
				throw new AssertionError("Time is -1.");
			}

			JsonNode node = JsonUtils.stringToJsonNode(jsonPost);

			showLoadingView();
			mPlanTransactionHelper.registerPost((ObjectNode) node, dayIndex, time);
		} else if (requestCode == 29 && resultCode == RESULT_OK) {
			showLoadingView();
			mPlanTransactionHelper.updatePlanBasicInfo(data);
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			final List<String> pathList = data.getStringArrayListExtra("listImagePath");
			String path = pathList.get(0);
			UUID fileName = UUID.randomUUID();
			File imgFile = new File(Constants.PATH_INTERNAL_DIR_TEMP_UPLOAD + fileName);
			// 1280 is the size limit passed to ImageUtils.resizeImage.
			File imgResize = ImageUtils.resizeImage(new File(path), imgFile, 1280);

			Map<UUID, Object> params = new HashMap<>();
			params.put(PlanRequester.ImageUpload.PARAM_FILE, imgResize);

			showLoadingView();

			final PlanRequester.ImageUpload requester = new PlanRequester.ImageUpload(this, params);
			requester.req(new Requester.OnRequestFinishListener() {

				@Override
				public void onSuccess(Response response) {
					ObjectNode imageNode = (ObjectNode) response.nodeData.get(0);
					int imgHeight = imageNode.get("original").get("height").asInt();
					ObjectNode positionNode = new ObjectMapper(null, null, null).createObjectNode();

					positionNode.put("top", 0);
					positionNode.put("left", 0);
					positionNode.put("height", imgHeight);
					imageNode.put("position", positionNode);

					Map<UUID, Object> params1 = new HashMap<>();
					params1.put(PlanRequester.ImageModification.PARAM_PLAN_ID, mPlanId);
					params1.put(PlanRequester.ImageModification.PARAM_PLAN_IMG, imageNode);

					(new PlanRequester.ImageModification(getBaseActivity(), params1)).req(new Requester.OnRequestFinishListener() {
						@Override
						public void onSuccess(Response response) {
							hideLoadingView();
							requestData();
						}
					});
				}
			});
		} else if (requestCode == 33) {
			// Any result code not listed in PlanCommand, including a cancelled menu, does nothing.
			if (resultCode == PlanCommand.RESULT_RECOMMEND) {
				recommendPlan();
			} else if (resultCode == PlanCommand.RESULT_BOOKMARK) {
				bookMarkPlan();
			} else if (resultCode == PlanCommand.RESULT_CUSTOMIZE) {
				customizePlan();
			} else if (resultCode == PlanCommand.RESULT_REPORT) {
				report();
			} else if (resultCode == PlanCommand.RESULT_SHARE) {
				sharePlan(false);
			} else if (resultCode == PlanCommand.RESULT_DOWNLOAD) {
				downloadPlan();
			} else if (resultCode == PlanCommand.RESULT_SHARE_BY_INFLUENCER) {
				sharePlanByInfluencer();
			} else if (resultCode == PlanCommand.RESULT_PUBLISH_BY_TRAVEL_WRITER) {
				publishPlanForRevenue();
			}
		}
	}

	/**
	 * Needs a loaded plan; true only for a logged-in user whose id equals the plan's owner id.
	 */
	public boolean isMyPlan() {
		return User.getInstance().isLogined()
				&& planInfo.getBasicInfo().getUserId().equals(User.getInstance().getId());
	}

	/**
	 * The plan is shared with the menu through the static PlanInfo.currentPlanInfo before the menu
	 * starts. The chosen command comes back under request code 33.
	 */
	public void showMoreMenu() {
		boolean isMyPlan = isMyPlan();

		Intent intent = new Intent(PlanDetailActivity.this, PlanCommandMenuActivity.class);
		intent.putExtra("myplan", isMyPlan);

		if (isMyPlan) {
			PlanInfo.BasicInfo basicInfo = planInfo.getBasicInfo();
			intent.putExtra("isRecommended", basicInfo.isAlreadyRecommended());
			intent.putExtra("isBookmarked", basicInfo.isAlreadyBookmarked());
			intent.putExtra("isCustomized", basicInfo.isAlreadyCustomized());
			intent.putExtra("recommendedCnt", basicInfo.getRecommendCnt());
			intent.putExtra("bookmarkedCnt", basicInfo.getBookmarkedCnt());
			intent.putExtra("customizedCnt", basicInfo.getCustomizedCnt());
		}

		PlanInfo.currentPlanInfo = planInfo;

		startActivityForResult(intent, 33);

	}

	/**
	 * Only mode 1 does anything, passing the position to the story page; every other mode is
	 * ignored.
	 */
	public void setTopItem(int mode, int position){
		switch (mode){
		case 0:
			break;
		case 1:
			mPlanInfoView.setTopView(position);
			break;
		}
	}

	public void toggleSpotDetail(boolean isShow) {
		mPlanInfoView.toggleSpotDetail(isShow);
	}
}

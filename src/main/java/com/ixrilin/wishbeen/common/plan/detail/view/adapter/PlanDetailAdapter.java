/*
 * Builds a flat, typed row list for the plan detail screen from the activity's plan data, and
 * binds each row kind to its own view in a RecyclerView. resetList has to run before rows are
 * shown. It fills mInfoList in this order: the overview, an optional sponsor banner, then for each
 * day a header, its events each followed by their posts, and an optional ad row, then optional
 * social comments, recommended plans and a trailing spacer. onBindViewHolder reads the activity's
 * edit and online flags at bind time, and uses the type of the next row to decide whether a row
 * closes its group and whether it shows the add-spot button. The extra-plans view and the social
 * view are single instances made in the constructor and reused for their rows.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.banner.AdMobBannerView;
import com.ixrilin.wishbeen.common.banner.SponsorBannerView;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.horizontal.HorizontalPlanListView;
import com.ixrilin.wishbeen.common.common.social.SocialHelper;
import com.ixrilin.wishbeen.common.common.social.view.SocialEssentialView;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.TransitActivity;
import com.ixrilin.wishbeen.common.plan.detail.info.DayInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.GoogleTransInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanListItem;
import com.ixrilin.wishbeen.common.plan.detail.info.SpotInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.UserTransInfo;
import com.ixrilin.wishbeen.common.plan.detail.view.plan.PlanDetailItemDateView;
import com.ixrilin.wishbeen.common.plan.detail.view.plan.PlanDetailItemEventView;
import com.ixrilin.wishbeen.common.plan.detail.view.plan.PlanDetailOverView;
import com.ixrilin.wishbeen.common.post.common.PostInfo;
import com.ixrilin.wishbeen.common.post.common.PostItemView;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlanDetailAdapter extends RecyclerView.Adapter implements PlanAdapter {
	public PlanDetailActivity mActivity;
	public ArrayList<PlanListItem> mInfoList;
	public boolean mIsShowDetail = true;
	public SocialEssentialView mSocialEssentialView;
	public HorizontalPlanListView mHorizontalPlanListView;
	public PlanDetailAdapter(PlanDetailActivity activity) {
		mInfoList = new ArrayList<>();
		this.mActivity = activity;
		// The 40dp top padding is converted to pixels once and applied to the shared extra-plans
		// view.
		int padding = Utils.getPixelFormDp(mActivity, 40);
		// These two views exist before any row is created, so setListener can wire their listeners
		// at any time after construction.
		mHorizontalPlanListView = new HorizontalPlanListView(mActivity);
		mHorizontalPlanListView.setPadding(mHorizontalPlanListView.getPaddingLeft(), padding, mHorizontalPlanListView.getPaddingRight(), 0);
		mSocialEssentialView = new SocialEssentialView(mActivity);
	}
	
	@Override
	public int getItemCount() {
		return mInfoList.size();
	}
	@Override
	public int getItemViewType(int position) {
		// A row's type field is used directly as the view type, so creation and binding switch on
		// the same numbers that resetList stores.
		return mInfoList.get(position).type;
	}
	class PlanDetailViewHolder extends RecyclerView.ViewHolder {
		public View view;
		public PlanDetailViewHolder(View item) {
			super(item);
			view = item;
		}
	}
	
	/**
	 * Each created row view is held weakly so that recycle can reach it without keeping it alive;
	 * the list only grows.
	 */
	public List<WeakReference<View>> mRecycleList = new ArrayList<>();
	// View types: 0 overview, 1 day, 2 event, 3 post, 4 extra plans, 5 social comments, 6 spacer, 7 sponsor banner, 8 AdMob banner
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		
		if (viewType == 0) {
			view = new PlanDetailOverView(mActivity);
		} else if (viewType == 7) {
			view = new SponsorBannerView(mActivity, mActivity.planInfo.getSponsorBanner());
		} else if (viewType == 8) {
			view = new AdMobBannerView(mActivity,"ca-app-pub-0000000000000000/0000000000");
		} else if (viewType == 1){
			 view = new PlanDetailItemDateView(mActivity);
		}  else if (viewType == 2){
			 view = new PlanDetailItemEventView(mActivity);
			 
		} else if (viewType == 3){
			 view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_post_item_for_plan, parent, false);
			 
		} else if (viewType == 4){
			 // resetList adds at most one row of type 4 and one of type 5, which matches these
			 // rows reusing the single shared instances.
			 view = mHorizontalPlanListView;
			 
		} else if (viewType == 5){
			view = mSocialEssentialView;
		} else if (viewType == 6){
			// Spacer row: an empty, full-width layout 43dp tall.
			int height = Utils.getPixelFormDp(mActivity, 43);
			LinearLayout linearLayout = new LinearLayout(mActivity);
			linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			view = linearLayout;
		}
		
		mRecycleList.add(new WeakReference<View>(view));
		return new PlanDetailViewHolder(view);
	}
	
	
	/**
	 * Shows the row's add-spot button only in edit mode and when isShow is true; rows whose layout
	 * has no view_add_spot are left untouched. The day number is stored as the button's tag, and
	 * the click handler reads it back from the clicked view.
	 */
	private void setAddSpotBtns(View parent, boolean isShow, final PlanListItem item) {
		final View v = parent.findViewById(R.id.view_add_spot);
		
		if (v == null)
			return;
		
		if (mActivity.isEditMode && isShow) {
			v.setVisibility(View.VISIBLE);
			
			v.setTag(item.dayInfo.getDay());
			
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click sets hotel check-in and check-out for that day, takes the last
					// spot location of the day, and passes the nearest preceding spot row as the
					// link target.
					int day = (int)v.getTag();
					mActivity.planInfo.setHotelCheckinCheckOutForPlan(day);
					LatLng location = getLastEventLatLngOfDay(day);
					
					mActivity.onAddSpot(day, location, getSpotInfoForLinkSpots(item));
				}
			});
		} else {
			v.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Scans mInfoList from the end and stops at the last event row of the given day. If that row's
	 * object is not a SpotInfo, the cast throws and the catch returns null; with no event row for
	 * the day it also returns null.
	 */
	private LatLng getLastEventLatLngOfDay(int day) {
		LatLng location = null;
		
		try {
			for (int i = mInfoList.size() - 1; i >= 0; -- i) {
				PlanListItem item = mInfoList.get(i);
				
				if (item.dayInfo.getDay() == day && item.type == 2) {
					location = ((SpotInfo) item.object).getLocation();
					break;
				}
			}
		} catch(Exception ex) {}
		
		return location;
	}
	
	/**
	 * Returns item itself when it is null, empty or already holds a SpotInfo. Otherwise it scans
	 * upward for the nearest row that holds a SpotInfo. Example: a post row at index 7 under a
	 * spot event at index 6 yields row 6. If item is not in the list, indexOf gives -1, the loop
	 * is skipped and item is returned.
	 */
	private PlanListItem getSpotInfoForLinkSpots(PlanListItem item) {
		try {
			if (item == null || item.object == null || item.object instanceof SpotInfo) {
				return item;
			}
			
			int index = mInfoList.indexOf(item);
			
			for (int i = index - 1; i >= 0; -- i) {
				PlanListItem targetItem = mInfoList.get(i);
				if (targetItem != null && targetItem.object != null && targetItem.object instanceof  SpotInfo) {
					return targetItem;
				}
			}
		} catch (Exception ex) {}
		
		return item;
	}
	
	/**
	 * Ad rows need a plan not owned by the viewer, not flagged as no-ad, online mode, and an app
	 * type equal to "global" in any case.
	 */
	public boolean canShowAdMob() {
		String type = AppInfos.mAppInfos.whoAmI().APP_TYPE.toLowerCase();
		return !mActivity.isMyPlan()  && !mActivity.planInfo.isNoAd() && (mActivity.isOnlineMode && type.equals("global"));
	}
	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		try {
			boolean isLast = false;
			// A row counts as last in its group when the next row is neither an event (2) nor a
			// post (3), and the final two rows always count as last. Example: with 10 rows, row 8
			// is last whatever row 9 holds, and row 3 followed by a day header is last.
			if (position < getItemCount() - 2) {
				int nextPosition = position + 1;
				if (nextPosition < getItemCount()) {
					if (getItemViewType(nextPosition) != 2 &&
							getItemViewType(nextPosition) != 3) {
						isLast = true;
					}
				}
			} else {
				isLast = true;
			}
			
			PlanDetailViewHolder planDetailViewHolder = (PlanDetailViewHolder) holder;
			final PlanListItem item = mInfoList.get(position);
			final int viewType = getItemViewType(position);
			
			if (viewType == 0) {
				PlanInfo.BasicInfo data = (PlanInfo.BasicInfo)item.object;
				PlanDetailOverView overView = (PlanDetailOverView)planDetailViewHolder.view;
				overView.setData(data);
			} else if (viewType == 7 || viewType == 8) {
				// Only AdMob rows need init on each bind; the sponsor banner gets its content when
				// it is constructed.
				if (viewType == 8) {
					((AdMobBannerView)planDetailViewHolder.view).init();
				}
			} else if (viewType == 1) {
				DayInfo dayInfo = (DayInfo)item.object;
				PlanDetailItemDateView dateView = (PlanDetailItemDateView)planDetailViewHolder.view;
				dateView.setData(dayInfo.getDay(), dayInfo.getStrDate());
				dateView.setIsLastView(isLast);
			} else if (viewType == 2) {
				final EventInfo eventInfo = (EventInfo)item.object;
				PlanDetailItemEventView eventView = (PlanDetailItemEventView)planDetailViewHolder.view;
				// mIsShowDetail comes from toggleSpotDetail and reaches a row only when that row
				// is bound again.
				eventView.setDetailVisible(mIsShowDetail);
				eventView.setData(eventInfo);
				((PlanDetailItemEventView)planDetailViewHolder.view).setIsLastView(isLast);
				
				// A new listener is set on every bind and replaces the one from the row's previous
				// item, so the captured eventInfo always matches the bound row.
				planDetailViewHolder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mActivity.isEditMode) {
							return;
						}
						
						Intent intent = new Intent();
						// onOffType is 1 when online and 2 when offline, the same encoding passed
						// to PostItemView.init below.
						intent.putExtra("onOffType", mActivity.isOnlineMode ? 1 : 2);
						
						if (eventInfo instanceof SpotInfo) {
							intent.setClass(mActivity, SpotDetailActivity.class);
							// A spot with no id is sent as its JSON event node and marked as the
							// user's own spot; a spot with an id is opened by id after check-in
							// and check-out are set for its day.
							if (eventInfo.getId() == null || eventInfo.getId().equals("")) {
								intent.putExtra("screen_type", SpotDetailActivity.TYPE_NOTE_MY_SPOT);
								intent.putExtra("jsonEvent", eventInfo.getEventNode().toString());
							}
							else {
								mActivity.planInfo.setHotelCheckinCheckOutForPlan(eventInfo.getDay());
								intent.putExtra("screen_type", SpotDetailActivity.TYPE_NOTE_SPOT);
								intent.putExtra("spotId", eventInfo.getId());
							}
						} else if (eventInfo instanceof UserTransInfo) {
							intent.setClass(mActivity, TransitActivity.class);
							intent.putExtra("screen_type", TransitActivity.TYPE_TRANS_MANUAL);
							intent.putExtra("jsonManualTrans", eventInfo.getTransNode().toString());
						} else if (eventInfo instanceof GoogleTransInfo) {
							// Finds this event by identity in the activity's day lists, then the
							// nearest SpotInfo before it and after it within the same day, which
							// become the route's endpoints.
							SpotInfo startSpot = null;
							SpotInfo endSpot = null;
							DayInfo targetDay = null;
							for (DayInfo day : mActivity.getDailyInfoList()) {
								if (day.getEventInfoList() != null) {
									int size = day.getEventInfoList().size();
									for (int i = 0; i < size; ++ i) {
										if (day.getEventInfoList().get(i) == eventInfo) {
											for (int j = i-1; j >=0; -- j) {
												Object obj = day.getEventInfoList().get(j);
												if (obj instanceof SpotInfo) {
													startSpot = (SpotInfo)obj;
													break;
												}
											}
											for (int j = i+1; j < size; ++ j) {
												Object obj = day.getEventInfoList().get(j);
												if (obj instanceof SpotInfo) {
													endSpot = (SpotInfo)obj;
													break;
												}
											}
											targetDay = day;
										}
									}
								}
							}
							
							intent.setClass(mActivity, TransitActivity.class);
							intent.putExtra("screen_type", TransitActivity.TYPE_TRANS_AUTO);
							intent.putExtra("jsonRoute", eventInfo.getJsonRoute().toString());
							
							// Without a spot on both sides, no activity is started.
							if (startSpot == null) {
								return;
							}
							if (endSpot == null) {
								return;
							}
							intent.putExtra("jsonStartEvent", startSpot.getEventNode().toString());
							intent.putExtra("jsonEndEvent", endSpot.getEventNode().toString());
							// idx is the start spot's index within its day, as reported by
							// DayInfo.
							intent.putExtra("idx", targetDay.getSpotInfoIndex(startSpot));
						}
						mActivity.startActivity(intent);
					}
				});
				
				// In edit mode the add-post label is one of two strings, chosen by isTourAfter;
				// post rows below make the same choice.
				if (mActivity.isEditMode) {
					if (mActivity.planInfo.getBasicInfo().isTourAfter()) {
						TextView tvAddPost = (TextView) planDetailViewHolder.view.findViewById(R.id.tv_add_post);
						tvAddPost.setText(R.string.plan_add_post);
					} else {
						TextView tvAddPost = (TextView) planDetailViewHolder.view.findViewById(R.id.tv_add_post);
						tvAddPost.setText(R.string.plan_add_post2);
					}
				}
			} else if (viewType == 3) {
				PostInfo data = (PostInfo)item.object;
				
				PostItemView view = (PostItemView) planDetailViewHolder.view.findViewById(R.id.view_post);
				view.init(mActivity, mActivity.isOnlineMode ? 1 : 2);
				view.setCanGoToDetail(mActivity.isOnlineMode);
				
				Utils.getScreenSize(mActivity);
				
				View buttonView = planDetailViewHolder.view.findViewById(R.id.btn_add_post);
				
				if (mActivity.isEditMode) {
					String planId = mActivity.planInfo.getBasicInfo().getPlanId();
					int day = data.getEventInfo().getDay();
					int event = data.getEventInfo().getTime();
					// The command given to setEditMode comes from the post node, the plan id and
					// the event's day and time; outside edit mode 0 is passed.
					int command = PostItemView.getPostDeleteCommend(data.mPostNode, planId, day, event);
					
					view.setEditMode(command);
					
					// Only the last post under an event shows the add-post button. It is hidden
					// when the next row is another post, and shown otherwise, including when this
					// post is the final row.
					if (position < mInfoList.size() - 1) {
						int nextType = mInfoList.get(position + 1).type;
						if (nextType == 3) {
							buttonView.setVisibility(View.GONE);
						} else {
							buttonView.setVisibility(View.VISIBLE);
						}
					} else {
						buttonView.setVisibility(View.VISIBLE);
					}
				} else {
					view.setEditMode(0);
					buttonView.setVisibility(View.GONE);
				}
				
				view.setHasHeader(false);
				
				// The add-post click is wired only online; offline the button has no listener.
				if (mActivity.isOnlineMode) {
					buttonView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Walks upward from this post to the nearest event row, which is the
							// post's event because resetList places posts right after their event.
							// Row 0 is never checked, and if no event is found nothing happens.
							int index = position;
							PlanListItem item = null;
							while (index > 0) {
								item = mInfoList.get(index);
								if (item.type == 2) {
									break;
								}
								-- index;
							}
							
							if (item != null && item.type == 2) {
								EventInfo eventInfo = (EventInfo)item.object;
								mActivity.onAddPost(eventInfo);
							}
						}
					});
				}
				
				view.setPostInfo(data, false);
				
				if (mActivity.isEditMode) {
					if (mActivity.planInfo.getBasicInfo().isTourAfter()) {
						TextView tvAddPost = (TextView) planDetailViewHolder.view.findViewById(R.id.tv_add_post);
						tvAddPost.setText(R.string.plan_add_post);
					} else {
						TextView tvAddPost = (TextView) planDetailViewHolder.view.findViewById(R.id.tv_add_post);
						tvAddPost.setText(R.string.plan_add_post2);
					}
				}
			} else if (viewType == 4) {
				ArrayNode extraPlans = (ArrayNode)item.object;
				HorizontalPlanListView horizontalPlanListView = (HorizontalPlanListView)planDetailViewHolder.view;
				horizontalPlanListView.setData(extraPlans, mActivity.getResources().getString(R.string.plan_extra_plans));
			} else if (viewType == 5) {
				// The social row holds a two-element array: index 0 is the comment overview and
				// index 1 is the comment list.
				Object[] dataset = (Object[])item.object;
				SocialHelper.SocialCommentOverview overview = (SocialHelper.SocialCommentOverview)dataset[0];
				List comments = (List)dataset[1];
				SocialEssentialView socialEssentialView = (SocialEssentialView) planDetailViewHolder.view;
				socialEssentialView.setData(overview, comments);
			} else if (viewType == 6) {
				// spacer, nothing to bind
			} else {
				throw new RuntimeException("Not supported view type!!!");
			}
			
			// The add-spot button goes at the end of each day's content: on an event with no post
			// after it, on the last post of an event, and on a day header with no event after it.
			// Example: a header followed directly by the next day's header gets the button.
			// setAddSpotBtns still requires edit mode.
			int nextViewType = getNextItemViewType(position);
			if (
					viewType == 2 && nextViewType != 3
					|| viewType == 3 && nextViewType != 3
					|| viewType == 1 && nextViewType != 2
					) {
				setAddSpotBtns(planDetailViewHolder.view, true, item);
			} else {
				setAddSpotBtns(planDetailViewHolder.view, false, item);
			}
		} catch (Exception ex) {
			// Any bind failure, including an unsupported type, is rethrown with the plan id in the
			// message so a crash names the plan.
			throw new RuntimeException("PLAN_ID : " + mActivity.planInfo.getPlanId() + ", message : " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns -1 past the end, which matches none of the types tested in the add-spot condition,
	 * so the last row falls into the event, post or header cases there.
	 */
	public int getNextItemViewType(int currentPosition) {
		int nextPosition = currentPosition + 1;
		if (mInfoList.size() <= nextPosition) {
			return -1;
		}
		return mInfoList.get(nextPosition).type;
	}

	/**
	 * A reference whose view has been collected passes null to Utils.recursiveRecycle.
	 */
	public void recycle() {
		for (WeakReference<View> ref : mRecycleList) {
			View view = ref.get();
			Utils.recursiveRecycle(view);
		}
	}
	
	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null; a negative position still reaches get.
		if (position < mInfoList.size()) {
			return mInfoList.get(position);
		} else {
			return null;
		}
	}
	
	/**
	 * Each row also records a DayInfo: rows before the first day use day 0, and trailing rows use
	 * the last day. An empty day list makes allInfo.get(0) throw.
	 */
	public void resetList() {
		mInfoList.clear();
		PlanInfo.BasicInfo basicInfo = mActivity.planInfo.getBasicInfo();
		ArrayList<DayInfo> allInfo = mActivity.planInfo.getDayList();
		
		mInfoList.add(new PlanListItem(0, basicInfo, allInfo.get(0)));
		
		String type = AppInfos.mAppInfos.whoAmI().APP_TYPE.toLowerCase();
		
		if (mActivity.planInfo.hasSponsorBanner()) {
			if (mActivity.isOnlineMode && type.equals("global")) {
				mInfoList.add(new PlanListItem(7, mActivity.planInfo.getSponsorBanner(), allInfo.get(0)));
			}
		}
		
		DayInfo currentDay = null;
		for (int i = 0; i < allInfo.size(); ++ i) {
			currentDay = allInfo.get(i);
			mInfoList.add(new PlanListItem(1, currentDay, currentDay));
			ArrayList<EventInfo> eventInfoList =  currentDay.getEventInfoList();
			for (int j = 0; j < eventInfoList.size(); ++ j) {
				EventInfo eventInfo =  eventInfoList.get(j);
				mInfoList.add(new PlanListItem(2, eventInfo, currentDay));
				
				ArrayList<PostInfo> postInfoList = eventInfo.getPostInfoList();
				if (postInfoList != null) {
					for (int k = 0; k < postInfoList.size(); ++ k) {
						PostInfo postInfo = postInfoList.get(k);
						mInfoList.add(new PlanListItem(3, postInfo, currentDay));
					}
				}
			}
			
			// Checked for each day, so when ads are allowed one ad row follows each day's events
			// and posts.
			if (canShowAdMob()) {
				mInfoList.add(new PlanListItem(8, currentDay, currentDay));
			}
		}
		
		Object[] socialComment = mActivity.socialComment;
		if (socialComment != null) {
			// currentDay now holds the last day, or null if the loop did not run.
			mInfoList.add(new PlanListItem(5, socialComment, currentDay));
		}
		
		ArrayNode recommendPlans = mActivity.recommendPlans;
		if (recommendPlans != null && recommendPlans.size() > 0) {
			mInfoList.add(new PlanListItem(4, mActivity.recommendPlans, currentDay));
		}
		
		// The spacer row is added only when the plan has a commerce node.
		if (mActivity.planInfo.getBasicInfo().getCommerceNode() != null) {
			mInfoList.add(new PlanListItem(6, new Object(), currentDay));
		}
	}

	/**
	 * Forwards both listeners to the shared views, so they apply to rows created later.
	 */
	public void setListener(DefaultEventListener<Void> moreClickListener, DefaultEventListener<Integer> socialMoreClickListener) {
		mHorizontalPlanListView.setMoreClickListener(moreClickListener);
		mSocialEssentialView.setMoreClickListener(socialMoreClickListener);
	}

	/**
	 * Only stores the flag; rows already shown change when they are bound again.
	 */
	public void toggleSpotDetail(boolean isShow) {
		mIsShowDetail = isShow;
	}
}

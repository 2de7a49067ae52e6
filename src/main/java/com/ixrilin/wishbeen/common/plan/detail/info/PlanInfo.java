/*
 * Wraps one plan's JSON object and exposes its fields through typed getters, and splits its events
 * into one DayInfo per plan day. The constructor records the viewer flags in the inner BasicInfo
 * and then parses the days, either inline or on a new thread that reports back through
 * PlanParseResultListener. BasicInfo is a non-static inner class, so its getters read the same
 * mPlanNode as the outer getters. The setters write into that node, so later reads see the change.
 * The static currentPlanInfo slot lets other code share one loaded plan.
 */
package com.ixrilin.wishbeen.common.plan.detail.info;

import android.content.Context;
import android.content.res.Resources;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.hotel.HotelTools;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlanInfo {

	/**
	 * Currency codes for the currency converter; getTotalCost passes USD to mark the stored total
	 * as dollars.
	 */
	public static final int KRW = 1;
	public static final int USD = 2;

	/**
	 * Process-wide slot written only through setCurrentPlanInfo; it holds at most one plan at a
	 * time and is never cleared here.
	 */
	public static PlanInfo currentPlanInfo = null;

	final public BasicInfo basicInfo;

	public ArrayList<DayInfo> dailyList = null;
	/**
	 * Holds the caller's node itself: the constructor casts it rather than copying it, so the
	 * publish and share setters also change that caller's tree. A node that is not an ObjectNode
	 * makes the cast fail.
	 */
	public ObjectNode mPlanNode;

	public PlanInfo(JsonNode node, boolean isOnline) {
		this(node, isOnline, null);
	}

	/**
	 * basicInfo is built before parsing because parse puts basicInfo.getPlanId() into its error
	 * message. With a listener, the constructor returns before dailyList is filled, so readers
	 * must wait for onParseFinished.
	 */
	public PlanInfo(JsonNode node, boolean isOnline, PlanParseResultListener listener) {
		dailyList = new ArrayList<DayInfo>();
		mPlanNode = (ObjectNode) node;


		basicInfo = new BasicInfo();
		basicInfo.mIsOnline = isOnline;
		basicInfo.isAlreadyRecommended = node.path("alreadyLiked").asBoolean(false);
		// A plan counts as customized only when scrapInfo exists and has at least one element or
		// field; an empty array or object gives false.
		basicInfo.isAlreadyCustomized = node.get("scrapInfo") != null && node.get("scrapInfo").size() > 0;
		basicInfo.isAlreadyBookmarked = node.path("alreadyBookMarked").asBoolean(false);

		if( listener==null ){
			parse(node);
		}else {
			parse(node, listener);
		}
	}

	public static PlanInfo getCurrentPlanInfo() {
		return currentPlanInfo;
	}

	public static PlanInfo setCurrentPlanInfo(PlanInfo currentPlanInfo) {
		PlanInfo.currentPlanInfo = currentPlanInfo;
		return currentPlanInfo;
	}

	public boolean didShareByInfluencer(){
		JsonNode node = mPlanNode.get("sharedByInfluencer");
		return ( node!= null && node.asBoolean());
	}

	public BasicInfo getBasicInfo() {
		return basicInfo;
	}

	/**
	 * campaignId 를 얻는다.
	 */
	public String getCampaignId() {
		JsonNode node = mPlanNode.get("cpId");
		if( node == null ) return null;
		return node.asText();
	}

	/**
	 * planDay is 1-based, so day 1 reads index 0. Any out-of-range day, or 0, is caught and
	 * returns null instead of throwing.
	 */
	public DayInfo getDayEvents(int planDay) {
		try {
			return dailyList.get(planDay - 1);
		} catch (Exception e) {
			return null;
		}
	}
	public ArrayList<DayInfo> getDayList() {
		return dailyList;
	}

	/**
	 * Returns the state to move to on the next toggle: p, w and h lead to s, while s, an unknown
	 * value or no field lead to w. For example, a stored "w" gives "s", and passing that to
	 * setStatePublishForPVR records it.
	 */
	public String getNextStateForPublishForPVR() {

		if( mPlanNode.get("statePublishForPVR") ==null ) return "w";
		String state = mPlanNode.get( "statePublishForPVR" ).asText() ;
		if( state.equals("p") ) return "s";
		if( state.equals("s") ) return "w";
		if( state.equals("w") ) return "s";
		if( state.equals("h") ) return "s";
		return "w";
	}

	public List<String> getOneDaySpotIds(int planDay, String type) {
		return getDayEvents(planDay).getSpotIds( type );
	}

	public String getPlanId() {
		return basicInfo.getPlanId();
	}

	/**
	 * Picks the label for the current state: p, w and h use app string resources, while s, an
	 * unknown state or no state use the server-supplied writePublishButtonText.
	 */
	public String getPublishForRevenueButtonText( Context context ) {
		if( mPlanNode.get("statePublishForPVR") ==null ) return mPlanNode.get( "writePublishButtonText" ).asText() ;
		String state = mPlanNode.get( "statePublishForPVR" ).asText() ;
		Resources resources = context.getResources();
		if( state.equals("p") ) return resources.getString( R.string.publishing_the_plan_for_page_view_revenue );
		if( state.equals("s") ) return mPlanNode.get( "writePublishButtonText" ).asText() ;
		if( state.equals("w") ) return resources.getString( R.string.to_unpublish_the_plan_for_page_view_revenue );
		if( state.equals("h") ) return resources.getString( R.string.holding_off_the_plan );
		return mPlanNode.get("writePublishButtonText").asText();
	}

	public String getShareButtonText( Context context ) {
		Resources resources = context.getResources();
		// Precedence is fixed: a plan already shared by an influencer always gets the copy-link
		// label, even if the current user is also an influencer.
		if( didShareByInfluencer() ) return resources.getString(R.string.sharing_to_copy_link);
		if (User.getInstance().isInfluencer()) {
			return getShareButtonTextOfInfluencer();
		}
		return resources.getString( R.string.share );
	}

	/**
	 * The campaign's own shareButtonText wins; the top-level shareButtonText is only the fallback.
	 */
	public String getShareButtonTextOfInfluencer() {
		JsonNode node = mPlanNode.get("campaign");
		if( node!= null && node.get("shareButtonText") != null ) {
			return node.get("shareButtonText").asText();
		}
		return mPlanNode.get("shareButtonText").asText();
	}

	public JsonNode getSponsorBanner() {
		return mPlanNode.get("sponsorBanner");
	}

	public String getStateForPublishForPVR() {
		JsonNode node = mPlanNode.get("statePublishForPVR");
		if( node == null ) return null;
		return node.asText();
	}

	public boolean hasSponsorBanner( ){
		return mPlanNode.get("sponsorBanner")!=null;
	}

	public boolean isNoAd(){
		return (mPlanNode.get("noAd") != null && mPlanNode.get("noAd").asBoolean());
	}

	public boolean isPublishPlan() {
		JsonNode node = mPlanNode.get("publish");
		return (node != null && node.asBoolean());
	}

	public boolean isPublishedPlanForRevenue() {
		JsonNode node = mPlanNode.get("statePublishForPVR");
		return (node != null && node.asText().equals( "p" ));
	}

	/**
	 * Only the four flags below are stored here. Every getter reads the outer mPlanNode on each
	 * call, so values set on the node later are reflected. Count getters return "0" when the field
	 * is absent.
	 */
	public class BasicInfo {
		public boolean isAlreadyRecommended = false;
		public boolean isAlreadyCustomized = false;
		public boolean isAlreadyBookmarked = false;
		public boolean mIsOnline = false;

		public String getAuthorLabel() {
			return mPlanNode.get("authorLabel").asText();
		}

		public String getBookmarkedCnt() {
			if (mPlanNode.get("bookMarkCount") == null) {
				return "0";
			}
			return mPlanNode.get("bookMarkCount").asText();
		}

		public String getCommentCnt() {
			if (mPlanNode.get("commentCount") == null) {
				return "0";
			}
			return mPlanNode.get("commentCount").asText();
		}

		public JsonNode getCommerceNode() {
			return mPlanNode.get("commerce");
		}

		public String getCountries() {
			return mPlanNode.path("countriesText").asText();
		}

		public String getCustomizedCnt() {
			if (mPlanNode.get("scrapCount") == null) {
				return "0";
			}
			return mPlanNode.get("scrapCount").asText();
		}

		/**
		 * FB post ids
		 */
		public ArrayNode getFbPostIds() {
			if (mPlanNode.get("facebookPostIds") != null) {
				return (ArrayNode) mPlanNode.path("facebookPostIds");
			}
			return null;
		}

		/**
		 * 대표 위치값
		 * 
		 * @return null: 좌표가 없는경우
		 */
		public double[] getMajorCoordinate() {
			JsonNode majorLocationNode = mPlanNode.path("majorLocation");
			if (majorLocationNode == null) {
				return null;
			}
			try {
				double x = majorLocationNode.get("loc").get("coordinates").get(0).asDouble();
				double y = majorLocationNode.get("loc").get("coordinates").get(1).asDouble();
				return new double[] { x, y };
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Prefers the city name and falls back to the cc field when the city is missing or blank,
		 * so a plan with only a country still gets a label.
		 */
		public String getMajorLocation() {
			JsonNode majorLocationNode = mPlanNode.path("majorLocation");
			if (majorLocationNode == null) {
				return null;
			}
			String majorLocation = majorLocationNode.path("city").asText();
			if (majorLocation == null || majorLocation.trim().isEmpty()) {
				majorLocation = majorLocationNode.path("cc").asText();
			}
			return majorLocation;
		}

		public int getMaxDay() {
			return mPlanNode.get("maxDay").asInt();
		}

		/**
		 * Falls back to the app-wide default plan image from Initializer when the plan has no
		 * planImg.
		 */
		public JsonNode getNodeImage() {
			JsonNode node = getPlanImgNode();
			if (node == null) {
				node = Initializer.getInstance().defaultImages.get().get("plan");
			}
			return node;
		}

		/**
		 * Returns null when there is no user object. When a user exists but has no profileImg,
		 * returns the default user image instead.
		 */
		public JsonNode getNodeProfileImage() {
			JsonNode userNode = mPlanNode.get("user");
			if (userNode != null) {
				JsonNode profileImgNode = userNode.get("profileImg");
				if (profileImgNode == null) {
					profileImgNode = Initializer.getInstance().defaultImages.get().get("user");
				}
				return profileImgNode;
			}
			return null;
		}

		public int getPerson() {
			return mPlanNode.get("persons").asInt();
		}

		public String getPlanAMessage() {
			if (mPlanNode.get("aMessage") != null) {
				return mPlanNode.get("aMessage").asText();
			} else {
				return null;
			}
		}

		public String getPlanId() {
			return mPlanNode.get("_id").asText();
		}

		/**
		 * plan 이미지
		 */
		public JsonNode getPlanImgNode() {
			return mPlanNode.get("planImg");
		}

		public String getPlanScript() {
			if (mPlanNode.get("detailIntroduction") != null) {
				return mPlanNode.get("detailIntroduction") .asText();
			} else {
				return "";
			}
		}

		public String getPlanTitle() {
			return mPlanNode.get("name").asText();
		}

		public String getQueryCount() {
			if (mPlanNode.get("queryCount") == null) {
				return "0";
			}
			return mPlanNode.get("queryCount").asText();
		}

		public String getRecommendCnt() {
			if (mPlanNode.get("likeCount") == null) {
				return "0";
			}
			return mPlanNode.get("likeCount").asText();
		}

		public int getSpotCount() {
			if (mPlanNode.get("spotCount") != null) {
				return mPlanNode.get("spotCount").asInt();
			}
			return 0;
		}

		public String getStartDate() {
			return mPlanNode.path("startDay").asText();
		}

		public ArrayNode getTags() {
			return (ArrayNode) mPlanNode.get("tags");
		}

		/**
		 * The plan total is stored in dollars; a missing totalUsdCost converts 0.0, so the result
		 * is the converter's value for zero rather than null.
		 */
		public Double getTotalCost() {
			double totalCost = 0.0;
			if (mPlanNode.get("totalUsdCost") != null) {
				totalCost = mPlanNode.get("totalUsdCost").asDouble();
			}
			return Initializer.getInstance().currencies.getMoneyToInCurrentCurrency(totalCost, USD);
		}

		public String  getUserId() {
			JsonNode userNode = mPlanNode.get("user");
			if (userNode != null) {
				return userNode.path("_id").asText();
			} else {
				return null;
			}
		}

		public String getUserNickName() {
			JsonNode userNode = mPlanNode.get("user");
			if (userNode != null) {
				return userNode.path("nickname").asText();
			} else {
				return null;
			}
		}

		public boolean isAlreadyBookmarked() {
			return isAlreadyBookmarked;
		}

		public boolean isAlreadyCustomized() {
			return isAlreadyCustomized;
		}

		public boolean isAlreadyRecommended() {
			return isAlreadyRecommended;
		}

		public boolean isFold() {
			return mPlanNode.path("folding").asBoolean(false);
		}

		public boolean isOnline() {
			return mIsOnline;
		}

		public boolean isPublish() {
			return mPlanNode.get("publish").asBoolean();
		}

		public boolean isTourAfter() {
			return mPlanNode.get("isTourAfter").asBoolean();
		}

		public void setIsAlreadyBookmarked(boolean isAlreadyBookmarked) {
			this.isAlreadyBookmarked = isAlreadyBookmarked;
		}

		public void setIsAlreadyCustomized(boolean isAlreadyCustomized) {
			this.isAlreadyCustomized = isAlreadyCustomized;
		}

		public void setIsAlreadyRecommended(boolean isAlreadyRecommended) {
			this.isAlreadyRecommended = isAlreadyRecommended;
		}
	}

	/**
	 * Builds one DayInfo per day from index 0 up to maxDay minus 1, pairing each day with its
	 * events entry and its static map entry at the same index. A plan without startDay leaves
	 * dailyList empty.
	 */
	public void parse(final JsonNode planNode) {
		try {
			JsonNode eventsNode = planNode.get("events");
			JsonNode staticMapsNode = planNode.get("staticMaps");
			if (planNode.get("startDay") == null) {
				return;
			}
			String startDay = planNode.get("startDay") .asText();
			int maxDays = planNode.get("maxDay").asInt();
			for( int day=0 ; day<maxDays ; day++ ) {
				JsonNode eventNode = getRealEvent( eventsNode, startDay, day );
				JsonNode staticMapNode = null;
				// Plans without staticMaps still parse; each DayInfo then gets a null map node.
				if (staticMapsNode != null) {
					staticMapNode = staticMapsNode.get(day);
				}

				DayInfo dayInfoTemp = new DayInfo( startDay, day, eventNode, staticMapNode, this );
				// Inserting at index day works because days are added in order, so the list always
				// has exactly day elements at that point.
				dailyList.add(day, dayInfoTemp );
			}
		} catch (Exception e) {
			// Any parse failure is rethrown unchecked and tagged with the plan id, so it can be
			// traced to the plan that failed.
			throw  new RuntimeException( "##### PLAN_ID : "+ basicInfo.getPlanId(), e );
		}
	}

	/**
	 * Runs the synchronous parse on a new thread. The listener is called on that thread, not the
	 * caller's. If parse throws, the thread ends and the listener is never called.
	 */
	public void parse(final JsonNode planNode, final PlanParseResultListener listener ) {
		new Thread( new Runnable() {
			@Override public void run() {
				parse( planNode );
				if( listener != null ) { listener.onParseFinished(); }
			}
		}).start();
	}

	/**
	 * day is 1-based: with a start date S, day 3 sets check-in to S plus 2 days and check-out to S
	 * plus 3 days. The result is always a one-night stay.
	 */
	public void setHotelCheckinCheckOutForPlan(int day) {
		Date beforeDate = WishBeenUtils.getDateFromPlanDateStr(getBasicInfo().getStartDate());
		Date date = WishBeenUtils.addDays(beforeDate, day - 1);
		HotelTools.setCheckIn( date );
		Date nextDate = WishBeenUtils.addDays( date, 1 );
		HotelTools.setCheckOut( nextDate );
	}

	/**
	 * These setters write straight into mPlanNode, so isPublishPlan, didShareByInfluencer and the
	 * publish state getters return the new values at once.
	 */
	public void setPublish(boolean publish) {
		mPlanNode.put( "publish", publish );
	}

	public void setSharedByInfluencer(boolean value) {
		mPlanNode.put( "sharedByInfluencer", value );
	}

	public void setStatePublishForPVR( String nextStateForPublishForPVR ) {
		mPlanNode.put( "statePublishForPVR", nextStateForPublishForPVR );
	}

	/**
	 * Without an events array each day gets a fresh empty array node, so DayInfo never receives
	 * null for that reason. A present array that is shorter than maxDay still yields null for the
	 * missing days.
	 */
	private JsonNode getRealEvent(JsonNode eventsNode, String startDay,  int day ) {
		JsonNode eventNode = null;
		if (eventsNode != null) {
			eventNode = eventsNode.get(day);
		} else {
			eventNode = new ObjectMapper().createArrayNode();
		}
		return eventNode;
	}

	/**
	 * Signals that the background parse has finished filling dailyList.
	 */
	public interface PlanParseResultListener {
		void onParseFinished();
	}
}

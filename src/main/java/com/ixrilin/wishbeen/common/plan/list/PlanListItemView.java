/*
 * Binds one plan's JSON to a list row and routes taps on the row and on its delete icon to
 * listeners the caller supplies. The static decoratePlan rewrites a raw plan node in place: it
 * adds formatted cost and country text and turns the counts into comma-formatted strings. setData
 * reads the strCountries field that decoratePlan adds, so a plan should be decorated before it is
 * bound. The delete listener and its flag are read while setData runs, so set them before binding.
 * getSimpleNode copies part of the bound node and needs setData to have run first.
 */
package com.ixrilin.wishbeen.common.plan.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

import org.apache.commons.lang3.StringUtils;

public class PlanListItemView extends FrameLayout {
	public JsonNode mNodePlan;
	public DefaultEventListener<PlanListItemView> mOnItemClickListener;
	public DefaultEventListener<String> mOnDeleteClickListener;
	public boolean mIsShowAlways;
	public String planId;	// 크래시 정보 확인용

	public ViewGroup layoutPlan;
	public View layoutPrivate;
	public TextView txtNickname;
	public TextView txtAuthorLabel;
	public TextView txtCommerceLabel;
	public TextView txtPlanName;
	public TextView txtBasicInfo;
	public TextView txtAMessage;
	public TextView txtDetailIntroduction;
	public TextView txtTravelTime;
	public TextView txtNoteCount;
	public TextView txtSpotCount;
	public SimpleDraweeView imgPhoto;
	public SimpleDraweeView imgUserThumbnail;
	public View btnDelete;
	
	public PlanListItemView(Context context) {
		super(context, null);
		init();
	}
	
	public PlanListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Inflates the row layout into this frame and keeps its child views in the public fields; both
	 * constructors call it, so every field is ready before setData runs.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_plan_list_item, this);
		
		// A newly built view has no params, so it defaults to full width and content height;
		// params that a parent assigns later replace these.
		if(getLayoutParams() == null) {
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));	
		}
		layoutPlan					= (ViewGroup)findViewById(R.id.layout_plan);
		layoutPrivate				= findViewById(R.id.tv_private);
		txtNickname					= (TextView)findViewById(R.id.txt_user_name);
		txtAuthorLabel				= (TextView)findViewById(R.id.txt_author_label);
		txtCommerceLabel			= (TextView)findViewById(R.id.txt_commerce_label);
		txtPlanName					= (TextView)findViewById(R.id.txt_plan_name);
		txtBasicInfo				= (TextView)findViewById(R.id.txt_plan_basic_info);
		txtAMessage					= (TextView)findViewById(R.id.txt_aMessage);
		txtDetailIntroduction		= (TextView)findViewById(R.id.txt_detailIntroduction);
		txtTravelTime				= (TextView)findViewById(R.id.txt_travel_time);
		txtNoteCount				= (TextView)findViewById(R.id.txt_note_count);
		txtSpotCount				= (TextView)findViewById(R.id.txt_spot_count);
		imgPhoto					= (SimpleDraweeView)findViewById(R.id.img_photo);
		imgUserThumbnail			= (SimpleDraweeView)findViewById(R.id.img_user_thumbnail);
		btnDelete					= findViewById(R.id.img_delete);	
	}
	
	public JsonNode getNodePlan() {
		return mNodePlan;
	}
	
	public String getPlanId() {
		return planId;
	}

	/**
	 * Changes the given node in place; scrapCount, likeCount, commentCount and maxDay are read
	 * with get, so each must be present, while a missing bookMarkCount becomes "0".
	 */
	public static void decoratePlan(ObjectNode plan) {
		double totalCost = plan.path("totalUsdCost").asDouble();
		JsonNode countries = plan.get("countries");
		
		// totalUsdCost is converted to the current currency, with 2 passed as the second argument,
		// then comma-formatted into strTotalCost; a missing cost reads as 0.0.
		String format_totalCost = Utils.numberCommaFormat(Initializer.getInstance().currencies.getMoneyToInCurrentCurrency(totalCost, 2));
		String format_countries = plan.path("countriesText").asText();
		
		plan.put("strTotalCost", format_totalCost);
		plan.put("strCountries", format_countries);

		int bookMarkCount = (plan.get("bookMarkCount") != null) ? plan.get("bookMarkCount").asInt() : 0;
		
		plan.put("scrapCount", Utils.numberCommaFormat(plan.get("scrapCount").asInt()));
		plan.put("likeCount", Utils.numberCommaFormat(plan.get("likeCount").asInt()));
		plan.put("bookMarkCount", Utils.numberCommaFormat(bookMarkCount));
		plan.put("commentCount", Utils.numberCommaFormat(plan.get("commentCount").asInt()));
		plan.put("maxDay", Utils.numberCommaFormat(plan.get("maxDay").asInt()));
		plan.put("currencyName", Initializer.getInstance().currencies.getCurrentCurrencyName());

		String aMessage = plan.path("aMessage").asText();
		// Caps the message at 100 characters: a 150-character message keeps its first 100, while a
		// message of exactly 100 passes through whole, since substring(0, 100) returns all of it.
		aMessage = (aMessage.length() > 99) ? aMessage.substring(0, 100) : aMessage;
		plan.put("aMessage", aMessage);
	}
	
	/**
	 * Needs setData to have set mNodePlan; _id, countriesText, maxDay, totalUsdCost, name,
	 * isTourAfter, countries and authorLabel are read with get and must exist, while aMessage and
	 * detailIntroduction are copied only when present.
	 */
	public JsonNode getSimpleNode() {	// 간략정보만 담은 노드 추출
		ObjectMapper objectMapper = new ObjectMapper();
		ObjectNode node = objectMapper.createObjectNode();
		
		node.put("_id", mNodePlan.get("_id").asText());
		node.put("countriesText", mNodePlan.get("countriesText").asText());
		node.put("maxDay", mNodePlan.get("maxDay").asInt());
		node.put("totalUsdCost", mNodePlan.get("totalUsdCost").asDouble());
		node.put("name", mNodePlan.get("name").asText());
		if (mNodePlan.has("aMessage")) {
			node.put("aMessage", mNodePlan.get("aMessage").asText());
		}
		if (mNodePlan.has("detailIntroduction")) {
			node.put("detailIntroduction", mNodePlan.get("detailIntroduction").asText());
		}
		node.put("isTourAfter", mNodePlan.get("isTourAfter").asBoolean());
		node.put("countries", mNodePlan.get("countries").asText());
		node.put("authorLabel", mNodePlan.get("authorLabel").asText());
		
		// planImg, user and tags are placed as JSON nodes rather than as text, so their nested
		// structure is kept.
		node.put("planImg", mNodePlan.get("planImg"));
		node.put("user", mNodePlan.get("user"));
		node.put("tags", mNodePlan.get("tags"));
		return node;
	}
	
	/**
	 * Stores the node first, then fills every child view; the optional views have their visibility
	 * set both ways, so a reused row never keeps state from its previous plan.
	 */
	public void setData(JsonNode mNodePlan) {
		this.mNodePlan = mNodePlan;
		// NullPointerException e, RuntimeException 정보 확인용
		try {
			String plan_id = mNodePlan.get("_id").asText();
			JsonNode node_user = mNodePlan.get("user");
			JsonNode node_publish = mNodePlan.get("publish");
			String plan_name = mNodePlan.get("name").asText();
			String detailIntroduction = mNodePlan.path("detailIntroduction").asText();
			String aMessage = mNodePlan.path("aMessage").asText();
			String user_name = node_user.path("nickname").asText();
			String authorLabel = mNodePlan.path("authorLabel").asText();
			int noteCount = mNodePlan.path("noteCount").asInt(0);
			int spotCount = mNodePlan.path("spotCount").asInt(0);
			String maxDay = mNodePlan.get("maxDay").asText();
			boolean isTourAfter = mNodePlan.get("isTourAfter").asBoolean();
			// strCountries exists only after decoratePlan; on an undecorated node, path returns an
			// empty string and the info line starts with the separator.
			String countries = mNodePlan.path("strCountries").asText();
			JsonNode node_plan_img = mNodePlan.get("planImg");
			JsonNode node_user_img = node_user.get("profileImg");
			
			txtNickname.setText(user_name);
			txtAuthorLabel.setText(authorLabel);	// 작성자 라벨 적용
			// Hidden first, so a row reused for a plan without a commerce node drops the previous
			// label.
			txtCommerceLabel.setVisibility(View.GONE);
			if (mNodePlan.get("commerce") != null) {
				txtCommerceLabel.setText(mNodePlan.get("commerce").get("labelText").asText());	
				txtCommerceLabel.setVisibility(View.VISIBLE);
			}
			txtPlanName.setText(plan_name);
			
			if (StringUtils.isEmpty((CharSequence)aMessage)) {
				txtAMessage.setVisibility(View.GONE);
			} else {
				txtAMessage.setVisibility(View.VISIBLE);
				txtAMessage.setText(aMessage);
			}
			if (StringUtils.isEmpty((CharSequence)detailIntroduction)) {
				txtDetailIntroduction.setVisibility(View.GONE);
			} else {
				txtDetailIntroduction.setText(detailIntroduction);
				txtDetailIntroduction.setVisibility(View.VISIBLE);	
			}
			
			// With no notes the count becomes INVISIBLE rather than GONE, so it still takes its
			// space in the layout; the spot count below is always shown, even at 0.
			if(noteCount > 0) {
				String format_post = getResources().getString(R.string.post_count_format);
				txtNoteCount.setText(String.format(format_post, noteCount));
				txtNoteCount.setVisibility(View.VISIBLE);
			} else {
				txtNoteCount.setVisibility(View.INVISIBLE);
			}
			
			String format_spot = getResources().getString(R.string.spot_count_format);
			txtSpotCount.setText(String.format(format_spot, spotCount));
			
			String daysText = getContext().getResources().getString(R.string.days);
			// For example, strCountries "Japan" and maxDay "5" give "Japan · 5" followed by the
			// days string.
			txtBasicInfo.setText(countries + " · " + maxDay + daysText);
			int resId = (isTourAfter)? R.string.after_travel :R.string.before_travel;
			txtTravelTime.setText(getContext().getResources().getString(resId));
			
			// 이미지 없을 경우 Default Image 처리
			JsonNode planThumb = node_plan_img;
			JsonNode userThumb = node_user_img;
			// get returns null only when the key is absent, so only a missing image falls back to
			// the default.
			if (planThumb == null) {	// Default 이미지
				planThumb = Initializer.getInstance().defaultImages.get().get("plan");
			}
			if (userThumb == null) {
				userThumb = Initializer.getInstance().defaultImages.get().get("user");
			}
			String urlPlanThumb_path = WishBeenImagePath.makeThumbnailImagePath(planThumb, WishBeenImagePath.SIZE_LIST_PLAN);
			String urlUserThumb_path = WishBeenImagePath.makeThumbnailImagePath(userThumb, WishBeenImagePath.SIZE_LIST_PLAN_USER);
			FrescoHelper.displayImage(imgPhoto, urlPlanThumb_path, false);
			FrescoHelper.displayImage(imgUserThumbnail, urlUserThumb_path, false);
			
			// The private marker shows only when publish exists and reads false; a plan with no
			// publish field is treated as public.
			if(node_publish != null && !node_publish.asBoolean())
				layoutPrivate.setVisibility(View.VISIBLE);
			else
				layoutPrivate.setVisibility(View.GONE);
			
			// The listener field is read at click time, so setOnItemClickListener may be called
			// before or after binding.
			layoutPlan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mOnItemClickListener != null)
						mOnItemClickListener.onEvent(PlanListItemView.this);
				}
			});
			
			// Delete shows only if a delete listener was set before this call and either
			// mIsShowAlways is true or the User instance's id matches the _id of the plan's user.
			if(mOnDeleteClickListener != null && (mIsShowAlways || User.getInstance().getId().equals(node_user.get("_id").asText()))) {
				btnDelete.setVisibility(View.VISIBLE);
				// Copied into a final local so the anonymous click listener can capture it.
				final String planId = plan_id;
				btnDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mOnDeleteClickListener.onEvent(planId);
					}
				});
			} else {
				btnDelete.setVisibility(View.GONE);
			}
			this.planId = plan_id;	// 정보 저장용
		} catch (Exception e) {
			// Any failure while binding is rethrown with the planId field in the message; that
			// field is assigned only after a successful bind, so it holds the previous successful
			// plan's id, or null on the first bind.
			throw new RuntimeException("##### PLAN_ID : " + planId, e);
		}
	}
	
	public void setOnItemClickListener(DefaultEventListener<PlanListItemView> listener) {
		mOnItemClickListener = listener;
	}
	
	/**
	 * With isShowAlways true, the delete icon shows for every plan and not only for the user's
	 * own; both values are read during setData, so call this before binding.
	 */
	public void setOnDeleteClickListener(DefaultEventListener<String> listener, boolean isShowAlways) {
		mOnDeleteClickListener = listener;
		mIsShowAlways = isShowAlways;
	}
}

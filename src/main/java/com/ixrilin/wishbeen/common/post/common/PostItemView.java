/*
 * Renders one travel post as a list card: setPostInfo stores the PostInfo, then fills the author
 * header (when enabled) and the body with category, title, content blocks, cost rows, tags, like
 * and comment counters and an optional ticket button. init(ScreenPage, int) must run before
 * setPostInfo, because the body uses the screen page and the on/off type it stores. Tapping the
 * header opens a PostMenuDialog for the author, plan and spot, and tapping the body opens
 * PostDetailActivity when detail navigation is allowed. Likes are toggled on screen at once, then
 * sent through PostRequester.Like and reverted if the request fails.
 */
package com.ixrilin.wishbeen.common.post.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.toast.CommonToast;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PostItemView extends BaseView {
	/**
	 * Edit modes picked by setEditMode; getPostDeleteCommend returns DELETE or PURGE for a given
	 * post.
	 */
	public static final int EDIT_MODE_NONE = 0;
	public static final int EDIT_MODE_DELETE = 1;
	public static final int EDIT_MODE_PURGE = 2;
	
	public View mUserInfoLayer;
	
	public SimpleDraweeView mIvAuthor;
	
	public TextView mTvPlanName;
	public TextView mTvSpotName;
	public TextView mTvWriterName;
	public TextView mTvWriteTime;
	
	public View mBtnDelete;
	public View mBtnPurge;
	
	public View mLayoutPost;
	public PostContentLayout mContentLayout;
	
	public ViewGroup mCostHolder;
	public TextView mTvTag;
	public TextView mTvLikeCount;
	public TextView mTvCommentCount;

	public ViewGroup mLayoutTicket;

	public PostMenuDialog mPostMenuDialog;
	/**
	 * Set from XML through index 0 of the PreviewView styleable, or left true by the code-only
	 * constructor.
	 */
	public boolean mHasHeader = true;
	public TextView mTvPostTitle;
	public TextView mTvCategory;
	public PostInfo mPostInfo = null;
	/**
	 * Value 1 shows the like/comment bar and allows the ticket button; any other value hides both.
	 */
	public int mOnOffType = 1;
	public ScreenPage mScreenPage;
	
	/**
	 * When false, the body gets no click-through to PostDetailActivity and content blocks are set
	 * without the outer layout.
	 */
	public boolean mCanGoToDetail = true;

	public PostItemView(Context context, ViewGroup.MarginLayoutParams params) {
		super(context);
		init(context);
		setLayoutParams(params);
	}
	
	public PostItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 0 is the first attribute of the PreviewView styleable; the header defaults to
		// shown when it is absent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreviewView);
		mHasHeader = a.getBoolean(0, true);
		a.recycle();

		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_post_item, this);
		
		// The menu dialog is built only outside the layout-editor preview, and the cast requires
		// the hosting context to be a BaseActivity.
		if(!this.isInEditMode()) {
			mPostMenuDialog = new PostMenuDialog((BaseActivity)context);
		}

		mUserInfoLayer = findViewById(R.id.layout_user_info);
		mIvAuthor = (SimpleDraweeView)findViewById(R.id.iv_writer);
		mTvWriterName = (TextView)findViewById(R.id.tv_writer_name);
		mTvWriteTime = (TextView)findViewById(R.id.tv_write_time);
		mTvPlanName = (TextView)findViewById(R.id.tv_plan_name);
		mTvSpotName = (TextView) findViewById(R.id.tv_spot_name);

		mBtnDelete = findViewById(R.id.btn_post_delete);
		mBtnPurge = findViewById(R.id.btn_post_purge);
		mLayoutPost = findViewById(R.id.layout_post);

		// needs mUserInfoLayer and mLayoutPost
		setHasHeader(mHasHeader);

		mTvCategory = (TextView) findViewById(R.id.tv_post_category);
		mTvPostTitle = (TextView)findViewById(R.id.tv_post_title);
		mContentLayout = (PostContentLayout) findViewById(R.id.layout_post_contents);
		mCostHolder = (ViewGroup) findViewById(R.id.layout_cost_inside);
		mTvTag = (TextView) findViewById(R.id.tv_tag);
		mTvLikeCount = (TextView) findViewById(R.id.tv_like_count);
		mTvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
		mLayoutTicket = (ViewGroup) findViewById(R.id.layout_ticket);
		
		// Both edit buttons start hidden until setEditMode chooses one.
		mBtnDelete.setVisibility(View.GONE);
		mBtnPurge.setVisibility(View.GONE);
	}
	
	/**
	 * Stores the page and on/off type that setBodyInfo reads, and passes the type on to the
	 * content layout.
	 */
	public void init(ScreenPage screenPage, int onOffType) {
		mScreenPage = screenPage;
		mOnOffType  = onOffType;
		mContentLayout.init(mOnOffType);
	}

	public PostInfo getPostInfo(){
		return mPostInfo;
	}
	
	public void setCanGoToDetail(boolean canGoToDetail) {
		mCanGoToDetail = canGoToDetail;
	}

	/**
	 * Shows at most one of the two buttons; their click handlers cast the context to
	 * PlanDetailActivity and pass the current post id, so call this after setPostInfo.
	 */
	public void setEditMode(int editMode) {
		if( editMode == EDIT_MODE_NONE ) {
			mBtnDelete.setVisibility(View.GONE);
			mBtnPurge.setVisibility(View.GONE);
		} else if( editMode == EDIT_MODE_DELETE ) {
			mBtnDelete.setVisibility(View.VISIBLE);
			mBtnPurge.setVisibility(View.GONE);
			
			mBtnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((PlanDetailActivity)getContext()).onDeletePost(mPostInfo.getPostId());
				}
			});
		} else if( editMode == EDIT_MODE_PURGE ) {
			mBtnDelete.setVisibility(View.GONE);
			mBtnPurge.setVisibility(View.VISIBLE);
			
			mBtnPurge.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((PlanDetailActivity)getContext()).onPurgePost(mPostInfo.getPostId());
				}
			});
		} else {
			// Any value other than the three EDIT_MODE constants fails at once.
			throw new RuntimeException("Note Suppurted Edit Mode!");
		}		
	}

	/**
	 * Only acts on false: it hides the user layer and sets a 10dp top padding on the body; passing
	 * true later leaves both as they are.
	 */
	public void setHasHeader(boolean hasHeader) {
		mHasHeader = hasHeader;
		
		if( !mHasHeader ) {
			mUserInfoLayer.setVisibility(View.GONE);

			mLayoutPost.setPadding(mLayoutPost.getPaddingLeft(), Utils.getPixelFormDp(getContext(), 10.0f),
					mLayoutPost.getPaddingRight(), mLayoutPost.getPaddingBottom());
		}
	}

	/**
	 * Header is filled only when mHasHeader is true; the body is always refilled, so one view can
	 * be rebound to another post.
	 */
	public void setPostInfo( final PostInfo postInfo, boolean limitContentHeight){
		mPostInfo = postInfo;
		
		if( limitContentHeight ) {
			// Passing false does not undo an earlier limit set on the same content layout.
			mContentLayout.setLimitContentHeight();
		} 

		if( mHasHeader ) {
			setHeaderInfo();
		}

		setBodyInfo();
	}
	
	private void setHeaderInfo(){
		// Header tap opens the menu with this post's author, plan and spot ids; a null plan or
		// spot id hides that row in the dialog.
		mUserInfoLayer.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPostMenuDialog.show(mPostInfo.getAuthorId(), mPostInfo.getPlanId(), mPostInfo.getSpotId());
			}
		});

		// view Photo

		String profileUrl = WishBeenImagePath.makeThumbnailImagePath(
				mPostInfo.getAuthorThumbnail(),
				WishBeenImagePath.SIZE_POST_USER);
		
		FrescoHelper.displayImage( mIvAuthor, profileUrl, false);

		// Any failure while reading the author, plan or spot fields is rethrown with the raw post
		// JSON attached.
		try {
		mTvWriterName.setText(mPostInfo.getAuthorNickName());
		mTvWriteTime.setText(mPostInfo.getCreatedAt());
		
		String planName = mPostInfo.getPlanName();
		String spotName = mPostInfo.getSpotName();

		// With no spot name, a post whose wroteAtPlan.noteInfo.type is "my-spot" shows the
		// localized my_spot label instead.
		if(TextUtils.isEmpty(spotName)) {
			JsonNode wroteAtPlanNode = mPostInfo.mPostNode.get("wroteAtPlan");
			if(mPostInfo.mPostNode.get("wroteAtPlan") != null && 
					wroteAtPlanNode.get("noteInfo").get("type").asText().equals("my-spot")) {
				spotName = getResources().getString( R.string.my_spot );
			}
		}

		if( !TextUtils.isEmpty(planName) ) {

			mTvPlanName.setText(planName);
			findViewById(R.id.layout_plan_name).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_plan_name).setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(spotName)) {
			mTvSpotName.setText(spotName);
			findViewById(R.id.layout_spot_name).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_spot_name).setVisibility(View.GONE);
		}
		
		} catch(Exception e) {
			throw new RuntimeException("ERR POST : " + mPostInfo.mPostNode,e);
		}
		// This also hides a delete button shown by an earlier setEditMode, so edit mode has to be
		// applied after setPostInfo.
		mBtnDelete.setVisibility(View.GONE);		
	}
	
	private void setBodyInfo(){
		int postValue = mPostInfo.getPostType();
		
		// Unknown type values fall back to the "all" entry (key -1), so a type and colour are
		// always found.
		PostTypeHelper.PostType type = PostTypeHelper.getInstance().getPostType(postValue);
		
		int postType = ContextCompat.getColor(getContext(), type.getColorId());
		String title = getResources().getString(type.getStringId());
		
		mTvCategory.setTextColor( postType );
		mTvCategory.setText(title);
		
		mTvPostTitle.setText(mPostInfo.getPostTitle());
	
		final ArrayNode contents = mPostInfo.getContents();
		
		// A null or empty contents array hides the content layout; the body can still open the
		// detail page.
		if( contents == null || contents.size() == 0 ) {
			mContentLayout.setVisibility(View.GONE);
			
			if( mCanGoToDetail ) {
				// The post id travels on the view's tag and is read back in the click handler.
				mLayoutPost.setTag( mPostInfo.getPostId() );
				mLayoutPost.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String postId = (String)v.getTag();
						startPostDetailActivity(postId);
					}
				});
			}
		} else {
			mContentLayout.setVisibility(View.VISIBLE);
			
			if( mCanGoToDetail ) {
				// With detail navigation on, the outer layout is handed to the content layout
				// along with the blocks.
				mContentLayout.setContents( mScreenPage, mLayoutPost, contents);
				mLayoutPost.setTag( mPostInfo.getPostId() );
				mLayoutPost.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String postId = (String)v.getTag();
						startPostDetailActivity(postId);
					}
				});
			} else {
				mContentLayout.setContents( mScreenPage, contents);
			}
		}
		
		// Cost
		
		ArrayNode costNodes = mPostInfo.getCosts();
		
		if ( costNodes == null || costNodes.size() == 0 ) {
			mCostHolder.setVisibility(View.GONE);
		} else {
			mCostHolder.setVisibility(View.VISIBLE);

			// Existing cost rows are reused by index and new ones inflated only when missing; e.g.
			// 3 costs with 5 existing rows reuse rows 0–2.
			for(int i = 0; i < costNodes.size(); i++) {
				JsonNode cost = costNodes.get(i);
				
				View item = 
						mCostHolder.getChildAt(i);
				
				if(item == null) {
					item = LayoutInflater.from(getContext()).inflate(R.layout.layout_budget_item, mCostHolder, false);
					mCostHolder.addView(item);
				}
				item.setVisibility(View.VISIBLE);
				
				TextView moneyUsage = (TextView)item.findViewById(R.id.txt_moneyUsage);
				TextView detail = (TextView)item.findViewById(R.id.txt_detail);
				TextView costText = (TextView)item.findViewById(R.id.txt_cost);
				
				moneyUsage.setText(cost.get("moneyUsageName").asText());
				
				// A missing or blank detail field hides that row's detail line.
				if(cost.get("detail") != null && !cost.get("detail").asText().trim().equals("")) {
					detail.setVisibility(View.VISIBLE);
					detail.setText(cost.get("detail").asText());
				} else {
					detail.setVisibility(View.GONE);
				}
				
				costText.setText(cost.get("currencyName").asText() + " " + cost.get("formatedMoney").asText());
			}
			
			// Rows beyond the cost count stay attached but are hidden; continuing the example,
			// rows 3 and 4 are hidden.
			for(int i = costNodes.size() ; i < mCostHolder.getChildCount() ; i++) {
				mCostHolder.getChildAt(i).setVisibility(View.GONE);
			}
		}
		
		// Tag
		ArrayNode tagNodes = mPostInfo.getTags();
		
		if( tagNodes == null || tagNodes.size() == 0 ) {
			mTvTag.setVisibility(View.GONE);
		} else {
			mTvTag.setVisibility(View.VISIBLE);
			
			StringBuilder tagBuilder = new StringBuilder();
			// Tags are joined with ", "; e.g. ["beach","food"] shows "beach, food".
			for (JsonNode tagNode : tagNodes) {
				if(tagBuilder.length() > 0)
					tagBuilder.append(", ");
				tagBuilder.append(tagNode.asText());
			}
			
			mTvTag.setText(tagBuilder.toString());
		}
		
		if( mOnOffType == 1 ) {
			findViewById(R.id.layout_online_commands).setVisibility(View.VISIBLE);
		
			// Comment Count
			int nCommentCount = mPostInfo.getCommentCount();
			String strCommentCount = getResources().getString(R.string.post_comments);
			// Counts use US grouping, so 1234 is shown as "1,234" inside the post_comments format
			// string.
			String strComment = String.format(strCommentCount, NumberFormat.getNumberInstance(Locale.US).format(nCommentCount));
	
			mTvCommentCount.setText(strComment);
			
			// Like Count
			setLikeCount( mPostInfo.getLikeCount() );
			
			mTvLikeCount.setSelected( mPostInfo.isAlreadyLike() );
				
			findViewById(R.id.layout_like_count).setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Users who are not logged in are stopped here, before any change on screen.
					if( !WishBeenUtils.checkLogin( getContext() ) ) {
						return;
					}

					// The new state is the opposite of the current selection and is shown before
					// the server replies.
					boolean like = !mTvLikeCount.isSelected();
					
					if(like)
						new CommonToast(getContext(), CommonToast.Type.POST_LIKE).show();

					updateLikeCount(like);
	
					Map<UUID, Object> requestValue = new HashMap<UUID, Object>();
	
					requestValue.put(PostRequester.Like.PARAM_POST_ID, mPostInfo.getPostId());
					requestValue.put(PostRequester.Like.PARAM_LIKE, like);
	
					new PostRequester.Like((BaseActivity)getContext(), requestValue)
							.req(new Requester.OnErrorRequestFinishListener() {
	
								@Override
								public void onSuccess(Response r) {
								}
	
								@Override
								public void onError(Exception e) {
									// After the optimistic toggle, inverting the selection again
									// restores the old state; e.g. 5 unliked → 6 liked on tap → 5
									// unliked on error.
									boolean like = !mTvLikeCount.isSelected();
									updateLikeCount(like);
									
									((BaseActivity)getContext()).handleException(e);
								}
							});
				}
			});
		} else {
			findViewById(R.id.layout_online_commands).setVisibility(View.GONE);
		}
		
		// Hidden first so a view rebound to a post without a commerce node shows no stale ticket.
		mLayoutTicket.setVisibility(View.GONE);
		if(mOnOffType == 1 && mPostInfo.getCommerceNode() != null) {
			String appType = AppInfos.mAppInfos.whoAmI().APP_TYPE.toLowerCase();
			
			// Built as host root + commerce url + "&osType=android&appType=<lowercase app type>".
			final String strUrl = Initializer.getInstance().requestHostRoot + mPostInfo.getCommerceNode().get("url").asText() + String.format("&osType=android&appType=%s", appType);
			final String strTitle = mPostInfo.getCommerceNode().get("buttonText").asText();
			
			final String commerceId = mPostInfo.getCommerceNode().get("_id").asText();
			final String mCpId = mPostInfo.getCampaignId();
			
			((TextView)mLayoutTicket.getChildAt(0)).setText(strTitle);
			mLayoutTicket.setVisibility(View.VISIBLE);
			
			mLayoutTicket.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPurchasePage(strUrl, strTitle, commerceId, mCpId);
				}
			});
		}
	}

	/**
	 * Reads the count from the tag set by setLikeCount, adds or subtracts one, and writes both the
	 * count and the liked flag into PostInfo.
	 */
	private void updateLikeCount(boolean likeCount) {
		int nLike = (Integer)mTvLikeCount.getTag();

		if( likeCount)
			nLike++;
		else
			nLike--;
		
		mPostInfo.setLike(nLike, likeCount);
		
		mTvLikeCount.setSelected(likeCount);
		setLikeCount(nLike);
	}
	
	private void setLikeCount(int likeCount) {
		// Same US-grouped formatting as the comment count, applied to the post_like format string.
		String strLike = String.format( getResources().getString(R.string.post_like), NumberFormat.getNumberInstance(Locale.US).format(likeCount));
		mTvLikeCount.setText(strLike);
		mTvLikeCount.setTag(likeCount);
		mTvLikeCount.invalidate();
	}
	
	private void showPurchasePage(String url, String title, String commerceId, String cpId) {
		// Opens the URL with the campaign id, then sends a tracking event naming the commerce item
		// and the post.
		WishBeenUtils.doActionByUrl(getContext(), url, cpId);
		
		sendEvent("commerce["+ commerceId +"]", AppInfos.mAppInfos.whoAmI().APP_TYPE.toLowerCase(), "post[" + mPostInfo.getPostId() + "]");
	}

	private void startPostDetailActivity(String postId){
		Intent i = new Intent(getContext(), PostDetailActivity.class);
		i.putExtra("postId", postId);
		getContext().startActivity(i);
	}
	
	/**
	 * Returns PURGE only when the current user wrote the post in the given plan at the same day
	 * and time; a post with no wroteAtPlan, or any mismatch, gets DELETE.
	 */
	public static int getPostDeleteCommend(ObjectNode post, String currentPlanId, int day, int time) {
		JsonNode wroteAtPlan = post.get("wroteAtPlan");
		
		if( wroteAtPlan == null ) {
			return EDIT_MODE_DELETE;
		}
		
		String postPlanId = wroteAtPlan.get("_id").asText();
		JsonNode noteInfo = wroteAtPlan.get("noteInfo");
		int postDay = noteInfo.get("day").asInt();
		int postTime = noteInfo.get("time").asInt();
		String postAuthor = post.get("author").get("_id").asText();	
		
		if( postAuthor.equals(User.getInstance().getId()) 
				&& postPlanId.equals(currentPlanId) && day == postDay && time == postTime) {
			return EDIT_MODE_PURGE;
		}
		
		return EDIT_MODE_DELETE;
	}

}

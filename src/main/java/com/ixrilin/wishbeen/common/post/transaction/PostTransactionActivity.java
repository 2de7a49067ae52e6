/*
 * Drives a post editor screen that collects a type, title, rich content, at most one spot, a list
 * of budget items and one tag item, then hands the finished JSON to a subclass. Sub-screens for
 * gallery, spot search, budget and tags return through onActivityResult under request codes 11,
 * 20, 21 and 22, and each result rebuilds the matching section. makeNodePost reads the current
 * views into one JSON post; checkValidation, checkDataModified, onSaveInstanceState and the save
 * path all build on it. Saving runs validation, a change check against mNodeOrgPost and a confirm
 * dialog, then uploads local images if any before calling saveAfterSavingImages.
 */
package com.ixrilin.wishbeen.common.post.transaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog.SelectableDialogItem;
import com.ixrilin.wishbeen.common.common.gallery.ImageGalleryActivity;
import com.ixrilin.wishbeen.common.common.map.WishbeenLocationClient;
import com.ixrilin.wishbeen.common.plan.detail.info.DayInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanInfo;
import com.ixrilin.wishbeen.common.post.common.PostTypeHelper;
import com.ixrilin.wishbeen.common.post.common.PostTypeHelper.PostType;
import com.ixrilin.wishbeen.common.post.transaction.budget.BudgetInputActivity;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostContentEditorLayout;
import com.ixrilin.wishbeen.common.post.transaction.editorViews.PostEtcItemLayout;
import com.ixrilin.wishbeen.common.post.transaction.tag.TagInputActivity;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.ImageUploader;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity2;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.utils.DateUtils;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Subclasses supply saveAfterSavingImages, which receives the finished post, and getClazz, which
 * is sent as "screen_type" to every screen launched from here.
 */
public abstract class PostTransactionActivity extends BaseActivity {

	public TextView mTxtActionBarTitle;
	public TextView mTxtActionBarDuration;
	/**
	 * Its view tag holds the chosen post type as an Integer and stays null until setPostType runs;
	 * makeNodePost, checkValidation and the tag screen all read the type from this tag.
	 */
	public TextView mTxtPostType;
	public EditText mEditPostTitle;
	public PostContentEditorLayout mLayoutContentEditor;
	public ViewGroup mLayoutSpotPost;
	public ViewGroup mLayoutTagPost;
	public ViewGroup mLayoutBudgetPost;
	public View mBtnAddSpot;
	/**
	 * Full spot JSON, not just its id, because setLayoutSpotPost builds the spot item from it;
	 * null means no spot is attached.
	 */
	public JsonNode mNodeSpot;
	public ScrollView mScrollView;
	public SelectableDialog mPostTypeSelectableDialog;
	public ImageUploader mImageUploader;
	
	/**
	 * Baseline for checkDataModified. It starts as an empty object, so a missing type reads as -1
	 * and missing lists read as empty, matching a blank form.
	 */
	public ObjectNode mNodeOrgPost = (new ObjectMapper()).createObjectNode();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_transaction);

		setActionBar();
		
		// The upload-complete listener continues the save; the cancel listener does nothing, so a
		// cancelled upload leaves the form as it was.
		mImageUploader = new ImageUploader(this, R.string.message_105);
		mImageUploader.setOnUploadCompleted(mOnImageUploadCompleted);
		mImageUploader.setOnUploadCancled(new DefaultEventListener<Void>(){
			@Override
			public void onEvent(Void event) {
			}
		});
		
		initPostType(-1); // -1은 아무것도 선택안되게 하기 위한 값. 모든 항목을 보여 달라는 뜻.

		//-- View Initialize
		{
			mScrollView = (ScrollView) findViewById(R.id.scrollView);
		
			mTxtPostType = (TextView) findViewById(R.id.txt_post_type);
			mEditPostTitle = (EditText) findViewById(R.id.edit_post_title);

			View layout_post_type = findViewById(R.id.layout_post_type);

			layout_post_type.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// When a type is already chosen, it is preselected in the dialog; before that
					// the dialog opens with nothing selected.
					if (mTxtPostType.getTag() != null) {
						int selectedPostType = (Integer) mTxtPostType.getTag();
						SelectableDialogItem selectedDialogItem = new SelectableDialogItem();
						selectedDialogItem.value = selectedPostType;
						mPostTypeSelectableDialog.setSelectedDialogItem(selectedDialogItem);
					}
					mPostTypeSelectableDialog.show();
				}
			});

			mLayoutContentEditor = (PostContentEditorLayout) findViewById(R.id.layout_editor);
			// The editor and the three item sections are emptied so the screen starts blank;
			// initData or onRestoreInstanceState refill them later.
			mLayoutContentEditor.clear();

			mLayoutSpotPost = (ViewGroup) findViewById(R.id.layout_spot_post);
			mLayoutBudgetPost = (ViewGroup) findViewById(R.id.layout_budget_post);
			mLayoutTagPost = (ViewGroup) findViewById(R.id.layout_tag_post);

			mLayoutSpotPost.removeAllViews();
			mLayoutBudgetPost.removeAllViews();
			mLayoutTagPost.removeAllViews();

			final View btnAddPhoto = findViewById(R.id.btn_add_photo);
			View.OnClickListener addPhotoClickListener = new View.OnClickListener() {
				public void onClick(View v) {
					sendEvent("post","gallery","postImg");
					
					Intent intent = new Intent(PostTransactionActivity.this, ImageGalleryActivity.class);
					intent.putExtra("screen_type",getClazz());
					intent.putExtra("selectType", ImageGalleryActivity.SelectType.MULTI);
					// The current image count goes to the gallery, which can use it when limiting
					// how many more may be picked; the picked paths come back under request code
					// 11.
					intent.putExtra("alreadySelectedCnt", mLayoutContentEditor.getImageCnt());
					startActivityForResult(intent, 11);
				}
			};
			btnAddPhoto.setOnClickListener(addPhotoClickListener);

			mBtnAddSpot = findViewById(R.id.btn_add_spot);
			mBtnAddSpot.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startSpotSearch();
				}
			});

			View btnAddCost = findViewById(R.id.btn_add_cost);
			btnAddCost.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(PostTransactionActivity.this, BudgetInputActivity.class);
					intent.putExtra("screen_type",getClazz());
					
					ArrayNode budgetNode = getBudgetData();
					// Existing budgets are passed only when there is at least one, so the budget
					// screen opens empty for a new list.
					if(budgetNode.size() > 0){
						intent.putExtra("jsonBudgets", budgetNode.toString());
					}
					startActivityForResult(intent, 21);
				}
			});
			
			View btnAddTag = findViewById(R.id.btn_add_tag);
			btnAddTag.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(PostTransactionActivity.this, TagInputActivity.class);
					intent.putExtra("screen_type",getClazz());					
					// The chosen type is passed as the boxed tag value, so it is null when no type
					// has been picked yet.
					intent.putExtra("postType", (Integer)mTxtPostType.getTag());
					// setLayoutTagPost adds at most one item, which holds the whole tag array, so
					// one child means tags exist and are sent for editing.
					if (mLayoutTagPost.getChildCount() == 1) {						
						PostEtcItemLayout layout = (PostEtcItemLayout) mLayoutTagPost.getChildAt(0);
						JsonNode tagsNode = layout.getData(); 
						intent.putExtra("jsonTags", tagsNode.toString());
					}
					startActivityForResult(intent, 22);
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The whole form is stored as one JSON string, plus whether the spot stays editable.
		// onRestoreInstanceState rebuilds it through initData, which goes through the same rules
		// as loading an existing post.
		ObjectNode post = makeNodePost();
		// makeNodePost stores only the spot id, so it is replaced here with the full spot node,
		// which initData needs to rebuild the spot item.
		if (mNodeSpot != null) {
			post.put("wroteAtSpot", mNodeSpot);
		}
		
		outState.putString("jsonPost", post.toString());
		// A visible add-spot button means the spot was still editable, meaning it was not locked
		// by an existing post.
		outState.putBoolean("spotEditable", mBtnAddSpot.getVisibility() == View.VISIBLE);

		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		String jsonStr = savedInstanceState.getString("jsonPost");
		if (jsonStr != null) {
			JsonNode post = JsonUtils.stringToJsonNode(jsonStr);
			
			initData(post);
			// initData locks the spot whenever one is present, so a spot that was editable before
			// the restart is unlocked again here.
			if (savedInstanceState.getBoolean("spotEditable", false)) {
				setLayoutSpotPost(true);
			}
		}
	}

	/**
	 * The day is 1-based: day 1 reads the first entry of the plan's day list. Start and end times
	 * come from slot indexes, with the end at startIndex + duration, and the result reads as the
	 * date in yy.MM.dd form, then " / ", then start~end.
	 */
	public static String makeStrDuration(Context context, PlanInfo planInfo, int day, int startIndex, int duration) {
		Date date = planInfo.getDayList().get(day - 1).getDate();
		String startTime = WishBeenUtils.getTimeStringFormIndex(startIndex);
		String endTime = WishBeenUtils.getTimeStringFormIndex(startIndex + duration);
		return DateUtils.getDate(context, date, "yy.MM.dd") + " / " + startTime + "~" + endTime;
	}

	/**
	 * A denied permission or a missing location still opens the spot search, only without a
	 * position; the position is passed as null in both cases.
	 */
	private void startSpotSearch() {
		getBaseActivity().permissionRequester.getLocationPermission(new DefaultEventListener<Boolean>() {
			@Override
			public void onEvent(Boolean isGranted) {
				if (isGranted) { // To start the spot search, request the user's current location

					WishbeenLocationClient.getLocation(PostTransactionActivity.this, new DefaultEventListener<Location>() {
						public void onEvent(Location lastLocation) {

							if (lastLocation == null) { // The location is not detected
								LatLng location = null;															
								launchSpotActivity(location);

								hideLoadingView();
							}
							else { // The location is detected
								double curLatitude = lastLocation.getLatitude();
								double curLongitude = lastLocation.getLongitude();
								LatLng location = new LatLng(curLatitude, curLongitude);
								launchSpotActivity(location);
							}
						}
					});
				} else {
					LatLng location = null;
					launchSpotActivity(location);

					hideLoadingView();
				}
			}
		});		
	}

	/**
	 * Collects each budget item's data in on-screen order; it is empty when there are no budget
	 * items.
	 */
	private ArrayNode getBudgetData() {
		ArrayNode jsonArray = (new ObjectMapper()).createArrayNode();
		for (int i = 0; i < mLayoutBudgetPost.getChildCount(); i++) {
			PostEtcItemLayout layout = (PostEtcItemLayout) mLayoutBudgetPost.getChildAt(i);
			jsonArray.add(layout.getData());
		}
		
		return jsonArray;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only when the form differs from mNodeOrgPost; returning true
		// consumes the key, and the screen closes only if the user confirms.
		if (keyCode == KeyEvent.KEYCODE_BACK && checkDataModified()) {
			dialogs.showConfirmDialog(R.string.message_109, new OnDialogBtnClickListener(){
				@Override
				public void onClick() {
					finish();
				}				
			});
			
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed sub-screens are ignored, so the form keeps its current state.
		if (resultCode != Activity.RESULT_OK) return;

		switch (requestCode) {
		case 11: {
			ArrayList<String> imagePaths = data.getStringArrayListExtra("listImagePath");
			mLayoutContentEditor.addLocalImages(imagePaths);
			break;
		}
		case 20: { // spot search
			// The returned spot replaces any previous one, and the section is rebuilt as editable
			// so it can be removed or searched again.
			mNodeSpot = JsonUtils.stringToJsonNode(data.getStringExtra("jsonSpot"));
			setLayoutSpotPost(true);
			break;
		}
		case 21: { // budget input
	        // The budget screen returns the whole list, so all budget items are replaced rather
	        // than appended.
	        ArrayNode budgetNode = (ArrayNode) JsonUtils.stringToJsonNode(data.getStringExtra("jsonBudgets"));
	        setLayoutBudgetPost(budgetNode);
			break;
		}
		case 22: { // tag input
			ArrayNode tagNode = (ArrayNode) JsonUtils.stringToJsonNode(data.getStringExtra("jsonTags"));
			setLayoutTagPost(tagNode);
			break;
		}
		}

		// After a spot, budget or tag result, the scroll is queued behind the current work so it
		// runs once the rebuilt items are in place and the new section is visible at the bottom.
		if (requestCode != 11) {
			mScrollView.post(new Runnable() {
				@Override
				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
		else {
			// After picking images, the soft keyboard is hidden after a 500 ms delay instead of
			// right away.
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				public void run() {
					Utils.hideSoftKey(PostTransactionActivity.this);
				}
			}, 500);
		}
	}

	private void setActionBar(){
		FrameLayout actionBar = setTopActionBar(R.layout.action_bar_post_reg, false);
		//Layout
		View layoutTitle = actionBar.findViewById(R.id.layout_actionBar_title);
		//TextView
		mTxtActionBarTitle = (TextView)actionBar.findViewById(R.id.txt_actionBar_title);
		mTxtActionBarDuration = (TextView)actionBar.findViewById(R.id.txt_actionBar_duration);
		//Button
		View btnLeft = actionBar.findViewById(R.id.img_actionBar_left);
		View btnRight = actionBar.findViewById(R.id.img_actionBar_right);
		//Action
		mTxtActionBarTitle.setText(R.string.title_community);
		mTxtActionBarDuration.setVisibility(View.GONE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// This mirrors the back-key handling: a confirm dialog appears only when something
				// changed, otherwise the screen closes at once.
				if(checkDataModified()){
					dialogs.showConfirmDialog(R.string.message_109, new OnDialogBtnClickListener() {						
						@Override
						public void onClick() {
							finish();
						}
					});
				}else{
					finish();
				}
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The right action bar button starts the whole save sequence.
				saveData();
			}
		});
	}
	
	/**
	 * Builds the type-picker dialog from the helper's sorted types, leaving out the one whose
	 * value equals the argument. The loop starts at 1, so the first entry of the sorted array is
	 * never offered.
	 */
	public void initPostType(int type) {
		ArrayList<SelectableDialogItem> items = new ArrayList<SelectableDialogItem>();
		
		PostType[] typeArr = PostTypeHelper.postTypeHelper.getSortArr();
		
		for (int i = 1; i < typeArr.length; i++) {
			if(typeArr[i].getValue() == type){
				continue;
			}
			SelectableDialogItem item = makeSelectableDialogItem(typeArr[i]);
			items.add(item);
		}
		SelectableDialog dialog = new SelectableDialog(this);

		dialog.setItems(items);
		mPostTypeSelectableDialog = dialog;
		// A picked item's value is the int type set in makeSelectableDialogItem, and it goes
		// straight into setPostType.
		mPostTypeSelectableDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialogItem>() {
			public void onEvent(SelectableDialogItem item) {
				int postType = (Integer) item.value;
				setPostType(postType);
			}
		});
	}
	
	private SelectableDialogItem makeSelectableDialogItem(PostType postType) {
		SelectableDialogItem item = new SelectableDialogItem();				
		// The value holds the numeric type so the click listener and the preselection in onCreate
		// can compare and cast it as an Integer.
		item.value = postType.getValue();
		item.setText(postType.getStringId());
		item.icon = postType.getDrawableOnId();
		item.extra = postType;
		
		return item;
	}

	/**
	 * Stores the type in the text view's tag, which is what later reads use, and shows the type's
	 * name in its own color.
	 */
	public void setPostType(int type) {
		String postType = getResources().getString(PostTypeHelper.postTypeHelper.getPostType(type).getStringId());
		mTxtPostType.setTag(type);
		mTxtPostType.setText(postType);
		
		int color = ContextCompat.getColor(this, PostTypeHelper.postTypeHelper.getPostType(type).getColorId());
		mTxtPostType.setTextColor(color);
	}

	private void launchSpotActivity(LatLng latLng) {
		SpotParam param = new SpotParam();
		// The position and the value 100 travel to the spot list inside SpotParam; the chosen spot
		// returns under request code 20.
		param.setLatLng(latLng, 100);
		Intent intent = new Intent(this, SpotListActivity2.class);
		intent.putExtra("screen_type",getClazz());
		intent.putExtra("param", param);
		startActivityForResult(intent, 20);
	}
	
	/**
	 * The order is validation, then the change check, then a confirm dialog, and only after
	 * confirming does uploadImages run; an unchanged form shows a message and stops.
	 */
	public void saveData() {
		checkValidation(new DefaultEventListener<Void>() {
			public void onEvent(Void event) {
				
				if(!checkDataModified()){
					dialogs.showSimpleDialog(R.string.message_110);
					return;
				}
				
				dialogs.showConfirmDialog(R.string.message_059, new OnDialogBtnClickListener(){
					@Override
					public void onClick() {
						uploadImages(); 
					}
				});

			}
		});
	}
	
	/**
	 * A missing type is written as -1, the same default checkDataModified uses for the baseline.
	 */
	public ObjectNode makeNodePost() {
		int type = -1;

		if(mTxtPostType.getTag() != null){
			type = (Integer) mTxtPostType.getTag();
		}
		
		String title = mEditPostTitle.getText().toString().trim();

		String strSpotId = "";
		
		// Only the first child of the spot section is read, and only its "_id" goes into the post;
		// wroteAtSpot is left out entirely when there is no spot.
		PostEtcItemLayout itemSpot = (PostEtcItemLayout) mLayoutSpotPost.getChildAt(0);
		if (itemSpot != null) {			
			JsonNode data = itemSpot.getData();
			
			strSpotId = data.path("_id").asText();
		}

		ArrayNode budget = (new ObjectMapper()).createArrayNode();
		for (int i = 0; i < mLayoutBudgetPost.getChildCount(); i++) {
			PostEtcItemLayout layout = (PostEtcItemLayout) mLayoutBudgetPost.getChildAt(i);		
			budget.add(layout.getData());
		}

		// Tags default to an empty array; when the single tag item exists, its data becomes the
		// whole tags value.
		JsonNode tagResult = (new ObjectMapper()).createArrayNode();
		PostEtcItemLayout itemTag = (PostEtcItemLayout) mLayoutTagPost.getChildAt(0);
		if (itemTag != null) {			
			tagResult = itemTag.getData();
			
		}

		ArrayNode content = mLayoutContentEditor.toJson();
		
		ObjectNode post = (new ObjectMapper()).createObjectNode();
		post.put("type", type);
		post.put("title", title);
		post.put("costs", budget);
		post.put("tags", tagResult);		
		post.put("content", content);
		
		if(!strSpotId.equals("")){
			post.put("wroteAtSpot", strSpotId);
		}
				
		return post;
	}
	
	/**
	 * Two gates are checked: a type must be chosen, and the title, content and costs must not all
	 * be empty. For example, a post with a type and only tags fails the second gate, because tags
	 * and spot do not count as content. The listener runs only when both gates pass.
	 */
	public void checkValidation(DefaultEventListener<Void> listener) {
		if (mTxtPostType.getTag() == null) {
			dialogs.showSimpleDialog(R.string.message_104);
		}
		else {
			ObjectNode post = makeNodePost();
						
			String title = post.get("title").asText();
			
			JsonNode content = post.get("content");			
			JsonNode budget = post.get("costs");			
			
			if(title.equals("") && content.size() == 0 && budget.size() == 0){
				dialogs.showSimpleDialog(R.string.message_065);
			}else{
				listener.onEvent(null);
			}
			
		}
	}

	/**
	 * Loads a stored post into the form. "type" is read with get, so the node must contain it; a
	 * type of -1 leaves the type unselected. "content", "costs" and "tags" are cast to arrays when
	 * present.
	 */
	public void initData(JsonNode nodePost) {
		int type = nodePost.get("type").asInt();		
		String title = nodePost.path("title").asText();		
		ArrayNode content = (ArrayNode) nodePost.get("content");
		
		mNodeSpot = nodePost.get("wroteAtSpot");
		
		ArrayNode budgets = (ArrayNode) nodePost.get("costs");
		ArrayNode tags = (ArrayNode) nodePost.get("tags");
				
		//--
		if (type != -1) {
			setPostType(type);
		}
		mEditPostTitle.setText(title);
		mLayoutContentEditor.setContents(content);
		setLayoutBudgetPost(budgets);
		setLayoutTagPost(tags);
		
		// A post without a spot keeps the spot section editable; one with a spot shows it locked,
		// with no add button and no delete.
		if (mNodeSpot == null) {
			setLayoutSpotPost(true);
		}
		else {
			setLayoutSpotPost(false);
		}
	}
	
	/**
	 * Clears the spot section and rebuilds it from mNodeSpot. When isNewPost is false, the add
	 * button is hidden and the item gets no listeners. When mNodeSpot is null, the method returns
	 * right after clearing, so the button keeps whatever visibility it had.
	 */
	public void setLayoutSpotPost(boolean isNewPost) {
		mLayoutSpotPost.removeAllViewsInLayout();
		
		if (isNewPost == false) {
			mBtnAddSpot.setVisibility(View.GONE);
		}
		
		if (mNodeSpot == null) {
			return;
		}
				
		PostEtcItemLayout itemSpot = new PostEtcItemLayout(this);
		itemSpot.set(PostEtcItemLayout.Type.SPOT, mNodeSpot);

		if (isNewPost == true) {
			itemSpot.setOnDeleteClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Deleting clears mNodeSpot as well, so a later save or state restore sees no
					// spot.
					mLayoutSpotPost.removeView(v);
					mNodeSpot = null;
				}
			});
			itemSpot.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startSpotSearch();
				}
			});
			
			mBtnAddSpot.setVisibility(View.VISIBLE);
		}

		mLayoutSpotPost.addView(itemSpot);
	}
	
	/**
	 * Shows all tags as a single item, or nothing for a null or empty array; this one-item rule is
	 * what the add-tag button and makeNodePost depend on.
	 */
	public void setLayoutTagPost(ArrayNode nodeTag) {
		mLayoutTagPost.removeAllViewsInLayout();
		if (nodeTag == null || nodeTag.size() == 0) {
			return;
		}
		
		PostEtcItemLayout itemTag = new PostEtcItemLayout(this);
		itemTag.set(PostEtcItemLayout.Type.TAG, nodeTag);
		
		itemTag.setOnDeleteClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLayoutTagPost.removeView(v);
			}
		});
		
		itemTag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Editing sends the current tag array back to the tag screen; its result arrives
				// under request code 22 and replaces this item.
				PostEtcItemLayout layout = (PostEtcItemLayout) mLayoutTagPost.getChildAt(0);
				JsonNode data = layout.getData();
				
				Intent intent = new Intent(PostTransactionActivity.this, TagInputActivity.class);
				intent.putExtra("screen_type",getClazz());
				intent.putExtra("jsonTags", data.toString());
				startActivityForResult(intent, 22);
			}
		});
		
		mLayoutTagPost.addView(itemTag);
	}
	
	/**
	 * Adds one item per budget entry in array order; a null or empty array leaves the section
	 * empty.
	 */
	public void setLayoutBudgetPost(ArrayNode nodeBudget) {
		mLayoutBudgetPost.removeAllViewsInLayout();
		if (nodeBudget == null || nodeBudget.size() == 0) {
			return;
		}
		
		for (int i = 0; i < nodeBudget.size(); i++) {
			JsonNode data = nodeBudget.get(i);
						
			PostEtcItemLayout layout = new PostEtcItemLayout(this);
			layout.set(PostEtcItemLayout.Type.BUDGET, data);
			
			layout.setOnDeleteClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mLayoutBudgetPost.removeView(v);
				}
			});
			
			// Tapping any budget item opens the budget screen with the whole current list, not
			// just that entry; the returned list replaces all of them.
			layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {				
					ArrayNode budgetNode = getBudgetData();
					
					PostEtcItemLayout layout = (PostEtcItemLayout) v;					
					Intent intent = new Intent(PostTransactionActivity.this, BudgetInputActivity.class);
					intent.putExtra("screen_type",getClazz());
					intent.putExtra("jsonBudgets", budgetNode.toString());
					startActivityForResult(intent, 21);
				}
			});
			
			mLayoutBudgetPost.addView(layout);
		}
	}
		
	/**
	 * Image entries whose data is still text are taken as local file paths, and each one gets its
	 * own upload request in content order. Entries with non-text data are not uploaded again.
	 */
	public void uploadImages() {
		ArrayNode content = mLayoutContentEditor.toJson();
		
		ArrayList<ImageUploader.ImageUploadRequester> requesters = new ArrayList<ImageUploader.ImageUploadRequester>();
		for (int i = 0; i < content.size(); i++) {
			ObjectNode field = (ObjectNode) content.get(i);

			String type = field.get("type").asText();
			if (type.equals("image") && field.get("data").isTextual()) {
				String path = field.get("data").asText();
				
				File file = new File(path);
				Map<UUID, Object> params = new HashMap<UUID, Object>();
				params.put(PostRequester.PostImages.PARAM_FILE, file);
				ImageUploader.ImageUploadRequester requester = new PostRequester.PostImages(this, params);
				
				requesters.add(requester);
			}
		}
		// 사진이 있을 경우
		if (requesters.size() > 0) {
			mImageUploader.setRequesters(requesters);
			mImageUploader.upload();
		}
		// 사진이 없을 경우
		else {
			// With no images to upload, the post is saved directly from the editor's current
			// content.
			ObjectNode nodePost = makeNodePost();
			nodePost.put("content", content);
			
			saveAfterSavingImages(nodePost);
		}		
	}
	
	/**
	 * Fills in upload results by position. The n-th image entry with text data receives
	 * nodeImages[n], which relies on the same order and selection as uploadImages. For example,
	 * with content [text, image "/a.jpg", image with non-text data, image "/b.jpg"], nodeImages[0]
	 * replaces "/a.jpg" and nodeImages[1] replaces "/b.jpg".
	 */
	public DefaultEventListener<ArrayNode> mOnImageUploadCompleted = new DefaultEventListener<ArrayNode>() {
		public void onEvent(ArrayNode nodeImages) {
			mImageUploader.closeDialog();
			
			ArrayNode content = mLayoutContentEditor.toJson();
			int imageIndex = 0;
			for (int i = 0; i < content.size(); i++) {
				ObjectNode field = (ObjectNode) content.get(i);
				
				String type = field.get("type").asText();
				JsonNode data = field.get("data");
				if (type.equals("image") && data.isTextual()) {
					field.put("data", nodeImages.get(imageIndex));
					imageIndex++;
				}
			}

			ObjectNode nodePost = makeNodePost();
			nodePost.put("content", content);
			
			saveAfterSavingImages(nodePost);
		}
	};
		
	/**
	 * Receives the finished post, with any uploaded image data already in place, and performs the
	 * actual save.
	 */
	public abstract void saveAfterSavingImages(ObjectNode nodePost);
		
	/**
	 * Compares the current form to mNodeOrgPost field by field and stops at the first difference.
	 * The baseline stores wroteAtSpot as an object, so its "_id" is read, while makeNodePost
	 * stores only the id string. Missing costs or tags in the baseline come back from path as a
	 * missing node of size 0.
	 */
	private boolean checkDataModified(){
		int 		orgType 					= mNodeOrgPost.path("type").asInt(-1);
		String 		orgTitle			= mNodeOrgPost.path("title").asText();		
		JsonNode 	orgContent 			= mNodeOrgPost.get("content");
		if(orgContent == null) orgContent = (new ObjectMapper()).createArrayNode();
		String 		orgWroteAtSpotId 		= mNodeOrgPost.path("wroteAtSpot").path("_id").asText();
		JsonNode 	orgBudgets			= mNodeOrgPost.path("costs");		
		if(orgBudgets == null) orgBudgets = (new ObjectMapper()).createArrayNode();
		JsonNode 	orgTags 			= mNodeOrgPost.path("tags");		
		if(orgTags == null) orgTags = (new ObjectMapper()).createArrayNode();
		
		ObjectNode dataModified = makeNodePost();
		int 		modifiedType 		= dataModified.get("type").asInt();
		String 		modifiedTitle 		= dataModified.get("title").asText();
		JsonNode 	modifiedContent 	= dataModified.get("content");
		String 		modifiedWroteAtSpotId = dataModified.path("wroteAtSpot").asText();
		JsonNode 	modifiedBudgets 	= dataModified.get("costs");
		JsonNode 	modifiedTags 		= dataModified.get("tags");
		
		if(modifiedType != orgType){
			return true;
		}

		if(!modifiedTitle.equals(orgTitle)){
			return true;
		}
		
		if(modifiedContent.size() != orgContent.size()){
			return true;
		}
		
		// Content entries are compared by their data text after removing <p> tags and rewriting
		// <br>, so "<p>Hi</p>" and "Hi" count as the same.
		for(int i=0; i< modifiedContent.size(); i++){
			String field1 = modifiedContent.get(i).get("data").asText().toString()
					.replaceAll("(?i)<p[^>]*>", "")
					.replaceAll("(?i)</p>", "")
					.replaceAll("(?i)<br>", "</br>");
			
			
			String field2 = orgContent.get(i).get("data").asText().toString()
					.replaceAll("(?i)<p[^>]*>", "")
					.replaceAll("(?i)</p>", "")
					.replaceAll("(?i)<br>", "</br>");
			
			if(!field1.equals(field2)){
				return true;
			}
		}
		

		if(!modifiedWroteAtSpotId.equals(orgWroteAtSpotId)){
			return true;
		}
		
		if(modifiedBudgets.size() != orgBudgets.size()){
			return true;
		}
		
		for(int i=0; i< modifiedBudgets.size(); i++){			
			JsonNode field1 = modifiedBudgets.get(i);			
			JsonNode field2 = orgBudgets.get(i);
			
			// Budget and tag entries are compared by their JSON text, so the same values in a
			// different order count as a change.
			if(!field1.toString().equals(field2.toString())){
				return true;
			}
		}
		
		if(modifiedTags.size() != orgTags.size()){
			return true;
		}
		
		for(int i=0; i< modifiedTags.size(); i++){			
			JsonNode field1 = modifiedTags.get(i);			
			JsonNode field2 = orgTags.get(i);
			
			if(!field1.toString().equals(field2.toString())){
				return true;
			}
		}
		
		return false;
	}
			
	/**
	 * The returned class is sent as "screen_type" to the gallery, spot, budget and tag screens.
	 */
	public abstract Class getClazz();
}

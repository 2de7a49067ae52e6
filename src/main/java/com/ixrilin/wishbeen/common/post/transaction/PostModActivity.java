/*
 * Edits an existing post. After the content editor's first layout pass, it loads the post named by
 * the postId extra and fills the form through initData. On save, uploadImages hands only image
 * entries whose data is still a text path to the image uploader; when there are none, it builds
 * and saves the post directly. saveAfterSavingImages sends a modification request, broadcasts an
 * update and finishes with RESULT_OK.
 */
package com.ixrilin.wishbeen.common.post.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.ImageUploader;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PostModActivity extends PostTransactionActivity {

	/**
	 * Id of the post being edited, taken from the postId extra; used for both the detail fetch and
	 * the modification request.
	 */
	public String mPostId;
	
	@Override
	public Class getClazz() {
		return PostModActivity.class;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		mPostId = intent.getStringExtra("postId");
		
		// Loading waits for the first global layout so the editor is laid out before content goes
		// in. The listener removes itself, so the load runs only once.
		mLayoutContentEditor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Utils.removeOnGlobalLayoutListener(mLayoutContentEditor, this);
				setData();
			}
		});
	}
	
	private void setData() {
		Map<UUID, Object> map = new HashMap<UUID, Object>();
		map.put(PostRequester.Detail.PARAM_POST_ID, mPostId);
		
		showLoadingView();
		
		PostRequester.Detail requester = new PostRequester.Detail(this, map);
		
		requester.req(new Requester.OnRequestFinishListener() {
			
			@Override
			public void onSuccess(Response response) {
				
				hideLoadingView();
				
				// The fetched post becomes the original post that the form edits are based on.
				mNodeOrgPost = (ObjectNode) response.nodeData;
				initData(mNodeOrgPost);
			}
		});
		
	}
		
	@Override
	public void uploadImages() {
		
		ArrayNode arrContents = mLayoutContentEditor.toJson();
		ArrayList<ImageUploader.ImageUploadRequester> imageUploadRequesters = new ArrayList<ImageUploader.ImageUploadRequester>(); 
		for (int i = 0; i < arrContents.size(); i++) {
			ObjectNode each = (ObjectNode) arrContents.get(i);
			JsonNode data = each.get("data");
			
			// Image entries whose data is not a text value are left as they are; only text paths
			// are wrapped as files and queued for upload.
			if (each.get("type").asText().equals("image") && data.isTextual()) {

				String uri = each.get("data").asText();
				File file = new File(uri);
				
				Map<UUID, Object> map = new HashMap<UUID, Object>();
				map.put(PostRequester.PostImages.PARAM_FILE, file);
				
				PostRequester.PostImages requester = new PostRequester.PostImages(this, map);
				imageUploadRequesters.add(requester);
			}
		}
		
		// When uploads are queued, this method returns right after starting them. Otherwise the
		// editor content is attached to the post and saved at once.
		if (imageUploadRequesters.size() > 0) {
			mImageUploader.setRequesters(imageUploadRequesters);
			mImageUploader.upload();
		} else {
			ObjectNode nodePost = makeNodePost();
			nodePost.put("content", arrContents);
			saveAfterSavingImages(nodePost);
		}
	}
	
	@Override
	public void saveAfterSavingImages(final ObjectNode nodePost) {
		
		Map<UUID, Object> map = new HashMap<UUID, Object>();
		map.put(PostRequester.Transaction.PARAM_POST, nodePost);
		map.put(PostRequester.Modification.PARAM_ID, mPostId);
		
		showLoadingView();
		
		PostRequester.Modification requester = new PostRequester.Modification(this, map);
		requester.req(new Requester.OnRequestFinishListener() {
			
			@Override
			public void onSuccess(Response response) {
				
				hideLoadingView();
				BroadcastHandler.sendPostUpdated(PostModActivity.this, 
						nodePost, BroadcastHandler.CRUDCommand.UPDATE);
				
				Intent data = new Intent();
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}
		
}

/*
 * Creates a new post. On start it sets the post type either from a plain postType extra or from a
 * PostParam's ParamSetting. In the second case it also copies the service location, preset tags
 * and excluded type into the form. makeNodePost turns each html block into paragraphs.
 * saveAfterSavingImages fills in the service location when no spot was chosen, sends the
 * registration, opens the detail screen for the new id, broadcasts the insert and the post count
 * change, and finishes.
 */
package com.ixrilin.wishbeen.common.post.transaction;

import android.content.Intent;
import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PostRegActivity extends PostTransactionActivity {
	
	/**
	 * Set only when the intent carries a PostParam; otherwise it stays null, which skips the
	 * location fallback on save.
	 */
	public WishBeenServiceHelper.Service service = null;
	
	@Override
	public Class getClazz() {
		return PostRegActivity.class;
	}
	
	@Override
	public ObjectNode makeNodePost() {
		ObjectNode nodePost = super.makeNodePost();
		
		JsonNode contents = nodePost.get("content");
		for (int i = 0; i < contents.size(); i++) {
			ObjectNode each = (ObjectNode) contents.get(i);
			
			// Wrap each line of a text block in paragraph tags
			if (each.get("type").asText().equals("html")) {
				// Each newline closes one paragraph and opens the next, e.g. "a\nb" becomes
				// "<p>a</p>\n<p>b</p>"; text without a newline becomes a single paragraph.
				String str = "<p>" + each.get("data").asText();
				str = str.replaceAll("\n", "</p>\n<p>");
				str += "</p>";
				each.put("data", str);
			}
		}
		return nodePost;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		PostParam postParam = (PostParam) intent.getSerializableExtra("param");
		if(postParam == null ){
			// Without a PostParam, the type defaults to 0 when the postType extra is missing.
			int postType = intent.getIntExtra("postType", 0 );
			setPostType(postType);
			mNodeOrgPost.put("type", postType);
		}else{
			PostParam.ParamSetting param = postParam.getParamSetting();
			// This branch reads the param's service and setting without null checks, so both must
			// be present.
			this.service = postParam.getService();
			mNodeOrgPost.put("location", JsonUtils.stringToJsonNode(service.getJsonLocation()));
		
			setPostType(param.postType);
			mNodeOrgPost.put("type", param.postType);
			if(param.tags != null ){
				ArrayNode arrTags = (new ObjectMapper()).createArrayNode();
				for(int i=0; i< param.tags.length; i++)
					arrTags.add(param.tags[i]);
				
				this.setLayoutTagPost(arrTags);
				mNodeOrgPost.put("tags", arrTags);
			}
			
			initPostType(param.postNotType);
			
		}
		
		
	}

	@Override
	public void saveAfterSavingImages(final ObjectNode nodePost) {
		
		// The service location is used only when the post has no spot, and the region name is
		// written into both address and city.
		if(!nodePost.has("wroteAtSpot") && this.service != null && !StringUtils.isEmpty(this.service.getJsonLocation())){
			ObjectNode jsonLocation = (ObjectNode) JsonUtils.stringToJsonNode(this.service.getJsonLocation());
			jsonLocation.put("address", service.getRegionName());
			jsonLocation.put("city", service.getRegionName());
			nodePost.put("location", jsonLocation);
		}
			
		Map<UUID, Object> map = new HashMap<UUID, Object>();
		map.put(PostRequester.Transaction.PARAM_POST, nodePost);
		
		showLoadingView();
		
		PostRequester.Registration requester = new PostRequester.Registration(this, map);
		requester.req(new Requester.OnRequestFinishListener() {
			
			@Override
			public void onSuccess(Response response) {

				hideLoadingView();
				
				// The new post's id from the response opens its detail screen before this activity
				// finishes.
				String postId = response.nodeData.get("_id").asText();
				
				Intent intent = new Intent(PostRegActivity.this, PostDetailActivity.class);
				intent.putExtra("postId", postId);
				startActivity(intent);
				
				BroadcastHandler.sendPostUpdated(PostRegActivity.this, 
						nodePost, BroadcastHandler.CRUDCommand.INSERT);
				BroadcastHandler.sendMyInfoUpdated(PostRegActivity.this, 
						BroadcastHandler.MyInfoUpdateCommand.POST_COUNT);
				
				finish();
			}
		});
	}
	
}

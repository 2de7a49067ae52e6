/*
 * Builds comment requests: a paged comment list for a discussion, a new comment or reply, and
 * deletion by id. List fills fixed paging, sorting, language and count values into the caller's
 * map and sends the query at once. Register and Delete only configure method, URI and body.
 * Register assembles a nested JSON body whose content fields depend on whether the discussion is a
 * plan or a note.
 */
package com.ixrilin.wishbeen.common.requester;

import c.a.a.a.RequestSender;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommentRequester {

	//comments
	public static class List extends Requester {

		public static final UUID PARAM_DISCUSSION_ID = UUID.randomUUID();
	    public static final UUID PARAM_DISCUSSION_TYPE = UUID.randomUUID();
	    public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
	    public static final UUID PARAM_NEED_COUNT = UUID.randomUUID();	     
	    public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
	    public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
	    public static final UUID PARAM_SORT_BY = UUID.randomUUID();	    
	    
	    public static final UUID PARAM_CONTENT_TYPE = UUID.randomUUID();	    
	    
	    
		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		static {
			mapParamString.put(PARAM_DISCUSSION_ID, "discussionId");
			mapParamString.put(PARAM_DISCUSSION_TYPE, "discussionType");
			mapParamString.put(PARAM_LANGUAGE, "language");
			mapParamString.put(PARAM_NEED_COUNT, "needCount");
			mapParamString.put(PARAM_PAGE_NUM, "pageNum");
			mapParamString.put(PARAM_PER_PAGE, "perPage");
			mapParamString.put(PARAM_SORT_BY, "sortBy");
			
			// This query name contains a dot and is passed to the query string as written.
			mapParamString.put(PARAM_CONTENT_TYPE, "content.type");
		}
		
		public List(ScreenPage basePage, Map<UUID, Object> param) {
			super(basePage, param);

			// Page size and sort order are forced here, replacing whatever the caller put in
			// param.
			param.put(PARAM_PER_PAGE, 20);
			param.put(PARAM_SORT_BY, "latest");
			
			param.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
			// Stored as the string "true", not a Boolean.
			param.put(PARAM_NEED_COUNT, "true");
						
			// PARAM_DISCUSSION_TYPE is required: if it is missing, the equals call below throws a
			// NullPointerException before anything is sent.
			String strDiscussionType = (String) param.get(PARAM_DISCUSSION_TYPE);
			// Only plan discussions narrow content type to "c"; every other type, such as note,
			// asks for "all".
			if(strDiscussionType.equals("plan"))
				param.put(PARAM_CONTENT_TYPE, "c");
			else
				param.put(PARAM_CONTENT_TYPE, "all");
			
			String strQueryString = BareRequester.makeParamString(mapParamString, param);
			RequestSender.send("/comments?", strQueryString, this);
		}
	}
	public static class Register extends Requester {

	    public static final UUID PARAM_DISCUSSION_TYPE = UUID.randomUUID();
	    public static final UUID PARAM_DISCUSSION_ID = UUID.randomUUID();
	    public static final UUID PARAM_TEXT = UUID.randomUUID();
	    public static final UUID PARAM_PLAN_NAME = UUID.randomUUID();
	    public static final UUID PARAM_PLAN_OWNER_ID = UUID.randomUUID();
	    public static final UUID PARAM_TYPE = UUID.randomUUID();
	    
	    public static final UUID PARAM_RCT = UUID.randomUUID();
	    public static final UUID PARAM_AUTHOR_ID = UUID.randomUUID();
	    public static final UUID PARAM_SUB_COMMENT_YN = UUID.randomUUID();	    	    

		/**
		 * The base receives null, so the caller's map is read here but not handed to Requester.
		 * PARAM_TYPE is written into that map, which must therefore be mutable.
		 */
		public Register(ScreenPage basePage, Map<UUID, String> param) {
			super(basePage, null);
			
			param.put(PARAM_TYPE, "c");
			
			ObjectMapper objectMapper = new ObjectMapper();
			ObjectNode comment = objectMapper.createObjectNode();
			comment.put("discussionId", param.get(PARAM_DISCUSSION_ID));
			comment.put("discussionType", param.get(PARAM_DISCUSSION_TYPE));
			
			// Plan comments carry planOwnerId and planName inside content, while note comments
			// carry only text and type. Any other discussion type, or a missing one, stops
			// construction with an exception.
			if(param.get(PARAM_DISCUSSION_TYPE).equals("plan")) {
				ObjectNode content = objectMapper.createObjectNode();
				content.put("text", param.get(PARAM_TEXT));		
				content.put("planOwnerId", param.get(PARAM_PLAN_OWNER_ID));	
				content.put("planName", param.get(PARAM_PLAN_NAME));
				content.put("type", param.get(PARAM_TYPE));
				comment.put("content", content);
			} else if(param.get(PARAM_DISCUSSION_TYPE).equals("note")) {
				ObjectNode content = objectMapper.createObjectNode();
				content.put("text", param.get(PARAM_TEXT));		
				content.put("type", param.get(PARAM_TYPE));				
				comment.put("content", content);
			} else {
				throw new RuntimeException("Not supported comment type!!!");
			}
			
			String strSubCommentYn = param.get(PARAM_SUB_COMMENT_YN);
			// Only the exact string "true" marks a reply. In that case a to object holding the
			// author's _id, and the rct value, are added beside content.
			if(strSubCommentYn != null && strSubCommentYn.equals("true")) {
				
				ObjectNode to = objectMapper.createObjectNode();
				to.put("_id", param.get(PARAM_AUTHOR_ID));
				
				comment.put("to", to);
				comment.put("rct", param.get(PARAM_RCT));
			}
			
			// Example: a note reply becomes
			// {"discussionId":…,"discussionType":"note","content":{"text":…,"type":"c"},"to":{"_id":…},"rct":…}.
			String strCommentJsonData = comment.toString();

			setMethod("POST");
			setUri("/comment");
			setData(strCommentJsonData);
		}
	}	

	//commentdelete
	public static class Delete extends Requester {
		

	    public static final UUID PARAM_ID = UUID.randomUUID();	    

		public Delete(ScreenPage basePage, Map<UUID, String> param) {
			super(basePage, null);
			
			String strCommentId = param.get(PARAM_ID);

			setMethod("DELETE");
			// The id becomes the final path segment as given; no body is set for the delete.
			setUri("/comment/" + strCommentId);
		}
	}	
	
	
}

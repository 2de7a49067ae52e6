/*
 * Covers influencer features: listing the user's shared contents, listing revenue for one shared
 * content, applying as an influencer and sharing a content item. The two list requesters send a
 * query at construction. Apply and Share only set POST, the URI and a JSON body on the Requester
 * base. Apply and Share each carry their own convertMapToJson bound to their own key table, so a
 * map key from one class is not recognised by the other.
 */
package com.ixrilin.wishbeen.common.requester;

import c.a.a.a.RequestSender;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class InfluencerRequester {


	//sharedContents
	public static class List extends Requester {

		public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
	    public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
	    public static final UUID PARAM_SORT_BY = UUID.randomUUID();	    	    
	    
		public static Map<UUID, String> mapParamKeys = new HashMap<UUID, String>();
		static {
			mapParamKeys.put(PARAM_PAGE_NUM, "pageNum");
			mapParamKeys.put(PARAM_PER_PAGE, "perPage");
			mapParamKeys.put(PARAM_SORT_BY, "sortBy");						
		}
		
		public List(ScreenPage basePage, Map<UUID, Object> param) {
			super(basePage, param);

			// Paging and sort values come only from the caller; nothing is defaulted before the
			// request is sent.
			String strQueryString = BareRequester.makeParamString(mapParamKeys, param);
			RequestSender.send("/mySharedContents?", strQueryString, this);
		}
	}
	
	
	//sharedContentDetailRevenues
	public static class SharedContentDetailRevenueList extends Requester {

		public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
	    public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
	    public static final UUID PARAM_SORT_BY = UUID.randomUUID();	    	    
	    
	    /**
	     * These two keys pick the content whose revenue is listed and go out as cId and cType.
	     */
	    public static final UUID PARAM_C_ID = UUID.randomUUID();	    
	    public static final UUID PARAM_C_TYPE = UUID.randomUUID();
	    
	    
		public static Map<UUID, String> mapParamKeys = new HashMap<UUID, String>();
		static {
			mapParamKeys.put(PARAM_PAGE_NUM, "pageNum");
			mapParamKeys.put(PARAM_PER_PAGE, "perPage");
			mapParamKeys.put(PARAM_SORT_BY, "sortBy");		
			
			mapParamKeys.put(PARAM_C_ID, "cId");
			mapParamKeys.put(PARAM_C_TYPE, "cType");
		}
		
		public SharedContentDetailRevenueList(ScreenPage basePage, Map<UUID, Object> param) {
			super(basePage, param);

			// Same query building as List, with the two content keys added to the table.
			String strQueryString = BareRequester.makeParamString(mapParamKeys, param);
			RequestSender.send("/mySharedContentRevenues?", strQueryString, this);
		}
	}
	
	
	//applyInfluencer
	public static class Apply extends Requester {
		
		public static final UUID PARAM_ACCEPT_TERMS = UUID.randomUUID();
		
		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		static {
			mapParamString.put(PARAM_ACCEPT_TERMS, "acceptTerms");
		}		

		/**
		 * param reaches the base and is also turned into the JSON body; no request is sent here.
		 */
		public Apply(ScreenPage basePage, Map<UUID, Object> param) {
			super(basePage, param);
			setMethod("POST");
			setUri("/applyInfluencer");
			
			JsonNode data = convertMapToJson(param);
			
			setData(data);
		}
		
		/**
		 * Walks the caller's keys, names each through Apply.mapParamString and writes only String
		 * or Integer values. Example: {PARAM_ACCEPT_TERMS: "true"} yields {"acceptTerms":"true"},
		 * while a Boolean true would be skipped, leaving {}.
		 */
		public static JsonNode convertMapToJson(Map<UUID, Object> mapData) {
			JsonNode jsonNode = null;			
			ObjectMapper objectMapper = new ObjectMapper();

			ObjectNode json = objectMapper.createObjectNode();
							
	        Iterator<UUID> photoDataKey = mapData.keySet().iterator();
	        
	        while(photoDataKey.hasNext()) {
	        	UUID key = photoDataKey.next();
	        	String jsonKey = mapParamString.get(key);
	        	Object value = mapData.get(key);
	        	if(value instanceof String) {
	        		json.put(jsonKey, String.valueOf(value));
	        	} else if(value instanceof Integer) {
	        		// Same int as before, written as a JSON number rather than text.
	        		json.put(jsonKey, Integer.valueOf(String.valueOf(value)));
	        	}
	        }
			
			jsonNode = json;
			
			return jsonNode;
		}		
	}
	
	
	public static class Share extends Requester {
		
		public static final UUID PARAM_C_TYPE = UUID.randomUUID();
		public static final UUID PARAM_C_ID = UUID.randomUUID();
		
		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		static {
			mapParamString.put(PARAM_C_TYPE, "cType");
			mapParamString.put(PARAM_C_ID, "cId");
		}		

		/**
		 * The body is built from cType and cId; method and URI are fixed.
		 */
		public Share(ScreenPage basePage, Map<UUID, Object> param) {
			super(basePage, param);
			setMethod("POST");
			setUri("/sharedByInfluencer");
			
			JsonNode data = convertMapToJson(param);
			
			setData(data);
		}
		
		/**
		 * Resolves names through Share.mapParamString, so here only PARAM_C_TYPE and PARAM_C_ID
		 * map to field names. Example: {PARAM_C_TYPE: "plan", PARAM_C_ID: 12} gives
		 * {"cType":"plan","cId":12}, with field order following the map's iteration.
		 */
		public static JsonNode convertMapToJson(Map<UUID, Object> mapData) {
			JsonNode jsonNode = null;			
			ObjectMapper objectMapper = new ObjectMapper();

			ObjectNode json = objectMapper.createObjectNode();
							
	        Iterator<UUID> photoDataKey = mapData.keySet().iterator();
	        
	        while(photoDataKey.hasNext()) {
	        	UUID key = photoDataKey.next();
	        	String jsonKey = mapParamString.get(key);
	        	Object value = mapData.get(key);
	        	if(value instanceof String) {
	        		json.put(jsonKey, String.valueOf(value));
	        	} else if(value instanceof Integer) {
	        		json.put(jsonKey, Integer.valueOf(String.valueOf(value)));
	        	}
	        }
			
			jsonNode = json;
			
			return jsonNode;
		}
	}
	
	
	
	
	
}

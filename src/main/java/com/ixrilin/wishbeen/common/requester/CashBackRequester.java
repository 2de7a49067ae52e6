/*
 * Wraps the cash-back endpoints: two paged list queries, a partner-group fetch, a cash-back
 * request post and a transfer of cash back to the account. The list requesters build a query
 * string from caller values and send it in their constructors. The other three only set method,
 * URI and body on the Requester base and send nothing here. AccountTransfer converts its
 * UUID-keyed map into a JSON object through its own key table before storing it as the body.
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

public class CashBackRequester {



	//cashbacks
	public static class CashBackList extends Requester {

		public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
	    public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
	    public static final UUID PARAM_SORT_BY = UUID.randomUUID();	    	    
	    
		public static Map<UUID, String> mapParamKeys = new HashMap<UUID, String>();
		static {
			mapParamKeys.put(PARAM_PAGE_NUM, "pageNum");
			mapParamKeys.put(PARAM_PER_PAGE, "perPage");
			mapParamKeys.put(PARAM_SORT_BY, "sortBy");						
		}
		
		public CashBackList(ScreenPage basePage, Map<UUID, Object> param) {
			super(basePage, param);

			// pageNum, perPage and sortBy come only from the caller; nothing is defaulted before
			// the query is built and sent.
			String strQueryString = BareRequester.makeParamString(mapParamKeys, param);
			RequestSender.send("/myCashBacks?", strQueryString, this);
		}
	}	
	
	//myCashBackRequests
	public static class CashBackRequestList extends Requester {

		public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
	    public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
	    public static final UUID PARAM_SORT_BY = UUID.randomUUID();	    	    
	    
		public static Map<UUID, String> mapParamKeys = new HashMap<UUID, String>();
		static {
			mapParamKeys.put(PARAM_PAGE_NUM, "pageNum");
			mapParamKeys.put(PARAM_PER_PAGE, "perPage");
			mapParamKeys.put(PARAM_SORT_BY, "sortBy");						
		}
		
		public CashBackRequestList(ScreenPage basePage, Map<UUID, Object> param) {
			super(basePage, param);

			// Same query building as CashBackList, but with this class's own keys and the requests
			// path.
			String strQueryString = BareRequester.makeParamString(mapParamKeys, param);
			RequestSender.send("/myCashBackRequests?", strQueryString, this);
		}
	}	

    //cashbackpartnergroups
	public static class CashBackPartnersGroup extends Requester {

		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		
		public CashBackPartnersGroup(ScreenPage basePage) {
			// No parameters and no query: the base gets null and only the fixed URI is set.
			super(basePage, null);
			setUri("/cashBackPartnerGroups");
		}
	}
	
	public static class RequestCashBack extends Requester {

		public RequestCashBack(ScreenPage basePage, JsonNode data) {
			super(basePage, null);
			setMethod("POST");
			setUri("/cashBackRequest");
			// The caller's JSON tree is serialised to text for the body; a null data argument
			// fails here with a NullPointerException.
			setData(data.toString());
		}
	}
	
	public static class AccountTransfer extends Requester {
		
		public static final UUID PARAM_CASH_BACK = UUID.randomUUID();
		
		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		static {
			mapParamString.put(PARAM_CASH_BACK, "cashBack");
		}		

		public AccountTransfer(ScreenPage basePage, Map<UUID, Object> param) {
			super(basePage, param);
			// PUT with a JSON body; unlike the list requesters, this constructor only sets fields
			// and sends nothing itself.
			setMethod("PUT");
			setUri("/users/cashBackToAccountTransfer");
			
			JsonNode data = convertMapToJson(param);
			
			setData(data);
		}
		
		/**
		 * Builds a flat JSON object by looking each map key up in mapParamString. Only String and
		 * Integer values are written; other types and nulls are skipped. For example,
		 * {PARAM_CASH_BACK: 500} gives {"cashBack":500}, while {PARAM_CASH_BACK: "500"} gives
		 * {"cashBack":"500"}, so the caller's value type decides the JSON type. Field order
		 * follows the map's iteration order.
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
	        		// Round-trips through text and yields the same int, so the field is written as
	        		// a JSON number.
	        		json.put(jsonKey, Integer.valueOf(String.valueOf(value)));
	        	}
	        }
			
			jsonNode = json;
			
			return jsonNode;
		}
		
		
	}	
	
}

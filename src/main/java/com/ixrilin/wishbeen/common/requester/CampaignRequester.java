/*
 * Requests a paged, sorted campaign list. The caller fills the page number, page size and sort
 * keys, and the nested List requester converts them to query names and sends the request from its
 * constructor.
 */
package com.ixrilin.wishbeen.common.requester;

import android.content.Context;

import c.a.a.a.RequestSender;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CampaignRequester {


	public CampaignRequester(Context context) {
		
	}

	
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

			// No defaults are filled here, so every paging and sort value in the query comes from
			// the caller's map as given.
			String strQueryString = BareRequester.makeParamString(mapParamKeys, param);
			RequestSender.send("/campaigns?", strQueryString, this);
		}
	}
	
}

/*
 * Defines requests for the user's notices: the unread count, marking one or all notices confirmed,
 * and listing notices. Each nested Requester subclass sets its HTTP method and URI in its
 * constructor. Values come from a map keyed by the class's random UUID constants, while List fills
 * most of its query from the locale and the User singleton.
 */
package com.ixrilin.wishbeen.common.requester;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NotificationRequester {
	public static class Count extends Requester {
		public Count(
				ScreenPage fromPage, 
				Map<String, String> valueParams) {
			// The map argument is not used; the request carries no parameters and passes null to
			// the base class.
			super(fromPage, null);
			
			setMethod("GET");
			setUri("/newmynotice/count");
		}
	}
	
	public static class ConfirmAll extends Requester {
		public final static UUID PARAM_USER_ID = UUID.randomUUID();

		public ConfirmAll(
				ScreenPage fromPage, 
				Map<UUID, Object> valueParams) {
			super(fromPage, valueParams);
			
			ObjectNode jData = new ObjectMapper().createObjectNode();
			// The user id must be a String or the cast fails; it is sent as the JSON body of the
			// PUT.
			jData.put("userId", (String) valueParams.get(PARAM_USER_ID));

			setMethod("PUT");
			setUri("/user/mynotice");
			setData(jData.toString());
		}
	}
	
	public static class Confirm extends Requester {
		public final static UUID PARAM_ID = UUID.randomUUID();

		public Confirm(
				ScreenPage fromPage, 
				Map<UUID, Object> valueParams) {
			super(fromPage, valueParams);
			
			setMethod("PUT");
			// The notice id becomes the path segment; a missing entry throws NullPointerException
			// at toString().
			setUri("/mynotice/" + valueParams.get(PARAM_ID).toString());
		}
	}
	
	public static class List extends Requester {
		public final static UUID PARAM_LANGUAGE = UUID.randomUUID();
		public final static UUID PARAM_PAGE_NUM = UUID.randomUUID();
		public final static UUID PARAM_PER_PAGE = UUID.randomUUID();
		public final static UUID PARAM_SORT_BY = UUID.randomUUID();
		public final static UUID PARAM_USER_ID = UUID.randomUUID();

		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		
		static {
			mapParamString.put(PARAM_LANGUAGE, "language");
			mapParamString.put(PARAM_PAGE_NUM, "pageNum");
			mapParamString.put(PARAM_PER_PAGE, "perPage");
			mapParamString.put(PARAM_SORT_BY, "sortBy");
			mapParamString.put(PARAM_USER_ID, "userId");
		}
		
		public List(
				ScreenPage fromPage, 
				Map<UUID, Object> valueParams) {
			super(fromPage, valueParams);
			// Language, page size 100, latestCreated order and the User singleton's id overwrite
			// the caller's entries, so the caller controls only pageNum and must pass a mutable
			// map.
			valueParams.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
			valueParams.put(PARAM_PER_PAGE, 100);
			valueParams.put(PARAM_SORT_BY,  "latestCreated");
			valueParams.put(PARAM_USER_ID,  User.getInstance().getId());

			setUri(
				"/mynotices?" +
				BareRequester.makeParamString(mapParamString, valueParams));
		}
	}
}

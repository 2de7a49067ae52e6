/*
 * Defines requests for the user's own page: uploading cover and profile images, and fetching
 * bookmarked plans, scrapped plans and the user's info. Each nested Requester subclass reads
 * values from a map keyed by its own random UUID constants. The list requests turn that map into a
 * query string through BareRequester.makeParamString and a static key-to-name table. The uploads
 * set a multipart content type and wrap the file value in a part named files[].
 */
package com.ixrilin.wishbeen.common.requester;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MyPageRequester {
	public static class CoverImageUpload extends Requester {
		public final static UUID PARAM_FILE = UUID.randomUUID();
		
		public CoverImageUpload(
				ScreenPage fromPage, 
				Map<UUID, Object> valueParams) {
			super(fromPage, valueParams);
			
			Map<String, Object> multiParts = new HashMap<String, Object>();
			// The file value is passed as it is under the part name files[]; here the commit flag
			// in the URI is fixed to true.
			multiParts.put("files[]", valueParams.get(PARAM_FILE));
			
			setContentType("multipart/form-data");
			setUri("/background?commit=true");
			setData(multiParts);
		}
	}
	
	public static class ProfileImageUpload extends Requester {
		public final static UUID PARAM_FILE = UUID.randomUUID();
		public final static UUID PARAM_COMMIT = UUID.randomUUID();
		
		public ProfileImageUpload(
				ScreenPage fromPage, 
				Map<UUID, Object> valueParams) {
			super(fromPage, valueParams);
			
			Map<String, Object> multiParts = new HashMap<String, Object>();
			multiParts.put("files[]", valueParams.get(PARAM_FILE));
			
			setContentType("multipart/form-data");
			// The commit value is concatenated into the URI as text, so a missing entry appears as
			// commit=null.
			setUri("/profileUpload?commit=" + valueParams.get(PARAM_COMMIT));
			setData(multiParts);
		}
	}
	
	public static class PlanBookmark extends Requester {
		public final static UUID PARAM_PAGE_NUM = UUID.randomUUID();
		public final static UUID PARAM_PER_PAGE = UUID.randomUUID();
		public final static UUID PARAM_USERID = UUID.randomUUID();
		
		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		
		static {
			mapParamString.put(PARAM_PAGE_NUM, "pageNum");
			mapParamString.put(PARAM_PER_PAGE, "perPage");
			mapParamString.put(PARAM_USERID, "userId");
		}
		
		public PlanBookmark(
				ScreenPage fromPage, 
				Map<UUID, Object> valueParams) {
			// Only the caller's values are sent; no defaults are filled in here, unlike PlanScrap.
			super(fromPage, valueParams);
			
			setUri(
				"/bookmarks?" + 
				BareRequester.makeParamString(mapParamString, valueParams));
		}
	}
	
	public static class PlanScrap extends Requester {
		public final static UUID PARAM_PAGE_NUM = UUID.randomUUID();
		public final static UUID PARAM_PER_PAGE = UUID.randomUUID();
		public final static UUID PARAM_SORT_BY = UUID.randomUUID();
		public final static UUID PARAM_USERID = UUID.randomUUID();
		public final static UUID PARAM_PLAN_COUNT = UUID.randomUUID();
		
		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		
		static {
			mapParamString.put(PARAM_PAGE_NUM, "pageNum");
			mapParamString.put(PARAM_PER_PAGE, "perPage");
			mapParamString.put(PARAM_SORT_BY, "sortBy");
			mapParamString.put(PARAM_USERID, "userId");
			mapParamString.put(PARAM_PLAN_COUNT, "planCount");
		}
		
		public PlanScrap(
				ScreenPage fromPage, 
				Map<UUID, Object> valueParams) {
			super(fromPage, valueParams);
			
			// These three overwrite whatever the caller put in its map, which must be mutable;
			// only pageNum and userId come from the caller.
			valueParams.put(PARAM_PER_PAGE, "20");
			valueParams.put(PARAM_SORT_BY, "latest");
			valueParams.put(PARAM_PLAN_COUNT, "true");
			
			setUri(
				"/planscraps?" + 
				BareRequester.makeParamString(mapParamString, valueParams));
		}
	}

	public static class MyInfo extends Requester {
		public final static UUID PARAM_USERID = UUID.randomUUID();
		
		public MyInfo(
				ScreenPage fromPage, 
				Map<UUID, Object> valueParams) {
			super(fromPage, valueParams);
			
			// The user id's text form becomes the last path segment.
			setUri("/users/id/" + valueParams.get(PARAM_USERID));
		}
	}
}

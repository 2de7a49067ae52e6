/*
 * Builds the request for the main page's curation list as a query string on /mainpage/curation.
 * The caller fills a map keyed by Curation's random UUID constants. The constructor adds the
 * current language and derived Y flags to that same map, then hands it with the static name table
 * to BareRequester.makeParamString.
 */
package com.ixrilin.wishbeen.common.requester;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MainPageRequester {
	public static class Curation extends Requester {
		public final static UUID PARAM_SERVICETYPE = UUID.randomUUID();
		public final static UUID PARAM_REGION = UUID.randomUUID();
		public final static UUID PARAM_LANGUAGE = UUID.randomUUID();
		public final static UUID PARAM_SORT = UUID.randomUUID();
		public final static UUID PARAM_PER_PAGE = UUID.randomUUID();
		public final static UUID PARAM_PAGENUM = UUID.randomUUID();
		public final static UUID PARAM_SERVICETYPE_YN = UUID.randomUUID();
		public final static UUID PARAM_BANNER_YN = UUID.randomUUID();
		public final static UUID PARAM_CITY_YN = UUID.randomUUID();
		public final static UUID PARAM_SLIDE_CURATION_YN = UUID.randomUUID();
		public final static UUID PARAM_TEXT = UUID.randomUUID();
		public final static UUID PARAM_SPECIAL_TIPS_YN = UUID.randomUUID();
		public final static UUID PARAM_SPOT_PER_PAGE = UUID.randomUUID();
		public final static UUID PARAM_PLAN_PER_PAGE = UUID.randomUUID();
		public final static UUID PARAM_NOTE_PER_PAGE = UUID.randomUUID();
		
		public final static UUID PARAM_SPOT_YN = UUID.randomUUID();
		public final static UUID PARAM_PLAN_YN = UUID.randomUUID();
		public final static UUID PARAM_NOTE_YN = UUID.randomUUID();
		
		
		/**
		 * Translates each UUID key into the server's parameter name used in the query string.
		 */
		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		
		static {
			mapParamString.put(PARAM_LANGUAGE, "language");
			mapParamString.put(PARAM_SERVICETYPE_YN, "mainServiceTypeYn");
			mapParamString.put(PARAM_SERVICETYPE, "serviceType");
			mapParamString.put(PARAM_REGION, "searchByRegion");
			mapParamString.put(PARAM_SORT, "sortBy");
			mapParamString.put(PARAM_PER_PAGE, "perPage");
			mapParamString.put(PARAM_PAGENUM, "pageNum");
			mapParamString.put(PARAM_BANNER_YN, "bannerYn");
			mapParamString.put(PARAM_CITY_YN, "cityYn");
			mapParamString.put(PARAM_SLIDE_CURATION_YN, "slideCurationYn");
			mapParamString.put(PARAM_TEXT, "searchByContent");
			mapParamString.put(PARAM_SPOT_YN, "spotYn");
			mapParamString.put(PARAM_PLAN_YN, "planYn");
			mapParamString.put(PARAM_NOTE_YN, "noteYn");
			mapParamString.put(PARAM_SPOT_PER_PAGE, "spotPerPage");
			mapParamString.put(PARAM_PLAN_PER_PAGE, "planPerPage");
			mapParamString.put(PARAM_NOTE_PER_PAGE, "notePerPage");
			mapParamString.put(PARAM_SPECIAL_TIPS_YN, "specialTipsYn");
		}
		
		public Curation(
				ScreenPage fromPage, 
				Map<UUID, Object> valueParams) {
			super(fromPage, valueParams);
			
			// The caller's map is modified, so it must be mutable, and any language it held is
			// replaced by the current locale's.
			valueParams.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
			
			// The three per-page entries must be present as Integers: unboxing a missing entry
			// throws NullPointerException and any other type throws ClassCastException. A count
			// above zero switches its section on, e.g. spotPerPage 5 adds spotYn=Y, while 0 leaves
			// spotYn unset rather than sending N.
			if((int) valueParams.get(PARAM_SPOT_PER_PAGE) > 0) valueParams.put(PARAM_SPOT_YN, "Y");
			if((int) valueParams.get(PARAM_PLAN_PER_PAGE) > 0) valueParams.put(PARAM_PLAN_YN,  "Y");
			if((int) valueParams.get(PARAM_NOTE_PER_PAGE) > 0) valueParams.put(PARAM_NOTE_YN,  "Y");
			
			setUri(
				"/mainpage/curation?" + 
				BareRequester.makeParamString(mapParamString, valueParams));
		}
	}
}

/*
 * Groups three lookups that send from their constructors: the sitemap for the current language,
 * reverse geocoding of a latitude and longitude, and a text search that resolves an address. Each
 * keeps a table from its UUID keys to query names and adds any fixed values to the parameter map.
 * It then builds the query string and hands it to RequestSender with itself as the target.
 */
package com.ixrilin.wishbeen.common.requester;

import c.a.a.a.RequestSender;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommonRequester {

	public static class Sitemap extends Requester {
		public static final UUID PARAM_LANGUAGE = UUID.randomUUID();

		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		static {
			mapParamString.put(PARAM_LANGUAGE, "language");
		}

		/**
		 * One static map is shared by every Sitemap instance and handed to the base by reference.
		 * Each construction overwrites its language entry before sending.
		 */
		public static Map<UUID, Object> param = new HashMap<UUID, Object>();

		public Sitemap(ScreenPage basePage) {
			super(basePage, param);
			param.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
			String strQueryString = BareRequester.makeParamString(mapParamString, param);
			RequestSender.send("/sitemap?", strQueryString, this);
		}
	}
	
	//geocode
	public static class GeoDataGetterFromLatLng extends Requester {

		public static final UUID PARAM_LATITUDE = UUID.randomUUID();
	    public static final UUID PARAM_LONGITUDE = UUID.randomUUID();
	    public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
	    /**
	     * Its query name is addEnUSGeocode; it is always set to "true" by the constructor below.
	     */
	    public static final UUID ARAM_ADD_EN_US_GEOCODE = UUID.randomUUID();
	    public static final UUID PARAM_CHECK_SPOT = UUID.randomUUID();
	    public static final UUID PARAM_TIMEZONE = UUID.randomUUID();
	    
		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		static {
			mapParamString.put(PARAM_LATITUDE, "lat");
			mapParamString.put(PARAM_LONGITUDE, "lng");
			mapParamString.put(PARAM_LANGUAGE, "language");
			mapParamString.put(ARAM_ADD_EN_US_GEOCODE, "addEnUSGeocode");
			mapParamString.put(PARAM_CHECK_SPOT, "checkSpot");
			mapParamString.put(PARAM_TIMEZONE, "timezone");			
		}

		public GeoDataGetterFromLatLng(ScreenPage basePage, Map<UUID, Object> param) {
			super(basePage, param);
			
			// Only latitude and longitude come from the caller; language, addEnUSGeocode,
			// checkSpot and timezone are forced here, replacing any caller values.
			param.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
			param.put(ARAM_ADD_EN_US_GEOCODE, "true");
			param.put(PARAM_CHECK_SPOT, "false");
			param.put(PARAM_TIMEZONE, "false");

			String strQueryString = BareRequester.makeParamString(mapParamString, param);
			RequestSender.send("/geocode?", strQueryString, this);
		}
	}
	public static class GeoLatLngFromAddress extends Requester {

		public static final UUID PARAM_ADDRESS = UUID.randomUUID();
	    
		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		static {
			// The address is sent under the query name text.
			mapParamString.put(PARAM_ADDRESS, "text");
		}

		public GeoLatLngFromAddress(ScreenPage basePage, Map<UUID, Object> param) {
			super(basePage, param);

			String strQueryString = BareRequester.makeParamString(mapParamString, param);
			RequestSender.send("/searchText?", strQueryString, this);
		}
	}

}

/*
 * Builds and immediately sends autocomplete lookups for spots, cities and places. Each nested
 * requester keeps a table from its own UUID parameter keys to query names. It stamps the current
 * language into the caller's map, turns the map into a query string, and passes that string to
 * RequestSender with itself as the response target. The three classes differ only in endpoint
 * path. Their UUID keys are separate, so a caller must use the constants of the class it
 * constructs.
 */
package com.ixrilin.wishbeen.common.requester;

import android.content.Context;

import c.a.a.a.RequestSender;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AutoComplete {
	public AutoComplete(Context context) {
	}

	public static class Spot extends Requester {
		/**
		 * Keys are random for each process start, so they match only these in-memory constants and
		 * never values saved across runs; Spot.PARAM_TEXT is also not equal to City.PARAM_TEXT.
		 */
		public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
	    public static final UUID PARAM_TEXT = UUID.randomUUID();

		/**
		 * Translates the UUID keys of param into the query names language and text when the query
		 * string is built.
		 */
		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		static {
			mapParamString.put(PARAM_LANGUAGE, "language");
			mapParamString.put(PARAM_TEXT, "text");
		}

		public Spot(ScreenPage basePage, Map<UUID, Object> param) {
			super(basePage, param);

			// Overwrites any caller-supplied language and writes it into the caller's own map, so
			// that map still carries it after construction returns.
			param.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
			String strQueryString = BareRequester.makeParamString(mapParamString, param);
			// The request goes out during construction, after super has run, with this instance
			// handed to the sender.
			RequestSender.send("/autocomplete/spot?", strQueryString, this);
		}
		
	}
	/**
	 * Same flow as Spot, aimed at the city path, with its own separate keys.
	 */
	public static class City extends Requester {
		public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
	    public static final UUID PARAM_TEXT = UUID.randomUUID();

		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		static {
			mapParamString.put(PARAM_LANGUAGE, "language");
			mapParamString.put(PARAM_TEXT, "text");
		}

		public City(ScreenPage basePage, Map<UUID, Object> param) {
			super(basePage, param);

			param.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
			String strQueryString = BareRequester.makeParamString(mapParamString, param);
			RequestSender.send("/autocomplete/city?", strQueryString, this);
		}
		
	}
		/**
		 * Same flow as Spot, aimed at the place path.
		 */
		public static class Place extends Requester {
			public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
		    public static final UUID PARAM_TEXT = UUID.randomUUID();

			public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
			static {
				mapParamString.put(PARAM_LANGUAGE, "language");
				mapParamString.put(PARAM_TEXT, "text");
			}

			public Place(ScreenPage basePage, Map<UUID, Object> param) {
				super(basePage, param);

				param.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
				String strQueryString = BareRequester.makeParamString(mapParamString, param);
				RequestSender.send("/autocomplete/place?", strQueryString, this);
			}
		
	}

}

/*
 * Queries hotel data for a spot over a stay. The caller supplies the spot id, check-in and
 * check-out dates and room count, and the nested Hotel requester maps them to query names and
 * sends the request from its constructor.
 */
package com.ixrilin.wishbeen.common.requester;

import c.a.a.a.RequestSender;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HotelRequester {

	//hotel
	public static class Hotel extends Requester {

		public static final UUID PARAM_SPOT_ID = UUID.randomUUID();
		public static final UUID PARAM_CHECK_IN_DATE = UUID.randomUUID();
	    public static final UUID PARAM_CHECK_OUT_DATE = UUID.randomUUID();
	    public static final UUID PARAM_ROOMS = UUID.randomUUID();
	    
		public static Map<UUID, String> mapParamKeys = new HashMap<UUID, String>();
		static {
			mapParamKeys.put(PARAM_SPOT_ID, "spotId");
			mapParamKeys.put(PARAM_CHECK_IN_DATE, "checkInDate");
			mapParamKeys.put(PARAM_CHECK_OUT_DATE, "checkOutDate");
			mapParamKeys.put(PARAM_ROOMS, "rooms");
		}
		
		public Hotel(ScreenPage basePage, Map<UUID, Object> param) {
			super(basePage, param);

			// Values pass through unchanged, so the date and room formats in the query are
			// whatever the caller stored.
			String strQueryString = BareRequester.makeParamString(mapParamKeys, param);
			RequestSender.send("/hotel?", strQueryString, this);
		}
	}

}

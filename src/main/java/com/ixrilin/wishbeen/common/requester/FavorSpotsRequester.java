/*
 * The caller's user id under PARAM_USER_ID becomes the userId query value, and the constructor
 * sends the favourite-spots request at once with itself as the target. It is a top-level
 * Requester, not a nested class.
 */
package com.ixrilin.wishbeen.common.requester;

import c.a.a.a.RequestSender;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FavorSpotsRequester extends Requester {

    public static final UUID PARAM_USER_ID = UUID.randomUUID();
    
	public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
	static {
		mapParamString.put(PARAM_USER_ID, "userId");
	}
	
	public FavorSpotsRequester(ScreenPage basePage, Map<UUID, Object> param) {
		super(basePage, param);

		String strQueryString = BareRequester.makeParamString(mapParamString, param);
		RequestSender.send("/favorspots?", strQueryString, this);
	}
}

/*
 * Builds two tracking requests whose parameters travel only in the path: /loaded/type/id for a
 * viewed item and /camp/id for a campaign click.
 */
package com.ixrilin.wishbeen.common.requester;

import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.Map;
import java.util.UUID;

public class ViewerRequester {

	public static class Viewer extends Requester {
		public static final UUID PARAM_C_TYPE = UUID.randomUUID();
		public static final UUID PARAM_C_ID = UUID.randomUUID();
		
		public Viewer(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);
			// Both values are cast to String, so any other type throws ClassCastException, and a
			// missing value appears as the text null in the path.
			setUri("/loaded" + "/" + ((String)paramMap.get(PARAM_C_TYPE)) + "/" + (String) paramMap.get(PARAM_C_ID));
		}
	}
	
	public static class ClickCampaign extends Requester {
		public static final UUID PARAM_CAMPAIGN_ID = UUID.randomUUID();
		
		public ClickCampaign(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);
			setUri("/camp" + "/" + (String) paramMap.get(PARAM_CAMPAIGN_ID));
		}
	}
} //end of class

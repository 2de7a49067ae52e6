/*
 * Three setters that fill an event from spot, user-transport or Google-transport JSON.
 */
package com.ixrilin.wishbeen.common.plan.detail.info;

import com.fasterxml.jackson.databind.JsonNode;

public interface WishbeenInfo {
	void setNodeSpotInfo(JsonNode node);

	void setTransportInfo(JsonNode node);

	void setGoogleTransInfo(JsonNode node);
}

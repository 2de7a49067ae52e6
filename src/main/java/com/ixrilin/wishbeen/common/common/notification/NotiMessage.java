/*
 * Parses a push payload from a JSON string into typed fields while keeping the raw string, which
 * toString returns unchanged. The object is Serializable because it travels as an Intent extra to
 * the launcher activity.
 */
package com.ixrilin.wishbeen.common.common.notification;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

import java.io.Serializable;

public class NotiMessage implements Serializable {

	public String mMessage;

	public int type;
	public String text;
	public String pushImage;
	public String linkKey;
	public int badgeCnt;
	public String linkType;

    /**
     * The keys "type" and "text" are read with get, which returns null for an absent key, so a
     * payload must carry both. The other keys use path, so an absent key gives an empty string or
     * 0.
     */
    public NotiMessage(String messageStr) {
        JsonNode messageJson = JsonUtils.stringToJsonNode(messageStr);
		this.mMessage = messageStr;
        this.type = messageJson.get("type").asInt();
        this.text = messageJson.get("text").asText();
        this.pushImage = messageJson.path("pushImage").asText();
        this.linkKey = messageJson.path("linkKey").asText();
        this.badgeCnt = messageJson.path("badge").asInt();
		this.linkType = messageJson.path("linkType").asText();
	}

	public int getBadgeCnt() {
		return badgeCnt;
	}

	public String getLinkKey() {
		return linkKey;
	}

	public String getLinkType() {
		return linkType;
	}

	public String getPushImage() {
		return pushImage;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return mMessage;
	}
}

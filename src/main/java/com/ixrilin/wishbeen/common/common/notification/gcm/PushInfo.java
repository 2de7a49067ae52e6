/*
 * Holds the server's push settings for the user: the user id, the registration token and whether
 * pushes are received. It can be built from a JsonNode or a JSON string, or left empty and filled
 * through setters, and it serializes back with toJson.
 */
package com.ixrilin.wishbeen.common.common.notification.gcm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

import org.apache.commons.lang3.StringUtils;

public class PushInfo {

	public String userId;
	public String registrationId;
	public boolean isOn;

	public PushInfo() {}

	/**
	 * A PushInfo is built from the keys "user", "token" and "isReceived". The last is read with
	 * get, so it must be present, while the first two default to an empty string.
	 */
	public PushInfo(JsonNode jsonNode) {
		this.userId = jsonNode.path("user").asText();
		this.registrationId = jsonNode.path("token").asText();
		this.isOn = jsonNode.get("isReceived").asBoolean();
	}

	public PushInfo(String pushInfoJsonStr) {
		this(JsonUtils.stringToJsonNode(pushInfoJsonStr));
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isOn() {
		return isOn;
	}

	public void setOn(boolean isOn) {
		this.isOn = isOn;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Writes under the keys userId, registrationId and isOn, not the keys the JsonNode constructor
	 * reads. userId is omitted when null or empty. registrationId is always written, even when it
	 * is null.
	 */
	public String toJson() {
		ObjectMapper objectMapper = new ObjectMapper();
		ObjectNode jsonNode = objectMapper.createObjectNode();

		if(!StringUtils.isEmpty((CharSequence) this.userId)) {
			jsonNode.put("userId", this.userId);
		}

		jsonNode.put("registrationId", this.registrationId);
		jsonNode.put("isOn", this.isOn);

		return jsonNode.toString();
	}
}

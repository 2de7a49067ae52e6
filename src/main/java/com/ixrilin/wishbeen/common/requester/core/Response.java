/*
 * Holds the query that produced a reply, its cookies keyed by string, and its parsed JSON.
 */
package com.ixrilin.wishbeen.common.requester.core;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.HttpCookie;
import java.util.Map;

public class Response {
	public HttpQuery httpQuery;
	public Map<String, HttpCookie> cookies;
	public JsonNode nodeData;
}

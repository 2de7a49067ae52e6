/*
 * Builds the point-account requests: saving payout account details, fetching bank codes,
 * transferring points to an account and listing point history. The PUT requests turn their
 * UUID-keyed map into a JSON body with a per-class convertMapToJson, while the listing builds its
 * query with BareRequester.makeParamString. The UUID keys are random per run, so they identify
 * parameters only within the running process.
 */
package com.ixrilin.wishbeen.common.requester;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WishBeenPointRequester {

	public static class SaveAccountInfo extends Requester {
		// ?? 은행명, 계좌번호, 예금주명
		public static final UUID PARAM_TEL= UUID.randomUUID();
		public static final UUID PARAM_BANK_CODE = UUID.randomUUID();
		public static final UUID PARAM_ACCOUNT_NUMBER = UUID.randomUUID();
		public static final UUID PARAM_ACCOUNT_NAME = UUID.randomUUID();
		public static final UUID PARAM_RESIDENT_NUMBER = UUID.randomUUID();

		public static Map<UUID, String> mapParamString;

		static {
			mapParamString = new HashMap<>();
			mapParamString.put(PARAM_TEL, "tel");
			mapParamString.put(PARAM_BANK_CODE, "bankCode");
			mapParamString.put(PARAM_ACCOUNT_NUMBER, "accountNumber");
			mapParamString.put(PARAM_ACCOUNT_NAME, "accountName");
			mapParamString.put(PARAM_RESIDENT_NUMBER, "residentRegistrationNumber");

		}

		public SaveAccountInfo(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);

			setMethod("PUT");
			setUri("/user/account");
			// The body holds only the entries the caller put in the map, so fields left out are
			// not sent.
			setData(convertMapToJson(paramMap));
		}

		/**
		 * Performs the same conversion as TravelWriterRequester.Apply: only String and Integer
		 * values reach the body, under the names in mapParamString. For example, {PARAM_BANK_CODE:
		 * "004", PARAM_ACCOUNT_NUMBER: "123"} yields {"bankCode":"004","accountNumber":"123"}.
		 */
		public static JsonNode convertMapToJson(Map<UUID, Object> paramMap) {
			ObjectMapper objectMapper = new ObjectMapper();
			ObjectNode objectNode = objectMapper.createObjectNode();

			for (UUID key : paramMap.keySet()) {
				String paramKey = mapParamString.get(key);
				Object value = paramMap.get(key);
				if (value instanceof String)
					objectNode.put(paramKey, String.valueOf(value));
				else if (value instanceof Integer)
					objectNode.put(paramKey, Integer.valueOf(String.valueOf(value)));
			}

			return objectNode;
		}// convertMapToJson
	} // end of SaveAccountInfo

	public static class BankCodes extends Requester {
		/**
		 * Sets only the path, leaving method and body as Requester leaves them.
		 */
		public BankCodes(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);

			setUri("/bankCodes");
		}
	} //end of BankCodes

	public static class AccountTransfer extends Requester {
		public AccountTransfer(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);

			setMethod("PUT");
			setUri("/users/wishBeenPointToAccountTransfer");
			setData(convertMapToJson(paramMap));
		}

		/**
		 * Declared after the constructor, but the static initializer runs when the class loads,
		 * before any instance is built, so mapParamString is ready when convertMapToJson is
		 * called.
		 */
		public static final UUID PARAM_POINTS = UUID.randomUUID();

		public static Map<UUID, String> mapParamString;

		static {
			mapParamString = new HashMap<>();
			mapParamString.put(PARAM_POINTS, "points");
		}

		/**
		 * points reaches the body as a JSON number only when given as an Integer. A String is sent
		 * as text, and other types such as Long are dropped.
		 */
		public static JsonNode convertMapToJson(Map<UUID, Object> paramMap) {
			ObjectMapper objectMapper = new ObjectMapper();
			ObjectNode objectNode = objectMapper.createObjectNode();
			for (UUID key : paramMap.keySet()) {
				String paramKey = mapParamString.get(key);
				Object value = paramMap.get(key);
				if (value instanceof String)
					objectNode.put(paramKey, String.valueOf(value));
				else if (value instanceof Integer)
					objectNode.put(paramKey, Integer.valueOf(String.valueOf(value)));
			}
			return objectNode;
		}
	} // end of AccountTransfer

	public static class List extends Requester {
		public List(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);

			// mapParamKeys is declared below, but static initialization completes before this
			// constructor can run.
			setUri("/myWishBeenPoints?" + BareRequester.makeParamString(mapParamKeys, paramMap));
		}// List

		public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
		public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
		public static final UUID PARAM_SORT_BY = UUID.randomUUID();

		public static Map<UUID, String> mapParamKeys;

		static {
			mapParamKeys = new HashMap<UUID, String>();
			mapParamKeys.put(PARAM_PAGE_NUM, "pageNum");
			mapParamKeys.put(PARAM_PER_PAGE, "perPage");
			mapParamKeys.put(PARAM_SORT_BY, "sortBy");
		}
	} //List

} //WishBeenPointRequester

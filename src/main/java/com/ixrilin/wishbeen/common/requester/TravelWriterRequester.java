/*
 * Builds travel-writer requests: an application submitted as a JSON POST, and two paged revenue
 * listings that carry their parameters in a query string. Each class pairs random per-run UUID
 * keys with a table of wire names. Apply uses its table to build a JSON body, and the listings
 * pass theirs to BareRequester.makeParamString.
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

public class TravelWriterRequester {

	public static class Apply extends Requester {

		public static final UUID PARAM_ACCOUNT_NAME = UUID.randomUUID();
		public static final UUID PARAM_TEL = UUID.randomUUID();
		public static final UUID PARAM_REF_WRITER_URL = UUID.randomUUID();
		public static final UUID PARAM_ACCEPT_TERMS = UUID.randomUUID();

		public static Map<UUID, String> mapParamString;

		static {
			mapParamString = new HashMap<>();
			mapParamString.put(PARAM_ACCOUNT_NAME, "accountName");
			mapParamString.put(PARAM_TEL, "tel");
			mapParamString.put(PARAM_REF_WRITER_URL, "refWriterUrl");
			mapParamString.put(PARAM_ACCEPT_TERMS, "acceptTerms");

		}

		public Apply(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);

			setMethod("POST");
			setUri("/applyTravelWriter");
			setData(convertMapToJson(paramMap));
		}

		/**
		 * Walks every map entry, looks up its JSON name in mapParamString, and writes String
		 * values as text and Integer values as numbers, skipping values of any other type as well
		 * as nulls. For example, {PARAM_TEL: "123", PARAM_ACCEPT_TERMS: 1} gives
		 * {"tel":"123","acceptTerms":1}.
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

	}

	public static class List extends Requester {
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

		public List(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);

			// Lists revenues of the user's published plans, paged by pageNum and perPage and
			// ordered by sortBy.
			setUri("/myPublishedPlanRevenues?" + BareRequester.makeParamString(mapParamKeys, paramMap));
		}
	}

	/**
	 * Uses the same paging keys as List, plus planId to restrict the revenues to one plan, and is
	 * sent to /planRevenues.
	 */
	public static class PublishedPlanDetailRevenueList extends Requester {
		public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
		public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
		public static final UUID PARAM_SORT_BY = UUID.randomUUID();
		public static final UUID PARAM_PLAN_ID = UUID.randomUUID();

		public static Map<UUID,String> mapParamKeys;
		static{
			mapParamKeys = new HashMap<>();
			mapParamKeys.put(PARAM_PAGE_NUM, "pageNum");
			mapParamKeys.put(PARAM_PER_PAGE, "perPage");
			mapParamKeys.put(PARAM_SORT_BY, "sortBy");
			mapParamKeys.put(PARAM_PLAN_ID, "planId");
		}

		public PublishedPlanDetailRevenueList(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);

			setUri("/planRevenues?"+
					BareRequester.makeParamString(mapParamKeys, paramMap));
		}
		
	}
}

/*
 * Builds report requests that POST a JSON body made from the caller's map. convertMapToJson
 * renames each UUID key through mapParamString and copies only String and Integer values.
 * SpotReport posts to /spotreport, while PlanReport and PostReport both post to /contentReport,
 * where plan and post ids share the targetId name.
 */
package com.ixrilin.wishbeen.common.requester;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ReportRequester {
    public static class Report extends Requester {
        public static final UUID PARAM_REPORT_TARGET_TYPE = UUID.randomUUID();
        public static final UUID PARAM_REPORT_SPOT_ID = UUID.randomUUID();
        public static final UUID PARAM_REPORT_PLAN_ID = UUID.randomUUID();
        public static final UUID PARAM_REPORT_POST_ID = UUID.randomUUID();
        public static final UUID PARAM_REPORT_TYPE = UUID.randomUUID();
        public static final UUID PARAM_REPORT_DETAIL = UUID.randomUUID();
        /**
         * Plan and post ids both map to targetId, so a report carries a single target-id field. If
         * both keys are set, the one the HashMap iterates last overwrites the other.
         */
        public static Map<UUID, String> mapParamString = new HashMap<>();
        static {
            mapParamString.put(PARAM_REPORT_TARGET_TYPE, "targetType");
            mapParamString.put(PARAM_REPORT_SPOT_ID, "spotId");
            mapParamString.put(PARAM_REPORT_PLAN_ID, "targetId");
            mapParamString.put(PARAM_REPORT_POST_ID, "targetId");
            mapParamString.put(PARAM_REPORT_TYPE, "type");
            mapParamString.put(PARAM_REPORT_DETAIL, "detail");
        }

        /**
         * Only forwards to Requester; the subclasses set the method, URI and body.
         */
        public Report(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);
        }

        /**
         * Values of any type other than String or Integer are skipped, so a Long or Boolean never
         * reaches the body. The Integer branch round-trips through text, e.g. 3 → "3" → 3,
         * producing an int field.
         */
        public static JsonNode convertMapToJson(Map<UUID, Object> param) {
            ObjectNode resultData = new ObjectMapper().createObjectNode();
            for ( UUID key : param.keySet() ) {
                String param_name = mapParamString.get(key);
                Object param_value = param.get(key);
                if ( param_value instanceof String ) resultData.put(param_name, String.valueOf(param_value));
                else if( param_value instanceof Integer) resultData.put(param_name, Integer.parseInt(param_value.toString()));
            }
            return resultData;
        }
    }


    public static class SpotReport extends Report {
        public SpotReport(ScreenPage owner, Map<UUID, Object> param) {
            // Passes null to Requester instead of param; the map is used only to build the body
            // below.
            super(owner, null);

            setMethod("POST");
            setUri("/spotreport");
            setData(convertMapToJson(param));
        }
    }

    public static class PlanReport extends Report {
        public PlanReport(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            setMethod("POST");
            setUri("/contentReport");
            setData(convertMapToJson(param));
        }
    }

    public static class PostReport extends Report {
        public PostReport(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            setMethod("POST");
            setUri("/contentReport");
            setData(convertMapToJson(param));
        }
    }
}

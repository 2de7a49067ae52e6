/*
 * Builds the plan-related server requests. Each nested Requester subclass reads values from a
 * caller map keyed by its own UUID constants, and its constructor sets the HTTP method, URI and
 * body through Requester's setters. List, Detail and UserList turn the map into a query string
 * with BareRequester.makeParamString and a UUID-to-name table. The write requests build a Jackson
 * ObjectNode or a multipart map instead. List and UserList write into the caller's map, so that
 * map must be mutable.
 */
package com.ixrilin.wishbeen.common.requester;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlanRequester {
    /**
     * Plan search on /plans with paging, search, sort, duration, theme, day-range and location
     * keys. There is no setMethod call, so the request keeps whatever method Requester uses by
     * default.
     */
    public static class List extends Requester {
        /**
         * Each key is a fresh random UUID created when the class loads. It identifies a parameter
         * only within the running process, so callers must pass these constants and never a UUID
         * saved from an earlier run.
         */
        public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
        public static final UUID PARAM_PLAN_COUNT = UUID.randomUUID();

        public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
        public static final UUID PARAM_PER_PAGE = UUID.randomUUID();

        public static final UUID PARAM_SEARCH_BY_REGION = UUID.randomUUID();
        public static final UUID PARAM_SEARCH_BY_SPOT_NAME = UUID.randomUUID();
        public static final UUID PARAM_SEARCH_BY_CONTENT = UUID.randomUUID();
        public static final UUID PARAM_SEARCH_BY_USER_NAME = UUID.randomUUID();

        public static final UUID PARAM_SORT_BY = UUID.randomUUID();

        public static final UUID PARAM_DURATION = UUID.randomUUID();
        public static final UUID PARAM_THEMES = UUID.randomUUID();

        public static final UUID PARAM_MINDAY = UUID.randomUUID();
        public static final UUID PARAM_MAXDAY = UUID.randomUUID();
        public static final UUID PARAM_IS_TOUR_AFTER = UUID.randomUUID();

        public static final UUID PARAM_NOT_PLAN_ID = UUID.randomUUID();
        public static final UUID PARAM_SPOT_ID = UUID.randomUUID();
        public static final UUID PARAM_LAT = UUID.randomUUID();
        public static final UUID PARAM_LNG = UUID.randomUUID();


        /**
         * Translates UUID keys to the server's query names. PARAM_DURATION goes out as
         * searchByDate, and PARAM_LAT/PARAM_LNG use bracketed names, e.g.
         * recommendPlansByLatLng[lat]=37.5.
         */
        public static Map<UUID, String> mapParamKeys = new HashMap<>();
        static {
            mapParamKeys.put(PARAM_LANGUAGE, "language");

            mapParamKeys.put(PARAM_PAGE_NUM, "pageNum");
            mapParamKeys.put(PARAM_PER_PAGE, "perPage");
            mapParamKeys.put(PARAM_PLAN_COUNT, "planCount");

            mapParamKeys.put(PARAM_SEARCH_BY_REGION, "searchByRegion");

            mapParamKeys.put(PARAM_SEARCH_BY_CONTENT, "searchByContent");

            mapParamKeys.put(PARAM_SORT_BY, "sortBy");

            mapParamKeys.put(PARAM_DURATION, "searchByDate");
            mapParamKeys.put(PARAM_THEMES, "themes");
            mapParamKeys.put(PARAM_MINDAY, "minDay");
            mapParamKeys.put(PARAM_MAXDAY, "maxDay");

            mapParamKeys.put(PARAM_IS_TOUR_AFTER, "isTourAfter");

            mapParamKeys.put(PARAM_NOT_PLAN_ID, "notPlanId");
            mapParamKeys.put(PARAM_SPOT_ID, "spotId");
            mapParamKeys.put(PARAM_LAT, "recommendPlansByLatLng[lat]");
            mapParamKeys.put(PARAM_LNG, "recommendPlansByLatLng[lng]");
        }

        public List(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            String res_uri = "/plans?";
            // Always overwrites any caller-supplied language with the current locale's value, and
            // does so in the caller's own map.
            param.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
            // A key stored with a null value is removed, so only a set isTourAfter reaches
            // makeParamString; when the key is absent, remove does nothing.
            if( param.get(PARAM_IS_TOUR_AFTER) == null) param.remove(PARAM_IS_TOUR_AFTER);
            // makeParamString receives the name table and the whole map, and its output is
            // appended after the '?'.
            res_uri += BareRequester.makeParamString(mapParamKeys, param);
            setUri(res_uri);
        }
    }

    /**
     * Fetches one plan through /plan?id=..., with the id name taken from mapParamString; unlike
     * List, it adds no language.
     */
    public static class Detail extends Requester {
        public static final UUID PARAM_ID = UUID.randomUUID();

        public static Map<UUID, String> mapParamString = new HashMap<>();

        static {
            mapParamString.put(PARAM_ID, "id");
        }
        public Detail(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            String res_uri = "/plan?";
            res_uri += BareRequester.makeParamString(mapParamString, param);
            setUri(res_uri);
        }
    }

    /**
     * Lists plans by owner on the same /plans path as List, but with its own key set and without
     * filling in a language.
     */
    public static class UserList extends Requester {
        public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
        public static final UUID PARAM_OWNERID = UUID.randomUUID();
        public static final UUID PARAM_PAGE_NUM = UUID.randomUUID();
        public static final UUID PARAM_PER_PAGE = UUID.randomUUID();
        public static final UUID PARAM_SORT_BY = UUID.randomUUID();
        public static final UUID PARAM_PLAN_COUNT = UUID.randomUUID();

        public static Map<UUID, String> mapParamString = new HashMap<>();

        static {
            mapParamString.put(PARAM_OWNERID, "ownerId");
            mapParamString.put(PARAM_PAGE_NUM, "pageNum");
            mapParamString.put(PARAM_PER_PAGE, "perPage");
            mapParamString.put(PARAM_SORT_BY, "sortBy");
            mapParamString.put(PARAM_PLAN_COUNT, "planCount");
        }

        public UserList(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);
            // Sort order and plan count are written after the caller's values, so a caller cannot
            // change them; planCount is the string "true", not a Boolean.
            param.put(PARAM_SORT_BY, "latestCreated");
            param.put(PARAM_PLAN_COUNT, "true");
            String res_uri = "/plans?";
            res_uri += BareRequester.makeParamString(mapParamString, param);
            setUri(res_uri);
        }
    }

    public static class Update extends Requester {
        public static final UUID PARAM_PLAN_ID = UUID.randomUUID();
        public static final UUID PARAM_PLAN_DATA = UUID.randomUUID();

        public Update(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            // Throws NullPointerException if PARAM_PLAN_ID is missing, and likewise for
            // PARAM_PLAN_DATA below, since toString() is called on each.
            String res_uri = "/plan?id=" + param.get(PARAM_PLAN_ID).toString();
            setMethod("PUT");
            setUri(res_uri);
            // The body is the data object's toString() text, e.g. the JSON text when a JsonNode is
            // passed.
            setData( param.get(PARAM_PLAN_DATA).toString());
        }
    }

    /**
     * Creates a plan with POST /plan and a JSON body assembled field by field from the map.
     */
    public static class Registration extends Requester {
        public static final UUID PARAM_PLAN_NAME = UUID.randomUUID();
        public static final UUID PARAM_THEMES = UUID.randomUUID();
        public static final UUID PARAM_TRAVEL_START_DATE = UUID.randomUUID();
        public static final UUID PARAM_DURATION = UUID.randomUUID();
        public static final UUID PARAM_IS_TOUR_AFTER = UUID.randomUUID();
        public static final UUID PARAM_NUMBER_OF_PEOPLE = UUID.randomUUID();
        public static final UUID PARAM_IS_PUBLIC = UUID.randomUUID();

        public Registration(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            String res_uri = "/plan";

            ObjectNode createDataNode = new ObjectMapper().createObjectNode();
            // Each cast throws ClassCastException if the caller stored another type, e.g. a String
            // duration. A missing key gives null, which ObjectNode writes as a JSON null field
            // rather than omitting it.
            String name = (String)param.get(PARAM_PLAN_NAME);
            JsonNode tags = (JsonNode)param.get(PARAM_THEMES);
            String startDay = (String)param.get(PARAM_TRAVEL_START_DATE);
            Integer maxDay = (Integer)param.get(PARAM_DURATION);
            Boolean isTourAfter = (Boolean)param.get(PARAM_IS_TOUR_AFTER);
            Integer persons = (Integer)param.get(PARAM_NUMBER_OF_PEOPLE);
            Boolean publish = (Boolean)param.get(PARAM_IS_PUBLIC);
            createDataNode.put("name", name);
            // tags takes the themes JsonNode as it is, e.g. an array node, nested into the body.
            createDataNode.put("tags", tags);
            createDataNode.put("startDay", startDay);
            createDataNode.put("maxDay", maxDay);
            createDataNode.put("isTourAfter", isTourAfter);
            createDataNode.put("persons", persons);
            createDataNode.put("publish", publish);

            // ver is always 1, whatever the input.
            createDataNode.put("ver", 1);

            setMethod("POST");
            setUri(res_uri);
            setData(createDataNode.toString());
        }
    }

    /**
     * Likes a plan by posting {"planId": id} to /planlike; the id must be a String or the cast
     * fails.
     */
    public static class Like extends Requester {
        public static final UUID PARAM_PLAN_ID = UUID.randomUUID();

        public Like(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            String res_uri = "/planlike";
            ObjectNode likePlan = new ObjectMapper().createObjectNode();
            likePlan.put("planId", (String)param.get(PARAM_PLAN_ID));
            setMethod("POST");
            setUri(res_uri);
            setData(likePlan.toString());
        }
    }

    public static class Bookmark extends Requester {
        public static final UUID PARAM_PLAN_ID = UUID.randomUUID();
        public static final UUID PARAM_TYPE = UUID.randomUUID();

        public Bookmark(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            String res_uri = "/bookmark/";
            // The HTTP verb comes from the caller through PARAM_TYPE, so one class serves whatever
            // method is passed for /bookmark/<id>. No body is set, and both keys must be present
            // or toString() throws.
            setMethod(param.get(PARAM_TYPE).toString());
            setUri(res_uri + param.get(PARAM_PLAN_ID).toString());
        }
    }

    /**
     * Posts {"parentId": id} to /planscrap; the parent id must be stored as a String.
     */
    public static class Scrap extends Requester {
        public static final UUID PARAM_PARENT_ID = UUID.randomUUID();

        public Scrap(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            String res_uri = "/planscrap";
            ObjectNode scrapData = new ObjectMapper().createObjectNode();
            scrapData.put("parentId", (String)param.get(PARAM_PARENT_ID));
            setMethod("POST");
            setUri(res_uri);
            setData(scrapData.toString());
        }
    }

    public static class Delete extends Requester {
        public static final UUID PARAM_PLAN_ID = UUID.randomUUID();

        public Delete(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            String res_uri = "/plan/";
            setMethod("DELETE");
            // Uses plain concatenation, not toString(), so a missing id yields the path /plan/null
            // instead of an exception.
            setUri(res_uri + param.get(PARAM_PLAN_ID));
        }
    }

    /**
     * Uploads a plan photo as multipart form data to /planphotos; no method is set here.
     */
    public static class ImageUpload extends Requester {

        public static final UUID PARAM_FILE = UUID.randomUUID();

        public ImageUpload(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            Map<String, Object> params = new HashMap<>();
            // The file object is sent under the multipart field name "[]" and is passed through
            // without a type check.
            params.put("[]", param.get(PARAM_FILE));

            setContentType("multipart/form-data"); //for image
            setUri("/planphotos");
            setData(params);

        }
    }

    /**
     * Sends PUT /plan/image with {"id": ..., "planImg": node}. Unlike Update and Registration,
     * setData receives the ObjectNode itself rather than its string.
     */
    public static class ImageModification extends Requester {
        public static final UUID PARAM_PLAN_ID = UUID.randomUUID();
        public static final UUID PARAM_PLAN_IMG = UUID.randomUUID();

        public ImageModification(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            ObjectNode planImgData = new ObjectMapper().createObjectNode();;

            String plan_id = (String)param.get(PARAM_PLAN_ID);
            JsonNode plan_img = (JsonNode)param.get(PARAM_PLAN_IMG);

            planImgData.put("id", plan_id);
            planImgData.put("planImg", plan_img);

            setMethod("PUT");
            setUri("/plan/image");
            setData(planImgData);
        }
    }

    public static class Publish extends Requester {
        public static final UUID PARAM_PLAN_ID = UUID.randomUUID();
        public static final UUID PARAM_PUBLISH = UUID.randomUUID();

        public Publish(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            ObjectNode planImgData = new ObjectMapper().createObjectNode();;

            String plan_id = (String)param.get(PARAM_PLAN_ID);
            Boolean publish = (Boolean)param.get(PARAM_PUBLISH);

            planImgData.put("id", plan_id);
            // booleanValue() throws NullPointerException when PARAM_PUBLISH is absent, whereas
            // Registration would write a JSON null.
            planImgData.put("publish", publish.booleanValue());

            setMethod("PUT");
            setUri("/plan/publish");
            setData(planImgData);
        }
    }

    public static class PublishForRevenue extends Requester {
        public static final UUID PARAM_PLAN_ID = UUID.randomUUID();
        public static final UUID PARAM_STATE = UUID.randomUUID();

        public PublishForRevenue(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            ObjectNode planImgData = new ObjectMapper().createObjectNode();;

            String plan_id = (String)param.get(PARAM_PLAN_ID);
            String state = (String)param.get(PARAM_STATE);

            planImgData.put("id", plan_id);
            // The state string goes out unchanged under statePublishForPVR, via PUT
            // /plan/publishForPvr.
            planImgData.put("statePublishForPVR", state);

            setMethod("PUT");
            setUri("/plan/publishForPvr");
            setData(planImgData);
        }
    }
}

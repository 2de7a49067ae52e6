/*
 * Builds the server requests for notes, which these classes call posts. Each nested Requester
 * subclass takes a caller map keyed by its own random UUID constants and sets the method, URI and
 * body in its constructor. Searches go through BareRequester.makeParamString with a UUID-to-name
 * table, while writes send JSON nodes or multipart maps. Registration and Modification share
 * Transaction, which sets the JSON body before they set the method and path. PostImages keeps the
 * caller's map, so the file can be swapped after construction and the multipart body rebuilt.
 */
package com.ixrilin.wishbeen.common.requester;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.ImageUploader;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PostRequester {

    /**
     * Takes a Context but keeps nothing; every request type is a static nested class and needs no
     * instance.
     */
    public PostRequester(Context context) {
    }

    public static class PlaceName extends Requester {
        public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
        public static final UUID PARAM_LAT_ID = UUID.randomUUID();
        public static final UUID PARAM_LNG_ID = UUID.randomUUID();

        public static Map<UUID, String> mapParamString = new HashMap<>();
        static {
            mapParamString.put(PARAM_LANGUAGE, "language");
            mapParamString.put(PARAM_LAT_ID, "lat");
            mapParamString.put(PARAM_LNG_ID, "lng");
        }

        /**
         * Sends GET /geocode with language, lat and lng query names. language is always
         * overwritten from the current locale, in the caller's map.
         */
        public PlaceName(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);
            setMethod("GET");
            param.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
            String res_uri = "/geocode?" + BareRequester.makeParamString(mapParamString, param);
            setUri(res_uri);
        }
    }

    public static class Preview extends Requester {
        public static final UUID PARAM_URL = UUID.randomUUID();
        public static final UUID PARAM_DUMMY_URL = UUID.randomUUID();
        public static final UUID PARAM_DUMMY_URL_IDX = UUID.randomUUID();

        public Preview(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);
            setMethod("GET");

            // The URL value is percent-encoded and appended after url=, and toString() throws
            // if PARAM_URL is missing.
            setUri("/preview?url=" + Uri.encode(param.get(PARAM_URL).toString()));
        }
    }

    public static class Delete extends Requester {
        public static final UUID PARAM_POST_ID = UUID.randomUUID();
        public Delete(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);
            setMethod("DELETE");
            // toString() throws NullPointerException if PARAM_POST_ID is missing.
            setUri("/note/" + param.get(PARAM_POST_ID).toString());
        }
    }

    public static class Like extends Requester {
        public static final UUID PARAM_POST_ID = UUID.randomUUID();
        public static final UUID PARAM_LIKE = UUID.randomUUID();

        public Like(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);
            setMethod("PUT");
            ObjectNode likeTransaction = new ObjectMapper().createObjectNode();
            // A missing PARAM_LIKE gives a null Boolean, which ObjectNode writes as "like": null.
            likeTransaction.put("like", (Boolean)param.get(PARAM_LIKE));
            setData(likeTransaction);
            setUri("/note/" + param.get(PARAM_POST_ID).toString() + "/like" );
        }
    }

    /**
     * Creates a note with POST /note; the body comes from Transaction's PARAM_POST.
     */
    public static class Registration extends Transaction {
        public Registration(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);
            setMethod("POST");
            setUri("/note");
      }
    }

    public static class Modification extends Transaction {
        public static final UUID PARAM_ID = UUID.randomUUID();

        public Modification(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);
            setMethod("PUT");
            // Casts instead of calling toString(), so a missing id yields /note/null rather than
            // an exception.
            setUri("/note/" + (String)param.get(PARAM_ID));
        }
    }

    /**
     * Shared base for note writes: it sets only the body and leaves the method and URI to
     * subclasses.
     */
    public static class Transaction extends Requester {
        public static final UUID PARAM_POST = UUID.randomUUID();

        public Transaction(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);
            // Throws ClassCastException if PARAM_POST holds anything but a JsonNode; the
            // toString() call below throws NullPointerException when the key is missing.
            JsonNode postData = (JsonNode)param.get(PARAM_POST);
            String packageName = BaseWishBeenApplication.packageName;
            String message = "############################## data : " + postData.toString();
            setData(postData);
        }

    }

    public static class PostImages extends Requester implements ImageUploader.ImageUploadRequester {
        public static final UUID PARAM_FILE = UUID.randomUUID();

        /**
         * Holds the caller's map itself, so setFile writes the new file into that same map.
         */
        public Map<UUID, Object> mParam;

        public PostImages(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);
            mParam = param;
            setData();
        }

        /**
         * Rebuilds the whole multipart body and URI from mParam; the file goes under the field
         * name "files[]".
         */
        private void setData() {
            Map<String, Object> data = new HashMap<>();
            data.put("files[]", mParam.get(PARAM_FILE));
            setContentType("multipart/form-data");
            setUri("/noteimages");
            setData(data);
        }

        /**
         * Reads the file back from the shared map as required by
         * ImageUploader.ImageUploadRequester; the cast fails if PARAM_FILE holds another type.
         */
        @Override
        public File getFile() {
            return (File)mParam.get(PARAM_FILE);
        }

        /**
         * Replaces the file and re-runs setData, so the outgoing body always matches the latest
         * file.
         */
        @Override
        public void setFile(File file) {
            mParam.put(PARAM_FILE, file);
            setData();
        }
    }


    public static class List extends Requester {
        public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
        public static final UUID PARAM_OFFSET = UUID.randomUUID();
        public static final UUID PARAM_SIZE = UUID.randomUUID();
        public static final UUID PARAM_TYPE = UUID.randomUUID();
        public static final UUID PARAM_NOT_TYPE = UUID.randomUUID();
        public static final UUID PARAM_SORT_BY = UUID.randomUUID();
        public static final UUID PARAM_DURATION = UUID.randomUUID();
        public static final UUID PARAM_REGION = UUID.randomUUID();
        public static final UUID PARAM_SPOT_ID = UUID.randomUUID();
        public static final UUID PARAM_TAG = UUID.randomUUID();
        public static final UUID PARAM_CONTENT = UUID.randomUUID();
        public static final UUID PARAM_AUTHOR_ID = UUID.randomUUID();

        /**
         * PARAM_SPOT_ID goes out as wroteAtSpot and PARAM_DURATION as searchByDate.
         */
        public static Map<UUID, String> mapParamString = new HashMap<>();

        static {
            mapParamString.put(PARAM_LANGUAGE, "language");
            mapParamString.put(PARAM_OFFSET, "offset");
            mapParamString.put(PARAM_SIZE, "size");
            mapParamString.put(PARAM_TYPE, "type");
            mapParamString.put(PARAM_NOT_TYPE, "notType");
            mapParamString.put(PARAM_SORT_BY, "sortBy");
            mapParamString.put(PARAM_SPOT_ID, "wroteAtSpot");
            mapParamString.put(PARAM_TAG, "searchByTags");
            mapParamString.put(PARAM_REGION, "searchByRegion");
            mapParamString.put(PARAM_CONTENT, "searchByContent");
            mapParamString.put(PARAM_AUTHOR_ID, "author");
            mapParamString.put(PARAM_DURATION, "searchByDate");
        }

        /**
         * Unlike PlanRequester.List, nothing adds PARAM_LANGUAGE here, so a language comes only
         * from the caller's map.
         */
        public List(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            String res_uri = "/search/notes?" + BareRequester.makeParamString(mapParamString, param);
            setUri(res_uri);
        }
    }

    public static class Detail extends Requester {
        public static final UUID PARAM_POST_ID = UUID.randomUUID();

        public Detail(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            String res_uri = "/note/";
            // A missing id gives the path /note/null.
            setUri(res_uri + (String)param.get(PARAM_POST_ID));
        }
    }

    public static class Suggest extends Requester {
        public static final UUID PARAM_TEXT = UUID.randomUUID();

        public static Map<UUID, String> mapParamString = new HashMap<>();

        static {
            mapParamString.put(PARAM_TEXT, "text");
        }

        /**
         * Queries /search/tags/suggest, sending the caller's text under the text parameter.
         */
        public Suggest(ScreenPage owner, Map<UUID, Object> param) {
            super(owner, param);

            String res_uri = "/search/tags/suggest?" + BareRequester.makeParamString(mapParamString, param);
            setUri(res_uri);
        }
    }
}

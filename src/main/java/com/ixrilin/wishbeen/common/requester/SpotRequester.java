/*
 * Builds the spot-related API requests. Each nested class is a Requester subclass whose
 * constructor turns the caller's UUID-keyed parameter map into a path, HTTP method and body, and
 * hands them to the inherited setters. The UUID keys come from UUID.randomUUID at class load, so
 * they differ on every run and identify parameters only inside the running process. The wire names
 * come from each class's mapping table or from literal JSON field names. Listing and detail
 * requests build their query through BareRequester.makeParamString, while write requests build a
 * Jackson ObjectNode body.
 */
package com.ixrilin.wishbeen.common.requester;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.ImageUploader;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SpotRequester {
	public SpotRequester(Context context) {
	}

	/**
	 * Spot search: every parameter the caller sets is named through mapParamKeys and sent in the
	 * query string of a /spots request, and no method or body is set here.
	 */
	public static class List extends Requester {
		public static final UUID PARAM_OFFSET = UUID.randomUUID();
		public static final UUID PARAM_SIZE = UUID.randomUUID();
		public static final UUID PARAM_SORT_BY = UUID.randomUUID();
		public static final UUID PARAM_SPOT_NAME = UUID.randomUUID();
		public static final UUID PARAM_CATEGORY1 = UUID.randomUUID();
		public static final UUID PARAM_CATEGORY2 = UUID.randomUUID();
		public static final UUID PARAM_LOCATION = UUID.randomUUID();
		public static final UUID PARAM_DISTANCE = UUID.randomUUID();
		public static final UUID PARAM_SEARCH_REGION = UUID.randomUUID();
		public static final UUID PARAM_SCRAP_BOARD = UUID.randomUUID();

		/**
		 * PARAM_NOT_SPOT_ID and PARAM_NOT_SPOT_IDS are separate keys, sent as notSpotId and
		 * notSpotIds respectively.
		 */
		public static final UUID PARAM_NOT_SPOT_ID = UUID.randomUUID();
		public static final UUID PARAM_LINK_WITH_SPOT_ID_FOR_ONE_DAY = UUID.randomUUID();

		public static final UUID PARAM_NOT_SPOT_IDS = UUID.randomUUID();

		public static final UUID PARAM_ONLY_ENABLE_BOOKING = UUID.randomUUID();
		public static final UUID PARAM_ADD_HOTEL_INFOS = UUID.randomUUID();
		public static final UUID PARAM_CHECK_IN_DATE = UUID.randomUUID();
		public static final UUID PARAM_CHECK_OUT_DATE = UUID.randomUUID();
		public static final UUID PARAM_ROOMS = UUID.randomUUID();

		/**
		 * Lookup table from each PARAM_ UUID to the query name passed to makeParamString. It is
		 * public and mutable, so an entry changed anywhere affects every later list request.
		 */
		public static Map<UUID, String> mapParamKeys;

		static {
			mapParamKeys = new HashMap<UUID, String>();
			mapParamKeys.put(PARAM_OFFSET, "offset");
			mapParamKeys.put(PARAM_SIZE, "size");
			mapParamKeys.put(PARAM_SORT_BY, "sortBy");
			mapParamKeys.put(PARAM_SPOT_NAME, "searchByName");
			mapParamKeys.put(PARAM_CATEGORY1, "cat1");
			mapParamKeys.put(PARAM_CATEGORY2, "cat2");
			mapParamKeys.put(PARAM_LOCATION, "location");
			mapParamKeys.put(PARAM_DISTANCE, "distance");
			mapParamKeys.put(PARAM_SEARCH_REGION, "searchByRegion");
			mapParamKeys.put(PARAM_SCRAP_BOARD, "scrapBoard");

			mapParamKeys.put(PARAM_NOT_SPOT_ID, "notSpotId");
			mapParamKeys.put(PARAM_LINK_WITH_SPOT_ID_FOR_ONE_DAY, "linkWithSpotIdForOneDay");

			mapParamKeys.put(PARAM_NOT_SPOT_IDS, "notSpotIds");

			mapParamKeys.put(PARAM_ONLY_ENABLE_BOOKING, "onlyEnableBooking");
			mapParamKeys.put(PARAM_ADD_HOTEL_INFOS, "addHotelInfos");
			mapParamKeys.put(PARAM_CHECK_IN_DATE, "checkInDate");
			mapParamKeys.put(PARAM_CHECK_OUT_DATE, "checkOutDate");
			mapParamKeys.put(PARAM_ROOMS, "rooms");
		}

		public List(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);
			// The query is built from the map exactly as passed; unlike Detail, nothing is added
			// to it first.
			setUri("/spots?" + BareRequester.makeParamString(mapParamKeys, paramMap));
		}
	}

	public static class Detail extends Requester {
		public static final UUID PARAM_ID = UUID.randomUUID();
		public static final UUID PARAM_LANGUAGE = UUID.randomUUID();

		public static Map<UUID, String> mapParamString;

		static {
			mapParamString = new HashMap<UUID, String>();
			mapParamString.put(PARAM_ID, "id");
			mapParamString.put(PARAM_LANGUAGE, "language");
		}

		public Detail(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);

			// Must run before makeParamString. It stores the current language under PARAM_LANGUAGE
			// in the caller's own map, replacing any value set there, so the query always carries
			// language alongside id.
			paramMap.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());

			setUri("/spot?" + BareRequester.makeParamString(mapParamString, paramMap));
		}
	} // SpotRequester.Detail

	/**
	 * Creates a spot with a POST whose JSON body names every field, while the language goes in the
	 * query string rather than the body.
	 */
	public static class Registeration extends Requester {
		public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
		public static final UUID PARAM_NAME = UUID.randomUUID();
		public static final UUID PARAM_ADDRESS = UUID.randomUUID();
		public static final UUID PARAM_CATEGORY = UUID.randomUUID();
		public static final UUID PARAM_CATEGORY2 = UUID.randomUUID();
		public static final UUID PARAM_CITY = UUID.randomUUID();
		public static final UUID PARAM_LOCATION = UUID.randomUUID();
		// options
		public static final UUID PARAM_CLOSE = UUID.randomUUID();
		public static final UUID PARAM_COST = UUID.randomUUID();
		public static final UUID PARAM_DEFAULT_DURATION = UUID.randomUUID();
		public static final UUID PARAM_LINK = UUID.randomUUID();
		public static final UUID PARAM_OPEN = UUID.randomUUID();
		public static final UUID PARAM_PHONE = UUID.randomUUID();
		public static final UUID PARAM_SHORT_DESC = UUID.randomUUID();
		public static final UUID PARAM_WAY = UUID.randomUUID();
		public static final UUID PARAM_SPOT_IMAGES = UUID.randomUUID();

		public Registeration(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);

			paramMap.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
			ObjectMapper objectMapper = new ObjectMapper();
			ObjectNode objectNode = objectMapper.createObjectNode();
			// Each cast requires a String or null under that key, otherwise the constructor throws
			// ClassCastException. A missing field is still written as JSON null, because Jackson
			// stores a null string as a null node.
			objectNode.put("name", (String) paramMap.get(PARAM_NAME));
			objectNode.put("address", (String) paramMap.get(PARAM_ADDRESS));
			objectNode.put("cat1", (String) paramMap.get(PARAM_CATEGORY));
			objectNode.put("cat2", (String) paramMap.get(PARAM_CATEGORY2));
			objectNode.put("city", (String) paramMap.get(PARAM_CITY));
			// location must already be an ObjectNode, not a String.
			objectNode.put("location", (ObjectNode) paramMap.get(PARAM_LOCATION));
			// options
			objectNode.put("close", (String) paramMap.get(PARAM_CLOSE));
			objectNode.put("cost", (String) paramMap.get(PARAM_COST));
			objectNode.put("defaultDuration", (String) paramMap.get(PARAM_DEFAULT_DURATION));
			objectNode.put("link", (String) paramMap.get(PARAM_LINK));
			objectNode.put("open", (String) paramMap.get(PARAM_OPEN));
			objectNode.put("phone", (String) paramMap.get(PARAM_PHONE));
			objectNode.put("shortDesc", (String) paramMap.get(PARAM_SHORT_DESC));
			objectNode.put("way", (String) paramMap.get(PARAM_WAY));
			// spot images
			if (paramMap.get(PARAM_SPOT_IMAGES) != null) {
				objectNode.put("spotImages", (ArrayNode) paramMap.get(PARAM_SPOT_IMAGES));
			}

			// Reads the language back from the map, where it was stored at the top of the
			// constructor.
			setUri("/spot?language=" + paramMap.get(PARAM_LANGUAGE));
			setMethod("POST");
			setData(objectNode);
		}
	} // SpotRequester.Registeration

	/**
	 * Partial update of a spot by PUT: only the option fields the caller supplied appear in the
	 * body, so omitted fields are not sent at all.
	 */
	public static class Modification extends Requester {
		public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
		public static final UUID PARAM_SPOT_ID = UUID.randomUUID();
		public static final UUID PARAM_CLOSE = UUID.randomUUID();
		public static final UUID PARAM_COST = UUID.randomUUID();
		public static final UUID PARAM_DEFAULT_DURATION = UUID.randomUUID();
		public static final UUID PARAM_LINK = UUID.randomUUID();
		public static final UUID PARAM_OPEN = UUID.randomUUID();
		public static final UUID PARAM_PHONE = UUID.randomUUID();
		public static final UUID PARAM_SHORT_DESC = UUID.randomUUID();
		public static final UUID PARAM_WAY = UUID.randomUUID();

		public static Map<UUID, String> mapParamString;

		public Modification(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);

			paramMap.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
			// json object node
			ObjectMapper objectMapper = new ObjectMapper();
			ObjectNode objectNode = objectMapper.createObjectNode();
			if (paramMap.get(PARAM_CLOSE) != null) {
				objectNode.put("close", (String) paramMap.get(PARAM_CLOSE));
			}
			if (paramMap.get(PARAM_COST) != null) {
				objectNode.put("cost", (String) paramMap.get(PARAM_COST));
			}
			if (paramMap.get(PARAM_DEFAULT_DURATION) != null) {
				// defaultDuration must be an Integer here and is written as a JSON number, whereas
				// Registeration casts the same field to String.
				objectNode.put("defaultDuration", (Integer) paramMap.get(PARAM_DEFAULT_DURATION));
			}
			if (paramMap.get(PARAM_LINK) != null) {
				objectNode.put("link", (String) paramMap.get(PARAM_LINK));
			}
			if (paramMap.get(PARAM_OPEN) != null) {
				objectNode.put("open", (String) paramMap.get(PARAM_OPEN));
			}
			if (paramMap.get(PARAM_PHONE) != null) {
				objectNode.put("phone", (String) paramMap.get(PARAM_PHONE));
			}
			if (paramMap.get(PARAM_SHORT_DESC) != null) {
				objectNode.put("shortDesc", (String) paramMap.get(PARAM_SHORT_DESC));
			}
			if (paramMap.get(PARAM_WAY) != null) {
				objectNode.put("way", (String) paramMap.get(PARAM_WAY));
			}
			// The spot id is joined into the path by string concatenation, so any object works
			// through its toString, and an absent id becomes the text null.
			setUri("/spot?id=" + paramMap.get(PARAM_SPOT_ID) + "&language=" + paramMap.get(PARAM_LANGUAGE));
			setMethod("PUT");
			setData(objectNode);
		}
	} // SpotRequester.Modification

	/**
	 * Uploads one image file as multipart form data to /spotimages. The file can be given in the
	 * map at construction or replaced later through setFile.
	 */
	public static class ImageUpload extends Requester implements ImageUploader.ImageUploadRequester {
		public static final UUID PARAM_FILE = UUID.randomUUID();
		/**
		 * The caller's own map, kept by reference, so setFile writes the new file into it.
		 */
		public Map<UUID, Object> mParam;

		public ImageUpload(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);

			mParam = paramMap;
			setData();
		}// ImageUpload

		/**
		 * Rebuilds the request each time it is called: a fresh data map holding the File object
		 * under filename, plus content type and path, so calling it again replaces the previous
		 * body.
		 */
		private void setData() {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("filename", mParam.get(PARAM_FILE));
			setContentType("multipart/form-data");
			setUri("/spotimages");
			setData(data);
		}// setData

		@Override
		public void setFile(File file) {
			// The order matters: setData reads the file from mParam, so storing it afterwards
			// would leave the previous file in the body.
			mParam.put(PARAM_FILE, file);
			setData();
		}// setFile

		@Override
		public File getFile() {
			// Throws ClassCastException if something other than a File was stored under
			// PARAM_FILE, and returns null if nothing was.
			return (File) mParam.get(PARAM_FILE);
		}
	}

	/**
	 * Replaces a spot's image list with a PUT to the same /spot path shape as Modification, but
	 * with a body holding only spotImages.
	 */
	public static class ImageModification extends Requester {
		public static final UUID PARAM_LANGUAGE = UUID.randomUUID();
		public static final UUID PARAM_SPOT_ID = UUID.randomUUID();
		public static final UUID PARAM_SPOT_IMAGES = UUID.randomUUID();

		public static Map<UUID, String> mapParamString;

		public ImageModification(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);

			paramMap.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
			// json object node
			ObjectMapper objectMapper = new ObjectMapper();
			ObjectNode objectNode = objectMapper.createObjectNode();
			// The value must be an ArrayNode. When it is absent, the body still has a spotImages
			// key, which Jackson sets to JSON null.
			objectNode.put("spotImages", (ArrayNode) paramMap.get(PARAM_SPOT_IMAGES));
			setUri("/spot?id=" + paramMap.get(PARAM_SPOT_ID) + "&language=" + paramMap.get(PARAM_LANGUAGE));
			setMethod("PUT");
			setData(objectNode);
		}
	} // SpotRequester.ImageModification

	/**
	 * Posts a favourite change for one spot. The path segment comes from PARAM_WORK, and the body
	 * carries type, spotId and cc.
	 */
	public static class FavorSpot extends Requester {

		public static final UUID PARAM_WISH_OR_BEEN = UUID.randomUUID();
		public static final UUID PARAM_SPOT_ID = UUID.randomUUID();
		public static final UUID PARAM_COUNTRY_CODE = UUID.randomUUID();
		public static final UUID PARAM_WORK = UUID.randomUUID();

		public static final String VALUE_ADD = "add";
		public static final String VALUE_REMOVE = "remove";

		public FavorSpot(ScreenPage page, Map<UUID, Object> paramMap) {
			super(page, paramMap);

			ObjectMapper objectMapper = new ObjectMapper();
			ObjectNode objectNode = objectMapper.createObjectNode();

			objectNode.put("type", (String) paramMap.get(PARAM_WISH_OR_BEEN));
			objectNode.put("spotId", (String) paramMap.get(PARAM_SPOT_ID));
			objectNode.put("cc", (String) paramMap.get(PARAM_COUNTRY_CODE));

			setMethod("POST");
			// toString is called directly, so a missing PARAM_WORK throws NullPointerException
			// while the request is being built.
			setUri("/favorspot/" + paramMap.get(PARAM_WORK).toString());
			// Unlike the other classes here, the body is handed over as serialized JSON text
			// rather than as the ObjectNode.
			setData(objectNode.toString());
		}
	}
} // End of class

/*
 * Builds and keeps the list of city services the app offers, and saves the entries the user added.
 * The constructor fills listService from a root JSON node. Depending on the build AppInfos
 * reports, it keeps either the first city matching that app's type, or the global entry plus every
 * city, all marked default-enabled. It then loads user-added entries from a locale-specific
 * internal file and inserts them at index 1. add, remove and Service.setRead rewrite that file
 * through writeMyServices, which saves only the non-default entries.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.main.city.CityParam;
import com.ixrilin.wishbeen.common.requester.MainPageRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import org.apache.commons.lang3.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class WishBeenServiceHelper {

	@SuppressWarnings("serial")
	public static class ServiceArrayList extends ArrayList<Service> {
		/**
		 * Linear search that returns the first entry whose serviceType equals the argument
		 * exactly, or null when none does. Unlike Service.is, the match is case-sensitive.
		 */
		public Service get(String serviceType) {
			for (int i = 0; i < super.size(); i++)
				if (super.get(i).getServiceType().equals(serviceType))
					return super.get(i);
			return null;
		}
	}

	/**
	 * Holds one city's display fields. Curation tags and community settings are stored as JSON
	 * strings and parsed again on every getter call.
	 */
	public static class Service implements Serializable {
		public String serviceType;
		public String regionName;
		public String searchStr;
		public String jsonCurationTags;
		public String jsonCommunitySettings;
		/**
		 * True for entries built from the bundled root node. writeMyServices skips these, so only
		 * user-added entries are saved to storage.
		 */
		public boolean isDefaultEnabled = false;

		/**
		 * Set true for entries created by add and cleared by setRead, which then saves the change.
		 */
		public boolean isNew = false;

		public String jsonLocation;

		public String countryName;
		public String continentName;


		public String getContinentName() {
			return continentName;
		}

		public String getCountryName() {
			return countryName;
		}

		public String getJsonLocation() {
			return this.jsonLocation;
		}

		/**
		 * The cast expects an array, which is what setData and the constructors always store in
		 * this field.
		 */
		public ArrayNode getNodeCommunitySettings() {
			return (ArrayNode) JsonUtils.stringToJsonNode(jsonCommunitySettings);
		}

		public ArrayNode getNodeCurationTags() {
			return (ArrayNode) JsonUtils.stringToJsonNode(jsonCurationTags);
		}

		public String getRegionName() {
			return regionName;
		}

		/**
		 * An empty serviceType marks an unmanaged entry, whose name is wrapped in brackets; for
		 * example "Paris" becomes "[Paris]".
		 */
		public String getRegionNameForEvent() {
			if (StringUtils.isEmpty(getServiceType()))
				return "[" + regionName + "]";
			else
				return regionName;
		}

		public String getSearchStr() {
			return searchStr;
		}

		public String getServiceType() {
			return serviceType;
		}

		/**
		 * Compares case-insensitively, so "Jeju" matches "JEJU". A null on either side throws
		 * NullPointerException.
		 */
		public boolean is(String serviceType) {
			if (this.serviceType.toLowerCase().equals(serviceType.toLowerCase()))
				return true;
			return false;
		}

		public boolean isGlobal() {
			if ("global".equals(serviceType))
				return true;
			return false;
		}

		public boolean isManagedService() {
			return !StringUtils.isEmpty(this.serviceType);
		}

		public boolean isNew() {
			return isNew;
		}

		/**
		 * Builds a placeholder Service with the same serviceType and an empty region, sends it
		 * through CityParam as the curation request parameters, and copies any returned cityInfo
		 * into this instance via setData. With a listener, the request is asynchronous: a loading
		 * view is shown and the listener gets this Service after success, even when cityInfo is
		 * absent. On error only handleException runs and the listener is not called. Without a
		 * listener, the request runs synchronously on the calling thread and any failure is
		 * rethrown as RuntimeException.
		 */
		public void reset(DefaultEventListener<Service> eventListener) {
			Service copySrc = new Service(this.serviceType, "");
			CityParam cityParam = new CityParam();
			cityParam.setService(copySrc);

			HashMap<UUID, Object> parameters = cityParam.toMap();
			if (eventListener != null) {
				if (BaseWishBeenApplication.currentActivity != null) {
					BaseWishBeenApplication.currentActivity.showLoadingView();
				}
				MainPageRequester.Curation reqcuration = new MainPageRequester.Curation(null, parameters);
				reqcuration.req(new Requester.OnErrorRequestFinishListener() {
					@Override
					public void onError(Exception e) {
						if (BaseWishBeenApplication.currentActivity != null) {
							BaseWishBeenApplication.currentActivity.handleException(e);
						}

					}

					@Override
					public void onSuccess(Response response) {
						if (BaseWishBeenApplication.currentActivity != null) {
							BaseWishBeenApplication.currentActivity.getBaseActivity().hideLoadingView();
						}
						JsonNode b = response.nodeData;
						if (b.has("cityInfo")) {
							Service.this.setData(b.get("cityInfo"));
						}
						eventListener.onEvent(Service.this);
					}
				});
			} else {
				try {
					MainPageRequester.Curation reqcuration = new MainPageRequester.Curation(null, parameters);
					JsonNode b = reqcuration.reqSync().nodeData;
					if (b.has("cityInfo")) {
						Service.this.setData(b.get("cityInfo"));
					}
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

		}

		/**
		 * cityName is required, because get on a missing key returns null and asText then throws.
		 * The other text fields fall back to "" through path. The "all" tag is always inserted at
		 * index 0, so two server tags become three. A missing communitySettings becomes an empty
		 * array, with no "all" entry.
		 */
		public void setData(JsonNode b) {
			regionName = b.get("cityName").asText();
			searchStr = b.path("searchStr").asText();
			countryName = b.path("countryName").asText();
			continentName = b.path("continentName").asText();

			if (b.has("location"))
				jsonLocation = b.get("location").toString();

			ArrayNode arrayCurationTags = (ArrayNode) b.get("specialTipTags");
			if (arrayCurationTags == null) {
				arrayCurationTags = new ObjectMapper()
						.createArrayNode();
			}
			arrayCurationTags.insert(0, WishBeenServiceHelper.makeNodeCurationTagAll());
			this.jsonCurationTags = arrayCurationTags.toString();

			JsonNode jsonCommunitySettings = b.get("communitySettings");
			if (jsonCommunitySettings == null) {
				this.jsonCommunitySettings = new ObjectMapper()
						.createArrayNode().toString();
			} else
				this.jsonCommunitySettings = jsonCommunitySettings.toString();
		}

		/**
		 * Saves only on the first call after isNew was set; later calls return early without
		 * touching storage.
		 */
		public void setRead() {
			if (!this.isNew) {
				return;
			}
			this.isNew = false;
			Initializer.getInstance().serviceHelper.writeMyServices();
		}

		public Service() {
		}

		/**
		 * Copies each field one by one. They are all Strings or booleans, so sharing the
		 * references still gives an independent copy.
		 */
		@Override
		public Service clone() {
			Service t = new Service();
			t.jsonCurationTags = this.jsonCurationTags;
			t.jsonCommunitySettings = this.jsonCommunitySettings;
			t.serviceType = this.serviceType;
			t.regionName = this.regionName;
			t.searchStr = this.searchStr;
			t.countryName = this.countryName;
			t.continentName = this.continentName;
			t.jsonLocation = this.jsonLocation;
			t.isDefaultEnabled = this.isDefaultEnabled;
			t.isNew = this.isNew;
			return t;
		}

		/**
		 * Used for bundled entries; the node must contain serviceType, and its other fields are
		 * read by setData.
		 */
		private Service(JsonNode b) {
			this.serviceType = b.get("serviceType").asText();
			this.setData(b);
		}


		public Service(String serviceType, String regionName) {
			this(serviceType, regionName, false);
		}


		/**
		 * Starts the entry with a tag list and a community-settings list that each hold one "all"
		 * item, and sets searchStr to the region name. A null serviceType becomes "", which makes
		 * the entry unmanaged. BaseWishBeenApplication.currentActivity must be non-null, because
		 * the "all" label comes from its resources.
		 */
		public Service(String serviceType, String regionName, boolean isNew) {
			JsonNode curationTagAll = WishBeenServiceHelper.makeNodeCurationTagAll();
			ArrayNode arrayCurationTags = new ObjectMapper()
					.createArrayNode();
			arrayCurationTags.add(curationTagAll);
			this.jsonCurationTags = arrayCurationTags.toString();

			ObjectNode communitySetting = new ObjectMapper()
					.createObjectNode();
			communitySetting.put("name", BaseWishBeenApplication.currentActivity.getResources().getString(R.string.all));
			ArrayNode arrayCommun = new ObjectMapper()
					.createArrayNode();
			arrayCommun.add(communitySetting);
			this.jsonCommunitySettings = arrayCommun.toString();
			this.serviceType = (serviceType == null) ? "" : serviceType;
			this.regionName = regionName;
			this.searchStr = regionName;
			this.countryName = "";
			this.continentName = "";
			this.isNew = isNew;
		}
	}

	/**
	 * Index 0 holds the first default entry, and user entries are inserted at index 1, ahead of
	 * any other defaults.
	 */
	public ServiceArrayList listService = new ServiceArrayList();

	/**
	 * The file is per locale, so user entries added under one locale are not loaded under another.
	 */
	private String getTargetPath() {
		return Constants.PATH_INTERNAL_DIR_SERVICES + Initializer.getInstance().locale.getCurrentLocale();
	}

	/**
	 * The "all" item has an empty _id and a localized name, and needs currentActivity to be
	 * non-null.
	 */
	public static JsonNode makeNodeCurationTagAll() {
		ObjectNode curationTagAll = new ObjectMapper()
				.createObjectNode();
		curationTagAll.put("_id", "");
		curationTagAll.put("name", BaseWishBeenApplication.currentActivity.getResources().getString(R.string.all));
		return curationTagAll;
	}

	/**
	 * Saves only serviceType, regionName and isNew; other fields are rebuilt with defaults on
	 * reload. Each entry is inserted at index 0, so the file is in reverse list order. For
	 * example, a list [D, U1, U2] is saved as [U2, U1]. The constructor then inserts U2 and then
	 * U1 at index 1, giving [D, U1, U2] again.
	 */
	private void writeMyServices() {
		ArrayNode arrayMyTypes = new ObjectMapper()
				.createArrayNode();
		for (int i = 0; i < this.listService.size(); i++) {
			Service t = this.listService.get(i);
			if (t.isDefaultEnabled)
				continue;

			ObjectNode myServiceType = new ObjectMapper()
					.createObjectNode();
			myServiceType.put("serviceType", t.getServiceType());
			myServiceType.put("regionName", t.getRegionName());
			myServiceType.put("isNew", t.isNew());
			arrayMyTypes.insert(0, myServiceType);
		}

		WishBeenUtils.writeInInternalStorage(getTargetPath(), arrayMyTypes.toString());
	}

	/**
	 * Rejects a duplicate by exact serviceType. The new entry goes to index 1 marked new, so the
	 * list must already hold at least one entry; the change is then saved.
	 */
	public boolean add(String serviceType, String regionname) {
		if (this.has(serviceType))
			return false;
		this.listService.add(1, new Service(serviceType, regionname, true));
		writeMyServices();
		return true;
	}

	public Service get(String serviceType) {
		return this.listService.get(serviceType);
	}

	public Service get(int i) {
		return this.listService.get(i);
	}


	/**
	 * Returns a new list, but it shares the same Service objects, so changes to them show in both
	 * lists.
	 */
	public ServiceArrayList getListDefaultService() {
		ServiceArrayList list = new ServiceArrayList();
		for (int i = 0; i < this.listService.size(); i++) {
			Service t = this.get(i);
			if (t.isDefaultEnabled)
				list.add(t);
		}
		return list;
	}

	public boolean has(String serviceType) {
		for (int i = 0; i < this.listService.size(); i++) {
			Service t = this.get(i);
			if (t.serviceType.equals(serviceType))
				return true;
		}
		return false;
	}

	/**
	 * Removes only the first match and saves. A removed default entry is not recorded in the file,
	 * so it comes back the next time the helper is built.
	 */
	public boolean remove(String serviceType) {
		for (int i = 0; i < this.listService.size(); i++) {
			Service t = this.get(i);
			if (t.serviceType.equals(serviceType)) {
				this.listService.remove(t);
				writeMyServices();
				return true;
			}
		}
		return false;
	}

	public int size() {
		return this.listService.size();
	}


	public WishBeenServiceHelper(JsonNode rootNode) {
		JsonNode jsonCities = rootNode.get("cities");
		JsonNode jsonGlobalCities = rootNode.get("global");

		// The three single-city branches work the same way: they keep only the first city whose
		// type matches APP_TYPE, ignoring case. If no city matches, the list stays empty.
		AppInfos.App whoami = AppInfos.mAppInfos.whoAmI();
		if (whoami.equals(AppInfos.APP_JEJU)) {
			for (int i = 0; i < jsonCities.size(); i++) {
				JsonNode serviceInfo = jsonCities.get(i);
				Service t = new Service(serviceInfo);
				if (t.is(whoami.APP_TYPE)) {
					t.isDefaultEnabled = true;
					listService.add(t);
					break;
				}
			}

		} else if (whoami.equals(AppInfos.APP_SINGAPORE)) {
			for (int i = 0; i < jsonCities.size(); i++) {
				JsonNode serviceInfo = jsonCities.get(i);
				Service t = new Service(serviceInfo);
				if (t.is(whoami.APP_TYPE)) {
					t.isDefaultEnabled = true;
					listService.add(t);
					break;
				}
			}
		} else if (whoami.equals(AppInfos.APP_MARIEINJEJU)) {
			for (int i = 0; i < jsonCities.size(); i++) {
				JsonNode serviceInfo = jsonCities.get(i);
				Service t = new Service(serviceInfo);
				if (t.is(whoami.APP_TYPE)) {
					t.isDefaultEnabled = true;
					listService.add(t);
					break;
				}
			}
		} else {
			// Other builds put the global entry at index 0, followed by every city in source
			// order.
			Service t = new Service(jsonGlobalCities);
			t.isDefaultEnabled = true;
			listService.add(t);

			for (int i = 0; i < jsonCities.size(); i++) {
				JsonNode serviceInfo = jsonCities.get(i);
				Service service = new Service(serviceInfo);
				service.isDefaultEnabled = true;
				listService.add(service);
			}
		}


		/***
		 * read from user defined
		 */
		String sMyTypes = "";
		// A missing file just means the user has added nothing yet. Any other read error is
		// rethrown without its cause.
		try {
			sMyTypes = WishBeenUtils.readFromInternalStorage(getTargetPath());
		} catch (FileNotFoundException e) {
			/**
			 * 파일이 없을 수 있음.
			 */
		} catch (IOException e) {
			throw new RuntimeException();
		}

		if (!StringUtils.isEmpty(sMyTypes)) {
			ArrayNode arrayMyTypes = (ArrayNode) JsonUtils.stringToJsonNode(sMyTypes);
			for (int i = 0; i < arrayMyTypes.size(); i++) {
				JsonNode nodeMyType = arrayMyTypes.get(i);
				String serviceType = nodeMyType.get("serviceType").asText();
				String regionName = nodeMyType.get("regionName").asText();
				// Entries saved without an isNew key load as not new.
				boolean isNew = nodeMyType.path("isNew").asBoolean(false);
				Service t = new Service(serviceType, regionName, isNew);
				t.isDefaultEnabled = false;
				// Inserting each item at index 1 reverses the reversed order that writeMyServices
				// saved, which restores the original order.
				listService.add(1, t);
			}
		}
	}

}

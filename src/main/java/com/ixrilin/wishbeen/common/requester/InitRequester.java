/*
 * Groups the requests used at app start-up and for push setup, each a nested Requester subclass
 * whose constructor fully configures one call by setting its URI, HTTP method and body or query
 * string. Callers pass values in a map keyed by the class's UUID constants, which are generated
 * randomly when the class loads, so a key works only when read from the constant itself. JSON
 * bodies are built with Jackson. Query strings come from BareRequester.makeParamString, given a
 * static key-to-name table and the values. Device identity comes from Utils.getDeviceId on the
 * application context, and language from the Initializer singleton's locale.
 */
package com.ixrilin.wishbeen.common.requester;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InitRequester {
	public static class SetLanguage extends Requester {
		/**
		 * Key for the language code sent in the JSON body; the value must be a String or the cast
		 * below fails.
		 */
		public final static UUID PARAM_LANGUAGE = UUID.randomUUID();
		
		public SetLanguage(
				ScreenPage fromPage, 
				Map<UUID, Object> valueParams) {
			super(fromPage, valueParams);
			
			// A missing entry yields null, which Jackson's put stores as a JSON null for language.
			String language = (String) valueParams.get(PARAM_LANGUAGE);
			
			ObjectNode jData = new ObjectMapper().createObjectNode();
			jData.put("language", language);
			
			setUri("/users/setLanguage");
			setMethod("POST");
			setData(jData);
		}
	}

	public static class PushSetting extends Requester {
		/**
		 * Key for the value sent as isReceived; it must be a Boolean or the cast fails.
		 */
		public final static UUID PARAM_IS_RECEIVED = UUID.randomUUID();
		
		public PushSetting(
				ScreenPage fromPage, 
				Map<UUID, Object> valueParams) {
			super(fromPage, valueParams);
			
			ObjectNode jData = new ObjectMapper().createObjectNode();
			jData.put("deviceId", Utils.getDeviceId(BaseWishBeenApplication.context));
			jData.put("isReceived", (Boolean) valueParams.get(PARAM_IS_RECEIVED));
			
			setUri("/push/setting");
			setMethod("POST");
			setData(jData.toString());
		}
	}
	
	public static class GetPushInfo extends Requester {
		public final static UUID PARAM_DEVICE_ID = UUID.randomUUID();
		
		/**
		 * Translates the UUID key into its query-string name; being public static, it is shared by
		 * every instance.
		 */
		public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
		
		static {
			mapParamString.put(PARAM_DEVICE_ID, "deviceId");
		}
		
		public GetPushInfo(
				ScreenPage fromPage) {
			super(fromPage, null);
			
			// The constructor builds its own value map instead of taking one, so the device id
			// always comes from the application context.
			Map<UUID, Object> valueParams = new HashMap<UUID, Object>();
			valueParams.put(PARAM_DEVICE_ID, Utils.getDeviceId(BaseWishBeenApplication.context));
			
			setUri(
				"/push/device?" +
				BareRequester.makeParamString(mapParamString, valueParams));
		}
	}
	
	public static class PushUnregistration extends Requester {
		public PushUnregistration(
				ScreenPage fromPage) {
			super(fromPage, null);
			
			ObjectNode jData = new ObjectMapper().createObjectNode();
			jData.put("deviceId", Utils.getDeviceId(BaseWishBeenApplication.context));
			
			setUri("/push/unregistration");
			setMethod("POST");
			setData(jData.toString());
		}
	}
	
	public static class PushRegistration extends Requester {
		public final static UUID PARAM_REGISTRATION_ID = UUID.randomUUID();
		
		public PushRegistration(
				ScreenPage fromPage, 
				Map<UUID, Object> valueParams) {
			super(fromPage, valueParams);
			
			ObjectNode jData = new ObjectMapper().createObjectNode();
			jData.put("deviceId", Utils.getDeviceId(BaseWishBeenApplication.context));
			jData.put("type", "android");
			jData.put("token", (String) valueParams.get(PARAM_REGISTRATION_ID));
			// The language sent with the token is the current locale's, not a value from the
			// caller's map.
			jData.put("language", Initializer.getInstance().locale.getCurrentParamLanguage());
			
			setUri("/push/registration");
			setMethod("POST");
			setData(jData.toString());
		}
	}
	
	public static class VersionInfo extends Requester {
		public final static UUID PARAM_REGISTRATION_ID = UUID.randomUUID();
		
		public VersionInfo(
				ScreenPage fromPage) {
			super(fromPage, null);
			
			// Only this request replaces the host URL: the root held by Initializer, a slash, then
			// the application's host suffix.
			setRequestHostUrl(Initializer.getInstance().requestHostRoot + "/" + BaseWishBeenApplication.wishbeenApplication.getRequestHostSurfix());
			
			setUri("/versionInfo");
			setMethod("GET");
		}
	}

	public static class Fetch extends Requester {
		public final static UUID PARAM_LANGUAGE = UUID.randomUUID();
		public final static UUID PARAM_DEFINE = UUID.randomUUID();
		public final static UUID PARAM_OSTYPE = UUID.randomUUID();
		public final static UUID PARAM_ME = UUID.randomUUID();
		public final static UUID PARAM_APP_TYPE = UUID.randomUUID();

		public static Map<UUID, String> mapParamKeys = new HashMap<UUID, String>();
		
		static {
			mapParamKeys.put(PARAM_LANGUAGE, "language");
			mapParamKeys.put(PARAM_DEFINE, "define");
			mapParamKeys.put(PARAM_OSTYPE, "osType");
			mapParamKeys.put(PARAM_ME, "me");
			
			// The appType name is registered only when the running app identifies as MarieInJeju;
			// the constructor adds its value under the same test, so the name table and the value
			// map stay aligned.
			if(AppInfos.mAppInfos.whoAmI().toString().equals("MarieInJeju")) {
				mapParamKeys.put(PARAM_APP_TYPE, "appType");
			}
		}
		
		public Fetch(
				ScreenPage fromPage) {
			super(fromPage, null);

			Map<UUID, Object> valueParams = new HashMap<UUID, Object>();
			
			// For other apps the query carries four fixed fields: language from the locale,
			// define=true, osType=ANDROID and me=true.
			valueParams.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
			valueParams.put(PARAM_DEFINE, "true");
			valueParams.put(PARAM_OSTYPE, "ANDROID");
			valueParams.put(PARAM_ME, "true");
			
			if(AppInfos.mAppInfos.whoAmI().toString().equals("MarieInJeju")) {
				valueParams.put(PARAM_APP_TYPE, "MarieInJeju");
			}
			
			setUri(
				"/initdata?" +
				BareRequester.makeParamString(mapParamKeys, valueParams));
		}
	}
}

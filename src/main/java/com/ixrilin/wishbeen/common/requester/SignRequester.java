/*
 * Builds the account and sign-in requests for the WishBeen server, one nested Requester subclass
 * per endpoint. Each constructor takes the caller's screen and a parameter map keyed by that
 * class's own UUID constants. Most constructors set an HTTP method and a path through the
 * inherited setters, and most also set a JSON body built with Jackson. The email and nickname
 * checks and the verify-email resend set none of these and instead pass a query string straight to
 * RequestSender.send. Because the keys are random per run, callers must look values up through the
 * constants of the same nested class, and some constructors add entries to the caller's map before
 * reading it.
 */
package com.ixrilin.wishbeen.common.requester;

import c.a.a.a.RequestSender;
import c.a.a.a.Shorthand;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignRequester {
    public static class WishbeenLogin extends Requester {
        /**
         * Keys are generated with UUID.randomUUID() when the class loads, so they differ on every
         * run and between nested classes. A map filled with SignUp.PARAM_EMAIL, for example, has
         * no entry under WishbeenLogin.PARAM_EMAIL.
         */
        public static final UUID PARAM_EMAIL = UUID.randomUUID();
        public static final UUID PARAM_PASSWORD = UUID.randomUUID();

        public WishbeenLogin(ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);
            ObjectMapper mapper = new ObjectMapper();
            ObjectNode node = mapper.createObjectNode();

            Shorthand.putParam(params, PARAM_EMAIL, node, "email");
            Shorthand.putParam(params, PARAM_PASSWORD, node, "password");
            // Sent as the string "true" rather than a JSON boolean, so the body carries
            // "remember":"true".
            node.put("remember", "true");

            setMethod("POST");
            setUri("/users/login");
            // The body is serialized to text here, during construction, so later changes to params
            // do not reach the request.
            setData(node.toString());
        }
    }

    public static class VerifyEmail extends Requester {
        public static final UUID PARAM_EMAIL = UUID.randomUUID();
        public static final UUID PARAM_AUTH_KEY = UUID.randomUUID();

        public VerifyEmail(ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);
            // Unlike the JSON requests, this one carries everything in the URI and sets no data.
            setMethod("GET");
            // Both values go into the query string URL-encoded. A missing key shows up as the
            // text "null".
            setUri("/verifyingEmail?email=" + Utils.encodeParam(String.valueOf(params.get(PARAM_EMAIL))) + "&authKey=" + Utils.encodeParam(String.valueOf(params.get(PARAM_AUTH_KEY))));
        }
    }

    public static class SignUp extends Requester {
        public static final UUID PARAM_USERNAME = UUID.randomUUID();
        public static final UUID PARAM_PASSWORD = UUID.randomUUID();
        public static final UUID PARAM_NICKNAME = UUID.randomUUID();
        public static final UUID PARAM_FBID = UUID.randomUUID();
        public static final UUID PARAM_EMAIL = UUID.randomUUID();
        public static final UUID PARAM_PROFILE_IMG = UUID.randomUUID();
        public static final UUID PARAM_OPTIONAL_PRIVACY = UUID.randomUUID();

        public SignUp(ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);

            // The e-mail address doubles as fbID and user name
            params.put(PARAM_FBID, params.get(PARAM_EMAIL));
            params.put(PARAM_USERNAME, params.get(PARAM_EMAIL));

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode node = mapper.createObjectNode();

            // These run after the two puts above, so username and fbID are read back as the
            // e-mail, and the caller's map keeps the added entries.
            Shorthand.putParam(params, PARAM_USERNAME, node, "username");
            Shorthand.putParam(params, PARAM_PASSWORD, node, "password");
            Shorthand.putParam(params, PARAM_NICKNAME, node, "nickname");
            Shorthand.putParam(params, PARAM_FBID, node, "fbID");
            Shorthand.putParam(params, PARAM_EMAIL, node, "email");
            // The value must be a Boolean or the cast throws ClassCastException. A missing key
            // yields null, which Jackson's put(String, Boolean) writes as JSON null.
            node.put("optionalPrivacy", (Boolean)params.get(PARAM_OPTIONAL_PRIVACY));

            setMethod("POST");
            setUri("/users/new_user");
            setData(node.toString());
        }
    }

    public static class ForgotPassword extends Requester {
        public ForgotPassword(ScreenPage activity, String email) {
            // Takes no parameter map. The email is appended to the query URL-encoded.
            super(activity, null);
            setMethod("GET");
            setUri("/users/findPassword?email="+Utils.encodeParam(email));
        }
    }

    public static class FacebookLogin extends Requester {
        public static final UUID PARAM_ACCESS_TOKEN = UUID.randomUUID();

        public static Map<UUID, String> mapParamString = new HashMap<>();
        static {
            // Filled once, at class load, with an "accessToken":"…" text fragment that wraps this
            // key's own UUID.
            mapParamString.put(PARAM_ACCESS_TOKEN, Shorthand.builder("\"accessToken\":\"").append(PARAM_ACCESS_TOKEN).append("\"").toString());
        }

        public FacebookLogin(ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode node = mapper.createObjectNode();

            // The JSON field is access_token, not the accessToken spelling used in mapParamString.
            Shorthand.putParam(params, PARAM_ACCESS_TOKEN, node, "access_token");
            node.put("remember", "true");

            setMethod("POST");
            setUri("/auth/json/facebook");
            setData(node.toString());
        }
    }

    public static class GoogleLogin extends Requester {
        public static final UUID PARAM_ACCESS_TOKEN = UUID.randomUUID();
        public static final UUID PARAM_CODE = UUID.randomUUID();

        public static Map<UUID, String> mapParamString = new HashMap<>();
        static {
            mapParamString.put(PARAM_CODE, Shorthand.builder("\"code\":\"").append(PARAM_CODE).append("\"").toString());
        }

        public GoogleLogin(ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode node = mapper.createObjectNode();

            // Reads the client id through the static application instance, so that instance must
            // be set before this constructor runs or the call throws NullPointerException.
            node.put("cid", BaseWishBeenApplication.wishbeenApplication.getGoogleOauthClientId());
            Shorthand.putParam(params, PARAM_CODE, node, "code");
            node.put("remember", "true");

            setMethod("POST");
            setUri("/auth/json/google/app");
            setData(node.toString());
        }
    }

    public static class VerifyUser extends Requester {
        public static final UUID PARAM_SNS_PROVIDER = UUID.randomUUID();
        public static final UUID PARAM_SNS_UUID = UUID.randomUUID();
        public static final UUID PARAM_AUTH_KEY = UUID.randomUUID();
        public static final UUID PARAM_EMAIL = UUID.randomUUID();
        public static final UUID PARAM_ACCESS_TOKEN = UUID.randomUUID();
        public static final UUID PARAM_PASSWORD = UUID.randomUUID();
        public static final UUID PARAM_CLIENT = UUID.randomUUID();

        public VerifyUser(ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);

            // Forces client to "android" in the caller's map, overwriting any value passed in, so
            // the putParam for PARAM_CLIENT below always finds it.
            params.put(PARAM_CLIENT, "android");

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode node = mapper.createObjectNode();

            Shorthand.putParam(params, PARAM_SNS_PROVIDER, node, "snsProvider");
            Shorthand.putParam(params, PARAM_SNS_UUID, node, "snsUuid");
            Shorthand.putParam(params, PARAM_AUTH_KEY, node, "authKey");
            Shorthand.putParam(params, PARAM_EMAIL, node, "email");
            Shorthand.putParam(params, PARAM_ACCESS_TOKEN, node, "accessToken");
            Shorthand.putParam(params, PARAM_PASSWORD, node, "password");
            Shorthand.putParam(params, PARAM_CLIENT, node, "client");

            setMethod("POST");
            setUri("/updateWishBeenUser4Login");
            setData(node.toString());
        }
    }

    public static class AccountConnectionWithGoogle extends Requester {
        public static final UUID PARAM_ACCESS_TOKEN = UUID.randomUUID();
        public static final UUID PARAM_CODE = UUID.randomUUID();

        public AccountConnectionWithGoogle(ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode node = mapper.createObjectNode();

            // The body holds the same cid and code as GoogleLogin but has no remember field, and
            // it goes to the profile connect path.
            node.put("cid", BaseWishBeenApplication.wishbeenApplication.getGoogleOauthClientId());
            Shorthand.putParam(params, PARAM_CODE, node, "code");

            setMethod("POST");
            setUri("/profile/json/connect/google/app");
            setData(node.toString());
        }
    }

    public static class AccountConnectionWithFacebook extends Requester {
        public static final UUID PARAM_ACCESS_TOKEN = UUID.randomUUID();

        public AccountConnectionWithFacebook(ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode node = mapper.createObjectNode();

            // Same access_token field as FacebookLogin, but without remember and sent to the
            // profile connect path.
            Shorthand.putParam(params, PARAM_ACCESS_TOKEN, node, "access_token");

            setMethod("POST");
            setUri("/profile/json/connect/facebook");
            setData(node.toString());
        }
    }

    public static class AccountDisconnectionWithSns extends Requester {
        public static final UUID PARAM_PROVIDER_CODE = UUID.randomUUID();

        public static Map<UUID, String> mapParamString = new HashMap<>();
        static {
            // Same fragment pattern as FacebookLogin, here for providerCode. The constructor below
            // writes the JSON field under that same name.
            mapParamString.put(PARAM_PROVIDER_CODE, Shorthand.builder("\"providerCode\":\"").append(PARAM_PROVIDER_CODE).append("\"").toString());
        }

        public AccountDisconnectionWithSns(ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode node = mapper.createObjectNode();

            Shorthand.putParam(params, PARAM_PROVIDER_CODE, node, "providerCode");

            setMethod("POST");
            setUri("/profile/disconnectAccount");
            setData(node.toString());
        }
    }

    public static class Logout extends Requester {
        public Logout(ScreenPage activity) {
            // Takes no parameters, so the map is null, and the body is set to the empty string
            // rather than to JSON.
            super(activity, null);

            setMethod("POST");
            setUri("/users/logout");
            setData("");
        }
    }

    public static class CheckDuplEmail extends Requester {
        public static final UUID PARAM_EMAIL = UUID.randomUUID();

        public static Map<UUID, String> mapEmailParamString = new HashMap<>();
        static {
            mapEmailParamString.put(PARAM_EMAIL, "email");
        }

        public CheckDuplEmail(ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);

            // Unlike the JSON requests, this constructor sets no method, URI or data and sends
            // immediately. RequestSender.send gets the path ending in "?", the query that
            // makeParamString builds from mapEmailParamString (PARAM_EMAIL to the name "email"),
            // and this object.
            RequestSender.send("/users/checkEmail?",
                    BareRequester.makeParamString(mapEmailParamString, params),
                    this);
        }
    }

    public static class CheckDuplNickName extends Requester {
        public static final UUID PARAM_NICKNAME = UUID.randomUUID();

        public static Map<UUID, String> mapNickNameParamString = new HashMap<>();
        static {
            mapNickNameParamString.put(PARAM_NICKNAME, "nickname");
        }

        public CheckDuplNickName(ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);


            // Sends immediately, like CheckDuplEmail, with PARAM_NICKNAME mapped to the query name
            // "nickname".
            RequestSender.send("/users/checknickname?",
                    BareRequester.makeParamString(mapNickNameParamString, params),
                    this);
        }
    }

    public static class ConnectEmail extends Requester {
        public static final UUID PARAM_EMAIL = UUID.randomUUID();
        public static final UUID PARAM_PASSWORD = UUID.randomUUID();

        public ConnectEmail(ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode node = mapper.createObjectNode();

            Shorthand.putParam(params, PARAM_EMAIL, node, "email");
            Shorthand.putParam(params, PARAM_PASSWORD, node, "password");

            // The only request in this class that uses PUT.
            setMethod("PUT");
            setUri("/connectEmailForLogin");
            setData(node.toString());
        }
    }

    public static class ResendVerifyEmail extends Requester {
        public static final UUID PARAM_EMAIL = UUID.randomUUID();

        public static Map<UUID, String> map = new HashMap<>();
        static {
            map.put(PARAM_EMAIL, "email");
        }

        public ResendVerifyEmail(ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);

            // Sends immediately, like CheckDuplEmail. The map is the one-entry table from
            // PARAM_EMAIL to "email".
            RequestSender.send("/users/resend/verify/email?",
                    BareRequester.makeParamString(map, params),
                    this);
        }
    }

    public static class ChangePassword extends Requester {
        public static final UUID PARAM_CURRENT_PASSWORD = UUID.randomUUID();
        public static final UUID PARAM_NEW_PASSWORD = UUID.randomUUID();

        public ChangePassword(ScreenPage activity, Map<UUID, Object> params) {
            super(activity, params);

            ObjectMapper mapper = new ObjectMapper();
            ObjectNode node = mapper.createObjectNode();

            // The server's field names are currentPasswd and newPasswd, which differ from the
            // constant names.
            Shorthand.putParam(params, PARAM_CURRENT_PASSWORD, node, "currentPasswd");
            Shorthand.putParam(params, PARAM_NEW_PASSWORD, node, "newPasswd");

            setMethod("POST");
            setUri("/profile/changePassword");
            setData(node.toString());
        }
    }
}

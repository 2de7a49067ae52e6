/*
 * Part of the local replacement of the app's API server (see WishBeenServer): the account area.
 * Sign-up with email and its checks, email verification, log-in with email, Facebook or Google,
 * forgot password, the email account settings, connecting and disconnecting Facebook or Google,
 * log-out and push unregistration, the users/id page, on the Store's users and sessions.
 *
 * Facebook and Google are not reachable here: the server's view of them is the seed's
 * "snsAccounts" (what each provider would answer for an access token or a server auth code).
 * Mail is not sent: each mail the server would send is kept in an outbox (mails()), with the
 * verification key it carries.
 */
package wishbeen.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Handles the account endpoints of the local server: routes() registers one lambda per path, and
 * each lambda reaches the live instance through WishBeenServer.store(), turns the request body
 * into checked fields with body() and text() (a missing or blank field throws ERR_INVALID_PARAM),
 * and calls a method that reads and changes the Store's user nodes in place while holding the
 * Store's monitor. Routes for a logged-in user first resolve the session's user with me(), which
 * throws ERR_NO_MEMBER_SESSION when there is none. Log-in paths end in openSession, which gets a
 * session id from the Store and sets it as a cookie; logout closes it again.
 */
public final class AccountStore {

    private static final Pattern EMAIL = Pattern.compile("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9.]+");
    private static final Pattern PASSWORD = Pattern.compile("(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]{6,20}");
    private static final Pattern NICKNAME = Pattern.compile("[ㄱ-ㅎ가-힣a-zA-Z0-9*]{4,30}");

    private final Store store;
    /** "fa:" + access token or "go:" + server auth code to {uuid, email, name}. */
    private final Map<String, ObjectNode> snsAccounts = new LinkedHashMap<>();
    private final List<ObjectNode> mails = new ArrayList<>();
    private int nextUser = 1;

    AccountStore(Store store, JsonNode seedSnsAccounts) {
        this.store = store;
        for (JsonNode a : seedSnsAccounts) {
            // Unlike Facebook and Google, which check a token themselves, this lookup is the whole
            // check: the key joins the seed entry's provider and token, so a log-in or connect
            // with any token that is not in the seed fails in snsAccount with the
            // could-not-be-verified message.
            snsAccounts.put(a.path("provider").asText() + ":" + a.path("token").asText(), (ObjectNode) a);
        }
    }

    /** The routes of this area; WishBeenServer adds them to its list. */
    static void routes() {
        WishBeenServer.route("GET", "/users/checkEmail", r -> a().checkEmail(r.params.get("email")));
        WishBeenServer.route("GET", "/users/checknickname", r -> a().checkNickname(r.params.get("nickname")));
        WishBeenServer.route("POST", "/users/new_user", r -> a().newUser(body(r)));
        WishBeenServer.route("GET", "/verifyingEmail", r -> a().verifyEmail(r.params.get("email"), r.params.get("authKey")));
        WishBeenServer.route("POST", "/users/login", r -> a().login(r, body(r)));
        WishBeenServer.route("POST", "/auth/json/facebook", r -> a().snsLogin(r, "fa", text(body(r), "access_token")));
        WishBeenServer.route("POST", "/auth/json/google/app", r -> a().snsLogin(r, "go", googleCode(body(r))));
        WishBeenServer.route("POST", "/users/setLanguage", r -> a().setLanguage(r, body(r)));
        WishBeenServer.route("GET", "/users/findPassword", r -> a().findPassword(r.params.get("email")));
        WishBeenServer.route("PUT", "/connectEmailForLogin", r -> a().connectEmail(me(r), body(r)));
        WishBeenServer.route("GET", "/users/resend/verify/email", r -> a().resendVerifyMail(me(r), r.params.get("email")));
        WishBeenServer.route("POST", "/profile/changePassword", r -> a().changePassword(me(r), body(r)));
        WishBeenServer.route("POST", "/profile/json/connect/facebook", r -> a().connect(me(r), "fa", text(body(r), "access_token")));
        WishBeenServer.route("POST", "/profile/json/connect/google/app", r -> a().connect(me(r), "go", googleCode(body(r))));
        WishBeenServer.route("POST", "/profile/disconnectAccount", r -> a().disconnect(me(r), text(body(r), "providerCode")));
        WishBeenServer.route("POST", "/updateWishBeenUser4Login", r -> a().setSnsUserPassword(r.userId, body(r)));
        WishBeenServer.route("POST", "/users/logout", r -> a().logout(r));
        WishBeenServer.route("POST", "/push/unregistration", r -> a().unregisterDevice(text(body(r), "deviceId")));
        WishBeenServer.route("GET", "/users/id/*", r -> a().userInfo(r.path.substring("/users/id/".length()), r.userId));
    }

    private static AccountStore a() {
        return WishBeenServer.store().accounts;
    }

    /*-----------------------------------------------------------------------*/
    /*   For tests and the operator                                          */
    /*-----------------------------------------------------------------------*/

    /** The mails the server has "sent", oldest first: {to, type (verifyEmail|findPassword), authKey}. */
    public List<ObjectNode> mails() {
        synchronized (store) {
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode m : mails) out.add(m.deepCopy());
            return out;
        }
    }

    /** The stored user with this email (ignoring case), or null; a copy. */
    public ObjectNode userByEmail(String email) {
        synchronized (store) {
            ObjectNode u = findByEmail(email);
            return u == null ? null : u.deepCopy();
        }
    }

    /*-----------------------------------------------------------------------*/
    /*   Sign-up and verification                                            */
    /*-----------------------------------------------------------------------*/

    /** GET users/checkEmail: refused when malformed or taken; {} when free. */
    ObjectNode checkEmail(String email) {
        synchronized (store) {
            checkFreeEmail(email, null);
            return Store.JSON.createObjectNode();
        }
    }

    /** GET users/checknickname: refused when taken; {} (empty: free) otherwise. */
    ObjectNode checkNickname(String nickname) {
        synchronized (store) {
            if (isEmpty(nickname)) throw invalid("Enter a nickname.");
            if (findByNickname(nickname) != null) throw invalid("The nickname " + nickname.trim() + " is already in use.");
            return Store.JSON.createObjectNode();
        }
    }

    /** POST users/new_user: a new user whose email waits for verification; a verify mail is sent. */
    ObjectNode newUser(JsonNode body) {
        synchronized (store) {
            String email = text(body, "email");
            String password = text(body, "password");
            String nickname = text(body, "nickname");
            checkFreeEmail(email, null);
            checkPassword(password);
            if (!NICKNAME.matcher(nickname).matches()) throw invalid("A nickname has 4 to 30 letters or digits.");
            checkNickname(nickname);
            ObjectNode user = newUserNode(nickname, email);
            user.put("password", password);
            user.put("stateConnectedEmail", "notVerifiedEmail");
            user.put("optionalPrivacy", body.path("optionalPrivacy").asBoolean(false));
            sendVerifyMail(user);
            return store.me(user, "en");
        }
    }

    /** GET verifyingEmail: the key of the latest verify mail connects the email; answers a message. */
    JsonNode verifyEmail(String email, String authKey) {
        synchronized (store) {
            ObjectNode user = findByEmail(email);
            if (user == null || isEmpty(authKey) || !authKey.equals(user.path("authKey").asText())) {
                throw invalid("This verification link is not valid or has expired.");
            }
            user.remove("authKey");
            user.put("stateConnectedEmail", "connected");
            return Store.JSON.getNodeFactory().textNode("Your email " + user.path("email").asText() + " is verified. You can log in with it now.");
        }
    }

    /*-----------------------------------------------------------------------*/
    /*   Log-in and log-out                                                  */
    /*-----------------------------------------------------------------------*/

    /** POST users/login: right email and password of a verified email account; opens a session. */
    ObjectNode login(WishBeenServer.Request r, JsonNode body) {
        ObjectNode user;
        synchronized (store) {
            user = findByEmail(text(body, "email"));
            if (user == null || !user.has("password") || !user.get("password").asText().equals(text(body, "password"))) {
                throw invalid("The email or the password is not correct.");
            }
            if (!"connected".equals(user.path("stateConnectedEmail").asText())) {
                throw invalid("Verify your email first: open the link in the mail we sent to " + user.path("email").asText() + ".");
            }
        }
        return openSession(r, user);
    }

    /**
     * POST auth/json/facebook and auth/json/google/app: the provider's account for the token is
     * found by its uuid, else by its email (and the provider is connected to it), else created.
     */
    ObjectNode snsLogin(WishBeenServer.Request r, String provider, String token) {
        ObjectNode user;
        synchronized (store) {
            ObjectNode sns = snsAccount(provider, token);
            user = findByProvider(provider, sns.path("uuid").asText());
            if (user == null) {
                user = findByEmail(sns.path("email").asText());
                if (user == null) {
                    user = newUserNode(freeNickname(sns.path("name").asText("Traveler")), sns.path("email").asText());
                    user.put("stateConnectedEmail", "noEmailAccount");
                }
                addProvider(user, provider, sns.path("uuid").asText());
            }
        }
        return openSession(r, user);
    }

    private ObjectNode openSession(WishBeenServer.Request r, ObjectNode user) {
        String sid = store.openSession(user.get("_id").asText());
        WishBeenServer.setSessionCookie(r.exchange, sid);
        synchronized (store) {
            ObjectNode out = Store.JSON.createObjectNode();
            out.set("user", store.me(user, lang(user.path("language").asText())));
            return out;
        }
    }

    /** POST users/setLanguage: kept on the user when logged in, and as the w_lang cookie. */
    ObjectNode setLanguage(WishBeenServer.Request r, JsonNode body) {
        String language = text(body, "language");
        synchronized (store) {
            if (r.userId != null) store.users().get(r.userId).put("language", language);
        }
        WishBeenServer.addSetCookie(r.exchange, "w_lang=" + language + "; Path=/");
        ObjectNode out = Store.JSON.createObjectNode();
        out.put("language", language);
        return out;
    }

    /** POST users/logout: ends the session. */
    ObjectNode logout(WishBeenServer.Request r) {
        store.closeSession(r.sessionId);
        return Store.JSON.createObjectNode();
    }

    /** POST push/unregistration: the device no longer gets the user's pushes. */
    ObjectNode unregisterDevice(String deviceId) {
        synchronized (store) {
            ObjectNode device = store.devices().get(deviceId);
            if (device == null) throw new Store.ApiException(Store.ERR_NOT_FOUND, "No such device: " + deviceId);
            device.remove("user");
            device.put("updatedAt", Store.iso(System.currentTimeMillis()));
            return device.deepCopy();
        }
    }

    /** GET users/id/{id}: the whole "me" for oneself, else the public profile. */
    ObjectNode userInfo(String id, String sessionUser) {
        synchronized (store) {
            ObjectNode user = store.users().get(id);
            if (user == null) throw new Store.ApiException(Store.ERR_NOT_FOUND, "No such user: " + id);
            ObjectNode me = store.me(user, lang(user.path("language").asText()));
            if (id.equals(sessionUser)) return me;
            for (String f : new String[]{"email", "stateConnectedEmail", "formattedTotalWbp", "formattedTotalCashBack",
                    "newMyNoticeCount", "approvalTravelWriter", "tel", "bankCode", "bankName", "accountNumber", "accountName",
                    "residentRegistrationNumber"}) {
                me.remove(f);
            }
            // others see only the public plans (as plans?ownerId= lists them)
            me.put("myPlanCount", store.plans.values().stream()
                    .filter(p -> id.equals(p.path("authorId").asText()) && p.path("isPublic").asBoolean(true)).count());
            return me;
        }
    }

    /*-----------------------------------------------------------------------*/
    /*   Password and email settings                                         */
    /*-----------------------------------------------------------------------*/

    /** GET users/findPassword: mails a reset link to a known email; answers a message. */
    JsonNode findPassword(String email) {
        synchronized (store) {
            ObjectNode user = findByEmail(email);
            if (user == null || !user.has("password")) throw invalid("No account logs in with " + email + ".");
            mail(user, "findPassword", UUID.randomUUID().toString().replace("-", ""));
            return Store.JSON.getNodeFactory().textNode("A link to set a new password was sent to " + email + ".");
        }
    }

    /** PUT connectEmailForLogin: an email and password to log in with; waits for verification. */
    ObjectNode connectEmail(ObjectNode user, JsonNode body) {
        synchronized (store) {
            String email = text(body, "email");
            String password = text(body, "password");
            if ("connected".equals(user.path("stateConnectedEmail").asText())) throw invalid("Your email account is already connected.");
            checkFreeEmail(email, user);
            checkPassword(password);
            user.put("email", email);
            user.put("password", password);
            user.put("stateConnectedEmail", "notVerifiedEmail");
            sendVerifyMail(user);
            return store.me(user, lang(user.path("language").asText()));
        }
    }

    /** GET users/resend/verify/email: a new verify mail for the user's unverified email. */
    JsonNode resendVerifyMail(ObjectNode user, String email) {
        synchronized (store) {
            if (!"notVerifiedEmail".equals(user.path("stateConnectedEmail").asText())) {
                throw invalid("There is no email waiting for verification.");
            }
            if (email == null || !email.equalsIgnoreCase(user.path("email").asText())) {
                throw invalid("This is not the email of your account.");
            }
            sendVerifyMail(user);
            return Store.JSON.getNodeFactory().textNode("The verification mail was sent again.");
        }
    }

    /** POST profile/changePassword {currentPasswd, newPasswd}: answers a message. */
    JsonNode changePassword(ObjectNode user, JsonNode body) {
        synchronized (store) {
            if (!user.path("password").asText().equals(text(body, "currentPasswd"))) {
                throw invalid("The current password is not correct.");
            }
            String next = text(body, "newPasswd");
            checkPassword(next);
            user.put("password", next);
            return Store.JSON.getNodeFactory().textNode("Your password has been changed.");
        }
    }

    /**
     * POST updateWishBeenUser4Login: a Facebook or Google user sets the password to log in with
     * its email. The account is the one that holds the provider's uuid, proven by the tempUser
     * authKey it was given or by being the session's user.
     */
    JsonNode setSnsUserPassword(String sessionUser, JsonNode body) {
        synchronized (store) {
            ObjectNode user = findByProvider(text(body, "snsProvider"), text(body, "snsUuid"));
            String authKey = body.path("authKey").asText("");
            boolean keyOk = !authKey.isEmpty() && user != null && authKey.equals(user.path("authKey").asText());
            if (user == null || !(keyOk || user.get("_id").asText().equals(sessionUser))) {
                throw new Store.ApiException(Store.ERR_NO_MEMBER_SESSION, "Please log in again.");
            }
            String email = text(body, "email");
            checkFreeEmail(email, user);
            String password = text(body, "password");
            checkPassword(password);
            user.remove("authKey");
            user.put("email", email);
            user.put("password", password);
            user.put("stateConnectedEmail", "connected");
            return store.me(user, lang(user.path("language").asText()));
        }
    }

    /*-----------------------------------------------------------------------*/
    /*   Connected accounts                                                  */
    /*-----------------------------------------------------------------------*/

    /** POST profile/json/connect/facebook and .../google/app: connects the provider's account. */
    ObjectNode connect(ObjectNode user, String provider, String token) {
        synchronized (store) {
            ObjectNode sns = snsAccount(provider, token);
            String uuid = sns.path("uuid").asText();
            ObjectNode holder = findByProvider(provider, uuid);
            if (holder != null && holder != user) throw invalid("This " + providerName(provider) + " account is connected to another user.");
            if (holder == null) {
                removeProvider(user, provider);
                addProvider(user, provider, uuid);
            }
            return store.me(user, lang(user.path("language").asText()));
        }
    }

    /** POST profile/disconnectAccount {providerCode}: keeps at least one way to log in. */
    ObjectNode disconnect(ObjectNode user, String provider) {
        synchronized (store) {
            if (findProvider(user, provider) == null) throw invalid(providerName(provider) + " is not connected.");
            boolean emailLogin = "connected".equals(user.path("stateConnectedEmail").asText());
            if (!emailLogin && user.path("providers").size() < 2) {
                throw invalid("Connect an email account first: it is your only way to log in.");
            }
            removeProvider(user, provider);
            return store.me(user, lang(user.path("language").asText()));
        }
    }

    /*-----------------------------------------------------------------------*/
    /*   Helpers                                                             */
    /*-----------------------------------------------------------------------*/

    /** The session's user, or error 98 (the app logs out and opens the sign-in hub). */
    private static ObjectNode me(WishBeenServer.Request r) {
        Store s = WishBeenServer.store();
        synchronized (s) {
            ObjectNode user = r.userId == null ? null : s.users().get(r.userId);
            if (user == null) throw new Store.ApiException(Store.ERR_NO_MEMBER_SESSION, "Your session has ended. Please log in again.");
            return user;
        }
    }

    private static JsonNode body(WishBeenServer.Request r) {
        JsonNode body = r.json();
        if (body == null || !body.isObject()) throw new Store.ApiException(Store.ERR_INVALID_PARAM, "A JSON object body is required");
        return body;
    }

    private static String googleCode(JsonNode body) {
        text(body, "cid");
        return text(body, "code");
    }

    private static String text(JsonNode body, String field) {
        String v = body.path(field).asText("");
        if (v.trim().isEmpty()) throw new Store.ApiException(Store.ERR_INVALID_PARAM, field + " is required");
        return v.trim();
    }

    private ObjectNode snsAccount(String provider, String token) {
        ObjectNode sns = snsAccounts.get(provider + ":" + token);
        if (sns == null) throw invalid("The " + providerName(provider) + " sign-in could not be verified. Please try again.");
        return sns;
    }

    private void checkFreeEmail(String email, ObjectNode self) {
        if (isEmpty(email) || !EMAIL.matcher(email.trim()).matches()) throw invalid("Enter a valid email address.");
        ObjectNode holder = findByEmail(email);
        if (holder != null && holder != self) throw invalid("The email " + email.trim() + " is already registered.");
    }

    private static void checkPassword(String password) {
        if (!PASSWORD.matcher(password).matches()) throw invalid("A password has 6 to 20 letters and digits, with at least one of each.");
    }

    private ObjectNode newUserNode(String nickname, String email) {
        String id;
        do {
            id = "user-new-" + nextUser++;
        } while (store.users().containsKey(id));
        ObjectNode user = Store.JSON.createObjectNode();
        user.put("_id", id);
        user.put("nickname", nickname);
        user.put("email", email);
        user.putArray("providers");
        user.put("language", "en-US");
        user.putArray("bookmarks");
        user.putArray("scrapSpots");
        user.putArray("scrapPlans");
        user.put("approvalTravelWriter", "no");
        user.put("isInfluencer", false);
        String now = Store.iso(System.currentTimeMillis());
        user.put("createdAt", now);
        user.put("updatedAt", now);
        store.users().put(id, user);
        return user;
    }

    private void sendVerifyMail(ObjectNode user) {
        String key = UUID.randomUUID().toString().replace("-", "");
        user.put("authKey", key);
        mail(user, "verifyEmail", key);
    }

    private void mail(ObjectNode user, String type, String key) {
        ObjectNode m = Store.JSON.createObjectNode();
        m.put("to", user.path("email").asText());
        m.put("type", type);
        m.put("authKey", key);
        // Nothing is delivered: the mail only joins this list, so a test reads the key from
        // mails() and passes it to verifyingEmail. For verify mails the key also sits on the user
        // as authKey, and each new one replaces the one before, so only the latest link verifies;
        // a findPassword key is kept here alone.
        mails.add(m);
    }

    private String freeNickname(String name) {
        String base = name.replaceAll("[^ㄱ-ㅎ가-힣a-zA-Z0-9* ]", "").trim();
        String nick = base;
        for (int i = 2; findByNickname(nick) != null; i++) nick = base + " " + i;
        return nick;
    }

    private ObjectNode findByEmail(String email) {
        if (isEmpty(email)) return null;
        for (ObjectNode u : store.users().values()) {
            if (u.path("email").asText().equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    private ObjectNode findByNickname(String nickname) {
        for (ObjectNode u : store.users().values()) {
            if (u.path("nickname").asText().equalsIgnoreCase(nickname.trim())) return u;
        }
        return null;
    }

    private ObjectNode findByProvider(String provider, String uuid) {
        for (ObjectNode u : store.users().values()) {
            JsonNode p = findProvider(u, provider);
            if (p != null && p.path("uuid").asText().equals(uuid)) return u;
        }
        return null;
    }

    private static JsonNode findProvider(ObjectNode user, String provider) {
        for (JsonNode p : user.path("providers")) if (provider.equals(p.path("provider").asText())) return p;
        return null;
    }

    private static void addProvider(ObjectNode user, String provider, String uuid) {
        ArrayNode providers = user.has("providers") ? (ArrayNode) user.get("providers") : user.putArray("providers");
        providers.addObject().put("provider", provider).put("uuid", uuid);
    }

    private static void removeProvider(ObjectNode user, String provider) {
        JsonNode providers = user.path("providers");
        for (int i = providers.size() - 1; i >= 0; i--) {
            if (provider.equals(providers.get(i).path("provider").asText())) ((ArrayNode) providers).remove(i);
        }
    }

    private static String providerName(String provider) {
        return "fa".equals(provider) ? "Facebook" : "go".equals(provider) ? "Google" : provider;
    }

    private static String lang(String language) {
        return isEmpty(language) ? "en" : language.split("[-_]")[0].toLowerCase(Locale.ROOT);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Store.ApiException invalid(String message) {
        return new Store.ApiException(Store.ERR_INVALID_PARAM, message);
    }
}

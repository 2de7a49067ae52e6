/*
 * Keeps the saved login credentials as one JSON object, cached in a lazily created singleton and
 * mirrored in an internal-storage file. The constructor loads that file once. Each set*AutoLogin
 * method builds a fresh object, writes it to the file, then swaps it in. clearLogin deletes the
 * file and also clears the stored User. Which fields exist depends on loginType: email logins hold
 * email and password, while Facebook and Google logins hold accessToken.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Account {
    public static final int LOGIN_TYPE_MANUAL = 1;
    public static final int LOGIN_TYPE_AUTO_EMAIL = 2;
    public static final int LOGIN_TYPE_AUTO_FACEBOOK = 3;
    public static final int LOGIN_TYPE_AUTO_GOOGLE = 4;

    /**
     * Shared instance created on the first getInstance call; later calls reuse it, so the file is
     * read at most once per instance.
     */
    public static Account mAccount;

    public JsonNode mNodeAccount;

    public Account() {
        String strJson = "";

        // A missing file is not an error: the empty string is parsed instead. Any other read
        // failure aborts with an unchecked exception.
        try {
            strJson = WishBeenUtils.readFromInternalStorage(Constants.PATH_INTERNAL_FILE_ACCOUNT);
        }
        catch (FileNotFoundException e) {}
        catch (IOException e) {
            throw new RuntimeException();
        }

        mNodeAccount = JsonUtils.stringToJsonNode(strJson);
    }

    public static Account getInstance() {
        if (mAccount == null) {
            mAccount = new Account();
        }

        return mAccount;
    }

    public void clearLogin() {
        // The node is dropped only when the file was really deleted; the user record is removed
        // either way.
        if (WishBeenUtils.deleteFileInInternalStorage(Constants.PATH_INTERNAL_FILE_ACCOUNT)) {
            mNodeAccount = null;
        }
        User.getInstance().remove();
    }

    /**
     * Only the Facebook and Google setters store accessToken, and the node must be non-null before
     * calling.
     */
    public String getAccessToken() {
        return mNodeAccount.get("accessToken").asText();
    }

    public String getEmail() {
        return mNodeAccount.get("email").asText();
    }

    /**
     * With no node loaded, manual login is reported, which is the state clearLogin leaves behind.
     */
    public int getLoginType() {
        if (mNodeAccount != null) {
            return  mNodeAccount.get("loginType").asInt();
        }
        else {
            return LOGIN_TYPE_MANUAL;
        }
    }

    /**
     * Present only after setEmailAutoLogin; the other setters write no password field.
     */
    public String getPassword() {
        return mNodeAccount.get("password").asText();
    }

    public void setEmailAutoLogin(String email, String password) {
        ObjectNode nodeAccount = new ObjectMapper().createObjectNode();
        nodeAccount.put("loginType", LOGIN_TYPE_AUTO_EMAIL);
        nodeAccount.put("email", email);
        nodeAccount.put("password", password);

        // Storage is written before the cache is replaced, so a restart reloads exactly what was
        // last set.
        WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_ACCOUNT, nodeAccount.toString());

        mNodeAccount = nodeAccount;
    }

    public void setFacebookAutoLogin(String meToken) {
        ObjectNode nodeAccount = new ObjectMapper().createObjectNode();
        nodeAccount.put("loginType", LOGIN_TYPE_AUTO_FACEBOOK);
        nodeAccount.put("accessToken", meToken);

        WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_ACCOUNT, nodeAccount.toString());

        mNodeAccount = nodeAccount;
    }

    public void setGoogleAutoLogin(String meToken) {
        ObjectNode nodeAccount = new ObjectMapper().createObjectNode();
        nodeAccount.put("loginType", LOGIN_TYPE_AUTO_GOOGLE);
        nodeAccount.put("accessToken", meToken);

        WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_ACCOUNT, nodeAccount.toString());

        mNodeAccount = nodeAccount;
    }
}

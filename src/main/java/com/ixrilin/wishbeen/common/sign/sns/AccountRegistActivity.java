/*
 * Collects a password for the email that came back from an SNS sign-in, then sends it to the
 * verify-user request together with the SNS provider, uuid, authKey and access token. On success
 * it returns RESULT_OK with the access token and the uuid echoed back by the request. onCreate
 * parses the "json" extra into mNode once, and regist later reads mNode's tempUser, so onCreate
 * must run first. The password is validated when the field loses focus and again before sending.
 */
package com.ixrilin.wishbeen.common.sign.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.init.data.User;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.sign.VerifyUtils;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sns 반환 data 가 wishbeen 계정 없는 경우의 계정 생성 Activity
 */
public class AccountRegistActivity extends BaseActivity {

    /**
     * regist reads this view's text back as the email parameter instead of reading mNode again.
     */
    public TextView mTxtEmail;
    public TextView mTxtMsgPassword;
    public View mBtnOK;

    public EditText mEditPassword;

    public JsonNode mNode;
    /**
     * getStringExtra gives null when the extra is absent; that null is then both sent with the
     * request and put in the result intent.
     */
    public String mAccessToken; // passing when call requester

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_start_wishbeen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_regist_activity);
        setActionBar();

        Intent intent = getIntent();
        String jsonFromSns = intent.getStringExtra("json");
        mAccessToken = intent.getStringExtra("accessToken");
        if (jsonFromSns == null) {
            // Started without extras (TestClass): the logged-in user's SNS account, proven by its session.
            ObjectNode tempUser = User.getInstance().getProviders().get(0).deepCopy();
            tempUser.put("authKey", "");
            ObjectNode sns = new ObjectMapper().createObjectNode();
            sns.put("email", User.getInstance().getEmailAddress());
            sns.set("tempUser", tempUser);
            // The built string has the shape onCreate and regist read: an email field and a
            // tempUser object from which regist takes provider, uuid and authKey.
            jsonFromSns = sns.toString();
        }

        mNode = JsonUtils.stringToJsonNode(jsonFromSns);
        // The json must carry an email field; if it is missing, get returns null and asText
        // throws.
        String email = mNode.get("email").asText();

        mTxtEmail = (TextView) findViewById(R.id.txt_email);
        mEditPassword = (EditText) findViewById(R.id.edit_password);
        mTxtMsgPassword = (TextView) findViewById(R.id.txt_msg_password);

        // The error line stays hidden until checkPassword finds a problem.
        mTxtMsgPassword.setVisibility(View.GONE);
        mTxtEmail.setText(email);
        mTxtEmail.setVisibility(View.VISIBLE);

        // Validating when focus leaves the field shows the error before the user presses OK.
        mEditPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkPassword();
                }
            }
        });

        mBtnOK = findViewById(R.id.btn_ok);
        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regist();
            }
        });
    }

    private void regist() {
        // The check runs again here because OK can be pressed while the password field still has
        // focus, so the focus listener never fired.
        if (!checkPassword()) {
            dialogs.showSimpleDialog(R.string.message_007);
            return;
        }

        String email = mTxtEmail.getText().toString();
        String password = mEditPassword.getText().toString();

        JsonNode tempUser = mNode.get("tempUser");

        // Keys are UUID constants defined on the request class, and the request reads its values
        // back by these keys.
        Map<UUID, Object> params = new HashMap<>();
        params.put(SignRequester.VerifyUser.PARAM_SNS_PROVIDER, tempUser.get("provider").asText());
        params.put(SignRequester.VerifyUser.PARAM_SNS_UUID, tempUser.get("uuid").asText());
        params.put(SignRequester.VerifyUser.PARAM_AUTH_KEY, tempUser.get("authKey").asText());

        params.put(SignRequester.VerifyUser.PARAM_EMAIL, email);
        params.put(SignRequester.VerifyUser.PARAM_ACCESS_TOKEN, mAccessToken);
        params.put(SignRequester.VerifyUser.PARAM_PASSWORD, password);

        new SignRequester.VerifyUser(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // The uuid comes from the request's own parameter map, so it is the same value
                // that was sent as PARAM_SNS_UUID. Only success is handled here; on failure the
                // screen stays open.
                String uuid = (String) response.httpQuery.getParam().get(SignRequester.VerifyUser.PARAM_SNS_UUID);

                Intent intent = new Intent();
                intent.putExtra("accessToken", mAccessToken);
                intent.putExtra("uuid", uuid);

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * VerifyUtils returns an empty string for an acceptable password and a message otherwise. This
     * method both shows or hides that message and returns whether the password passed.
     */
    private boolean checkPassword() {
        String password = mEditPassword.getText().toString();
        String errorMessage = VerifyUtils.checkPassword(password);

        if (!errorMessage.equals("")) {
            mTxtMsgPassword.setText(errorMessage);
            mTxtMsgPassword.setVisibility(View.VISIBLE);
            return false;
        } else {
            mTxtMsgPassword.setVisibility(View.GONE);
        }

        return true;
    }

}

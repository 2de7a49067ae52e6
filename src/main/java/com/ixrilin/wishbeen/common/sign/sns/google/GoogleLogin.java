/*
 * Drives Google login on behalf of a fragment. login() opens GoogleAccessTokenGetterActivity
 * through the fragment with request code 6, and the fragment must forward its onActivityResult
 * here. On RESULT_OK the returned "code" extra is sent to the server through
 * SignRequester.GoogleLogin. On success the access token is stored for auto-login and
 * completeLogin receives the response's node data.
 */
package com.ixrilin.wishbeen.common.sign.sns.google;

import android.app.Activity;
import android.content.Intent;

import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.sign.BaseLogin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleLogin extends BaseLogin {
    public BaseActivity mActivity;
    /**
     * Matched in onActivityResult, so it must differ from any other request code the hosting
     * fragment uses.
     */
    private final static int GOOGLE_LOGIN_ACCESS_TOKEN_CODE = 6;
    public BaseFragment mFragment;


    public GoogleLogin(BaseFragment fragment) {
        super(fragment);
        mActivity = fragment.getBaseActivity();
        this.mFragment = fragment;
    }

    /**
     * Only a successful result for code 6 continues; cancelled or failed sign-ins are dropped
     * here, and the fragment has already hidden the loading view.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (GOOGLE_LOGIN_ACCESS_TOKEN_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            login(data.getStringExtra("code"));
        }
    }

    /**
     * Shows the loading view while the request runs. The access token is read back from the
     * request's own query params under PARAM_ACCESS_TOKEN, not from the response body, and only
     * the success callback is handled.
     */
    private void login(String code) {
        mActivity.showLoadingView();

        Map<UUID, Object> params = new HashMap<UUID, Object>();
        params.put(SignRequester.GoogleLogin.PARAM_CODE, code);

        SignRequester.GoogleLogin requester = new SignRequester.GoogleLogin(mActivity, params);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                String accessToken = (String) response.httpQuery.getParam().get(SignRequester.GoogleLogin.PARAM_ACCESS_TOKEN);
                Initializer.getInstance().account.setGoogleAutoLogin(accessToken);

                completeLogin(response.nodeData);
            }
        });
    }

    /**
     * Starts through the fragment rather than the activity, so the result reaches the fragment's
     * onActivityResult and from there this class.
     */
    public void login() {
        Intent intent = new Intent(mActivity, GoogleAccessTokenGetterActivity.class);
        mFragment.startActivityForResult(intent, GOOGLE_LOGIN_ACCESS_TOKEN_CODE);
    }
}

/*
 * Facebook variant of BaseLogin. login() starts FacebookAccessTokenGetterActivity from the
 * fragment with request code 5, and the fragment forwards the result here. A token from a
 * RESULT_OK result is sent to the Facebook login request, whose success stores the token for auto
 * login and passes the response data to completeLogin.
 */
package com.ixrilin.wishbeen.common.sign.sns.facebook;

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

public class FacebookLogin extends BaseLogin {

    public BaseActivity mActivity;
    public BaseFragment mFragment;

    public FacebookLogin(BaseFragment fragment) {
        super(fragment);

        mActivity = fragment.getBaseActivity();
        mFragment = fragment;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 7 is handled the same way as 5; nothing in these classes starts an
            // activity with code 7.
            case 7:
                if(resultCode == Activity.RESULT_OK) {
                    login(data.getStringExtra("accessToken"));
                }
                break;
            case 5:
                // result of FacebookAccessTokenGetterActivity
                if(resultCode == Activity.RESULT_OK) {
                    login(data.getStringExtra("accessToken"));
                }
                break;
        }
    }

    private void login(String accessToken) {
        mActivity.showLoadingView();

        Map<UUID, Object> params = new HashMap<>();
        params.put(SignRequester.FacebookLogin.PARAM_ACCESS_TOKEN, accessToken);
        new SignRequester.FacebookLogin(mActivity, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // The token is read back from the request's own parameters, so it is the value
                // passed to this method.
                String accessToken = (String) response.httpQuery.getParam().get(SignRequester.FacebookLogin.PARAM_ACCESS_TOKEN);
                Initializer.getInstance().account.setFacebookAutoLogin(accessToken);

                completeLogin(response.nodeData);
            }
        });
    }

    @Override
    public void login() {
        // 페이스북 로그인 필요
        Intent intent = new Intent(mActivity, FacebookAccessTokenGetterActivity.class);
        // Starting from the fragment sends the result to the fragment's onActivityResult, which
        // forwards it to this object.
        mFragment.startActivityForResult(intent, 5);
    }

}

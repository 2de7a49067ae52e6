/*
 * Asks Facebook for the publish_actions permission through LoginManager as soon as the activity is
 * created. It finishes on success or cancel and sends errors to handleException. No result is set,
 * so the caller gets RESULT_CANCELED either way; FacebookAccessTokenGetterActivity returns its
 * data regardless.
 */
package com.ixrilin.wishbeen.common.sign.sns.facebook;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixrilin.wishbeen.common.base.BaseActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Publish 권한을 받아오는 Activity
 */
public class PublishPermissionGetterActivity extends BaseActivity {
    /**
     * FacebookAccessTokenGetterActivity compares granted permissions against this name.
     */
    public static String PUBLISH_ACTIONS = "publish_actions";
    public static List<String> PERMISSIONS_FOR_PUBLISH = Arrays.asList(PUBLISH_ACTIONS);

    public LoginManager mLoginManager;
    public CallbackManager mCallbackManager;

    public FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onError(FacebookException e) {
            handleException(e);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to the callback manager is what delivers the login outcome to
        // mFacebookCallback.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoginManager = LoginManager.getInstance();
        // Prefers the installed Facebook app and falls back to the web dialog when it is
        // unavailable.
        mLoginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        mCallbackManager = new CallbackManagerImpl();

        mLoginManager.registerCallback(mCallbackManager, mFacebookCallback);

        mLoginManager.logInWithPublishPermissions(this, PERMISSIONS_FOR_PUBLISH);
    }

}

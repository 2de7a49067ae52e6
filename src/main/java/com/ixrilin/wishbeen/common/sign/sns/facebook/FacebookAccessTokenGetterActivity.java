/*
 * Runs a Facebook login without a visible screen to get an access token and the Facebook user id,
 * returning them as "accessToken" and "uuid" extras with RESULT_OK. onCreate initializes the SDK,
 * registers mFacebookCallback with the login manager and immediately starts a read-permission
 * login. Login results come back through onActivityResult into the callback manager. On success
 * the granted permissions are checked against PERMISSIONS_FOR_READ; if any are missing, they are
 * revoked, the user is logged out, and a dialog offers to retry or quit. A cancelled login
 * finishes without setting a result.
 */
package com.ixrilin.wishbeen.common.sign.sns.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Facebook Sign 과 별개로 access token 만 받아오는 Activity
 */
public class FacebookAccessTokenGetterActivity extends BaseActivity {
    /**
     * onActivityResult calls returnData whenever this request code comes back, whatever the
     * resultCode is.
     */
    public static final int ACTIVITY_REQUEST_CD_GET_PUBLISH_PERMISSION = 1;

    /**
     * Every permission here must be among those granted, otherwise checkRequirementPermissions
     * starts the revoke-and-retry flow.
     */
    public static List<String> PERMISSIONS_FOR_READ = Arrays.asList("public_profile", "email");

    public LoginManager mLoginManager;
    public CallbackManager mCallbackManager;

    /**
     * Set in mFacebookCallback.onSuccess; returnData reads it, so it must be set before returnData
     * runs.
     */
    public AccessToken mCurrentAccessToken;

    /**
     * Logs out on every access token change; it is stopped in onDestroy.
     */
    private AccessTokenTracker tracker;

    public FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            mCurrentAccessToken = loginResult.getAccessToken();
            Set<String> permissions = mCurrentAccessToken.getPermissions();

            // A false result means the revoke-and-retry flow is already running, so no data may be
            // returned yet.
            if (!checkRequirementPermissions(permissions)) return;

            returnData();
        }

        @Override
        public void onCancel() {
            // No setResult call is made, so the caller receives Android's default RESULT_CANCELED.
            finish();
        }

        @Override
        public void onError(FacebookException e) {
            handleException(e);
        }
    };

    /**
     * Returns true only when publish_actions is among the permissions. Otherwise it starts
     * PublishPermissionGetterActivity and returns false, and returnData then runs from
     * onActivityResult.
     */
    private boolean checkPublishPermission(Set<String> permissions) {
        boolean isAlreadyGrantedPublishPermission = false;

        for (String permission : permissions) {
            if (permission.equals(PublishPermissionGetterActivity.PUBLISH_ACTIONS)) {
                isAlreadyGrantedPublishPermission = true;
            }
        }

        if (!isAlreadyGrantedPublishPermission) {
            logInWithPublishPermissions();

            return false;
        }

        return true;
    }

    private boolean checkRequirementPermissions(Set<String> permissions) {
        // check requirement permissions
        boolean permissionsEnough = true;
        // Example: if only public_profile was granted, the inner loop finds no match for "email",
        // so permissionsEnough becomes false and the outer loop stops.
        for (int i = 0; i < PERMISSIONS_FOR_READ.size(); i++) {
            String permissionRequired = PERMISSIONS_FOR_READ.get(i);
            boolean isPermissionGranted = false;
            Iterator<String> iterator = permissions.iterator();

            while (iterator.hasNext()) {
                String permittedPermission = iterator.next();

                if (permissionRequired.equals(permittedPermission)) {
                    isPermissionGranted = true;
                    break;
                }
            }

            if (!isPermissionGranted) {
                permissionsEnough = false;
                break;
            }
        }

        if (!permissionsEnough) {
            showLoadingView();

            // facebook 권한 제거하는 request
            GraphRequest deletePermissionRequest = new GraphRequest(
                    mCurrentAccessToken, "/me/permissions", null, HttpMethod.DELETE,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse graphResponse) {
                            // Logging out clears the local token before the user chooses to retry
                            // or quit.
                            LoginManager.getInstance().logOut();
                            dialogs.showConfirmDialog(R.string.message_010, new OnDialogBtnClickListener() {
                                @Override
                                public void onClick() {
                                    hideLoadingView();
                                    logInWithReadPermissions();
                                }
                            }, new OnDialogBtnClickListener() {
                                @Override
                                public void onClick() {
                                    finish();
                                }
                            });
                        }
                    }
            );

            // The request runs asynchronously, so this method returns false at once and the
            // loading view stays up until the dialog's retry button hides it.
            deletePermissionRequest.executeAsync();

            return false;
        }

        return true;
    }

    private void logInWithPublishPermissions() {
        Intent intent = new Intent(this, PublishPermissionGetterActivity.class);
        startActivityForResult(intent, ACTIVITY_REQUEST_CD_GET_PUBLISH_PERMISSION);
    }

    private void logInWithReadPermissions() {
        mLoginManager.logInWithReadPermissions(this, PERMISSIONS_FOR_READ);
    }

    private void returnData() {
        String accessToken = mCurrentAccessToken.getToken();
        String uuid = mCurrentAccessToken.getUserId();

        Intent data = new Intent();
        data.putExtra("uuid", uuid);
        data.putExtra("accessToken", accessToken);

        setResult(Activity.RESULT_OK, data);

        finish();
    }

    @Override
    public void finish() {
        super.finish();

        // With no screen to animate, the closing transition is turned off.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback manager must receive every result so that Facebook login outcomes reach
        // mFacebookCallback.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACTIVITY_REQUEST_CD_GET_PUBLISH_PERMISSION:
                returnData();

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 화면을 inflate 하지 않음 (화면없이 처리되는 Activity)
        FrameLayout tempLayout = new FrameLayout(this);
        // An empty layout is set because the activity only hosts the login flow.
        setContentView(tempLayout);

        // The SDK is initialized before the login manager and callback manager are used below.
        FacebookSdk.sdkInitialize(getApplicationContext());

        /* facebook authorize */
        mLoginManager = LoginManager.getInstance();
        mCallbackManager = new CallbackManagerImpl();

        mLoginManager.registerCallback(mCallbackManager, mFacebookCallback);

        tracker = new AccessTokenTracker() {
            @Override
            public void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                mLoginManager.logOut();
            }
        };

        logInWithReadPermissions();
    }

    @Override
    public void onDestroy() {
        tracker.stopTracking();
        super.onDestroy();
    }

}

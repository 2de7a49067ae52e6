// Stand-in for the Facebook SDK GraphRequest: no Graph API is reached. executeAsync answers on the
// main looper with an empty response; a DELETE of "/me/permissions" also logs the user out (the
// current token is cleared), as revoking all permissions does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mHttpMethod == HttpMethod.DELETE && "/me/permissions".equals(mGraphPath)
                        && mAccessToken != null && mAccessToken.equals(AccessToken.getCurrentAccessToken())) {
                    AccessToken.setCurrentAccessToken(null);
                }
                if (mCallback != null) {
                    mCallback.onCompleted(new GraphResponse());
                }
            }
        });
    }
}

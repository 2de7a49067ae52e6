/*
 * Verifies an email address from values carried by the launching intent. On creation it sends the
 * email and auth key to the server. It then shows a dialog with the result, whether that is an
 * error or a success message, and closes itself when that dialog's button is tapped.
 */
package com.ixrilin.wishbeen.common.sign;

import android.content.Intent;
import android.os.Bundle;

import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 이메일 인증 검증
 */
public class EmailVerifyActivity extends BaseActivity {



    public EmailVerifyActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authorize();
    }

    /**
     * Reads the "email" and "authKey" string extras; a missing extra is put into the map as null.
     * Both callbacks end the same way: a dialog whose button calls finish, so this screen never
     * stays open on its own.
     */
    private void authorize() {
        Intent intent = getIntent();
        Map<UUID, Object> params = new HashMap<UUID, Object>();
        params.put(SignRequester.VerifyEmail.PARAM_EMAIL, intent.getStringExtra("email"));
        params.put(SignRequester.VerifyEmail.PARAM_AUTH_KEY, intent.getStringExtra("authKey"));
        new SignRequester.VerifyEmail(this, params)
                .req(new Requester.OnErrorRequestFinishListener() {
                    @Override
                    public void onError(Exception e) {
                        dialogs.showErrorDialog(e, new OnDialogBtnClickListener() {
                            @Override
                            public void onClick() {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Response response) {
                        // The success body is the message itself, read with asText and shown
                        // unchanged.
                        String msg = response.nodeData.asText();
                        dialogs.showSimpleDialog(msg, new OnDialogBtnClickListener() {
                            @Override
                            public void onClick() {
                                finish();
                            }
                        });
                    }
                });

    }
}

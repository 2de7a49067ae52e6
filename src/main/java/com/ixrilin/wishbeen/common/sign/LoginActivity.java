/*
 * Email and password sign-in screen, which also hosts the Facebook and Google sign-in fragments.
 * Pressing Done on the password field or tapping the login button sends the credentials to the
 * server. On success the credentials are saved for auto-login and BaseLogin finishes the sign-in,
 * which stores the user and updates the locale before broadcasting completion. That completion
 * reaches onSignCompleted, which closes this screen. The forgot-password button opens a separate
 * reset screen.
 */
package com.ixrilin.wishbeen.common.sign;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;
import com.ixrilin.wishbeen.common.sign.sns.facebook.LoginFacebookFragment;
import com.ixrilin.wishbeen.common.sign.sns.google.LoginGoogleFragment;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginActivity extends BaseActivity {

    public View mBtnLogin;
    /*email,password*/
    public TextView mTxtEmail;
    public TextView mTxtPassword;

    /**
     * The social sign-in fragments are created fresh in each onCreate and placed into their layout
     * containers.
     */
    public LoginFacebookFragment loginFacebookFragment;
    public LoginGoogleFragment loginGooglePlusFragment;

    public View mBtnForgotPwd;



    /**
     * @see BaseActivity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setActionBar();

        FragmentManager fm = getSupportFragmentManager();

        loginFacebookFragment = new LoginFacebookFragment();
        loginGooglePlusFragment = new LoginGoogleFragment();

        // Each fragment gets its button title as a string resource id under the key "resTitle".
        Bundle fbExtras = new Bundle();
        fbExtras.putInt("resTitle", R.string.login_with_facebook);
        loginFacebookFragment.setArguments(fbExtras);

        Bundle googleExtras = new Bundle();
        googleExtras.putInt("resTitle", R.string.login_with_google);
        loginGooglePlusFragment.setArguments(googleExtras);

        // Both replacements are committed in one transaction, so the two provider buttons are
        // attached together.
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.layout_login_facebook, loginFacebookFragment);
        transaction.replace(R.id.layout_login_google_plus, loginGooglePlusFragment);
        transaction.commit();

        mTxtEmail = (TextView) findViewById(R.id.txt_email);
        mTxtPassword = (TextView) findViewById(R.id.txt_password);
        mTxtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // actionId is masked with IME_MASK_ACTION so that only the action bits are
                // compared. The Done key logs in and consumes the event; any other action returns
                // false and falls back to default handling.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    LoginActivity.this.login();
                    return true;
                }
                return false;
            }
        });

        //로그인 버튼 클릭 시
        mBtnLogin = findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.login();
            }
        });
        Utils.redrawViewOnLayoutChange(this, findViewById(android.R.id.content));

        mBtnForgotPwd = findViewById(R.id.btn_forgot_pwd);
        mBtnForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    /**
     * Sends the fields exactly as typed; no local check is made on them. The loading view stays up
     * until a callback runs.
     */
    private void login(){
        final String email = mTxtEmail.getText().toString();
        final String password = mTxtPassword.getText().toString();

        showLoadingView();

        Map<UUID, Object> params = new HashMap<UUID, Object>();
        params.put(SignRequester.WishbeenLogin.PARAM_EMAIL, email);
        params.put(SignRequester.WishbeenLogin.PARAM_PASSWORD, password);
        SignRequester.WishbeenLogin req = new SignRequester.WishbeenLogin(this, params);
        req.req(new Requester.OnErrorRequestFinishListener() {
            @Override
            public void onError(Exception e) {
                // Server-reported errors hide the loader and show the first user-facing message in
                // a simple dialog; other exceptions go to handleException.
                if(e instanceof RequestException){

                    LoginActivity.this.hideLoadingView();
                    LoginActivity.this.dialogs.showSimpleDialog(((RequestException)e).getUserMessage(0));
                }else{
                    LoginActivity.this.handleException(e);
                }
            }

            @Override
            public void onSuccess(Response response) {
                // The credentials are read back from the request's own parameters instead of the
                // fields, so the saved values are the ones actually sent even if the fields were
                // edited in the meantime.
                String email = (String) response.httpQuery.getParam().get(SignRequester.WishbeenLogin.PARAM_EMAIL);
                String password = (String) response.httpQuery.getParam().get(SignRequester.WishbeenLogin.PARAM_PASSWORD);

                //자동로그인 정보 저장
                Initializer.getInstance().account.setEmailAutoLogin(email, password);
                // Completion is handed to BaseLogin, which stores the user and broadcasts
                // sign-completion once the locale update calls back.
                new BaseLogin(LoginActivity.this).completeLogin(response.nodeData);

            }
        });

    }

    @Override
    public void onSignCompleted(boolean isSignUp) {
        // Called once sign-in completes, so the login screen closes.
        finish();
    }

    private void setActionBar() {
        WishBeenDefaultActionBar defaultTopActionBar = setDefaultTopActionBar(false);
        defaultTopActionBar.showTitle(R.string.title_email_login);
        defaultTopActionBar.showLeftBackBtn();
    }
}

/*
 * Screen that asks the server to send a password-reset email. The button handler rejects an empty
 * address locally. Otherwise it shows a loading view and sends the request, and each outcome hides
 * the loader. Server-side errors are written inline in the result text view in a warning colour,
 * other failures go to the base handler, and success shows a fixed message in a success colour.
 */
package com.ixrilin.wishbeen.common.sign;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;
import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * 비밀번호 찾기
 */
public class ForgotPasswordActivity extends BaseActivity{

    /**
     * Views looked up in onCreate: the email field, the send button, and the label that shows the
     * request's outcome.
     */
    public EditText mEtMail;
    public View mBtnForgotPwd;
    public TextView mTvResultView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        setActionBar();

        mEtMail = (EditText) findViewById(R.id.edt_forgot_email);

        mBtnForgotPwd = findViewById(R.id.btn_send_email);
        mBtnForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = mEtMail.getText().toString();
                // An empty address never reaches the server. It is wrapped in a plain Exception
                // carrying the localized message and routed to handleException.
                if (mail == null || mail.equals("")) {
                    String nullEmailMsg = getResources().getString(R.string.sign_up_email_error);
                    Exception exp = new Exception(nullEmailMsg);
                    handleException(exp);
                    return;
                }
                // The loading view is shown before the request; both onError and onSuccess hide it
                // again.
                ForgotPasswordActivity.this.showLoadingView();
                // 메일 전송
                SignRequester.ForgotPassword fpRequester =
                new SignRequester.ForgotPassword(getBaseActivity(), mail);

                fpRequester.req(new Requester.OnErrorRequestFinishListener() {
                    @Override
                    public void onError(Exception e) {
                        // 요청 에러
                        ForgotPasswordActivity.this.hideLoadingView();
                        //예외처리
                        if (e instanceof RequestException) {
                            // A RequestException is shown inline rather than in a dialog: the text
                            // of the first entry in the errors array, in the warning colour. If
                            // that array is empty, path(0) yields a missing node whose text is
                            // empty.
                            int color = androidx.core.content.ContextCompat.getColor(ForgotPasswordActivity.this, R.color.font_warn);
                            mTvResultView.setTextColor(color);
                            String errorMsg = ((RequestException)e).getErrors().path(0).asText();
                            mTvResultView.setText(errorMsg);
                            Utils.hideSoftKey(ForgotPasswordActivity.this);
                        } else {
                            // Any other failure, such as a network error, goes to the shared
                            // exception handler.
                            handleException(e);
                        }
                    }

                    @Override
                    public void onSuccess(Response response) {
                        //요청 성공
                        ForgotPasswordActivity.this.hideLoadingView();
                        // On success the same label switches to the success colour and shows the
                        // fixed confirmation string, and the keyboard is hidden.
                        int color = androidx.core.content.ContextCompat.getColor(ForgotPasswordActivity.this, R.color.font_success);
                        mTvResultView.setTextColor(color);
                        mTvResultView.setText(R.string.forgot_pwd_success);
                        Utils.hideSoftKey(ForgotPasswordActivity.this);

                    }
                });
            }
        });
        // Assigned after the click listener is registered. This is fine because the callbacks that
        // use it can only run after onCreate has returned.
        mTvResultView = (TextView) findViewById(R.id.tv_forgot_pwd_msg);
    }

    private void setActionBar() {
        WishBeenDefaultActionBar defaultTopActionBar = setDefaultTopActionBar(false);
        defaultTopActionBar.showTitle(R.string.title_forgot_password);
        defaultTopActionBar.showLeftBackBtn();
    }

    /**
     * Overloads that replace the result label's text with either a string resource or a literal
     * string.
     */
    private void setMessage(int strId) {
        mTvResultView.setText(strId);
    }

    private void setMessage(String str) {
        mTvResultView.setText(str);
    }
}

/*
 * Handles sign-up by email. The screen hosts two social-login fragments and checks the nickname,
 * email, password and three agreement boxes. It asks the user to confirm, then submits the account
 * and moves on to the success screen. Each field is checked when it loses focus, and all of them
 * are checked again together when the sign-up button is pressed. Typing in a field hides that
 * field's error until the next check. The nickname and email checks also ask the server about
 * duplicates with synchronous requests. After confirmation, signUp sends its request with a
 * callback, and signUpSuccess passes the nickname and email to SignUpSuccessActivity before
 * closing this screen.
 */
package com.ixrilin.wishbeen.common.sign;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;
import com.ixrilin.wishbeen.common.setting.SimpleWebviewActivity;
import com.ixrilin.wishbeen.common.sign.sns.facebook.LoginFacebookFragment;
import com.ixrilin.wishbeen.common.sign.sns.google.LoginGoogleFragment;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpActivity extends BaseActivity {

    /**
     * Input fields and their error labels, paired by name; each label is filled and shown only by
     * the check for its own field.
     */
    public EditText mEditEmail;
    public EditText mEditPassword;
    public EditText mEditNickName;
    public TextView mTxtMsgNickName;
    public TextView mTxtMsgEmail;
    public TextView mTxtMsgPassword;

    /**
     * These three boxes must all be ticked for checkAggrements to pass. The state of
     * mCheckAgeAgree is also sent with the sign-up request as PARAM_OPTIONAL_PRIVACY.
     */
    public CheckBox mCheckTermsOfService;
    public CheckBox mCheckPrivacyPolicy;
    public CheckBox mCheckAgeAgree;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        setActionBar();

        // Each social-login fragment gets a title string resource under "resTitle". Both fragments
        // are placed into their containers in one transaction.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentF = new LoginFacebookFragment();
        Fragment fragmentG = new LoginGoogleFragment();

        Bundle bundleF = new Bundle();
        bundleF.putInt("resTitle", R.string.start_with_facebook);
        fragmentF.setArguments(bundleF);

        Bundle bundleG = new Bundle();
        bundleG.putInt("resTitle", R.string.start_with_google);
        fragmentG.setArguments(bundleG);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.layout_login_facebook, fragmentF);
        ft.replace(R.id.layout_login_google_plus, fragmentG);
        ft.commit();

        mEditEmail = (EditText) findViewById(R.id.edit_email);
        mEditPassword = (EditText) findViewById(R.id.edit_password);
        mEditNickName = (EditText) findViewById(R.id.edit_nick_name);
        mTxtMsgEmail = (TextView) findViewById(R.id.txt_msg_email);
        mTxtMsgPassword = (TextView) findViewById(R.id.txt_msg_password);
        mTxtMsgNickName = (TextView) findViewById(R.id.txt_msg_nick_name);
        // The labels start hidden so that no error shows until a check has actually failed.
        mTxtMsgNickName.setVisibility(View.GONE);
        mTxtMsgEmail.setVisibility(View.GONE);
        mTxtMsgPassword.setVisibility(View.GONE);


        // Each of these three buttons moves focus to its own field and raises the soft keyboard.
        findViewById(R.id.btn_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditEmail.requestFocus();
                Utils.showSoftKey(SignUpActivity.this);
            }
        });
        findViewById(R.id.btn_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditPassword.requestFocus();
                Utils.showSoftKey(SignUpActivity.this);
            }
        });
        findViewById(R.id.btn_user_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditNickName.requestFocus();
                Utils.showSoftKey(SignUpActivity.this);
            }
        });

        // Validating on focus loss means moving to the next field, by tapping or by Enter, reports
        // this field's error right away instead of only on submit.
        mEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    checkEmail();
                }
            }
        });
        mEditEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the now-stale error; it comes back only if the next check fails
                // again.
                mTxtMsgEmail.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkPassword();
                }
            }
        });
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTxtMsgPassword.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditNickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkUserName();
                }
            }
        });
        mEditNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTxtMsgNickName.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Enter is handled on ACTION_UP. Moving focus to the password field also fires the email
        // field's focus-loss check. Returning true consumes the key, so the default Enter handling
        // does not run as well.
        mEditEmail.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
                {
                    mEditPassword.requestFocus();
                    return true;
                }
                return false;
            }
        });

        mEditPassword.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
                {
                    mEditNickName.requestFocus();
                    return true;
                }
                return false;
            }
        });




        mEditNickName.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
                {
                    // Enter in the last field closes the soft keyboard instead of moving focus
                    // anywhere.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditNickName.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        initChoiceBox();
        findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bSuccess = true;

                // every check runs so that all error messages are shown at once
                if(!checkUserName())
                    bSuccess = false;
                if(!checkEmail())
                    bSuccess = false;
                if(!checkPassword())
                    bSuccess = false;
                if(!checkAggrements())
                    bSuccess = false;

                // The confirm dialog appears only when all four checks pass; otherwise a summary
                // dialog is shown on top of the per-field messages.
                if(bSuccess)
                    showAlertDialog();
                else
                    dialogs.showSimpleDialog(R.string.message_007);
            }
        });

        Utils.redrawViewOnLayoutChange(this, findViewById(android.R.id.content));
    }

    /**
     * Binds the agreement boxes. Each layout_* view toggles its matching box when tapped, and the
     * two txt_show_* views open SimpleWebviewActivity with a page constant under "screen_type".
     */
    private void initChoiceBox(){
        mCheckTermsOfService = (CheckBox) findViewById(R.id.check_terms_of_service);
        mCheckPrivacyPolicy = (CheckBox) findViewById(R.id.check_privacy_policy);
        mCheckAgeAgree = (CheckBox) findViewById(R.id.check_optional);

        findViewById(R.id.layout_terms_of_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckTermsOfService.setChecked(!mCheckTermsOfService.isChecked());
            }
        });

        findViewById(R.id.layout_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckPrivacyPolicy.setChecked(!mCheckPrivacyPolicy.isChecked());
            }
        });

        findViewById(R.id.layout_age_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckAgeAgree.setChecked(!mCheckAgeAgree.isChecked());
            }
        });

        findViewById(R.id.txt_show_terms_of_servicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignUpActivity.this, SimpleWebviewActivity.class);
                intent.putExtra("screen_type", SimpleWebviewActivity.PAGE_TERMS_OF_SERVICE2);
                startActivity(intent);
            }
        });

        findViewById(R.id.txt_show_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignUpActivity.this, SimpleWebviewActivity.class);
                intent.putExtra("screen_type", SimpleWebviewActivity.PAGE_PRIVACY_POLICY2);
                startActivity(intent);
            }
        });
    }

    /**
     * Clears the activated state on all three labels first, so a label whose box has since been
     * ticked loses its highlight. It then activates the label of each unticked box and returns
     * true only when none are unticked.
     */
    private boolean checkAggrements(){
        findViewById(R.id.txt_terms_of_service).setActivated(false);
        findViewById(R.id.txt_privacy_policy).setActivated(false);
        findViewById(R.id.txt_show_age_agree).setActivated(false);
        boolean bSuccess = true;

        if(!mCheckTermsOfService.isChecked()){
            findViewById(R.id.txt_terms_of_service).setActivated(true);
            bSuccess = false;
        }

        if(!mCheckPrivacyPolicy.isChecked()){
            findViewById(R.id.txt_privacy_policy).setActivated(true);
            bSuccess = false;
        }

        if(!mCheckAgeAgree.isChecked()){
            findViewById(R.id.txt_show_age_agree).setActivated(true);
            bSuccess = false;
        }

        return bSuccess;
    }

    /**
     * VerifyUtils.checkEmail can send a server request. A RequestException from that request comes
     * back as message text. Any other exception lands in handleException and counts as a failed
     * check.
     */
    private boolean checkEmail(){
        String strEmail = mEditEmail.getText().toString();
        String strErrorMsg;
        try {
            strErrorMsg = VerifyUtils.checkEmail(strEmail);

            // An empty string means the address passed; any other text is the message to show.
            if(!strErrorMsg.equals("")){
                mTxtMsgEmail.setText(strErrorMsg);
                mTxtMsgEmail.setVisibility(View.VISIBLE);
                return false;
            }
        } catch (Exception e) {
            handleException(e);
            return false;
        }

        mTxtMsgEmail.setVisibility(View.GONE);
        return true;
    }

    /**
     * The check is purely local, with no request involved, so there is no exception handling.
     */
    private boolean checkPassword(){
        String strPassword = mEditPassword.getText().toString();
        String strErrorMsg;

        strErrorMsg = VerifyUtils.checkPassword(strPassword);

        if(!strErrorMsg.equals("")){
            mTxtMsgPassword.setText(strErrorMsg);
            mTxtMsgPassword.setVisibility(View.VISIBLE);
            return false;
        }

        mTxtMsgPassword.setVisibility(View.GONE);
        return true;
    }

    /**
     * Local rules run first, and the server is queried only when they pass, so empty or malformed
     * names never produce a request. For example, "ab" passes the character pattern but fails the
     * length rule with strErrorMsg4, while "ab c" fails the pattern because spaces are not
     * allowed.
     */
    private boolean checkUserName(){
        String strErrorMsg1 = getResources().getString(R.string.sign_up_username_error1);
        String strErrorMsg3 = getResources().getString(R.string.sign_up_username_error2);
        String strErrorMsg4 = getResources().getString(R.string.sign_up_username_error3);
        String strNickName = mEditNickName.getText().toString();

        if(strNickName.equals("")){
            mTxtMsgNickName.setText(strErrorMsg1);
            mTxtMsgNickName.setVisibility(View.VISIBLE);
            return false;
        }

        // The pattern accepts only Hangul consonants (ㄱ-ㅎ) and syllables (가-힣), ASCII letters,
        // digits and '*'. Any other character fails the whole name.
        Pattern p = Pattern.compile("^[ㄱ-ㅎ가-힣a-zA-Z0-9\\*]+$");
        Matcher m = p.matcher(strNickName);
        if(!m.matches()){
            mTxtMsgNickName.setText(strErrorMsg1);
            mTxtMsgNickName.setVisibility(View.VISIBLE);
            return false;
        }

        // The bounds are inclusive and use String.length(), where a Hangul syllable counts as one.
        // So "abcd" and "가나다라" pass, while a 3- or 31-character name fails.
        if(strNickName.length() < 4 || strNickName.length() > 30) {
            mTxtMsgNickName.setText(strErrorMsg4);
            mTxtMsgNickName.setVisibility(View.VISIBLE);
            return false;
        }

        JsonNode mEntity;

        // reqSync returns the response directly. A RequestException carries the server's error
        // list, and its first entry becomes the shown message.
        try {
            Map<UUID, Object> params = new HashMap<UUID, Object>();
            params.put(SignRequester.CheckDuplNickName.PARAM_NICKNAME, strNickName);

            SignRequester.CheckDuplNickName req = new SignRequester.CheckDuplNickName(this, params);

            mEntity = req.reqSync().nodeData;
        } catch (RequestException e) {
            ArrayNode errors = e.getErrors();
            mTxtMsgNickName.setText(errors.get(0).asText());
            mTxtMsgNickName.setVisibility(View.VISIBLE);
            return false;
        } catch (Exception e) {
            handleException(e);
            return false;
        }

        // A reply whose data node is non-null and non-empty fails the check with the message in
        // strErrorMsg3. Null or empty data lets the nickname through.
        if(mEntity != null && mEntity.size() >0){
            mTxtMsgNickName.setText(strErrorMsg3);
            mTxtMsgNickName.setVisibility(View.VISIBLE);
            return false;
        }

        mTxtMsgNickName.setVisibility(View.GONE);
        return true;
    }

    private void setActionBar(){
        WishBeenDefaultActionBar actionbar = setDefaultTopActionBar(false);
        actionbar.showLeftBackBtn();
        actionbar.showTitle(R.string.title_sign_up_with_email);
    }

    /**
     * The entered email is substituted into message_127 with String.format. Only the dialog's
     * confirm button starts signUp, after which the loading view is shown.
     */
    private void showAlertDialog(){
        String strMsg = String.format(getString(R.string.message_127), mEditEmail.getText().toString());
        dialogs.showConfirmDialog(strMsg, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                signUp(null);
                showLoadingView();
            }
        }, true);
    }

    /**
     * Builds the request from the current field values. PARAM_PROFILE_IMG is added only for a
     * non-null profileImg, and showAlertDialog passes null. Only onSuccess is overridden, so the
     * success screen opens only after a successful reply.
     */
    private void signUp(JsonNode profileImg){
        Map<UUID, Object> params = new HashMap<UUID, Object>();
        params.put(SignRequester.SignUp.PARAM_PASSWORD, mEditPassword.getText().toString());
        params.put(SignRequester.SignUp.PARAM_NICKNAME, mEditNickName.getText().toString());
        params.put(SignRequester.SignUp.PARAM_EMAIL, mEditEmail.getText().toString());
        params.put(SignRequester.SignUp.PARAM_OPTIONAL_PRIVACY, mCheckAgeAgree.isChecked());
        if(profileImg != null)
            params.put(SignRequester.SignUp.PARAM_PROFILE_IMG, profileImg);

        SignRequester.SignUp req = new SignRequester.SignUp(this, params);
        req.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response mRes) {
                signUpSuccess();
            }
        });

    }

    /**
     * Passes the nickname and email as the "nickName" and "email" extras, which
     * SignUpSuccessActivity reads by these exact keys. It then finishes, so going back does not
     * return to the filled form.
     */
    private void signUpSuccess(){
        Intent intent = new Intent(this, SignUpSuccessActivity.class);
        intent.putExtra("nickName", mEditNickName.getText().toString());
        intent.putExtra("email", mEditEmail.getText().toString());
        hideLoadingView();
        startActivity(intent);
        finish();
    }

    /**
     * Overrides the base sign-completion callback. The screen closes whether or not bSuccess is
     * true.
     */
    @Override
    public void onSignCompleted(boolean bSuccess) {
        finish();
    }
}

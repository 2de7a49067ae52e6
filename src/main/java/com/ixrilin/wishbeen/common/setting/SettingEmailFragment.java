/*
 * Email account settings screen whose form changes with the user's email connection state.
 * onCreateView binds the views, wires both buttons and asks User to refresh; when that finishes,
 * initView hides every field, shows the set that matches the state and records it in mode.
 * clickSendButton routes on mode to create an email login, resend the verification mail, or change
 * the password. Each path validates input, shows the loading view, sends a SignRequester request,
 * and on success shows a dialog whose button finishes the host activity.
 */
package com.ixrilin.wishbeen.common.setting;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.sign.VerifyUtils;
import com.ixrilin.wishbeen.common.view.roboto.RobotoEditText;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

import java.util.HashMap;
import java.util.UUID;

public class SettingEmailFragment extends BaseFragment {
    public View mRootView;
    public RobotoTextView message;
    public RobotoEditText email, password, rePassword;
    public Button send, changeEmail;
    public View emailUnderline, passwordUnderline;
    /**
     * Action the send button runs; only initView sets it, to "connectEmailAccount",
     * "resendVerfiedEmail" or "changePassword", so it stays null until the user refresh completes.
     */
    public String mode;
    /**
     * Blocks repeated connect requests while one is in flight. It is cleared when the request
     * succeeds or fails.
     */
    public boolean sendingEmail = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendEvent("accountInfo", "view", "accountInfo");
        mRootView = inflater.inflate(R.layout.activity_setting_email, container, false);
        message = (RobotoTextView) mRootView.findViewById(R.id.message);
        email = (RobotoEditText) mRootView.findViewById(R.id.email);
        emailUnderline = mRootView.findViewById(R.id.email_underline);
        password = (RobotoEditText) mRootView.findViewById(R.id.password);
        passwordUnderline = mRootView.findViewById(R.id.password_underline);
        rePassword = (RobotoEditText) mRootView.findViewById(R.id.repassword);
        send = (Button) mRootView.findViewById(R.id.button_send);
        changeEmail = (Button) mRootView.findViewById(R.id.button_change_email);

        // initView runs only inside this callback, so the connection state it reads comes from the
        // refreshed user.
        User.getInstance().reset(getBaseActivity(), new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void o) {
                initView(false);
            }
        });

        setActionBar();

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSendButton();
            }
        });
        changeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEmailBtn();
            }
        });
        return mRootView;
    }

    /**
     * Every one of the eight views is hidden first, then only one branch's set is shown.
     * isChangeEmail forces the connect form even for an unverified account. A state matching none
     * of the three strings leaves everything hidden and mode unchanged.
     */
    public void initView(boolean isChangeEmail) {
        String stateEmailConnection = User.getInstance().getStateConnectedEmail();
        message.setVisibility(View.GONE);
        email.setVisibility(View.GONE);
        emailUnderline.setVisibility(View.GONE);
        password.setVisibility(View.GONE);
        passwordUnderline.setVisibility(View.GONE);
        rePassword.setVisibility(View.GONE);
        send.setVisibility(View.GONE);
        changeEmail.setVisibility(View.GONE);

        // In connect mode the three fields hold email, password and retyped password, cleared each
        // time the form is built.
        if (stateEmailConnection.equals("noEmailAccount") || isChangeEmail) {
            mode = "connectEmailAccount";
            email.setText("");
            email.setHint(R.string.email);
            email.setFocusable(true);
            email.setClickable(true);
            email.setVisibility(View.VISIBLE);
            email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            emailUnderline.setVisibility(View.VISIBLE);

            password.setText("");
            password.setHint(R.string.password);
            password.setVisibility(View.VISIBLE);
            passwordUnderline.setVisibility(View.VISIBLE);
            password.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);

            rePassword.setText("");
            rePassword.setHint(R.string.retype_password);
            rePassword.setVisibility(View.VISIBLE);
            rePassword.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);

            send.setText(R.string.send_verification_email);
            send.setVisibility(View.VISIBLE);

        } else if (stateEmailConnection.equals("notVerifiedEmail")) {
            message.setVisibility(View.VISIBLE);
            mode = "resendVerfiedEmail";

            // The "#email" placeholder in the message is replaced with the stored email address.
            String confirmVerificationEmail = getResources().getString(R.string.confirm_verification_email).replaceAll("#email", User.getInstance().getEmailAddress());
            message.setText(confirmVerificationEmail);
            send.setText(R.string.resend_verification_email);
            send.setVisibility(View.VISIBLE);
            changeEmail.setText(R.string.change_email);
            changeEmail.setVisibility(View.VISIBLE);

        } else if (stateEmailConnection.equals("connected")) {
            // In this mode the email field becomes the current-password box: its hint and input
            // type switch to a password.
            mode = "changePassword";
            email.setText("");
            email.setHint(R.string.current_password);
            email.setVisibility(View.VISIBLE);
            email.setFocusable(true);
            email.setClickable(true);
            email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            emailUnderline.setVisibility(View.VISIBLE);

            password.setText("");
            password.setHint(R.string.new_password);
            password.setVisibility(View.VISIBLE);
            passwordUnderline.setVisibility(View.VISIBLE);
            password.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);

            rePassword.setText("");
            rePassword.setHint(R.string.retype_new_password);
            rePassword.setVisibility(View.VISIBLE);
            rePassword.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);

            send.setText(R.string.change_password);
            send.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Does nothing when mode matches none; the strings must equal the literals set in initView
     * exactly.
     */
    public void clickSendButton() {
        if (mode.equals("connectEmailAccount")) {
            createEmailAccount();
        } else if (mode.equals("resendVerfiedEmail")) {
            resendVerifyEmail();
        } else if (mode.equals("changePassword")) {
            changePassword();
        }
    }

    /**
     * Rebuilds the form as the connect form with cleared fields, so a different address can be
     * sent through createEmailAccount.
     */
    public void changeEmailBtn() {
        initView(true);
    }

    /**
     * Returns VerifyUtils' message, empty when valid; if validation throws, the exception goes to
     * handleException and the non-empty text "Exception" is returned, so the caller stops and
     * shows it.
     */
    private String checkEmail() {
        String user_email = this.email.getText().toString();
        String sRet = "";
        try {
            sRet = VerifyUtils.checkEmail(user_email);
        } catch (Exception e) {
            handleException(e);
            return "Exception";
        }
        return sRet;
    }

    private String checkPassword(String user_pwd) {
        return VerifyUtils.checkPassword(user_pwd);
    }

    public void resendVerifyEmail() {
        // Resends to the stored address, not the field's content; the success dialog repeats the
        // confirmation message and closes the activity.
        HashMap<UUID, Object> param = new HashMap<>();
        param.put(SignRequester.ResendVerifyEmail.PARAM_EMAIL, User.getInstance().getEmailAddress());
        getBaseActivity().showLoadingView();
        new SignRequester.ResendVerifyEmail(this, param).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                getBaseActivity().hideLoadingView();
                String confirmVerificationEmail = getResources().getString(R.string.confirm_verification_email).replaceAll("#email", User.getInstance().getEmailAddress());
                getBaseActivity().dialogs.showSimpleDialog(confirmVerificationEmail,
                        new OnDialogBtnClickListener() {
                            @Override
                            public void onClick() {
                                getBaseActivity().finish();
                            }
                        });
            }
        });
    }

    public void changePassword() {

        // the email field holds the current password in this mode
        if (email.getText().toString().length() <= 0) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.input_password);
            return;
        }

        // An empty string means valid. Checks run in order: current password present, new password
        // valid, retype equal; the first failure shows a dialog and no request is sent.
        String passwordError = VerifyUtils.checkPassword(password.getText().toString());
        if (!passwordError.equals("")) {
            getBaseActivity().dialogs.showSimpleDialog(passwordError);

        } else if (!password.getText().toString().equals(rePassword.getText().toString())) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.sign_up_confirm_password_error1);
        } else {
            HashMap<UUID, Object> param = new HashMap<>();
            param.put(SignRequester.ChangePassword.PARAM_CURRENT_PASSWORD, email.getText().toString());
            param.put(SignRequester.ChangePassword.PARAM_NEW_PASSWORD, password.getText().toString());
            getBaseActivity().showLoadingView();
            new SignRequester.ChangePassword(this, param).req(new Requester.OnRequestFinishListener() {
                @Override
                public void onSuccess(Response response) {
                    getBaseActivity().hideLoadingView();
                    // The dialog shows the text the server returned in nodeData.
                    String text = response.nodeData.asText();
                    getBaseActivity().dialogs.showSimpleDialog(text, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {
                            getBaseActivity().finish();
                        }
                    });
                }
            });
        }
    }

    public void createEmailAccount() {
        // A second tap is a no-op while the connect request is pending; the flag is set only after
        // every check passes, so a validation failure never leaves it set.
        if (sendingEmail) {
            return;
        }

        String sRet;
        sRet = checkEmail();
        if (!sRet.equals("")) {
            getBaseActivity().dialogs.showSimpleDialog(sRet);
            return;
        }

        // Example: valid email, valid password, retype differs gives the mismatch dialog, no
        // request, and sendingEmail stays false.
        sRet = checkPassword(this.password.getText().toString());
        if (!sRet.equals("")) {
            getBaseActivity().dialogs.showSimpleDialog(sRet);
            return;
        }

        String sPassword = this.password.getText().toString();
        String sRetypePassword = this.rePassword.getText().toString();
        if (!sPassword.equals(sRetypePassword)) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.sign_up_confirm_password_error1);
            return;
        }

        HashMap<UUID, Object> param = new HashMap<>();
        param.put(SignRequester.ConnectEmail.PARAM_EMAIL, this.email.getText().toString());
        param.put(SignRequester.ConnectEmail.PARAM_PASSWORD, sPassword);

        sendingEmail = true;
        getBaseActivity().showLoadingView();
        // This listener variant also receives errors, so the flag is cleared on failure too, and
        // the exception is passed to handleException.
        new SignRequester.ConnectEmail(this, param).req(new Requester.OnErrorRequestFinishListener() {
            @Override
            public void onError(Exception e) {
                sendingEmail = false;
                handleException(e);
            }

            @Override
            public void onSuccess(Response response) {
                sendingEmail = false;
                getBaseActivity().hideLoadingView();

                // The message uses the address just typed in the field, not the stored one.
                String confirmVerificationEmail = getResources().getString(R.string.confirm_verification_email).replaceAll("#email", email.getText().toString());
                getBaseActivity().dialogs.showSimpleDialog(confirmVerificationEmail,
                        new OnDialogBtnClickListener() {
                            @Override
                            public void onClick() {
                                // Before closing, a USER_INFO update broadcast announces that the
                                // user info has changed.
                                BroadcastHandler.sendMyInfoUpdated(getActivity(), BroadcastHandler.MyInfoUpdateCommand.USER_INFO);
                                getBaseActivity().finish();
                            }
                        });
            }
        });
    }

    /**
     * The top bar belongs to the host activity; it is reset and given this screen's title, with
     * both right buttons hidden.
     */
    private void setActionBar() {
        WishBeenDefaultActionBar topActionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        topActionBar.reset();
        topActionBar.showTitle(R.string.setting_email_account);
        topActionBar.hideRightBtn();
        topActionBar.hideRightBtn2();
    }
}

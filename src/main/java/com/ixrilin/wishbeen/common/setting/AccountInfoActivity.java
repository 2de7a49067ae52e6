/*
 * Lets the user edit and submit the bank account that transfers are paid to. The activity only
 * sets up the action bar with a back button and puts the form fragment into layout_view_holder.
 * The fragment fills its fields from the User singleton and asks the server for the bank list in
 * the background. On save it checks the fields, sends them in one request and, after the success
 * dialog, broadcasts a user info update and finishes the activity. The bank spinner has no adapter
 * until the bank list reply arrives.
 */
package com.ixrilin.wishbeen.common.setting;

import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.adapter.SpinnerKeyTextAdapter;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.requester.WishBeenPointRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * Registers the bank account that points and cash back are transferred to.
 */
public class AccountInfoActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wrapper_default);
        // The fragment's setActionBar casts getTopActionBar() to WishBeenDefaultActionBar, so the
        // default bar has to be created here first.
        WishBeenDefaultActionBar rightArrowActionBar = setDefaultTopActionBar(true);
        rightArrowActionBar.showLeftBackBtn();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is already in layout_view_holder, so this form is the
        // only one there.
        ft.replace(R.id.layout_view_holder, new AccountInfoFragment());
        ft.commit();
    }

    /**
     * The form starts with the user's saved account info. The bank list comes from the server as
     * bankCode/bankName pairs, and the saved bank is selected once it arrives.
     */
    public static class AccountInfoFragment extends BaseFragment {
        private View mRootView;
        private EditText tel;
        private Spinner bank;
        private EditText accountNumber;
        private EditText accountName;
        private EditText residentRegistrationNumber;
        /**
         * Filled in requestBankCodes with bankCode keys and bankName texts. It is attached to the
         * spinner only after the reply arrives.
         */
        private SpinnerKeyTextAdapter bankAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Runs each time the view is created, so a recreated view sends the event again.
            sendEvent("accountInfo", "view", "accountInfo");

            mRootView = inflater.inflate(R.layout.activity_account_info, container, false);
            tel = (EditText) mRootView.findViewById(R.id.tel);
            bank = (Spinner) mRootView.findViewById(R.id.spinner_bank);
            accountNumber = (EditText) mRootView.findViewById(R.id.account_number);
            accountName = (EditText) mRootView.findViewById(R.id.account_name);
            residentRegistrationNumber = (EditText) mRootView.findViewById(R.id.resident_registration_number);

            // The text fields are filled at once. The saved bank code can only be applied after
            // the bank list arrives, in requestBankCodes.
            tel.setText(User.getInstance().getTel());
            accountNumber.setText(User.getInstance().getAccountNumber());
            accountName.setText(User.getInstance().getAccountName());
            residentRegistrationNumber.setText(User.getInstance().getResidentRegistrationNumber());

            bankAdapter = new SpinnerKeyTextAdapter(getContext());
            // Until the reply arrives the spinner has no adapter, so getSelectedItem() gives null
            // and saveAccountInfo shows the input dialog.
            requestBankCodes();

            Button buttonSave = (Button) mRootView.findViewById(R.id.button_save);
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAccountInfo();
                }
            });

            // The bar belongs to the activity, so on every view creation it is reset and given
            // this form's title without right buttons.
            setActionBar();

            return mRootView;
        }

        private void setActionBar() {
            WishBeenDefaultActionBar wishBeenDefaultActionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
            wishBeenDefaultActionBar.reset();
            wishBeenDefaultActionBar.showTitle(R.string.setting_account_info);
            wishBeenDefaultActionBar.hideRightBtn();
            wishBeenDefaultActionBar.hideRightBtn2();
        }

        /**
         * Only onSuccess is overridden here. If it never runs, the spinner keeps no adapter and
         * saveAccountInfo treats the bank as missing.
         */
        private void requestBankCodes() {
            new WishBeenPointRequester.BankCodes(this, new HashMap<UUID, Object>()).req(new Requester.OnRequestFinishListener() {
                @Override
                public void onSuccess(Response response) {
                    // LinkedHashMap keeps the server's order for the spinner. A repeated bankCode
                    // keeps its first position but takes the later name.
                    LinkedHashMap<Object, String> bankCodes = new LinkedHashMap<Object, String>();
                    for (JsonNode node : response.nodeData) {
                        // node.get gives null for a missing field, so each entry must carry both
                        // bankCode and bankName.
                        bankCodes.put(node.get("bankCode").asText(), node.get("bankName").asText());
                    }
                    bankAdapter.setItems(bankCodes);
                    bank.setAdapter(bankAdapter);

                    // A negative index is skipped, which leaves the spinner on its default first
                    // item.
                    int index = bankAdapter.getIndex(User.getInstance().getBankCode());
                    if (index >= 0) {
                        bank.setSelection(index);
                    }
                }
            });
        }

        /**
         * Every field is required, as User.isAccountInfoOk expects. On success the user info is
         * refreshed and the screen closes after the dialog.
         */
        public void saveAccountInfo() {
            // Each field is trimmed, so input made only of spaces counts as empty.
            String sTel = tel.getText().toString().trim();
            String sAccountNumber = accountNumber.getText().toString().trim();
            String sAccountName = accountName.getText().toString().trim();
            String sResidentNumber = residentRegistrationNumber.getText().toString().trim();
            // Null while the bank list has not been attached. Otherwise it is the selected key,
            // which is cast to String when the parameters are built.
            Object bankCode = bank.getSelectedItem();

            if (sTel.length() == 0 || sAccountNumber.length() == 0 || sAccountName.length() == 0
                    || sResidentNumber.length() == 0 || bankCode == null) {
                getBaseActivity().dialogs.showSimpleDialog(R.string.message_input_account_info);
                return;
            }

            // The keys are the UUID constants of SaveAccountInfo. The String cast of bankCode
            // needs the adapter items to be the bankCode strings put in requestBankCodes.
            HashMap<UUID, Object> param = new HashMap<UUID, Object>();
            param.put(WishBeenPointRequester.SaveAccountInfo.PARAM_TEL, sTel);
            param.put(WishBeenPointRequester.SaveAccountInfo.PARAM_BANK_CODE, (String) bankCode);
            param.put(WishBeenPointRequester.SaveAccountInfo.PARAM_ACCOUNT_NUMBER, sAccountNumber);
            param.put(WishBeenPointRequester.SaveAccountInfo.PARAM_ACCOUNT_NAME, sAccountName);
            param.put(WishBeenPointRequester.SaveAccountInfo.PARAM_RESIDENT_NUMBER, sResidentNumber);

            // Only success is handled here. In any other case the form stays open and keeps what
            // was typed.
            new WishBeenPointRequester.SaveAccountInfo(this, param).req(new Requester.OnRequestFinishListener() {
                @Override
                public void onSuccess(Response response) {
                    getBaseActivity().dialogs.showSimpleDialog(R.string.message_success_save_account_info, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {
                            // Sent when the dialog button is clicked, just before finishing, so
                            // receivers learn the user info now holds the new account.
                            BroadcastHandler.sendMyInfoUpdated(getActivity(), BroadcastHandler.MyInfoUpdateCommand.USER_INFO);
                            getBaseActivity().finish();
                        }
                    });
                }
            });
        }
    }
}

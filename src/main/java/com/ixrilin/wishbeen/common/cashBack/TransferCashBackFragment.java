/*
 * Shows the user's bank account and total cashback, formats the typed transfer amount with
 * thousands separators, and submits a transfer after validation and confirmation. The TextWatcher
 * rewrites the field as comma-grouped digits and remembers the result in
 * currentAccountTransferCashBack. accountTransfer strips those commas again and checks the amount
 * against a minimum of 10000 and the user's total. On confirmation, requestAccountTransfer sends
 * it. A successful transfer broadcasts a USER_INFO my-info update and closes the hosting activity.
 */
package com.ixrilin.wishbeen.common.cashBack;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.requester.CashBackRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.view.roboto.RobotoEditText;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class TransferCashBackFragment extends BaseFragment {
    public View mRootView;
    public RobotoTextView bank;
    public RobotoTextView accountName;
    public RobotoTextView accountNumber;
    public RobotoTextView totalCashBack;
    public RobotoEditText accountTransferCashBack;
    public Button buttonAccountTransfer;
    /**
     * Last text this watcher wrote into the field; text equal to it is left alone, which stops the
     * watcher from reacting to its own setText.
     */
    public String currentAccountTransferCashBack = "";

    private void setActionBar() {
        final WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) this.getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.account_transfer_cashback);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendEvent("transferCashBack", "view", "transferCashBack");
        mRootView = inflater.inflate(R.layout.activity_account_transfer_cashback, container, false);

        bank = (RobotoTextView) mRootView.findViewById(R.id.bank);
        accountName = (RobotoTextView) mRootView.findViewById(R.id.account_name);
        accountNumber = (RobotoTextView) mRootView.findViewById(R.id.account_number);
        totalCashBack = (RobotoTextView) mRootView.findViewById(R.id.total);
        accountTransferCashBack = (RobotoEditText) mRootView.findViewById(R.id.account_transfer_cashback);
        buttonAccountTransfer = (Button) mRootView.findViewById(R.id.button_account_transfer);

        // Account details and the total are read from the User singleton once, when the view is
        // created.
        bank.setText(User.getInstance().getBankName());
        accountName.setText(User.getInstance().getAccountName());
        accountNumber.setText(User.getInstance().getAccountNumber());
        totalCashBack.setText(User.getInstance().getTotalCashBack());

        accountTransferCashBack.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("") && !s.toString().equals(currentAccountTransferCashBack)) // avoid recursive calls
                {
                    // The listener is detached while the field is rewritten, and setSelection
                    // moves the cursor to the end of the new text.
                    accountTransferCashBack.removeTextChangedListener(this);

                    // Everything but digits is stripped before parsing, and nothing left counts as
                    // 0. For example "1234567" becomes "1,234,567", and "12.5" becomes "125".
                    String cleanString = s.toString().replaceAll("[^0-9]", "");
                    Double parsed = cleanString.isEmpty() ? 0d : Double.parseDouble(cleanString);

                    // US symbols make the grouping separator a comma, the character
                    // accountTransfer strips before parsing.
                    DecimalFormat myFormatter = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));
                    String formatted = myFormatter.format(parsed);

                    currentAccountTransferCashBack = formatted;
                    accountTransferCashBack.setText(formatted);
                    accountTransferCashBack.setSelection(formatted.length());

                    accountTransferCashBack.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buttonAccountTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountTransfer();
            }
        });

        setActionBar();

        return mRootView;
    }

    public void accountTransfer() {
        String stringCashBack = accountTransferCashBack.getText().toString();

        // Empty means nothing was typed or all text was deleted, since the watcher skips empty
        // text.
        if (stringCashBack.equals(""))
        {
            this.getBaseActivity().dialogs.showSimpleDialog(R.string.message_transfer_cashback_is_not_number);
            return;
        }

        // After the watcher runs, the field holds only digits and commas, so removing the commas
        // leaves a number. The cast saturates: a value beyond the int range becomes
        // Integer.MAX_VALUE before the checks.
        final int cashBack = (int) Double.parseDouble(stringCashBack.replaceAll("[,]", ""));

        // Example: "9,999" parses to 9999 and is rejected as too small; "12,000" gives 12000,
        // which then must not exceed the user's total cashback, compared as a double.
        if (cashBack < 10000) {
            this.getBaseActivity().dialogs.showSimpleDialog(R.string.message_transfer_cashback_too_small);
            return;
        }

        if (cashBack > User.getInstance().getDoubleTotalCashBack()) {
            this.getBaseActivity().dialogs.showSimpleDialog(R.string.message_transfer_cashback_too_much);
            return;
        }

        // The confirmation text shows the amount as formatted in the field, such as "12,000",
        // followed by the transfer message.
        final String message = new StringBuilder().append(stringCashBack).append(" ").append(getString(R.string.message_transfer_cashback)).toString();

        getBaseActivity().dialogs.showConfirmDialog(message, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                requestAccountTransfer(cashBack);
            }
        });
    }

    public void requestAccountTransfer(int cashBack) {
        // Request parameters are keyed by the requester's UUID constants; the amount goes in as an
        // Integer.
        HashMap<UUID, Object> param = new HashMap<>();
        param.put(CashBackRequester.AccountTransfer.PARAM_CASH_BACK, cashBack);

        // The fragment itself is passed to the requester. The success dialog's button broadcasts
        // the update and finishes the activity.
        new CashBackRequester.AccountTransfer(this, param).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                getBaseActivity().dialogs.showSimpleDialog(R.string.message_success_transfer_cashback, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        BroadcastHandler.sendMyInfoUpdated(TransferCashBackFragment.this.getActivity(), BroadcastHandler.MyInfoUpdateCommand.USER_INFO);
                        getBaseActivity().finish();
                    }
                });
            }
        });
    }
}

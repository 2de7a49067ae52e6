/*
 * Lets the user transfer points to their registered bank account. It shows the bank details and
 * point total from the User singleton, and regroups the amount field with thousands separators as
 * the user types. On the button it validates the amount, asks for confirmation, and sends the
 * transfer request. After a success and the user's OK on the message, it broadcasts a user info
 * update and finishes the host activity.
 */
package com.ixrilin.wishbeen.common.wishBeenPoint;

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
import com.ixrilin.wishbeen.common.requester.WishBeenPointRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.view.roboto.RobotoEditText;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class AccountTransferFragment extends BaseFragment {
    private View mRootView;
    private RobotoTextView bank;
    private RobotoTextView accountName;
    private RobotoTextView accountNumber;
    private RobotoTextView totalPoint;
    private RobotoEditText accountTransferPoint;

    /**
     * Last string the watcher wrote into the field; the watcher compares against it to skip its
     * own output.
     */
    private String currentAccountTransferPoint = "";

    private Button buttonAccountTransfer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendEvent("accountTransfer", "view", "accountTransfer");

        mRootView = inflater.inflate(R.layout.activity_account_transfer, container, false);
        bank = (RobotoTextView)mRootView.findViewById(R.id.bank);
        accountName = (RobotoTextView)mRootView.findViewById(R.id.account_name);
        accountNumber = (RobotoTextView)mRootView.findViewById(R.id.account_number);
        totalPoint = (RobotoTextView)mRootView.findViewById(R.id.total_point);

        accountTransferPoint = (RobotoEditText)mRootView.findViewById(R.id.account_transfer_point);
        buttonAccountTransfer = (Button)mRootView.findViewById(R.id.button_account_transfer);

        bank.setText(User.getInstance().getBankName());
        accountName.setText(User.getInstance().getAccountName());
        accountNumber.setText(User.getInstance().getAccountNumber());
        totalPoint.setText(User.getInstance().getTotalWbp());

        accountTransferPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 값이 비었거나 이미 포맷된 값이면 다시 포맷하지 않는다(무한 콜백 방지)
                String str = s.toString();
                String strBaseVal = currentAccountTransferPoint;

                if (str.equals("")) {
                    return;
                } else if (str.equals(strBaseVal)) {
                    return;
                }

                // Detached while setText runs so this watcher is not re-entered by its own change,
                // and attached again at the end.
                accountTransferPoint.removeTextChangedListener(this);

                // Everything but digits is stripped and the number is regrouped, and nothing left
                // counts as 0. For example, "12,3456" becomes 123456, which is shown as "123,456".
                String removedCommasStr = str.replaceAll("[^0-9]", "");
                double parsed = removedCommasStr.isEmpty() ? 0d : Double.parseDouble(removedCommasStr);
                // US symbols keep the grouping character a comma on every device locale, which the
                // comma stripping in accountTransfer depends on.
                String formattedString = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(parsed);

                currentAccountTransferPoint = formattedString;
                accountTransferPoint.setText(formattedString);
                // setText moves the cursor, so it is put back at the end of the regrouped text.
                accountTransferPoint.setSelection(formattedString.length());
                accountTransferPoint.addTextChangedListener(this);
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

    private void setActionBar() {
        WishBeenDefaultActionBar wishBeenDefaultActionBar = (WishBeenDefaultActionBar)getBaseActivity().getTopActionBar();
        wishBeenDefaultActionBar.reset();
        wishBeenDefaultActionBar.showTitle(R.string.account_transfer);
        wishBeenDefaultActionBar.hideRightBtn();
        wishBeenDefaultActionBar.hideRightBtn2();
    }

    /**
     * Checks run in order: empty field, below 100000, above the user's total, then a confirm
     * dialog. Example: "150,000" becomes 150000, passes both bounds, and the dialog shows "150,000
     * " followed by the message.
     */
    public void accountTransfer() {
        String pointString = accountTransferPoint.getText().toString();
        if (pointString.equals("")) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_transfer_point_is_not_number);
            return;
        }
        String s = pointString.replaceAll("[,]", "");
        // The watcher leaves only digits and commas, so this parses the digit string. The cast
        // truncates, and it clamps a value beyond int range to Integer.MAX_VALUE.
        final int point = (int) Double.parseDouble(s);
        if (point < 100000) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_transfer_point_too_small);
            return;
        }
        // The int amount is widened to double for the comparison with the total.
        if (point > User.getInstance().getDoubleTotalWbp()) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_transfer_point_too_much);
            return;
        }
        String message = pointString + " " + getString(R.string.message_transfer_point);
        getBaseActivity().dialogs.showConfirmDialog(message, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                requestAccountTransfer(point);
            }
        });
    }

    /**
     * Only the success path is handled here. The broadcast and finish wait until the user
     * dismisses the success dialog.
     */
    public void requestAccountTransfer(int point) {
        HashMap<UUID, Object> param = new HashMap<UUID, Object>();
        param.put(WishBeenPointRequester.AccountTransfer.PARAM_POINTS, point);

        new WishBeenPointRequester.AccountTransfer(this, param).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                getBaseActivity().dialogs.showSimpleDialog(R.string.message_success_transfer_point, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        BroadcastHandler.sendMyInfoUpdated(getActivity(), BroadcastHandler.MyInfoUpdateCommand.USER_INFO);
                        getBaseActivity().finish();
                    }
                });
            }
        });
    }
}

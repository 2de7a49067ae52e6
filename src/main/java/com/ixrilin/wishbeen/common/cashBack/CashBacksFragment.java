/*
 * Screen that lists the user's cash-back history and has a transfer button. onCreateView builds a
 * CashBacksView, gives it a default CashBackParam so it loads from page 0, sets the action bar
 * title and adds the list to the layout's frame. The transfer button runs two checks in order
 * before it opens the transfer activity.
 */
package com.ixrilin.wishbeen.common.cashBack;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.init.data.User;

public class CashBacksFragment extends BaseFragment {
    public View mRootView;
    public Button buttonTransferCashBack;
    public CashBackRequestParam param;
    public CashBacksView cashBacksView;


    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.title_wishbeen_cashback_transfer);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sent on every view creation, so returning to the fragment reports another view.
        sendEvent("cashback", "view", "cashbacks");

        mRootView = inflater.inflate(R.layout.activity_cashbacks, container, false);
        cashBacksView = new CashBacksView(getContext());
        CashBackParam param = new CashBackParam();
        cashBacksView.setParam(param);
        setActionBar();

        FrameLayout frameLayout = (FrameLayout) mRootView.findViewById(R.id.frame_layout);
        frameLayout.addView(cashBacksView);
        buttonTransferCashBack = (Button) mRootView.findViewById(R.id.button_transfer_cashback);
        buttonTransferCashBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferCashBack();
            }
        });
        return mRootView;
    }

    public void transferCashBack() {
        User user = User.getInstance();
        // Email verification is checked first: a user who fails both checks sees only the email
        // dialog, and the account message can appear only once the state is exactly "connected".
        if (!user.getStateConnectedEmail().equals("connected")) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_you_must_accept_email_verification);
            return;
        }
        // isAccountInfoOk gates the second dialog; the transfer activity starts only when both
        // checks pass.
        if(!user.isAccountInfoOk()){
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_you_need_to_register_your_account_information);
            return;
        }
        Intent intent= new Intent(getBaseActivity(), TransferCashBackActivity.class);
        startActivity(intent);
    }
}

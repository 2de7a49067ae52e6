/*
 * Screen that lists the user's cash-back requests and has a button to start a new one.
 * onCreateView builds a CashBackRequestsView, gives it a fresh default parameter object so it
 * starts loading from page 0, sets the action bar title and places the list inside the layout's
 * frame. The button goes through requestCashBack, which opens the request activity only after the
 * email check passes.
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

public class CashBackRequestFragment extends BaseFragment {
    public View mRootView;
    public Button buttonRequestCashBack;
    public CashBackRequestParam param;
    public CashBackRequestsView cashBackRequestsView;


    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.title_wishbeen_cashback_request);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sent each time the view hierarchy is built, not once per fragment instance.
        sendEvent("cashback", "view", "cashbackRequest");

        mRootView = inflater.inflate(R.layout.activity_cashback_requests, container, false);
        cashBackRequestsView = new CashBackRequestsView(getContext());
        // setParam starts the first load at once, so the list is already requesting data before it
        // is attached to the frame below.
        CashBackRequestParam param = new CashBackRequestParam();
        cashBackRequestsView.setParam(param);
        setActionBar();

        FrameLayout frameLayout = (FrameLayout) mRootView.findViewById(R.id.frame_layout);
        frameLayout.addView(cashBackRequestsView);
        buttonRequestCashBack = (Button) mRootView.findViewById(R.id.button_request_cashback);
        buttonRequestCashBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCashBack();
            }
        });
        return mRootView;
    }

    public void requestCashBack() {
        User user = User.getInstance();
        // Only the exact state "connected" passes; any other value shows the verification dialog
        // and opens nothing.
        if (!user.getStateConnectedEmail().equals("connected")) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_you_must_accept_email_verification);
            return;
        }
        Intent intent= new Intent(getBaseActivity(), RequestCashBackActivity.class);
        startActivity(intent);
    }
}

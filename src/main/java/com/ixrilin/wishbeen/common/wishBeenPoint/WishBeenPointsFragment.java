/*
 * Shows the user's point history and a button for transferring points to a bank account. It puts a
 * WishBeenPointsView, given default paging parameters, into the frame layout. The button opens the
 * transfer screen only if the User singleton reports a connected email and complete account
 * information.
 */
package com.ixrilin.wishbeen.common.wishBeenPoint;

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

public class WishBeenPointsFragment extends BaseFragment {
    private View mRootView;
    private WishBeenPointsView wishbeenPointsView;
    private WishBeenPointParam param;

    private Button buttonAccountTransfer;

    private void setActionBar() {
        WishBeenDefaultActionBar wishBeenDefaultActionBar = (WishBeenDefaultActionBar)getBaseActivity().getTopActionBar();
        wishBeenDefaultActionBar.reset();
        wishBeenDefaultActionBar.showTitle(R.string.title_wishbeen_point);
        wishBeenDefaultActionBar.hideRightBtn();
        wishBeenDefaultActionBar.hideRightBtn2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendEvent("wishBeenPoints", "view", "wishBeenPoints");

        mRootView = inflater.inflate(R.layout.activity_wishbeen_points, container, false);
        wishbeenPointsView = new WishBeenPointsView(getContext());
        // A fresh parameter object means sort "latest", page 0 and 20 entries per page.
        wishbeenPointsView.setParam(new WishBeenPointParam());

        // Resets the shared top bar each time this view is created, so buttons left by an earlier
        // screen are cleared.
        setActionBar();

        ((FrameLayout)mRootView.findViewById(R.id.frame_layout)).addView(wishbeenPointsView);

        buttonAccountTransfer = (Button)mRootView.findViewById(R.id.button_account_transfer);
        buttonAccountTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountTransfer();
            }
        });

        return mRootView;
    }

    public void accountTransfer() {
        // The email check runs first, so a user who fails both checks sees only the email
        // verification message.
        if (!User.getInstance().getStateConnectedEmail().equals("connected")) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_you_must_accept_email_verification);
            return;
        }

        if (!User.getInstance().isAccountInfoOk()) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_you_need_to_register_your_account_information);
            return;
        }

        // The amount limits are checked on the transfer screen, not here.
        startActivity(new Intent(getBaseActivity(), AccountTransferActivity.class));
    }
}

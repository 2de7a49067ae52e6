/*
 * Screen for applying as an influencer. Two buttons open an info post and the terms-of-service web
 * page, a radio button toggles acceptance, and the apply button sends the request. acceptTerms is
 * the state they share: the radio listener flips it, and applyInfluencer refuses to send while it
 * is false. On success the server's message is shown, and dismissing it broadcasts a user-info
 * update and closes the host activity.
 */
package com.ixrilin.wishbeen.common.influencer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.contents.Content;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.requester.InfluencerRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.SimpleWebviewActivity;

import java.util.HashMap;
import java.util.UUID;

public class ApplyInfluencerFragment extends BaseFragment {
    public View mRootView;

    public Button buttonAboutInfluencer;
    public Button buttonAboutTerms;
    public RadioButton buttonAcceptTerms;
    public Button buttonApply;

    /**
     * Follows the radio button's checked state. It starts false, so applying is blocked until the
     * first tap.
     */
    public boolean acceptTerms = false;

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) this.getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.title_apply_influencer);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    public void aboutInfluencer() {
        // Opens a content item of type "post" with a fixed id.
        Content.open(getContext(), "post", "b1af7e5f1c68caef");
    }

    public void aboutTerms() {
        Intent intent = new Intent(this.getBaseActivity(), SimpleWebviewActivity.class);
        // The screen_type extra tells SimpleWebviewActivity which page to show.
        intent.putExtra("screen_type", SimpleWebviewActivity.PAGE_TERMS_OF_SERVICE);
        this.startActivity(intent);
    }

    public void applyInfluencer() {
        if (!acceptTerms) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_accept_terms);
            return;
        }
        HashMap<UUID, Object> params = new HashMap<>();
        // The accept-terms flag is sent as "on" under the requester's UUID key. The guard above
        // ensures it is only sent once the terms are accepted.
        params.put(InfluencerRequester.Apply.PARAM_ACCEPT_TERMS, "on");
        InfluencerRequester.Apply requester = new InfluencerRequester.Apply(this, params);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // The success payload is read as plain text and shown as the dialog message.
                String message = response.nodeData.asText();
                getBaseActivity().dialogs.showSimpleDialog(message, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        // The broadcast goes out before finish, so listeners can refresh the user
                        // info while the activity is closing.
                        BroadcastHandler.sendMyInfoUpdated(getActivity(), BroadcastHandler.MyInfoUpdateCommand.USER_INFO);
                        getBaseActivity().finish();
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defined Tracker.
        sendEvent("toApplyInfluencer", "view", "influencer");
        this.mRootView = inflater.inflate(R.layout.activity_apply_influencer, container, false);

        buttonAboutInfluencer = this.mRootView.findViewById(R.id.btn_about_influencer);
        buttonAboutTerms = this.mRootView.findViewById(R.id.btn_about_terms);
        buttonAcceptTerms = this.mRootView.findViewById(R.id.btn_accept_terms);
        buttonApply = this.mRootView.findViewById(R.id.btn_apply);

        buttonAboutInfluencer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutInfluencer();
            }
        });

        buttonAboutTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutTerms();
            }
        });

        buttonAcceptTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A RadioButton stays checked when tapped again, so a second tap clears the group
                // by hand to keep the visual state in line with acceptTerms going back to false.
                if (!acceptTerms) {
                    acceptTerms = true;
                } else {
                    acceptTerms = false;
                    RadioGroup radioGroup = ApplyInfluencerFragment.this.mRootView.findViewById(R.id.radios_accept_term);
                    radioGroup.clearCheck();
                }
            }
        });

        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyInfluencer();
            }
        });

        // Run after inflation so the title and hidden buttons are set each time the view is
        // created.
        setActionBar();

        return mRootView;
    }
}

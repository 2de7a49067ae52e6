/*
 * Collects a travel writer application made of name, phone, profile URL and terms consent. Two
 * info buttons open a post and the terms-of-service web view. The apply button validates the
 * inputs in a fixed order and, when all pass, sends them with TravelWriterRequester.Apply. The
 * server's reply text appears in a dialog whose confirmation broadcasts a user-info update and
 * closes the host activity. Consent is tracked in a fragment field next to the radio button's
 * checked state.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.contents.Content;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.requester.TravelWriterRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.SimpleWebviewActivity;

import java.util.HashMap;
import java.util.UUID;

public class ApplyTravelWriterFragment extends BaseFragment{

    public View mRootView;
    public Button buttonAboutTravelWriter;
    public Button buttonAboutTerms;
    public RadioButton buttonAcceptTerms;
    public EditText editTextName;
    public EditText editTextTel;
    public EditText editTextProfileUrl;
    public Button buttonApply;
    /**
     * Consent kept apart from the button, flipped on every click of buttonAcceptTerms; it is the
     * only consent check applyTravelWriter makes.
     */
    public boolean acceptTerms = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Records a view event each time the view is created.
        sendEvent("toApplyTravelWriter", "view", "travelWriter");
        mRootView = inflater.inflate(R.layout.activity_apply_travel_writer, container, false);
        buttonAboutTravelWriter = (Button)mRootView.findViewById(R.id.btn_about_travel_writer);
        buttonAboutTerms = (Button)mRootView.findViewById(R.id.btn_about_terms);
        buttonAcceptTerms = (RadioButton)mRootView.findViewById(R.id.btn_accept_terms);

        editTextName = (EditText)mRootView.findViewById(R.id.name);
        editTextTel = (EditText)mRootView.findViewById(R.id.tel);
        editTextProfileUrl = (EditText)mRootView.findViewById(R.id.profile_url);
        buttonApply = (Button)mRootView.findViewById(R.id.btn_apply);

        buttonAboutTravelWriter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                aboutTravelWriter();
            }
        });

        buttonAboutTerms.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                aboutTerms();
            }
        });

        buttonAcceptTerms.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // A RadioButton cannot be unchecked by tapping it again, so the second tap clears
                // its group by hand; flag and button stay in step as long as taps are the only way
                // the button changes.
                if(acceptTerms == false){
                    acceptTerms = true;
                }else{
                    acceptTerms = false;
                    ((RadioGroup)mRootView.findViewById(R.id.radios_accept_term)).clearCheck();
                }
            }
        });
        buttonApply.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                applyTravelWriter();
            }
        });

        // Runs after inflation and resets the host's shared top bar to this screen's title, with
        // both right buttons hidden.
        setActionBar();
        return mRootView;
    }



    private void setActionBar(){
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar)getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.title_apply_travel_writer);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    public void aboutTravelWriter(){
        // Opens a fixed "post" content item through Content.open.
        Content.open(getContext(), "post", "eff473a1603bd8ca");
    }

    public void aboutTerms(){
        Intent i = new Intent(getBaseActivity(), SimpleWebviewActivity.class);
        // screen_type tells SimpleWebviewActivity which page to show.
        i.putExtra("screen_type", SimpleWebviewActivity.PAGE_TERMS_OF_SERVICE);
        startActivity(i);
    }

    public void applyTravelWriter(){
        // Values are read raw; only an exact empty string fails below, so a name of spaces passes.
        String name = editTextName.getText().toString();
        String tel = editTextTel.getText().toString();
        String profileUrl = editTextProfileUrl.getText().toString();

        // The first failing check wins, in the order terms, name, phone, profile URL, and each
        // shows its own message and sends nothing.
        if(acceptTerms == false){
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_accept_terms);
        } else if(name.equals("")) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_input_your_name);
        } else if(tel.equals("")) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_input_phone_number);
        }else if(profileUrl.equals("")) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_input_profile_url);
        }else {
            HashMap<UUID, Object> param = new HashMap<>();
            param.put(TravelWriterRequester.Apply.PARAM_ACCOUNT_NAME, name);
            param.put(TravelWriterRequester.Apply.PARAM_TEL, tel);
            param.put(TravelWriterRequester.Apply.PARAM_REF_WRITER_URL, profileUrl);
            // Consent goes out as the literal "on", reached only once acceptTerms is true.
            param.put(TravelWriterRequester.Apply.PARAM_ACCEPT_TERMS, "on");
            new TravelWriterRequester.Apply(ApplyTravelWriterFragment.this, param).req(new Requester.OnRequestFinishListener(){
                @Override
                public void onSuccess(Response response){
                    // The reply's nodeData is read as plain text and used as the dialog message.
                    String str = response.nodeData.asText();
                    getBaseActivity().dialogs.showSimpleDialog(str, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {
                            // 앱 내의 사용자 정보 갱신
                            BroadcastHandler.sendMyInfoUpdated(getActivity(), BroadcastHandler.MyInfoUpdateCommand.USER_INFO);
                            // The form closes only after the user dismisses the dialog, and only
                            // after the update broadcast has gone out.
                            getBaseActivity().finish();
                        }
                    });
                }
            });

        }
    }
}

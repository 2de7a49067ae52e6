/*
 * Edits a spot's info fields: short description, cost, route, hours, holidays, contact, website
 * and an estimated-time spinner. onCreate binds the views, loads the spinner items, hides the
 * input block and requests the spot detail. setData fills the fields and, for users other than the
 * founder, locks those that already hold a value. save collects the enabled fields, asks for
 * confirmation and sends a modification request. On success it broadcasts the updated spot, sets
 * RESULT_OK and finishes. A separate row opens ReportActivity for this spot.
 */
package com.ixrilin.wishbeen.common.spot.modification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.adapter.SpinnerKeyTextAdapter;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.ReportActivity;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SpotModActivity extends BaseActivity {

    public EditText mEditLineDescription;
    public EditText mEditExpense;
    public EditText mEditDirection;
    public EditText mEditHours;
    public EditText mEditHoliday;
    public EditText mEditContact;
    public EditText mEditWebsite;
    public Spinner mSpinnerEstTime;
    public SpinnerKeyTextAdapter mEstTimeAdapter;

    public String mSpotId;

    /**
     * Built fresh by each save; the confirm callback adds the spot id to this same map before
     * sending it.
     */
    public Map<UUID, Object> mParam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_mod);
        setActionBar();

        Intent intent = getIntent();
        // Null when the extra is absent; it is sent as-is in the detail request, report intent and
        // modification.
        mSpotId = intent.getStringExtra("spotId") ;

        // UI
        mEditLineDescription = (EditText) findViewById(R.id.edit_line_description);
        mEditExpense = (EditText) findViewById(R.id.edit_expense);
        mEditDirection = (EditText) findViewById(R.id.edit_direction);
        mEditHours = (EditText) findViewById(R.id.edit_hours);
        mEditHoliday = (EditText) findViewById(R.id.edit_holiday);
        mEditContact = (EditText) findViewById(R.id.edit_contact);
        mEditWebsite = (EditText) findViewById(R.id.edit_website);

        mSpinnerEstTime = (Spinner) findViewById(R.id.spinner_est_time);
        mEstTimeAdapter = new SpinnerKeyTextAdapter(this, R.layout.spinner_item_spot_reg);
        LinkedHashMap<Object, String> mapForSpinner = WishBeenUtils.getEstTimeMap("");
        mEstTimeAdapter.setItems(mapForSpinner);
        mSpinnerEstTime.setAdapter(mEstTimeAdapter);

        // Opens the report screen with this spot's id as contentId.
        findViewById(R.id.layout_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent _intent = new Intent(SpotModActivity.this, ReportActivity.class);
                _intent.putExtra("reportCategory", 1);
                _intent.putExtra("contentId", mSpotId);

                startActivity(_intent);
            }
        });

        findViewById(R.id.layout_input).setVisibility(View.GONE); // 리스트 받을때까지 안보이게
        requestData();
    }

    private void setActionBar() {

        WishBeenDefaultActionBar mActionBar = setDefaultTopActionBar(false);

        mActionBar.showLeftBackBtn();
        mActionBar.showTitle(R.string.edit_spot_info);
        // The right action-bar button is the only trigger for save.
        mActionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

    }

    /**
     * Only a success handler is given; the loading view is hidden and the input block revealed
     * there, after the fields are filled.
     */
    private void requestData() {
        Map<UUID, Object> param = new HashMap<UUID, Object>();
        param.put(SpotRequester.Detail.PARAM_ID, mSpotId);
        showLoadingView();

        new SpotRequester.Detail(this, param).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                setData(response.nodeData);
                findViewById(R.id.layout_input).setVisibility(View.VISIBLE);
                hideLoadingView();
            }
        });
    }
    private void setData(JsonNode nodeData) {
        // path never returns null: an absent key yields empty text after asText, and
        // defaultDuration falls back to -1.
        String founder = nodeData.path("founder").path("_id").asText();
        String shortDesc = nodeData.path("shortDesc").asText().trim();
        String cost = nodeData.path("cost").asText().trim();
        String way = nodeData.path("way").asText().trim();
        String open = nodeData.path("open").asText().trim();
        String close = nodeData.path("close").asText().trim();
        String phone = nodeData.path("phone").asText().trim();
        String link = nodeData.path("link").asText().trim();
        int defaultDuration = nodeData.path("defaultDuration").asInt(-1);

        // Selects the spinner entry whose key matches the stored duration, as resolved by the
        // adapter's getIndex.
        mSpinnerEstTime.setSelection(mEstTimeAdapter.getIndex(defaultDuration));
        mEditWebsite.setText(link);
        mEditContact.setText(phone);
        mEditHoliday.setText(close);
        mEditHours.setText(open);
        mEditDirection.setText(way);
        mEditExpense.setText(cost);
        mEditLineDescription.setText(shortDesc);

        // For anyone but the founder, fields already holding a value are disabled, so others can
        // only fill blanks; with cost "free" and way "", the expense field locks while the
        // direction field stays editable. The founder keeps every field editable.
        if(founder == null || !User.getInstance().getId().equals(founder) ) {
            if(defaultDuration != -1)
                mSpinnerEstTime.setEnabled(false);
            if(!link.equals("")) mEditWebsite.setEnabled(false);
            if(!phone.equals("")) mEditContact.setEnabled(false);
            if(!close.equals("")) mEditHoliday.setEnabled(false);
            if(!open.equals("")) mEditHours.setEnabled(false);
            if(!way.equals("")) mEditDirection.setEnabled(false);
            if(!cost.equals("")) mEditExpense.setEnabled(false);
            if(!shortDesc.equals("")) mEditLineDescription.setEnabled(false);
        }
    }

    /**
     * Disabled fields are left out, so locked values are never resent; the short description is
     * sent only when non-empty, while every other enabled field is sent even when empty, which
     * clears it.
     */
    private void save() {
        mParam = new HashMap<UUID, Object>();

        String shortDesc = mEditLineDescription.getText().toString().trim(); // 줄
        if(mEditLineDescription.isEnabled() && !shortDesc.equals(""))
            mParam.put(SpotRequester.Modification.PARAM_SHORT_DESC, shortDesc);

        String cost = mEditExpense.getText().toString().trim(); // 비용
        if(mEditExpense.isEnabled())
            mParam.put(SpotRequester.Modification.PARAM_COST, cost);

        String way = mEditDirection.getText().toString().trim(); // 이동 경로
        if(mEditDirection.isEnabled())
            mParam.put(SpotRequester.Modification.PARAM_WAY, way);

        String open = mEditHours.getText().toString().trim(); // 이용시간
        if(mEditHours.isEnabled())
            mParam.put(SpotRequester.Modification.PARAM_OPEN, open);

        String close = mEditHoliday.getText().toString().trim(); // 휴일
        if(mEditHoliday.isEnabled())
            mParam.put(SpotRequester.Modification.PARAM_CLOSE, close);

        String phone = mEditContact.getText().toString().trim(); // 전화번호
        if(mEditContact.isEnabled())
            mParam.put(SpotRequester.Modification.PARAM_PHONE, phone);

        String link = mEditWebsite.getText().toString().trim(); // 링크
        if(mEditWebsite.isEnabled())
            mParam.put(SpotRequester.Modification.PARAM_LINK, link);

        // The spinner's selected item is cast to Integer, so the adapter's items must be Integer
        // keys; it is read before the enabled check.
        int defaultDuration = (Integer) mSpinnerEstTime.getSelectedItem(); // 예상 시간
        if(mSpinnerEstTime.isEnabled())
            mParam.put(SpotRequester.Modification.PARAM_DEFAULT_DURATION, defaultDuration);

        // mParam is empty only when the short description is empty or locked and every other field
        // is locked, e.g. a non-founder viewing a spot whose other fields are all filled.
        if(mParam.size() == 0) { // 내용이 비었을때
            dialogs.showSimpleDialog(R.string.message_108);
            return;
        }

        dialogs.showConfirmDialog(R.string.message_059, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                // req modification
                mParam.put(SpotRequester.Modification.PARAM_SPOT_ID, mSpotId);
                showLoadingView();
                new SpotRequester.Modification(getBaseActivity(), mParam).req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        hideLoadingView();
                        setResult(Activity.RESULT_OK);
                        // Broadcasts the server's updated spot with this activity's hash code and
                        // the UPDATE command before finishing.
                        BroadcastHandler.sendSpotUpdated(SpotModActivity.this, response.nodeData, SpotModActivity.this.hashCode(), BroadcastHandler.CRUDCommand.UPDATE);
                        finish();
                    }
                });

            }
        });

    }
}

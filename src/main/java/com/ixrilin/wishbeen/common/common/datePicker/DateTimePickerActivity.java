/*
 * Hosts DatePickerFragment in holder_dialog and turns its DatePickerListener callbacks into an
 * activity result. The caller must pass a Bundle from DatePickerUtil.generateBundle as the
 * "DatePicker" extra and may pass an int "purpose". Done returns RESULT_OK with the picker's JSON
 * on the same intent, and close returns RESULT_CANCELED.
 */
package com.ixrilin.wishbeen.common.common.datePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.os.Bundle;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class DateTimePickerActivity extends BaseActivity implements DatePickerListener {

    public void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("DatePicker");
        int purpose = getIntent().getIntExtra("purpose", -1);

        if (bundle == null) throw new NullPointerException("DatePicker is null!! Must set a bundle. \"DatePickerUtil.generateBundle()\"");

        setContentView(R.layout.activity_post_time_select);

        // After recreation the fragment manager has already restored the fragment with its
        // arguments. Only purpose, a plain field that does not survive recreation, is set again,
        // and no second fragment is added.
        if (savedInstanceState != null) {
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.holder_dialog);
            if (restored instanceof DatePickerFragment) {
                ((DatePickerFragment) restored).setPurpose(purpose);
                return;
            }
        }

        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setPurpose(purpose);
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.holder_dialog, fragment);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }
    
    @Override
    public void selectedEventTimeInfo(String id, int originDate, int originTime, int date, int time, int duration) {

        JsonNode resultJson = DatePickerUtil.makePickerReturnParam(id, originDate, originTime, date, time, duration);

        // The launching intent is reused, so its other extras come back too, while "DatePicker"
        // now holds the result JSON as a string in place of the input Bundle.
        Intent intent = getIntent();
        intent.putExtra("DatePicker", resultJson.toString());
        setResult(RESULT_OK, intent);       
        finish();
    }
}

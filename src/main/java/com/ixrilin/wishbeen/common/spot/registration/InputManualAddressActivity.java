/*
 * Lets the user enter an address by hand: a country picked from a spinner, plus free-text city and
 * address fields, all prefilled from a JSON object passed in the "jsonAddress" extra. onCreate
 * parses that extra and fills the spinner with a placeholder followed by every country from
 * Initializer, sorted by name. It then restores the saved fields. The action bar's right button
 * runs returnValues, which trims and checks all three inputs and flags each missing one. Only when
 * all three are present does it return them as "cc", "city" and "address" with RESULT_OK and
 * finish.
 */
package com.ixrilin.wishbeen.common.spot.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InputManualAddressActivity extends BaseActivity {

    public SpotRegSpinnerAdapter adapter;
    public Spinner spinnerCountry;
    public EditText editCity, editAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GET PARAMS
        String jsonLocation = getIntent().getStringExtra("jsonAddress");
        JsonNode nodeLocation = JsonUtils.stringToJsonNode(jsonLocation);
        // When the extra yields no node, an empty object stands in, so the path(...).asText()
        // reads further down give empty strings rather than a null dereference.
        if(nodeLocation == null) { nodeLocation = new ObjectMapper().createObjectNode(); }

        // INITIALIZE VIEWS
        setContentView(R.layout.activity_input_manual_address);
        setActionBar();

        spinnerCountry = (Spinner) findViewById(R.id.spinner_country);
        editCity = (EditText) findViewById(R.id.edit_city);
        editAddress = (EditText) findViewById(R.id.edit_address);
        editCity.setHint(getResources().getString(R.string.city_name) + " " + getResources().getString(R.string.required));
        editAddress.setHint(getResources().getString(R.string.address) + " " + getResources().getString(R.string.required));

        adapter = new SpotRegSpinnerAdapter(this);

        //sort country
        List<Map.Entry<java.lang.String, JsonNode>> countryList = new ArrayList<>();
        // The countries object maps each country key to its display name; its entries are copied
        // into a list so they can be sorted.
        Iterator<Map.Entry<java.lang.String, JsonNode>> iter = Initializer.getInstance().countries.get().fields();
        while(iter.hasNext()) {
            Map.Entry<java.lang.String, JsonNode> entry = iter.next();
            countryList.add(entry);
        }
        // Orders entries by display name in ascending order; the parameters are named in reverse,
        // but the first argument is still compared against the second, so "France" comes before
        // "Japan".
        Collections.sort(countryList, new Comparator<Map.Entry<String, JsonNode>>() {
            @Override
            public int compare(Map.Entry<String, JsonNode>  s2, Map.Entry<String, JsonNode> s1) {
                return s2.getValue().asText().compareTo(s1.getValue().asText());
            }
        });

        // The placeholder goes in first, at index 0, with an empty key; returnValues and
        // SpotRegSpinnerAdapter both recognise it by that empty key.
        adapter.addItem("", getResources().getString(R.string.spot_reg_select_country));

        for(int i = 0; i < countryList.size(); i++) {
            Map.Entry<String, JsonNode> country = countryList.get(i);
            adapter.addItem(country.getKey(), country.getValue().asText());
        }
        spinnerCountry.setAdapter(adapter);

        // A missing "cc" reads as the empty string, which is the placeholder's key; the chosen
        // index comes from the adapter's key lookup.
        int selectIndex = adapter.getIndex(nodeLocation.path("cc").asText());
        spinnerCountry.setSelection(selectIndex);
        editCity.setText(nodeLocation.path("city").asText());
        editAddress.setText(nodeLocation.path("address").asText());
    }

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_add_spot);

        actionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.enableKey()) {
                    returnValues();
                }
            }
        });
    }

    private void returnValues() {

        boolean isValid = true;
        // getSelectedItem returns the adapter's item, which SpotRegSpinnerAdapter treats as the
        // country key, so an empty string means the placeholder is still selected.
        if(StringUtils.isEmpty(spinnerCountry.getSelectedItem().toString())) {
            adapter.setWarning();
            isValid = false;
        }

        // The trimmed text is written back so the field and the returned value match; a city of
        // only spaces becomes empty and fails the check.
        editCity.setText(editCity.getText().toString().trim());
        if(StringUtils.isEmpty(editCity.getText().toString())) {
            editCity.setHintTextColor(ContextCompat.getColor(this, R.color.font_warn));
            isValid = false;
        }

        editAddress.setText(editAddress.getText().toString().trim());
        if(StringUtils.isEmpty(editAddress.getText().toString())) {
            editAddress.setHintTextColor(ContextCompat.getColor(this, R.color.font_warn));
            isValid = false;
        }

        // Every field is checked before this point, so all missing ones are highlighted together
        // rather than one per tap.
        if(!isValid) {
            dialogs.showSimpleDialog(R.string.message_056);
            return;
        }

        Intent intent = new Intent();
        // The spinner's key, not the country name shown to the user, goes back as "cc".
        intent.putExtra("cc", spinnerCountry.getSelectedItem().toString());
        intent.putExtra("city", editCity.getText().toString());
        intent.putExtra("address", editAddress.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}

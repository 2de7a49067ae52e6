package com.ixrilin.wishbeen.common.cashBack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One labelled input for reservation details. Its "type" decides how checkData validates it.
 */
public class CashBackReservationInfo extends BaseView{
    public int fieldNumber;
    public RobotoTextView fieldName;
    public EditText field;
    public String type;
    public String fieldNameText;
    public CashBackReservationInfo(Context context) {
        super(context);
        init();
    }
    public CashBackReservationInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        inflater.inflate(R.layout.view_reservation_info, this, true);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        fieldName = (RobotoTextView)findViewById(R.id.field_name);
        field = (EditText)findViewById(R.id.field);
    }

    /**
     * Both "name" and "type" must be present, because asText is called on them with no fallback.
     * The label gets " :" appended and is kept for error messages. The input is cleared so a
     * reused view starts empty.
     */
    public void setData(int number, JsonNode data) {
        String labelStr = data.get("name").asText() + " :";
        String type = data.get("type").asText();

        fieldName.setText(labelStr);
        fieldNameText = labelStr;
        this.type = type;
        field.setText("");
        fieldNumber = number;
    }

    /**
     * Returns the raw typed text without trimming.
     */
    public String getData(){
        String str = field.getText().toString();
        return str;
    }

    // Returns an error message for invalid input, or null when the input is valid
    public String checkData(){
        String tmp;
        // DATE fields must match yyyy-MM-dd. Non-lenient parsing rejects values such as month 13
        // or day 32 instead of rolling them into a later date.
        if (type.equals("DATE") == true){
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                df.setLenient(false);
                date = df.parse(getData());
            } catch (ParseException e) {
            }
            // A parse failure leaves date null, which produces the invalid-field message.
            if (date == null){
                tmp = fieldNameText + getContext().getText(R.string.invalid_field).toString();
                return tmp;
            }
            else {
                return null;
            }
        }else {
            // Other types only need non-empty text. Spaces alone count as input.
            if (getData() == null || getData().equals("")) {
                tmp = fieldNameText + getContext().getText(R.string.input_field).toString();
                return tmp;
            }
            return null;
        }
    }
}

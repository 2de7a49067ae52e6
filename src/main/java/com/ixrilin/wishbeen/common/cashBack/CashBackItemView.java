/*
 * Shows one cash-back history row: init inflates the row layout into this view and caches its four
 * text views, then setData copies four text fields from a JSON object into them. Each field is
 * written on every call, so a reused view does not keep the previous row's text.
 */
package com.ixrilin.wishbeen.common.cashBack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

public class CashBackItemView extends BaseView{
    /**
     * Filled by init from the inflated layout in both constructors, so they are set before any
     * setData call.
     */
    public RobotoTextView date, inc,desc, total;

    public CashBackItemView(Context context) {
        super(context);
        init();
    }
    public CashBackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        inflater.inflate(R.layout.view_cash_back, this, true);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        date = (RobotoTextView)findViewById(R.id.date);
        inc = (RobotoTextView)findViewById(R.id.inc);
        desc = (RobotoTextView)findViewById(R.id.desc);
        total = (RobotoTextView)findViewById(R.id.total);
    }
    /**
     * A missing key leaves its label empty instead of showing an older value; for example, an
     * object holding only formattedDate sets the date and clears inc, desc and total.
     */
    public void setData(JsonNode data) {

        String dateStr = "";
        String incStr = "";
        String descStr = "";
        String totalStr = "";
        if (data.get("formattedDate") != null)
            dateStr = data.get("formattedDate").asText();
        if (data.get("formattedInc") != null)
            incStr = data.get("formattedInc").asText();
        if (data.get("cashBackDetail") != null)
            descStr = data.get("cashBackDetail").asText();
        if (data.get("formattedTotal") != null)
            totalStr = data.get("formattedTotal").asText();

        date.setText(dateStr);
        inc.setText(incStr);
        desc.setText(descStr);
        total.setText(totalStr);
    }
}

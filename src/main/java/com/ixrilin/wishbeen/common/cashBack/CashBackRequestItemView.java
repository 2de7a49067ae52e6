/*
 * Shows one cash-back request row: init inflates the request layout and caches five text views,
 * and setData copies five pre-formatted fields from a JSON object into them.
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

public class CashBackRequestItemView extends BaseView{
    public RobotoTextView requestDate, reservationInfo, requestState, cashback, paymentDate;

    public CashBackRequestItemView(Context context) {
        super(context);
        init();
    }
    public CashBackRequestItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Called from both constructors, so the five text fields are set before any setData call; each
     * id must exist in view_cash_back_request, or findViewById returns null for that field.
     */
    private void init(){
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        inflater.inflate(R.layout.view_cash_back_request, this, true);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        requestDate = (RobotoTextView)findViewById(R.id.request_date);
        reservationInfo = (RobotoTextView)findViewById(R.id.reservation_info);
        requestState = (RobotoTextView)findViewById(R.id.request_state);
        cashback = (RobotoTextView)findViewById(R.id.cashback);
        paymentDate = (RobotoTextView)findViewById(R.id.payment_date);
    }

    /**
     * Every field is optional. An absent or JSON-null field is shown as empty text. The server
     * sends pre-formatted strings, so nothing is formatted here.
     */
    public void setData(JsonNode data) {

        String requestDateStr = "";
        String reservationInfoStr = "";
        String requestStateStr = "";
        String cashbackStr = "";
        String paymentDateStr = "";

        // hasNonNull is used instead of a plain null check because asText on a JSON null node
        // gives the word "null"; this way such a field shows as empty.
        if (data.hasNonNull("formattedRequestedDate"))
            requestDateStr = data.get("formattedRequestedDate").asText();
        if (data.hasNonNull("formattedReservationInfo"))
            reservationInfoStr = data.get("formattedReservationInfo").asText();
        if (data.hasNonNull("formattedRequestState"))
            requestStateStr = data.get("formattedRequestState").asText();
        if (data.hasNonNull("formattedCashBack"))
            cashbackStr = data.get("formattedCashBack").asText();
        if (data.hasNonNull("formattedPaymentDate"))
            paymentDateStr = data.get("formattedPaymentDate").asText();

        // Every label is written on each call, so a recycled row shows the new row's values, with
        // empty text for any field the new row lacks.
        requestDate.setText(requestDateStr);
        reservationInfo.setText(reservationInfoStr);
        requestState.setText(requestStateStr);
        cashback.setText(cashbackStr);
        paymentDate.setText(paymentDateStr);
    }
}

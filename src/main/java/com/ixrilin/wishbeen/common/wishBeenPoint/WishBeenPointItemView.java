/*
 * A list row for one point history entry, showing the date, the change in points, a description
 * and the running total. Both constructors inflate the row layout into this view and give it full
 * width. setData fills the four text views from a JSON node.
 */
package com.ixrilin.wishbeen.common.wishBeenPoint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

public class WishBeenPointItemView extends BaseView {
    private RobotoTextView date;
    private RobotoTextView incPoint;
    private RobotoTextView desc;
    private RobotoTextView totalPoint;

    public WishBeenPointItemView(Context context) {
        super(context);
        init();
    }

    public WishBeenPointItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_wishbeen_point, this, true);
        // Full parent width, with height from the inflated content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        date = (RobotoTextView)findViewById(R.id.date);
        incPoint = (RobotoTextView)findViewById(R.id.inc_point);
        desc = (RobotoTextView)findViewById(R.id.desc);
        totalPoint = (RobotoTextView)findViewById(R.id.total_point);
    }

    /**
     * An absent text field falls back to "" and an absent point field to "0.00 P". A point value
     * that is present gets " P" appended, so "1,200" is shown as "1,200 P".
     */
    public void setData(final JsonNode node) {
        String formattedDate = node.get("formattedDate") != null ? node.get("formattedDate").asText() : "";
        String formattedIncWbp = node.get("formattedIncWbp") != null ? node.get("formattedIncWbp").asText()+" P" : "0.00 P";
        String pointDetail = node.get("pointDetail") != null ? node.get("pointDetail").asText() : "";
        String formattedTotalWbp = node.get("formattedTotalWbp") != null ? node.get("formattedTotalWbp").asText()+" P" : "0.00 P";

        date.setText(formattedDate);
        incPoint.setText(formattedIncWbp);
        desc.setText(pointDetail);
        totalPoint.setText(formattedTotalWbp);
    }
}

/*
 * Shows a partner group heading: init inflates the group layout and caches its one text view, and
 * setData writes the object's name into it.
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

public class CashBackPartnerGroupItemView extends BaseView{
    public RobotoTextView groupName;

    public CashBackPartnerGroupItemView(Context context) {
        super(context);
        init();
    }
    public CashBackPartnerGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflating with attachToRoot true makes the layout a child of this view, so the findViewById
     * call below can search it.
     */
    private void init(){
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        inflater.inflate(R.layout.view_cash_back_partner_group, this, true);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        groupName = (RobotoTextView)findViewById(R.id.group_name);
    }

    /**
     * A missing name key sets the label to empty text, so a reused view never keeps an earlier
     * group's name.
     */
    public void setData(JsonNode data) {
        JsonNode nameNode = data.get("name");
        String name = (nameNode != null) ? nameNode.asText() : "";
        groupName.setText(name);
    }
}

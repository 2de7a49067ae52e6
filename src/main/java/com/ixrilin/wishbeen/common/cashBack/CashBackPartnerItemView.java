/*
 * Shows one cash-back partner with its logo, name, description and rate, and switches between a
 * highlighted look and a plain look. init inflates the layout and caches its views, and setData
 * fills them from a JSON object. selected and unSelected only restyle the cached views and keep no
 * flag of their own, so the caller decides which state applies and must call the matching method.
 */
package com.ixrilin.wishbeen.common.cashBack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

import org.apache.commons.lang3.StringUtils;

public class CashBackPartnerItemView extends BaseView{
    public FrameLayout backgroundLayout;
    public SimpleDraweeView logo;
    public RobotoTextView name, desc, cashBackRate;

    public CashBackPartnerItemView(Context context) {
        super(context);
        init();
    }
    public CashBackPartnerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        inflater.inflate(R.layout.view_cash_back_partner, this, true);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        backgroundLayout = (FrameLayout)findViewById(R.id.background_layout);
        logo = (SimpleDraweeView)findViewById(R.id.partner_img);
        name = (RobotoTextView)findViewById(R.id.name);
        desc = (RobotoTextView)findViewById(R.id.desc);
        cashBackRate = (RobotoTextView)findViewById(R.id.cashback_rate);
    }

    public void setData(JsonNode data) {
        // The logo is loaded only when the image node gives a non-empty path; otherwise
        // displayImage is not called and the drawee keeps whatever it showed before.
        String imagePath = WishBeenImagePath.getImagePath(data.get("image"));
        if(!StringUtils.isEmpty((CharSequence) imagePath))
            FrescoHelper.displayImage(logo,imagePath,false);

        JsonNode nameNode = data.get("name");
        JsonNode descNode = data.get("desc");
        JsonNode cashNode = data.get("formattedCashBackRate");

        // A missing key gives empty text, so all three labels are overwritten on each call.
        String nameStr = (nameNode != null) ? nameNode.asText() : "";
        String descStr = (descNode != null) ? descNode.asText() : "";
        String cashStr = (cashNode != null) ? cashNode.asText() : "";

        name.setText(nameStr);
        desc.setText(descStr);
        cashBackRate.setText(cashStr);
    }

    /**
     * Highlighted look: the ticket drawable goes behind the row and all three labels turn white;
     * unSelected undoes both changes.
     */
    public void selected() {
        backgroundLayout.setBackgroundResource(R.drawable.btn_ticket);
        name.setTextColor(getResources().getColor(android.R.color.white));
        desc.setTextColor(getResources().getColor(android.R.color.white));
        cashBackRate.setTextColor(getResources().getColor(android.R.color.white));
    }
    /**
     * Plain look: white background and black text on all three labels.
     */
    public void unSelected() {
        backgroundLayout.setBackgroundResource(android.R.color.white);
        name.setTextColor(getResources().getColor(android.R.color.black));
        desc.setTextColor(getResources().getColor(android.R.color.black));
        cashBackRate.setTextColor(getResources().getColor(android.R.color.black));
    }
}

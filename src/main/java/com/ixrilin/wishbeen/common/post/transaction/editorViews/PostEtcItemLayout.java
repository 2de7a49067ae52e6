/*
 * Single row that shows an icon and a one-line summary for a post's spot, budget or tag data. A
 * call to set picks the icon and builds the text from the JSON by type. The delete button stays
 * hidden until a delete listener is attached.
 */
package com.ixrilin.wishbeen.common.post.transaction.editorViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.Utils;

public class PostEtcItemLayout extends LinearLayout {
    public static enum Type {
        SPOT, BUDGET, TAG
    }
    /**
     * Holds the node passed to set, and getData returns it as is.
     */
    public JsonNode mData;

    public ImageView mImgIcon;
    public TextView mTxtText;
    public View mImgDelete;

    public PostEtcItemLayout(Context context) {
        super(context);
        init();
    }

    public PostEtcItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_post_etc, this);
        mImgIcon = (ImageView) findViewById(R.id.img_icon);
        mTxtText = (TextView) findViewById(R.id.txt_text);
        mImgDelete = findViewById(R.id.img_delete);
        mImgDelete.setVisibility(View.GONE);
    }

    /**
     * SPOT shows the "name" field, or empty text if it is absent. BUDGET joins the cost type name,
     * the detail if it is non-empty, and the currency name plus the comma-formatted amount when
     * "money" exists, using "  |  " between parts. TAG joins the array items with ", ", so
     * ["a","b"] becomes "a, b".
     */
    public void set(Type type, JsonNode data) {
        mData = data;

        String text = "";
        switch (type) {
            case SPOT:
                mImgIcon.setImageResource(R.drawable.ico_post_location_00);
                if (mData.get("name") != null) {
                    text = mData.get("name").asText();
                }

                break;
            case BUDGET:
                mImgIcon.setImageResource(R.drawable.ico_status_budget_00);

                // 통화 유형
                int mCurrencyCode = mData.path("moneyType").asInt();
                String mCurrencyName = Initializer.getInstance().currencies.getCurrencyName(mCurrencyCode);

                // 비용 유형
                int budgetType = mData.get("moneyUsage").asInt();
                String budgetName = Initializer.getInstance().costTypes.getCostTypeName(budgetType);

                // 금액
                double money = mData.path("money").asDouble();

                // 상세 내역
                String details = mData.path("detail").asText().trim();

                String strMoney = Utils.numberCommaFormat(money);
                text += budgetName;
                if (!details.equals("")) {
                    text = text + "  |  " + details;
                }

                if (mData.get("money") != null) {
                    text = text + "  |  " + mCurrencyName + " " +  strMoney;
                }

                break;
            case TAG:
                mImgIcon.setImageResource(R.drawable.ico_status_tag_00);

                for (int i = 0; i < mData.size(); i++) {
                    String tag = mData.get(i).asText();
                    if (i != 0) {
                        tag = ", " + tag;
                    }
                    text = text + tag;
                }

                break;
        }

        mTxtText.setText(text);
    }

    /**
     * Showing the button is tied to setting the listener. The wrapper passes the whole row, not
     * the delete icon, to l.
     */
    public void setOnDeleteClickListener(final OnClickListener l) {
        mImgDelete.setVisibility(View.VISIBLE);
        mImgDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(PostEtcItemLayout.this);
            }
        });
    }

    public JsonNode getData() {
        return mData;
    }
}

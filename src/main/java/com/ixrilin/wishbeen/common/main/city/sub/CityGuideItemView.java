/*
 * Shows one city-guide entry as a title row and opens it on tap. setData copies the title, type,
 * contentId and a link out of the JSON, then installs a click listener that reads those fields at
 * tap time. Plan, Spot and Post types open the matching detail screen with contentId, and any
 * other type opens the link through an ACTION_VIEW intent. Every tap then logs a select_content
 * event. The owning list toggles the divider so the last row can hide it.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import c.a.a.a.ViewInjector;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;

public class CityGuideItemView extends FrameLayout {
    public View divider;
    public TextView guideTitle;
    public String type;
    public String contentId;
    public String title;
    public String url;

    public CityGuideItemView(Context context) {
        super(context);
        init();
    }

    public CityGuideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // divider is looked up right after this call, so it comes from the layout added here. init
        // must therefore run before the other methods.
        guideTitle = (TextView) ViewInjector.inflateAndFind(this, R.layout.item_city_guide, this, R.id.guide_title);
        divider = findViewById(R.id.divider);
    }

    public void hideDivider() {
        divider.setVisibility(GONE);
    }

    public void showDivider() {
        divider.setVisibility(VISIBLE);
    }

    /**
     * Each call replaces title and type. contentId and url are set only when the data has them, and
     * are otherwise null.
     */
    public void setData(JsonNode data) {
        this.title = data.get("title").asText();
        this.type = data.get("type").asText();
        this.contentId = null;
        this.url = null;

        if(data.get("contentId") != null) {
            this.contentId = data.get("contentId").asText();
        }
        JsonNode nodeMobileUrl = data.get("mobileUrl");
        JsonNode nodePcUrl = data.get("pcUrl");

        // mobileUrl takes priority over pcUrl, and an empty string counts as absent. For example,
        // mobileUrl "" with pcUrl "x" gives url "x".
        if(nodeMobileUrl != null && nodeMobileUrl.asText().length() > 0) {
            this.url = nodeMobileUrl.asText();
        } else if(nodePcUrl != null && nodePcUrl.asText().length() > 0) {
            this.url = nodePcUrl.asText();
        }

        guideTitle.setText(title);

        // Each setData call replaces the listener. The listener reads the fields rather than
        // captured locals, so a tap uses whatever the latest data set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The type check is case-sensitive, so only exactly "Plan", "Spot" or "Post"
                    // open a detail screen. Other types fall through to the link, and with no link
                    // nothing opens.
                    if ("Plan".equals(type)) {
                        Intent intent = new Intent(getContext(), PlanDetailActivity.class);
                        intent.putExtra("planId", contentId);
                        intent.putExtra("onOffType", 1);
                        getContext().startActivity(intent);
                    } else if ("Spot".equals(type)) {
                        Intent intent = new Intent(getContext(), SpotDetailActivity.class);
                        intent.putExtra("screen_type", SpotDetailActivity.TYPE_NORMAL_SPOT);
                        intent.putExtra("onOffType", 1);
                        intent.putExtra("spotId", contentId);
                        getContext().startActivity(intent);
                    } else if ("Post".equals(type)) {
                        Intent intent = new Intent(getContext(), PostDetailActivity.class);
                        intent.putExtra("postId", contentId);
                        getContext().startActivity(intent);
                    } else if (url != null && url.length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                    }

                    // The analytics event is sent whether or not a screen was opened, and
                    // contentId may be null.
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", contentId);
                    bundle.putString("item_name", title);
                    bundle.putString("content_type", type);
                    BaseWishBeenApplication.currentActivity.sendEventToAnalytics("select_content", bundle);
                } catch (Exception e) {
                    BaseWishBeenApplication.currentActivity.dialogs.showSimpleDialog(R.string.message_080, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {

                        }
                    });
                }
            }
        });
    }
}

/*
 * Binds one spot, given as a Jackson JSON node, into a list row: name, location, description,
 * category icon, main image, an optional commerce label, post and popularity counts, and either an
 * add button or a wish-been panel. For best-plan lists it can also show a hotel price block and a
 * plans link. The constructors call init, which inflates the row layout and caches its child
 * views. Callers then use one of the setData overloads; each shorter overload passes false for its
 * missing flags. The spotId field keeps the last bound id between calls, so rebinding the same
 * spot skips reloading its image.
 */
package com.ixrilin.wishbeen.common.spot.search.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.plan.list.PlanListActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanParam;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.summary.PreviewView;
import com.ixrilin.wishbeen.common.view.wishBeen.wishBeenAction.SpotListWishBeenLayout;

import java.util.Locale;

public class SpotListItemView extends PreviewView {

    public View layoutFrame;
    public ViewGroup layoutOnlineCommends;
    public SpotListWishBeenLayout layoutWishBeenCommend;
    public View layoutSpotImage;

    public SimpleDraweeView imgSpotMain;
    public ImageView imgCategory;

    public TextView txtName;
    public TextView txtShortDesc;
    public ViewGroup layoutDistance;
    public TextView txtDistance;
    public TextView txtPopularity;
    public TextView txtPostCnt;
    public TextView txtLocation;
    public TextView tvTicket;
    public View btnAddToPlan;

    public View lowestCostDividerLine;
    public LinearLayout lowestCostLayout;
    public SimpleDraweeView otaLogoView;
    public TextView lowestCostTextView;
    public ImageView imgMoveToOta;
    public ImageView imgStarIcon;
    public TextView reviewScoreView;
    public TextView cashBackRate;


    public FrameLayout includePlanInfoLayout;
    public TextView moveToPlans;
    public ImageView imgMoveToPlan;

    /**
     * The item listener is read when a click happens, so it can be set at any time. The add
     * listener is checked inside setData, so it must be set before binding or the add button stays
     * hidden.
     */
    public DefaultEventListener<SpotListItemView> mOnItemClickListener;
    public DefaultEventListener<SpotListItemView> mOnAddClickListener;
    /**
     * Starts as "" so the first bind always loads the image, because the reload check treats an
     * empty id as changed.
     */
    public String spotId = "";
    public JsonNode nodeSpot;

    /**
     * Written when the hotel block is bound and read by the lowest-cost click handler, so a click
     * always uses the values from the latest bind.
     */
    public String hotelLandingUrl;
    public String otaName;

    public JsonNode getNodeSpot() {
        return nodeSpot;
    }

    public String getSpotId() {
        return spotId;
    }

    public SpotListItemView(Context context) {
        super(context);
        init();
    }

    public SpotListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the row through the parent's init, makes the row fill the parent's width and wrap
     * its content's height, then caches every child view that setData updates.
     */
    private void init() {
        super.init(R.layout.view_spot_list_item);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layoutFrame = findViewById(R.id.layout_frame);
        layoutOnlineCommends = (ViewGroup) findViewById(R.id.layout_online_commands);
        layoutWishBeenCommend = (SpotListWishBeenLayout) findViewById(R.id.layout_wish_been_commends);

        layoutSpotImage = findViewById(R.id.layout_spot_image);
        imgSpotMain = (SimpleDraweeView) findViewById(R.id.img_spot_main);
        imgCategory = (ImageView) findViewById(R.id.img_category);

        txtName = (TextView) findViewById(R.id.txt_text);
        txtShortDesc = (TextView) findViewById(R.id.txt_shortDesc);
        txtPopularity = (TextView) findViewById(R.id.txt_popularity);
        txtPostCnt = (TextView) findViewById(R.id.txt_post_cnt);
        txtLocation = (TextView) findViewById(R.id.txt_location);
        layoutDistance = (ViewGroup) findViewById(R.id.layout_distance);
        txtDistance = (TextView) findViewById(R.id.txt_distance);
        tvTicket = (TextView) findViewById(R.id.txt_coupon);
        btnAddToPlan = findViewById(R.id.btn_addToPlan);

        lowestCostDividerLine = findViewById(R.id.lowest_cost_divider_line);
        lowestCostLayout = (LinearLayout) findViewById(R.id.lowest_cost_layout);
        otaLogoView = (SimpleDraweeView) findViewById(R.id.ota_logo_view);
        lowestCostTextView = (TextView) findViewById(R.id.lowest_cost_text_view);
        imgMoveToOta = (ImageView) findViewById(R.id.img_move_to_ota);
        imgStarIcon = (ImageView) findViewById(R.id.img_star_icon);
        reviewScoreView = (TextView) findViewById(R.id.review_score);
        cashBackRate = (TextView) findViewById(R.id.cashback_rate);

        includePlanInfoLayout = (FrameLayout)findViewById(R.id.include_plan_info);
        moveToPlans = (TextView)findViewById(R.id.move_to_plans);
        imgMoveToPlan = (ImageView)findViewById(R.id.img_move_to_plans);

    }

    /**
     * Binds as a normal list row, with isSpotCard and isBestPlans both false.
     */
    public void setData(JsonNode nodeSpot, boolean showOnlineCommends, boolean showWishBeenCommend) {
        setData(nodeSpot, showOnlineCommends, showWishBeenCommend, false);
    }

    public void setOnAddClickListener(DefaultEventListener<SpotListItemView> clickListener) {
        mOnAddClickListener = clickListener;
    }

    public void setOnItemClickListener(DefaultEventListener<SpotListItemView> listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Forwards with isBestPlans false, so the hotel block and the plans link stay hidden.
     */
    public void setData(JsonNode nodeSpot, boolean showOnlineCommends, boolean showWishBeenCommend, boolean isSpotCard) {
        setData(nodeSpot, showOnlineCommends, showWishBeenCommend, isSpotCard, false);
    }

    /**
     * Reads the fields first, then updates each section, and stores spotId and nodeSpot last,
     * because the image check compares against the previous bind. Every section that can be hidden
     * is first reset to its default, so a reused row never keeps the previous spot's data.
     */
    public void setData(JsonNode nodeSpot, boolean showOnlineCommends, boolean showWishBeenCommend, boolean isSpotCard, boolean isBestPlans) {
        final String spotId;
        int cat1;
        String name;
        int popularity;
        int postCnt = 0;
        String shortDesc;
        if (nodeSpot.get("_id") != null) {
            spotId = nodeSpot.get("_id").asText();
            cat1 = nodeSpot.get("cat1").asInt();
            name = nodeSpot.get("name").asText();
            popularity = nodeSpot.get("popularity").asInt();
            if (nodeSpot.get("noteCount") != null) postCnt = nodeSpot.get("noteCount").asInt();
            // path() never returns null, so a missing shortDesc becomes an empty string instead of
            // failing.
            shortDesc = nodeSpot.path("shortDesc").asText();
        } else {
            // Entry without an id: fall back to default category and values
            spotId = "";
            cat1 = 3;
            name = nodeSpot.get("name").asText();
            popularity = 0;
            if (nodeSpot.get("noteCount") != null) postCnt = nodeSpot.get("noteCount").asInt();
            shortDesc = "";

            // Forcing this to false keeps the wish-been panel hidden for entries that have no id.
            showWishBeenCommend = false;
        }

        JsonNode location = nodeSpot.get("location");
        String cc = "";
        // Hidden first, and shown again only when a distance value is present.
        layoutDistance.setVisibility(View.GONE);
        // Spot cards skip the location node entirely, so both the distance and the country code
        // stay unset for them.
        if(!isSpotCard) {
            if(location != null) {
                cc = location.path("cc").asText();
                if(location.get("meters") != null) {
                    txtDistance.setText(location.get("meters").asText());
                    layoutDistance.setVisibility(View.VISIBLE);
                }
            }
        }

        String cd = "";
        if (nodeSpot.get("city") != null) cd = nodeSpot.get("city").asText();
        // Joins the country name looked up from cc with the city, separated by a space; for
        // example, city "Seoul" gives "<country name> Seoul".
        String locationText = Initializer.getInstance().countries.getCountryName(cc) + " " + cd;

        JsonNode images = nodeSpot.get("spotImages");

        // Compares the previously bound id in the field with the new local id. Rebinding "abc"
        // over "abc" skips the reload, while an entry with no id always reloads.
        if (!this.spotId.equals(spotId) || spotId.equals("")) {
            // Uses the first spotImages entry, or the configured default "spot" image when the
            // array is missing or empty.
            JsonNode imageUrl = images != null && images.size() > 0 ? images.get(0)
                    : Initializer.getInstance().defaultImages.get().get("spot");

            final String thumbnailImageUrl = WishBeenImagePath.makeThumbnailImagePath(imageUrl, WishBeenImagePath.SIZE_LIST_SPOT);

            FrescoHelper.displayImage(imgSpotMain, thumbnailImageUrl, false);
        }

        // Installed again on every bind, and it checks the listener only at click time.
        layoutFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onEvent(SpotListItemView.this);
                }
            }
        });

        // Takes column 5 of the category table row picked by cat1, so cat1 must be a valid row
        // index.
        int resCategoryId = Constants.RES_SPOT_CATEGORYS[cat1][5];
        imgCategory.setImageResource(resCategoryId);
        txtName.setText(name);
        txtLocation.setText(locationText);
        txtShortDesc.setText(shortDesc);

        // Hidden by default; the label is shown only when a commerce node is present.
        tvTicket.setVisibility(View.GONE);
        if(nodeSpot.get("commerce") != null){
            String label = nodeSpot.get("commerce").get("labelText").asText();
            tvTicket.setVisibility(View.VISIBLE);
            tvTicket.setText(label);
        }

        // Finds the same view as btnAddToPlan and hides it, so only the add-listener branch below
        // can show it again.
        findViewById(R.id.btn_addToPlan).setVisibility(View.GONE);

        if (showOnlineCommends) {
            txtPostCnt.setText(String.format(getResources().getString(R.string.post_count_format), postCnt));

            txtPopularity.setText("" + popularity);

            layoutOnlineCommends.setVisibility(View.VISIBLE);

            // The add button and the wish-been panel are shown in different branches: the panel
            // only when no add listener is set.
            if (mOnAddClickListener != null) {
                btnAddToPlan.setVisibility(View.VISIBLE);
                btnAddToPlan.setTag(nodeSpot);
                btnAddToPlan.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnAddClickListener.onEvent(SpotListItemView.this);
                    }
                });
            } else {
                if (showWishBeenCommend) {
                    layoutWishBeenCommend.setNodeSpot(nodeSpot);
                    layoutWishBeenCommend.setVisibility(View.VISIBLE);
                } else {
                    layoutWishBeenCommend.setVisibility(GONE);
                }

                btnAddToPlan.setVisibility(View.GONE);
            }
        } else {
            layoutOnlineCommends.setVisibility(View.GONE);
        }

        // The application context is used for the dp conversion and string resources here, and as
        // the intent context in the plans click handler.
        final BaseWishBeenApplication context = BaseWishBeenApplication.wishbeenApplication;

        // The hotel block appears only for best plans that carry hotelInfo, and the image area
        // grows to 150dp from its normal 100dp.
        if (isBestPlans && nodeSpot.get("hotelInfo") != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.layoutSpotImage.getLayoutParams();
            params.height = Utils.getPixelFormDp(context, 150);
            this.layoutSpotImage.setLayoutParams(params);

            this.lowestCostDividerLine.setVisibility(View.VISIBLE);
            this.lowestCostLayout.setVisibility(View.VISIBLE);
            this.reviewScoreView.setVisibility(View.VISIBLE);
            this.imgStarIcon.setVisibility(View.VISIBLE);

            // Only the first entry in hotelInfo.otas is shown.
            JsonNode ota = ((ArrayNode) nodeSpot.get("hotelInfo").get("otas")).get(0);

            this.lowestCostTextView.setText(ota.get("formattedCost").asText());
            FrescoHelper.displayImage(this.otaLogoView, ota.get("logoImage").asText(), false);
            // A missing or zero score becomes 0 and is shown as "?.?". Otherwise it is shown with
            // one decimal in the default locale: 8.46 becomes "8.5", or "8,5" in locales that use
            // a comma.
            double score = ota.path("reviewScore").asDouble(0);
            if(score == 0) {
                this.reviewScoreView.setText("?.?");
            }
            else{
                this.reviewScoreView.setText(String.format(Locale.getDefault(), "%.1f", score));
            }
            this.cashBackRate.setText(ota.get("formattedCashBack").asText());

            int starRating = ota.get("starRating").asInt();
            int image_id = R.drawable.ico_star_unknown;
            // Maps a rating to a star icon by bucket: 1 or less (including 0) gives one star, and
            // 2 to 5 give their own icons. For example, 3 gives ico_star_3, while 7 matches no
            // bucket and keeps the unknown icon.
            if (1 >= starRating) {
                image_id = R.drawable.ico_star_1;
            } else if (2 >= starRating) {
                image_id = R.drawable.ico_star_2;
            } else if (3 >= starRating) {
                image_id = R.drawable.ico_star_3;
            } else if (4 >= starRating) {
                image_id = R.drawable.ico_star_4;
            } else if (5 >= starRating) {
                image_id = R.drawable.ico_star_5;
            }
            this.imgStarIcon.setImageResource(image_id);

            // Saved in fields so the click handler below reads them when the click happens.
            this.hotelLandingUrl = ota.get("landingURL").asText();
            this.otaName = ota.get("source").asText();

            this.lowestCostLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the landing URL with ACTION_VIEW, then sends an event labelled
                    // "otaName:spotId". At click time spotId already holds the id stored at the
                    // end of setData.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(hotelLandingUrl));
                    getContext().startActivity(i);

                    sendEvent("otas", "spot-list-move-to-ota", otaName + ":" + SpotListItemView.this.spotId);
                }
            });
        } else {
            // Restores the 100dp image height and hides the hotel views that an earlier best-plans
            // bind may have shown.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.layoutSpotImage.getLayoutParams();
            params.height = Utils.getPixelFormDp(context, 100);
            this.layoutSpotImage.setLayoutParams(params);

            this.lowestCostDividerLine.setVisibility(View.GONE);
            this.lowestCostLayout.setVisibility(View.GONE);
            this.reviewScoreView.setVisibility(View.GONE);
            this.imgStarIcon.setVisibility(View.GONE);
        }

        if(isBestPlans) {

            includePlanInfoLayout.setVisibility(View.VISIBLE);
            // The reference count fills the HTML-formatted string resource, which is then rendered
            // with Html.fromHtml.
            int referenceCount = nodeSpot.get("referenceCount").asInt();
            String planCountMSG = String.format(context.getResources().getString(R.string.best_plans_included), referenceCount);
            moveToPlans.setText(Html.fromHtml(planCountMSG));

            includePlanInfoLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Builds a plan list request for this spot, sorted by "useful" over all
                    // durations. getSpotId() is read at click time, so it returns the most
                    // recently bound id.
                    PlanParam param = new PlanParam();
                    param.setSpotId(getSpotId());
                    param.setSortBy("useful");
                    param.setDuration("all");
                    param.setTitle(context.getResources().getString(R.string.spot_extra_plans));

                    // The intent is built with the application context but started through the
                    // view's own context.
                    Intent planListActivity = new Intent(context, PlanListActivity.class);
                    planListActivity.putExtra("param", param);
                    getContext().startActivity(planListActivity);
                }
            });
        }
        else{
            includePlanInfoLayout.setVisibility(View.GONE);
        }

        // Stored last so that the image check above compared against the previous bind; getSpotId
        // and getNodeSpot return these values.
        this.spotId = spotId;
        this.nodeSpot = nodeSpot;
    }
}

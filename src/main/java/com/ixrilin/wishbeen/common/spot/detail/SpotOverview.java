/*
 * Shows one travel spot's detail page, built from a Jackson JSON object, as an Android view: a
 * photo pager with a thumbnail strip, counts and action buttons, optional info rows, a map, and a
 * list of hotel prices. `setData` is the entry point. It stores the node, id and mode, starts the
 * hotel price request, fills every row, and writes a "spotTmpImages" array into the node for
 * `setMainImages` to read. It then sets up the map and finally calls `setHotelInfo`. The shared
 * `mNodeSpot` is also changed in place: responses are cached under "hotelInfo", and `showBigMap`
 * adds "type". Button clicks call into `mEventActionListener` and `mOnImageClickListener`, so both
 * must be set before the user can tap.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.banner.SponsorBannerView;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.WishBeenMovementMethod;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.common.map.MapActivity;
import com.ixrilin.wishbeen.common.common.popupWindow.MenuPopupWindow;
import com.ixrilin.wishbeen.common.hotel.HotelToolEventListener;
import com.ixrilin.wishbeen.common.hotel.HotelTools;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.requester.HotelRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.CommonWebviewActivity;
import com.ixrilin.wishbeen.common.spot.modification.SpotModActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotParam;
import com.ixrilin.wishbeen.common.spot.search.map.SpotMapActivity;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

import org.apache.commons.lang3.StringUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Each constructor inflates the layout straight away, so the context must be a `BaseActivity`.
 * `refreshShareButton` also casts the activity from `getBaseActivity` to `SpotDetailActivity`.
 */
public class SpotOverview extends BaseView {
    /**
     * `mOnOffType` is compared against these two mode values. Mode 1 shows the live map, search
     * buttons and hotel prices; mode 2 shows a static map image and hides the hotel and action
     * sections.
     */
    public static int TYPE_NORMAL_SPOT = 1;
    public static int TYPE_NOTE_MY_SPOT = 2;

    /**
     * Set through `setWishBeenAction`. The wish, been, review and share handlers call it without a
     * null check, so it must be set before those buttons can be tapped.
     */
    public SpotDetailActivity.SpotEventActionListener mEventActionListener;

    public ViewPager mPagerImgSpotDetail;
    /**
     * Counts only the spot's own images. It stays 0 when just the default image is shown, so the
     * photo counter then reads "0/0".
     */
    public int mImgCount = 0;

    /**
     * Created and added in `init`. `setData` later asks it for the map asynchronously.
     */
    public SupportMapFragment mMapFragment = null;
    /**
     * Assigned in `setData` before `getMapAsync`, so the map-ready callback can read it for the
     * marker and camera.
     */
    public LatLng mSpotLatLng;
    public FragmentTransaction mFragTransaction = null;

    public SpotDetailActivity.OnImageClickListener mOnImageClickListener;

    public MenuPopupWindow searchHotelMenuPopup;
    public HotelToolEventListener hotelToolEventListener;
    /**
     * "mySpot" stands for a spot without a server id. `setData` falls back to it when "_id" is
     * missing or empty, and that value hides the photo upload strip and the thumbnails.
     */
    public String mSpotId = "mySpot";
    /**
     * `setData` casts the incoming node to `ObjectNode` so that "hotelInfo", "spotTmpImages" and
     * "type" can be written into it.
     */
    public ObjectNode mNodeSpot;

    public int mOnOffType;
    /**
     * Stays null until the first banner is added. The null check in `showSponsorBanner` keeps a
     * second `setData` call from adding another banner.
     */
    public View sponsorBannerView;

    public SpotOverview(Context context) {
        super(context);

        init();
    }

    public SpotOverview(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * The coordinates are read in GeoJSON order, longitude at index 0 and latitude at index 1. If
     * "location", "loc" or "coordinates" is missing, a chained `get` returns null and the next
     * call throws. The catch turns that into a null result, and `showNearestHotel` then does
     * nothing.
     */
    private SpotParam getNearHotelParam() {
        double longitude, latitude;

        try {
            JsonNode nodeCoordinates = mNodeSpot.get("location").get("loc").get("coordinates");
            longitude = nodeCoordinates.get(0).asDouble();
            latitude = nodeCoordinates.get(1).asDouble();
        } catch (Exception e) {
            return null;
        }

        SpotParam spotParam = new SpotParam();
        // The app's own `LatLng` is fully qualified because the Google Maps `LatLng` is imported
        // under the same simple name. The sort arguments are passed as they stand.
        spotParam.setSortByNearest("2", "",
                new com.ixrilin.wishbeen.common.utils.LatLng(latitude, longitude));

        return spotParam;
    }

    /**
     * Opens an external browser on a hotel search for this spot. Check-in is today and check-out
     * tomorrow, both as yyyy-MM-dd, and geo is "lat,lon". Example: coordinates [10.5, 20.25] give
     * checkGeo "20.25,10.5". A site label other than the two compared does nothing.
     */
    private void goToHotel(View v, String site){
        Intent webBrowser = new Intent(getContext(), CommonWebviewActivity.class);
        webBrowser.putExtra("screen_type", 1);

        Date date = new Date(System.currentTimeMillis());
        // This `SimpleDateFormat` uses the device's default time zone, so "today" is the local
        // calendar day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String checkIn = sdf.format(date);

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(date);
        // `Calendar.add` rolls the month and year when needed, so the last day of a month gives
        // the first of the next month for check-out.
        currentCalendar.add(Calendar.DAY_OF_MONTH, 1);

        // The same index order as `getNearHotelParam`: index 1 is latitude, index 0 is longitude.
        // There is no null check here, so a spot without a location throws.
        JsonNode jLocation = mNodeSpot.get("location");
        double lat = jLocation.get("loc").get("coordinates").get(1).asDouble();
        double lon = jLocation.get("loc").get("coordinates").get(0).asDouble();

        String checkOut = sdf.format(currentCalendar.getTime());
        String checkGeo = lat + "," + lon;

        if(site.equals("Tripbtoz")){
            String checkUrl = String.format("https://partner-hotels.example/list?check-in=%s&check-out=%s&rooms=1&room-0-adults=2&room-0-children=0&geo=%s&type=R,P",
                    checkIn, checkOut, checkGeo);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(checkUrl));
            getContext().startActivity(i);
        }else if(site.equals("HotelsCombined")){
            Initializer.getInstance().locale.isKorea();
            // The first %s receives the domain suffix argument. The format arguments are therefore
            // ordered suffix, geo, check-in, check-out.
            String checkUrl = String.format("http://hotels.travelsite%s/Hotels/Search?destination=latlon:%s&radius=10km&checkin=%s&checkout=%s&Rooms=1&adults_1=2&pageSize=25&pageIndex=0&sort=MinRate-asc&showSoldOut=false&mapState=expanded=0",
                    ".example", checkGeo, checkIn, checkOut);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(checkUrl));
            getContext().startActivity(i);
        }
    }

    /**
     * Inflates the layout into this view and adds a fresh map fragment under the tag
     * "spotMapFragment" in its own transaction. `commit` only schedules the add, and `setData`
     * later requests the map through `getMapAsync`. The report button opens `SpotModActivity` for
     * the current `mSpotId` only when `checkLogin` returns true.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_spot_overview, this);
        mPagerImgSpotDetail = (ViewPager) findViewById(R.id.pager_spot_detail_img);

        // This cast throws `ClassCastException` if the view is inflated in a context that is not a
        // `BaseActivity`.
        mFragTransaction = ((BaseActivity) getContext()).getSupportFragmentManager().beginTransaction();
        mMapFragment = new SupportMapFragment();
        mFragTransaction.add(R.id.layout_map_holder, mMapFragment,
            "spotMapFragment");
        mFragTransaction.commit();

        findViewById(R.id.btn_report).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WishBeenUtils.checkLogin(getContext())) {
                    Intent intent = new Intent(getContext(), SpotModActivity.class);
                    intent.putExtra("spotId", mSpotId);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Skips note mode and spots without an "otas" key, the same condition `setHotelInfo` uses to
     * hide the section. It sends the spot id together with `HotelTools`' current check-in,
     * check-out and rooms. The loading view is shown, then hidden on both error and success. It is
     * called from `setData` and again from every `HotelToolEventListener` callback.
     */
    private void requestHotelInfo() {
        if (mOnOffType == TYPE_NOTE_MY_SPOT || mNodeSpot.get("otas") == null) {
            return;
        }

        Map<UUID, Object> params = new HashMap<>();

        params.put(HotelRequester.Hotel.PARAM_SPOT_ID, mSpotId);
        params.put(HotelRequester.Hotel.PARAM_CHECK_IN_DATE, HotelTools.getCheckIn());
        params.put(HotelRequester.Hotel.PARAM_CHECK_OUT_DATE, HotelTools.getCheckOut());
        params.put(HotelRequester.Hotel.PARAM_ROOMS, HotelTools.getRooms());

        getBaseActivity().showLoadingView();
        HotelRequester.Hotel hotelReq = new HotelRequester.Hotel(getBaseActivity(), params);
        hotelReq.req(new Requester.OnErrorRequestFinishListener() {
            @Override
            public void onError(Exception e) {
                getBaseActivity().hideLoadingView();
            }

            @Override
            public void onSuccess(Response response) {
                getBaseActivity().hideLoadingView();

                // The cast assumes the response data is either an array or null; a null result
                // leaves the current rows unchanged.
                ArrayNode nodeData = (ArrayNode) response.nodeData;

                if (nodeData == null) {
                    return;
                }

                // Caching the array under "hotelInfo" lets `setHotelInfo` show it if the response
                // arrives before `setData` reaches its last step. If it arrives later, `setOtas`
                // here replaces the not-found placeholder that `setHotelInfo` put in.
                mNodeSpot.put("hotelInfo", nodeData);
                setOtas(nodeData);
            }
        });
    }

    /**
     * Hides the hotel section in note mode or when "otas" is absent. Otherwise it labels the room,
     * check-in and check-out buttons from `HotelTools`. Each button opens a `HotelTools` picker
     * with a listener that refreshes the labels and fetches prices again. It then draws any cached
     * "hotelInfo".
     */
    private void setHotelInfo(JsonNode nodeSpot) {
        LinearLayout layoutHotelInfo = (LinearLayout) findViewById(R.id.layout_hotel_info);

        if(mOnOffType == TYPE_NOTE_MY_SPOT || mNodeSpot.get("otas") == null) {
            layoutHotelInfo.setVisibility(GONE);
            return;
        }

        Button buttonRoomInfo = (Button) findViewById(R.id.room_info);
        buttonRoomInfo.setText(HotelTools.getRoomInfoLabel());

        Button buttonCheckIn = (Button) findViewById(R.id.check_in);
        buttonCheckIn.setText(HotelTools.getCheckInLabel());

        Button buttonCheckOut = (Button) findViewById(R.id.check_out);
        buttonCheckOut.setText(HotelTools.getCheckOutLabel());

        // Kept in a field so the same listener instance goes to every picker opened from the three
        // buttons.
        hotelToolEventListener = new HotelToolEventListener() {
            @Override
            public void onChangedCheckInOutDate() {
                ((Button) findViewById(R.id.check_in)).setText(HotelTools.getCheckInLabel());
                ((Button) findViewById(R.id.check_out)).setText(HotelTools.getCheckOutLabel());

                requestHotelInfo();
            }

            @Override
            public void onChangedRoomInfo() {
                ((Button) findViewById(R.id.room_info)).setText(HotelTools.getRoomInfoLabel());

                requestHotelInfo();
            }

            @Override
            public void updatedInfo() {
                requestHotelInfo();
            }
        };

        buttonRoomInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelTools.openRoomInfo(getBaseActivity(), hotelToolEventListener);
            }
        });

        buttonCheckIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelTools.openCheckIn(getBaseActivity(), hotelToolEventListener);
            }
        });

        buttonCheckOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelTools.openCheckOut(getBaseActivity(), hotelToolEventListener);
            }
        });

        // No cached result yet makes `setOtas(null)`, which shows the not-found placeholder until
        // a response fills the list.
        ArrayNode nodeData = (ArrayNode) nodeSpot.get("hotelInfo");
        if (nodeData == null) {
            setOtas(null);

            return;
        }

        setOtas(nodeData);
    }

    /**
     * Wires the pager to "spotTmpImages", which `setData` must write first. The counter starts at
     * "1/N", or "0/0" when only the default image is shown. It then tracks the selected page: with
     * 3 images, selecting index 1 shows "2/3".
     */
    private void setMainImages() {
        mPagerImgSpotDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                TextView tvSpotPhoto = (TextView) findViewById(R.id.tv_spot_photo);
                tvSpotPhoto.setText(String.format("%d/%d", index + 1, mImgCount));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        TextView tvSpotPhoto = (TextView) findViewById(R.id.tv_spot_photo);
        tvSpotPhoto
                .setText(String.format("%d/%d", mImgCount > 0 ? 1 : 0, mImgCount));

        ArrayNode nodeImages = (ArrayNode) mNodeSpot.get("spotTmpImages");

        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getContext(), nodeImages, mOnOffType, mOnImageClickListener);

        mPagerImgSpotDetail.setAdapter(pagerAdapter);
    }

    /**
     * Inflates one price row per OTA entry from "formattedCost", "formattedCashBack", "logoImage",
     * "landingURL" and "source". A missing field makes `get` return null and throw, which ends in
     * `setOtas`' catch. Tapping the row opens the landing URL and logs an "otas" event labelled
     * "source:spotId".
     */
    private void setOtaView(LinearLayout resultOfHotelPriceLayout, JsonNode ota) {
        if(ota == null) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getBaseActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the row's size comes from the margin params built below, not
        // from its layout XML.
        LinearLayout oneHotelPriceView = (LinearLayout) layoutInflater.inflate(R.layout.view_ota, null);

        SimpleDraweeView otaImage = (SimpleDraweeView) oneHotelPriceView.findViewById(R.id.ota_logo_view);

        TextView costTextView = (TextView) oneHotelPriceView.findViewById(R.id.cost_text_view);

        costTextView.setText(ota.get("formattedCost").asText());

        TextView cashBackText = (TextView) oneHotelPriceView.findViewById(R.id.cashback_rate);
        cashBackText.setText(ota.get("formattedCashBack").asText());

        FrescoHelper.displayImage(otaImage, ota.get("logoImage").asText(), false);

        final String hotelLandingUrl = ota.get("landingURL").asText();
        final String otaName = ota.get("source").asText();
        oneHotelPriceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(hotelLandingUrl));
                getContext().startActivity(i);
                sendEvent("otas", "spot-detail-move-to-ota", otaName + ":" + mSpotId);
            }
        });

        // A fixed row height of 60dp and a top gap of 5dp, converted to pixels for the current
        // screen density.
        int height = Utils.getPixelFormDp(getContext(), 60);
        int topMargin = Utils.getPixelFormDp(getContext(), 5);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        lp.setMargins(0, topMargin, 0, 0);
        resultOfHotelPriceLayout.addView(oneHotelPriceView, lp);
    }

    /**
     * Rebuilds the price list from scratch each time, so repeated responses never stack rows. A
     * null or empty array shows a single not-found view. The first entry also sets the star icon
     * and review score. Any exception stops the loop, leaving the rows added so far.
     */
    private void setOtas(ArrayNode otaListResult) {
        try {
            LinearLayout resultOfHotelPriceLayout = (LinearLayout) findViewById(R.id.result_of_hotel_cost_view);

            if (resultOfHotelPriceLayout == null) {
                return;
            }

            // Clearing first means the not-found placeholder from an earlier call is replaced once
            // real data arrives.
            resultOfHotelPriceLayout.removeAllViews();

            LayoutInflater layoutInflater = (LayoutInflater) getBaseActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (otaListResult == null || otaListResult.size() == 0) {
                resultOfHotelPriceLayout.addView(layoutInflater.inflate(R.layout.view_not_found_room, null));
            } else {
                for(int i = 0 ; i < otaListResult.size() ; i++) {
                    JsonNode ota = otaListResult.get(i);

                    if(i == 0) {
                        setStarIconAndReviewScore(ota);
                    }

                    setOtaView(resultOfHotelPriceLayout, ota);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uses `path`, so missing fields fall back to defaults instead of throwing. A review score of
     * 0 or absent shows "?.?". Otherwise the score is formatted to one decimal in the default
     * locale, so 8.46 shows "8.5", or "8,5" in locales with a decimal comma.
     */
    private void setStarIconAndReviewScore(JsonNode ota) {
        if(ota == null) {
            return;
        }

        TextView textViewReviewScore = (TextView) findViewById(R.id.review_score);
        ImageView imageViewStarIcon = (ImageView) findViewById(R.id.star_icon_view);

        double reviewScore = ota.path("reviewScore").asDouble(0);

        if(reviewScore == 0) {
            textViewReviewScore.setText("?.?");
        }else {
            textViewReviewScore.setText(String.format(Locale.getDefault(), "%.1f", reviewScore));
        }

        int starRating = ota.path("starRating").asInt();
        int imageResourceId = R.drawable.ico_star_unknown;

        // Each branch tests an upper bound in turn: a starRating of 3 fails the first two checks
        // and picks ico_star_3. A missing rating reads as 0 and picks ico_star_1. Only values
        // above 5 keep ico_star_unknown.
        if(1 >= starRating){
            imageResourceId = R.drawable.ico_star_1;
        }else if(2 >= starRating){
            imageResourceId = R.drawable.ico_star_2;
        }else if(3 >= starRating){
            imageResourceId = R.drawable.ico_star_3;
        }else if(4 >= starRating){
            imageResourceId = R.drawable.ico_star_4;
        }else if(5 >= starRating){
            imageResourceId = R.drawable.ico_star_5;
        }

        imageViewStarIcon.setImageResource(imageResourceId);
    }

    /**
     * Fills the whole view from one spot node and sets up every handler. The order of steps
     * matters: the hotel request starts first, and "spotTmpImages" is written before
     * `setMainImages` runs. `mSpotLatLng` is set before `getMapAsync`, and `setHotelInfo` runs
     * last so it can pick up a cached "hotelInfo".
     */
    public void setData(JsonNode nodeSpot, int pOnOffType, boolean isMyFavorite,
            boolean isAlreadyBeen, SpotDetailActivity.OnImageClickListener pOnImageClickListener) {
        mNodeSpot = (ObjectNode) nodeSpot;
        mOnOffType = pOnOffType;
        mOnImageClickListener = pOnImageClickListener;
        // `path` on a missing key yields an empty string, which the check below replaces with
        // "mySpot".
        mSpotId = mNodeSpot.path("_id").asText();

        if (mSpotId == null || mSpotId.isEmpty()) {
            mSpotId = "mySpot";
        }

        // Sent before the views are filled. The reply comes back through the callback at some
        // later time.
        requestHotelInfo();

        ArrayNode nodeSpotImages = (ArrayNode) mNodeSpot.get("spotImages");
        JsonNode nodeCost = mNodeSpot.get("cost");
        JsonNode nodeLink = mNodeSpot.get("link");
        JsonNode nodePhone = mNodeSpot.get("phone");
        JsonNode nodeAddress = mNodeSpot.get("address");
        JsonNode nodeWhatToDo = mNodeSpot.get("way");

        JsonNode nodeOpen = mNodeSpot.get("open");
        JsonNode nodeClose = mNodeSpot.get("close");

        JsonNode nodeDefaultDuration = mNodeSpot.get("defaultDuration");
        JsonNode nodeShortDesc = mNodeSpot.get("shortDesc");

        JsonNode nodeLocation = mNodeSpot.get("location");

        int popularity = mNodeSpot.path("popularity").asInt(0);
        // Missing counts become 0. `nodeSpot` and `mNodeSpot` are the same object here.
        int noteCaseCnt = mNodeSpot.get("noteCount") != null ? nodeSpot.get("noteCount").asInt() : 0;
        int wishCnt = mNodeSpot.path("wishCount").asInt(0);
        int beenCnt = mNodeSpot.path("beenCount").asInt(0);
        int referenceCnt = mNodeSpot.get("referenceCount") != null ? nodeSpot.get("referenceCount").asInt() : 0;

        boolean alreadyWish = mNodeSpot.path("isAlreadyWish").asBoolean();
        boolean alreadyBeen = mNodeSpot.path("isAlreadyBeen").asBoolean();

        String cat1 = mNodeSpot.path("cat1").asText();
        String cat2 = mNodeSpot.path("cat2").asText();

        // A top-level "address" wins over "location.address". When neither exists, address stays
        // null and its row is hidden below.
        String address = null;
        if (nodeAddress != null) {
            address = nodeAddress.asText();
        } else if (nodeLocation != null && nodeLocation.get("address") != null) {
            address = nodeLocation.get("address").asText();
        }

        // Favorite view and note mode hide the action buttons, counts, founder and report section,
        // and the add-photo button. Otherwise a "founder" object with "nickname" and "_id" is
        // required, since both are read with `get` and no null check.
        if (isMyFavorite || mOnOffType == TYPE_NOTE_MY_SPOT) {
            findViewById(R.id.layout_btn_actions).setVisibility(View.GONE);
            findViewById(R.id.layout_spot_counts).setVisibility(View.GONE);
            findViewById(R.id.layout_founderAndReport).setVisibility(GONE);

            findViewById(R.id.btn_addPhoto).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_addPhoto).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnImageClickListener.onNewImage();
                }
            });

            findViewById(R.id.layout_founder).setVisibility(View.VISIBLE);

            final JsonNode nodeFounder = mNodeSpot.get("founder");

            SimpleDraweeView ivFounder = (SimpleDraweeView) findViewById(R.id.iv_founder);
            TextView tvFounderName = (TextView) findViewById(R.id.tv_founder_name);

            tvFounderName.setText(nodeFounder.get("nickname").asText());
            String imgPath = "";

            JsonNode nodeProfileImg = nodeFounder.get("profileImg");

            if (nodeProfileImg == null) {
                // A founder without "profileImg" gets the app's default "user" image node.
                nodeProfileImg = Initializer.getInstance().defaultImages.get().get("user");
            }

            imgPath = WishBeenImagePath.makeThumbnailImagePath(nodeProfileImg,
                    WishBeenImagePath.SIZE_SPOT_USER);

            FrescoHelper.displayImage(ivFounder, imgPath, false);

            // A founder whose id is "unknown" is shown but not clickable. Any other id opens that
            // user's page.
            if (!nodeFounder.get("_id").asText().equals("unknown")) {
                findViewById(R.id.layout_founder).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), MyPageActivity.class);
                        intent.putExtra("authorId", nodeFounder.get("_id").asText());
                        getContext().startActivity(intent);
                    }
                });
            }
        }

        ((TextView) findViewById(R.id.txt_text)).setText(mNodeSpot.get("name").asText());
        ((TextView) findViewById(R.id.txt_popularity)).setText(popularity + "");

        // Each count is put into a string resource and passed through `Html.fromHtml`, so the
        // resource text can carry markup. Wish, been and note counts go in as strings, the plan
        // count as an int.
        String cntFormat = getResources().getString(R.string.message_083);
        String format = String.format(cntFormat, wishCnt + "");
        ((TextView) findViewById(R.id.txt_wish_cnt)).setText(Html.fromHtml(format));

        cntFormat = getResources().getString(R.string.message_084);
        format = String.format(cntFormat, beenCnt + "");
        ((TextView) findViewById(R.id.txt_been_cnt)).setText(Html.fromHtml(format));

        cntFormat = getResources().getString(R.string.message_085);
        format = String.format(cntFormat, noteCaseCnt + "");
        ((TextView) findViewById(R.id.txt_note_cnt)).setText(Html.fromHtml(format));

        cntFormat = getResources().getString(R.string.best_plans_included);
        format = String.format(cntFormat, referenceCnt);
        ((TextView) findViewById(R.id.txt_plan_cnt)).setText(Html.fromHtml(format));

        // The activated state lets the buttons' drawables show whether the user already wished for
        // or visited this spot.
        if (alreadyWish) {
            findViewById(R.id.btn_wish).setActivated(true);
            findViewById(R.id.txt_wish).setActivated(true);
        } else {
            findViewById(R.id.btn_wish).setActivated(false);
            findViewById(R.id.txt_wish).setActivated(false);
        }

        if (alreadyBeen) {
            findViewById(R.id.btn_been).setActivated(true);
            findViewById(R.id.txt_been).setActivated(true);
        } else {
            findViewById(R.id.btn_been).setActivated(false);
            findViewById(R.id.txt_been).setActivated(false);
        }

        findViewById(R.id.btn_wish).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventActionListener.onWish();
            }
        });

        findViewById(R.id.btn_been).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventActionListener.onBeen();
            }
        });

        findViewById(R.id.btn_review).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventActionListener.onWrite();
            }
        });

        findViewById(R.id.btn_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventActionListener.onShare(v);
            }
        });

        // Runs on every `setData`. The share state comes from the activity, and the banner check
        // stops a second banner from being added.
        refreshShareButton();
        showSponsorBanner();

        // An empty cat1 or a cat1 of "99" hides the category row. Otherwise the row shows
        // "category1 > category2" from the app's category tables.
        if (StringUtils.isEmpty(cat1) || cat1.equals(Integer.toString(99))) {
            findViewById(R.id.layout_category).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_category).setVisibility(View.VISIBLE);

            String category = Initializer.getInstance().spotCategories.getCategory1Name(cat1) + " > "
                + Initializer.getInstance().spotCategories.getCategory2Name(cat1, cat2);

            ((TextView) findViewById(R.id.txt_category)).setText(category);
        }

        if (address == null) {
            findViewById(R.id.layout_address).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_address).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.txt_address)).setText(address);
        }

        // Each optional text row below follows the same rule: hidden when the field is missing or
        // its text is empty, shown with the text otherwise.
        if (nodeCost == null || StringUtils.isEmpty(nodeCost.asText())) {
            findViewById(R.id.layout_expense).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_expense).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.txt_expense)).setText(nodeCost.asText());
        }

        if (nodeWhatToDo == null || StringUtils.isEmpty(nodeWhatToDo.asText())) {
            findViewById(R.id.layout_how_to_go).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_how_to_go).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_how_to_go)).setText(nodeWhatToDo.asText());
        }

        if (nodeOpen == null || StringUtils.isEmpty(nodeOpen.asText())) {
            findViewById(R.id.layout_open_hours).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_open_hours).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_open_hours)).setText(nodeOpen.asText());
        }

        if (nodeClose == null || StringUtils.isEmpty(nodeClose.asText())) {
            findViewById(R.id.layout_holiday).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_holiday).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_holiday)).setText(nodeClose.asText());
        }

        if (nodePhone == null || StringUtils.isEmpty(nodePhone.asText())) {
            findViewById(R.id.layout_contact).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_contact).setVisibility(View.VISIBLE);

            TextView tvContact = (TextView) findViewById(R.id.txt_contact);
            tvContact.setText(nodePhone.asText());
            // The movement method lets links in the phone text react to taps.
            tvContact.setMovementMethod(WishBeenMovementMethod.getInstance(getContext()));
        }

        if (nodeLink == null || StringUtils.isEmpty(nodeLink.asText())) {
            findViewById(R.id.layout_website).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_website).setVisibility(View.VISIBLE);

            String link = nodeLink.asText();
            // `Html.fromHtml` treats a newline as plain whitespace, so newlines become <br> to
            // keep line breaks in the displayed link text.
            link = link.replace("\n", "<br>");
            TextView txtLink = (TextView) findViewById(R.id.txt_website);
            txtLink.setText(Html.fromHtml(link));

            txtLink.setMovementMethod(WishBeenMovementMethod.getInstance(getContext()));
        }

        if (nodeShortDesc == null || StringUtils.isEmpty(nodeShortDesc.asText())) {
            findViewById(R.id.layout_short_desc).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_short_desc).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.tv_short_desc)).setText(
                    "\"" + nodeShortDesc.asText() + "\""
            );
        }

        String strHours = getResources().getString(R.string.hours);
        String strMinutes = getResources().getString(R.string.minutes);

        // A duration of 0, or a missing one, hides the row.
        if (nodeDefaultDuration == null || nodeDefaultDuration.asInt() == 0) {
            findViewById(R.id.layout_est_time).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_est_time).setVisibility(View.VISIBLE);

            // duration is counted in half-hour units
            int time = nodeDefaultDuration.asInt();
            // Example: a duration of 5 gives hour 2, and because 5 is odd the text is "2" + hours
            // + " 30" + minutes. A duration of 4 gives just "2" + hours.
            int hour = (int) Math.floor(time / 2);

            String txtHour = "";
            if (time % 2 == 0) {
                txtHour = hour + strHours;
            } else {
                txtHour = hour + strHours + " 30" + strMinutes;
            }

            ((TextView) findViewById(R.id.txt_est_time)).setText(txtHour);
        }

        // With no images, a one-element array holding the default "spot" image is shown, and
        // `mImgCount` stays at its earlier value.
        if (nodeSpotImages == null || nodeSpotImages.size() == 0) {
            JsonNode defaultImage = Initializer.getInstance().defaultImages.get().get("spot");
            nodeSpotImages = new ObjectMapper().createArrayNode();
            nodeSpotImages.add(defaultImage);
        } else {
            mImgCount = nodeSpotImages.size();
        }

        // Stored in the node because `setMainImages` reads the pager images from "spotTmpImages",
        // not from a parameter.
        mNodeSpot.put("spotTmpImages", nodeSpotImages);

        HorizontalImageListView horizontalImageListView = (HorizontalImageListView) findViewById(R.id.imageListView);

        // Thumbnails only appear for spots with a real id. In normal mode an add-photo tile is put
        // first, so a tapped position is shifted by one: position 0 asks for a new image, and
        // position 3 opens the big image at index 2.
        if (!mSpotId.equals("mySpot")) {
            List<Uri> items = new ArrayList<>();
            if (mOnOffType == TYPE_NORMAL_SPOT) {
                items.add(Uri.parse(Utils.getResUri(R.drawable.img_spotphoto_add_00)));
                horizontalImageListView.setOnListImageClickListener((position, uri) -> {
                    if (position == 0) {
                        mOnImageClickListener.onNewImage();
                    } else {
                        mOnImageClickListener.onBigImage(position - 1);
                    }
                });
            }

            for (int i = 0; i < nodeSpotImages.size(); i++) {
                String thumbImagePath = WishBeenImagePath.makeThumbnailImagePath(
                    nodeSpotImages.get(i), WishBeenImagePath.SIZE_SPOT_THUMBNAIL);
                items.add(Uri.parse(thumbImagePath));
            }

            horizontalImageListView.setItems(items);
        } else {
            findViewById(R.id.layout_upload_spot_photo).setVisibility(View.GONE);
        }

        setMainImages();

        // Read again because the map section depends on the current "location". Normal mode needs
        // "loc.coordinates" here and throws without it.
        nodeLocation = mNodeSpot.get("location");
        if (nodeLocation == null) {
            findViewById(R.id.layout_map).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_map).setVisibility(View.VISIBLE);

            ViewGroup mapLayout = (ViewGroup) findViewById(R.id.layout_remote_map);
            ViewGroup staticMapLayout = (ViewGroup) findViewById(R.id.layout_static_map);

            View btnSearch = findViewById(R.id.layout_map_button);

            // Normal mode hides the static image and uses the live map and search buttons. Note
            // mode shows a static image from "staticMap" and hides the live map and search
            // buttons.
            if (mOnOffType == TYPE_NORMAL_SPOT) {
                staticMapLayout.setVisibility(View.GONE);

                double lon = nodeLocation.get("loc").get("coordinates").get(0).asDouble();
                double lat = nodeLocation.get("loc").get("coordinates").get(1).asDouble();
                mSpotLatLng = new LatLng(lat, lon);

                // Taps on the overlay open the full-screen map, not the embedded map fragment.
                findViewById(R.id.trans_img).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBigMap();
                    }
                });

                // The coordinates are read again at tap time from `mNodeSpot`. They are put into a
                // maps URL as "lat,lon", the system picks an app for it, and the action is logged.
                findViewById(R.id.btn_direction).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JsonNode nodeLocation = mNodeSpot.get("location");
                        double lon = nodeLocation.get("loc").get("coordinates").get(0)
                            .asDouble();
                        double lat = nodeLocation.get("loc").get("coordinates").get(1)
                            .asDouble();
                        Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + lat
                            + "," + lon);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        getContext().startActivity(mapIntent);

                        sendEvent("spot", "findRoute", "spot[" + mSpotId + "]");
                    }
                });

                findViewById(R.id.btn_search_spots).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JsonNode nodeLocation = mNodeSpot.get("location");
                        double lon = nodeLocation.get("loc").get("coordinates").get(0)
                            .asDouble();
                        double lat = nodeLocation.get("loc").get("coordinates").get(1)
                            .asDouble();
                        LatLng latLng = new LatLng(lat, lon);

                        SpotParam param = new SpotParam();
                        // Searches for spots around this location, passing 100 as given, then
                        // opens the spot map screen.
                        param.setLatLng(latLng, 100);

                        Intent intent = new Intent(getContext(), SpotMapActivity.class);
                        intent.putExtra("param", param);
                        getContext().startActivity(intent);

                        sendEvent("spot", "searchNear", "spot[" + mSpotId + "]");
                    }
                });

                findViewById(R.id.btn_search_hotels).setOnClickListener(v -> {
                    showNearestHotel();

                    sendEvent("hotel", "search", "spot_nearby");
                });

                // The callback can run after `setData` returns, so it reads `mSpotLatLng` set
                // above. The 0.5 anchors centre the marker icon on the point, and the camera opens
                // at zoom 10.
                mMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        Bitmap b = WishBeenUtils.getBitmap(getContext(),
                            R.drawable.ico_spot_point_00);

                        MarkerOptions markerOption = new MarkerOptions().position(mSpotLatLng)
                            .anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(b));
                        googleMap.addMarker(markerOption);

                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mSpotLatLng, 10.0f));
                    }
                });
            } else if (mOnOffType == TYPE_NOTE_MY_SPOT) {
                // Note mode requires a "staticMap" string, since `get` without a null check throws
                // if it is absent.
                String imgSrc = mNodeSpot.get("staticMap").asText();

                mapLayout.setVisibility(View.GONE);
                btnSearch.setVisibility(View.GONE);

                SimpleDraweeView imgView = (SimpleDraweeView) staticMapLayout
                    .findViewById(R.id.img_static_map);
                FrescoHelper.displayImage(imgView, Utils.getDownloadFileUri(imgSrc), false);
            }
        }

        // Last, so it can reuse a "hotelInfo" cached by a fast response. Otherwise it shows the
        // not-found view until the response arrives.
        setHotelInfo(nodeSpot);
    }

    /**
     * Builds a two-entry menu. Entry 0 opens the first hotel site and entry 1 the second, both
     * through `goToHotel`. A new popup replaces the field each time.
     */
    private void showShareSpotMenuPopup(View v) {
        SparseArray<String> menus = new SparseArray<>();
        menus.put(0, getContext().getResources().getString(R.string.main_menu_reservation_hotel));
        menus.put(1, getContext().getResources().getString(R.string.main_menu_compare_reservation_hotel));

        searchHotelMenuPopup = new MenuPopupWindow(getContext());
        searchHotelMenuPopup.setMenus(menus);
        searchHotelMenuPopup.setOnMenuClickListener(new DefaultEventListener<Integer>() {
            @Override
            public void onEvent(Integer event) {
                switch (event) {
                    case 0:
                        goToHotel(v, "Tripbtoz");
                        break;
                    case 1:
                        goToHotel(v, "HotelsCombined");
                        break;
                }
            }
        });

        searchHotelMenuPopup.show(v);
    }

    /**
     * Public so the activity can update the button after a share. Activated means the activity
     * reports that the influencer share was done.
     */
    public void refreshShareButton() {
        View btnShare = findViewById(R.id.btn_share);
        if (((SpotDetailActivity) getBaseActivity()).didShareByInfluencer()) {
            btnShare.setActivated(true);
        } else {
            btnShare.setActivated(false);
        }
    }

    /**
     * Wraps the spot in a one-element JSON array and hands it to `MapActivity` as a string. If
     * "type" is missing, "spot" is written into `mNodeSpot` itself, so later code sees the added
     * field.
     */
    private void showBigMap() {
        ObjectMapper m = new ObjectMapper();
        ArrayNode nodeEvents = m.createArrayNode();

        if (!mNodeSpot.has("type")) {
            mNodeSpot.put("type", "spot");
        }

        nodeEvents.add(mNodeSpot);

        Intent intent = new Intent(getContext(), MapActivity.class);
        intent.putExtra("screen_type", MapActivity.Type.SPOT);
        intent.putExtra("jsonEvents", nodeEvents.toString());
        getContext().startActivity(intent);

        sendEvent("spot", "map", "spot[" + mSpotId + "]");
    }

    /**
     * A banner is added only when banner data exists, the mode is normal, the app type is "global"
     * in any letter case, and no banner exists yet. It goes in at child index 2 of the overview's
     * linear layout.
     */
    private void showSponsorBanner() {
        JsonNode bannerNode = mNodeSpot.get("sponsorBanner");
        String appTypeStr = AppInfos.mAppInfos.whoAmI().APP_TYPE.toLowerCase();
        if (sponsorBannerView == null && bannerNode != null && mOnOffType == TYPE_NORMAL_SPOT &&
            appTypeStr.equals("global")) {
            sponsorBannerView = new SponsorBannerView((BaseActivity) getContext(),
                bannerNode);
            ((LinearLayout) findViewById(R.id.spot_overivew_linear_layout))
                .addView(sponsorBannerView, 2);
        }
    }

    /**
     * Must be called before the user taps wish, been, review or share, since those handlers use
     * the listener without a null check.
     */
    public void setWishBeenAction(SpotDetailActivity.SpotEventActionListener spotEventActionListener) {
        mEventActionListener = spotEventActionListener;
    }

    /**
     * Opens the spot list for hotels sorted by distance from this spot, under a "nearby hotels"
     * title. Nothing happens when the coordinates cannot be read.
     */
    public void showNearestHotel() {
        SpotParam nearHotelParam = getNearHotelParam();

        if (nearHotelParam == null) {
            return;
        }

        nearHotelParam.setTitle(getContext().getResources().getString(R.string.nearby_hotels));

        Intent intent = new Intent(getContext(), SpotListActivity.class);
        intent.putExtra("param", nearHotelParam);
        getContext().startActivity(intent);
    }
}

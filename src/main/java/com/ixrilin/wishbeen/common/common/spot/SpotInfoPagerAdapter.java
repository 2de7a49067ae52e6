/*
 * Pages through a JSON array of spots, one page per element. Each page shows the spot's info row
 * and buttons for directions, nearby spots and nearby hotels. Pages the pager removes are pushed
 * onto a stack and popped for reuse before any new layout is inflated, and every reuse rebinds
 * data and listeners. The spot's coordinates are parsed once per page and stored as tags on the
 * three buttons, where the click handlers read them back. The hotel button opens a two-item menu
 * whose choice picks the URL template for a hotel search around the spot.
 */
package com.ixrilin.wishbeen.common.common.spot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.popupWindow.MenuPopupWindow;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.setting.CommonWebviewActivity;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListItemView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Stack;

public class SpotInfoPagerAdapter extends PagerAdapter {
    public Activity mActivity;
    public ArrayNode mNodeSpots;
    /**
     * Holds pages detached by destroyItem. instantiateItem pops the most recently detached one
     * first.
     */
    public Stack<View> mRecycledViewsList = new Stack<>();
    public DefaultEventListener<JsonNode> mOnInfoClickListener;
    public DefaultEventListener<LatLng> mOnNearbyBtnClickListener;
    /**
     * A new popup replaces this one on each tap of a hotel button.
     */
    public MenuPopupWindow searchHotelMenuPopup;

    public SpotInfoPagerAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // Until setNodeSpots is called, the pager has no pages.
        if (mNodeSpots == null) {
            return 0;
        }

        return mNodeSpots.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (mRecycledViewsList.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            view = inflater.inflate(R.layout.fragment_spot_info, container, false);

        } else {
            view = mRecycledViewsList.pop();
        }

        // These lookups run on fresh and recycled views alike, so each page is fully rebound and
        // keeps nothing from its previous spot.
        SpotListItemView infoItemLayout = (SpotListItemView) view.findViewById(R.id.layout_spot_info);

        final View directionLayout = view.findViewById(R.id.layout_direction);
        final View nearbySpotsLayout = view.findViewById(R.id.layout_nearbySpots);
        final View nearbyHotelsLayout = view.findViewById(R.id.layout_nearbyHotels);

        JsonNode nodeSpot = mNodeSpots.get(position);
        infoItemLayout.setData(nodeSpot, true, true);

        // Coordinates are stored as [longitude, latitude]
        JsonNode location = nodeSpot.get("location");
        // Index 1 is latitude and index 0 is longitude. For example, coordinates [127.0, 37.5]
        // give LatLng(37.5, 127.0).
        final LatLng spotPosition = new LatLng(location.get("loc").get("coordinates").get(1).asDouble(), location.get("loc").get("coordinates").get(0).asDouble());

        infoItemLayout.setTag(nodeSpot);
        infoItemLayout.setOnItemClickListener(new DefaultEventListener<SpotListItemView>() {
            @Override
            public void onEvent(SpotListItemView data) {
                // The field is read when the tap happens, so the host may call
                // setOnInfoClickListener after pages exist, as long as it does so before the first
                // tap.
                mOnInfoClickListener.onEvent(data.getNodeSpot());
            }
        });

        // The coordinates ride on the view's tag, so the handler reads them from whichever view
        // was clicked.
        nearbySpotsLayout.setTag(spotPosition);
        nearbySpotsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnNearbyBtnClickListener.onEvent((LatLng) view.getTag());
            }
        });

        nearbyHotelsLayout.setTag(spotPosition);
        nearbyHotelsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareSpotMenuPopup(view);
            }
        });

        directionLayout.setTag(spotPosition);
        directionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LatLng location = (LatLng) view.getTag();
                // The spot becomes the destination address, latitude first. ACTION_VIEW leaves the
                // choice of handling app to the system.
                Uri uri = Uri.parse("http://maps.google.com/maps?daddr=" + location.latitude + "," + location.longitude);
                Intent directionIntent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(directionIntent);
            }
        });


        // The view itself is the page key that isViewFromObject matches, which is also what lets
        // destroyItem recycle it.
        container.addView(view, 0);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt when the data set changes so it binds the current spots.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The view keeps its old data and listeners until instantiateItem pops it and rebinds it.
        mRecycledViewsList.push(view);
    }

    public void setNodeSpots(ArrayNode nodeSpots) {
        mNodeSpots = nodeSpots;
        // Together with POSITION_NONE, this makes the pager drop and rebuild every visible page
        // from the new array.
        notifyDataSetChanged();
    }

    public void setOnInfoClickListener(DefaultEventListener<JsonNode> onInfoClickListener) {
        mOnInfoClickListener = onInfoClickListener;
    }

    public void setOnNearbyBtnClickListener(DefaultEventListener<LatLng> onNearbyBtnClickListener) {
        mOnNearbyBtnClickListener = onNearbyBtnClickListener;
    }

    /**
     * Opens a browser hotel search around the coordinates tagged on the view, for one night:
     * check-in today and check-out the next calendar day, both formatted as year-month-day. The
     * provider string picks the URL template, and any unmatched string opens nothing.
     */
    private void goToHotel(View view, String provider) {
        String url;
        String checkIn;
        String checkOut;
        Intent hotelsIntent = new Intent(mActivity, CommonWebviewActivity.class);
        hotelsIntent.putExtra("screen_type", 1);
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        checkIn = dateFormat.format(date);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add rolls over month and year, so checking in on the last day of a month gives
        // a check-out on the first day of the next month.
        cal.add(Calendar.DATE, 1);
        checkOut = dateFormat.format(cal.getTime());

        // Only views tagged with a LatLng in instantiateItem work here. The result reads as
        // "latitude,longitude".
        String geo = ((LatLng) view.getTag()).latitude + "," + ((LatLng) view.getTag()).longitude;

        if (provider.equals("Tripbtoz")) {
            url = "https://travel-planner.hotel-partner.example/list?check-in=%s&check-out=%s&rooms=1&room-0-adults=2&room-0-children=0&geo=%s&type=R,P";
            url = String.format(url, checkIn, checkOut, geo);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(i);
        }
        else if (provider.equals("HotelsCombined")) {
            Initializer.getInstance().locale.isKorea();

            url = "http://hotels.travel-planner%s/Hotels/Search?destination=latlon:%s&radius=10km&checkin=%s&checkout=%s&Rooms=1&adults_1=2&pageSize=25&pageIndex=0&sort=MinRate-asc&showSoldOut=false&mapState=expanded=0";
            // The placeholders fill in template order: host suffix, geo, check-in, check-out.
            url = String.format(url, ".example", geo, checkIn, checkOut);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(i);
        }
    }

    private void showShareSpotMenuPopup(final View anchor) {

        // Keys 0 and 1 are the values the menu click listener switches on.
        SparseArray<String> menus = new SparseArray<>();
        menus.put(0, mActivity.getBaseContext().getResources().getString(R.string.main_menu_reservation_hotel));
        menus.put(1, mActivity.getBaseContext().getResources().getString(R.string.main_menu_compare_reservation_hotel));
        searchHotelMenuPopup = new MenuPopupWindow(mActivity);
        searchHotelMenuPopup.setMenus(menus);
        searchHotelMenuPopup.setOnMenuClickListener(new DefaultEventListener<Integer>() {

            @Override
            public void onEvent(final Integer data) {

                // Each menu key maps to a provider string that goToHotel matches. Any other key
                // does nothing.
                switch (data) {
                    case 0: // Tripbtoz

                        goToHotel(anchor, "Tripbtoz");
                        break;

                    case 1: // Hotels Combined

                        goToHotel(anchor, "HotelsCombined");
                        break;

                }
            }
        });
        // The anchor is the tapped hotel button, whose tag supplies the coordinates that goToHotel
        // reads.
        searchHotelMenuPopup.showToTop(anchor, 100.0f);
    }
}

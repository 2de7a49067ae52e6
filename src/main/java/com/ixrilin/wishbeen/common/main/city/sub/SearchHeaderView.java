/*
 * Shows a city header: the name twice, local time, a weather summary, an optional currency line
 * and a switch that adds or removes the city's service. setData wraps the JSON in a CityInfo, sets
 * the switch state and its handler, fills the labels and arms mHandler. The handler redraws the
 * time through updateTime and posts itself again a minute later. onAttachedToWindow restarts that
 * loop once data exists and onDetachedFromWindow cancels it; each restart first removes any
 * pending message, so only one stays queued.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.init.Initializer;

public class SearchHeaderView extends BaseView {
    public TextView txtCityName;
    public TextView txtCityName2;
    public TextView txtWeather;
    public TextView txtCurrency;
    public TextView txtTime;
    public View imgSwitch;
    public View layoutCurrency;
    /**
     * 1000 * 60 = 60,000 ms, the delay between time refreshes.
     */
    public static final int CITY_INFO_FETCH_DEALY = 1000 * 60;

    public CityInfo cityInfo;

    // Refreshes the displayed local time every minute
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            updateTime();
            // Posting again from inside the callback is what makes the refresh repeat; returning
            // false lets the Handler's own handleMessage run as well, and that does nothing here.
            mHandler.sendEmptyMessageDelayed(0, CITY_INFO_FETCH_DEALY);
            return false;
        }
    });

    public SearchHeaderView(Context context) {
        super(context);
        init();
    }

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_city_header, this);
        imgSwitch = findViewById(R.id.img_switch);
        txtCityName = (TextView) findViewById(R.id.txt_cityName);
        txtCityName2 = (TextView) findViewById(R.id.txt_cityName2);
        txtWeather = (TextView) findViewById(R.id.txt_weather);
        txtCurrency = (TextView) findViewById(R.id.txt_currency);
        layoutCurrency = findViewById(R.id.layout_currency);
        txtTime = (TextView) findViewById(R.id.txt_time);
    }

    private void updateTime() {
        // With zone text Z the label reads the current time followed by " (Z)"; a null or empty
        // zone adds nothing.
        String timeZone = (cityInfo.getTimeZoneStr() == null || cityInfo.getTimeZoneStr().length() == 0) ? "" : " (" + cityInfo.getTimeZoneStr() + ")";
        txtTime.setText(cityInfo.getCurrentTime() + timeZone);
    }

    public void setData(JsonNode cityInfo1) {
        this.cityInfo = new CityInfo(cityInfo1);
        // A city whose service is in the default list gets a disabled switch; otherwise the switch
        // starts selected when the service helper already holds the city.
        if (Initializer.getInstance().serviceHelper.getListDefaultService().get(cityInfo.SERVICE_TYPE) != null) {
            imgSwitch.setEnabled(false);
        } else if (Initializer.getInstance().serviceHelper.get(cityInfo.SERVICE_TYPE) != null) {
            imgSwitch.setSelected(true);
        }
        imgSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch state flips at once, but a broadcast is sent only when remove or add
                // returns true.
                if (v.isSelected()) {
                    v.setSelected(false);
                    if (Initializer.getInstance().serviceHelper.remove(cityInfo.SERVICE_TYPE)) {
                        BroadcastHandler.sendServiceUpdated(v.getContext(), cityInfo.SERVICE_TYPE);
                    }
                } else {
                    v.setSelected(true);
                    if (Initializer.getInstance().serviceHelper.add(cityInfo.SERVICE_TYPE, cityInfo.CITY_NAME)) {
                        BroadcastHandler.sendServiceUpdated(v.getContext(), cityInfo.SERVICE_TYPE);
                    }
                }
            }
        });
        txtCityName.setText(cityInfo.CITY_NAME);
        txtCityName2.setText(cityInfo.CITY_NAME);
        updateTime();
        String msg = cityInfo.getWeatherIconText(getBaseActivity());
        // Reads as the weather text, the temperature, then the localized low and high labels with
        // their values inside parentheses.
        msg = msg + " " + cityInfo.getTemperature()
                + " (" + BaseWishBeenApplication.context.getResources().getString(R.string.temp_low) + " " + cityInfo.getLowTemperature()
                + " / " + BaseWishBeenApplication.context.getResources().getString(R.string.temp_high) + " " + cityInfo.getHighTemperature()
                + ")";
        txtWeather.setText(msg);

        if (!cityInfo.isHideCurrencyInfo()) {
            String currency = cityInfo.getCityCurrency() + " = " + cityInfo.getTargetCurrency();
            txtCurrency.setText(currency);
            layoutCurrency.setVisibility(VISIBLE);
        } else {
            layoutCurrency.setVisibility(GONE);
        }

        // Clearing pending messages first keeps repeated setData calls from running several
        // refresh loops at once.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, CITY_INFO_FETCH_DEALY);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cityInfo != null) {
            updateTime();
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, CITY_INFO_FETCH_DEALY);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        mHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }
}

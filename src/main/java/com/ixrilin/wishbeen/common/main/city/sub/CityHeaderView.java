/*
 * Renders a city header with image, name, local time, weather and currency, plus shortcut buttons
 * that forward to the more-click listener. setData builds a CityInfo from the given node and fills
 * every field once. It then starts a handler loop that redraws only the time text every minute.
 * The loop stops on detach and restarts on attach if data exists, so it runs only while the view
 * is attached. The buttons use the listener and service stored by the setters, so both setters
 * must run before any button is tapped.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import c.a.a.a.ViewInjector;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

public class CityHeaderView extends FrameLayout
{
    /**
     * One minute in milliseconds, the delay between time refreshes.
     */
    public final static int CITY_INFO_FETCH_DEALY = 1000 * 60;

    public SimpleDraweeView mImageView;
    public TextView mTvTime;
    public TextView mTvWeather;
    public TextView mTvCurrency;
    public CityInfo mCityInfo;

    /**
     * Each message refreshes the time and queues the next one, so a single message keeps the loop
     * going. Callers remove pending what=0 messages before queueing, so no second loop starts.
     */
    public Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            updateTime();
            mHandler.sendEmptyMessageDelayed(0, CITY_INFO_FETCH_DEALY);

            // Returning false lets the Handler's own handleMessage run too, which does nothing
            // here because it is not overridden.
            return false;
        }
    });
	
	public CityView.OnMoreClickListener onMoreClickListener;
    public WishBeenServiceHelper.Service service;

    public CityHeaderView(Context context)
    {
        super(context);
        init();
    }

    public CityHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        mImageView = (SimpleDraweeView)ViewInjector.inflateAndFind(this, R.layout.view_main_city_header, this, R.id.iv_city);

        mTvTime = (TextView)findViewById(R.id.tv_time);
        mTvWeather = (TextView)findViewById(R.id.tv_weather);
        mTvCurrency = (TextView)findViewById(R.id.tv_currency);

        // The info views stay hidden until setData fills them.
        mTvTime.setVisibility(View.GONE);
        mTvWeather.setVisibility(View.GONE);
        mTvCurrency.setVisibility(View.GONE);

        ((TextView)findViewById(R.id.txt_attraction)).setText(Initializer.getInstance().spotCategories.getCategory1Name("0"));
        ((TextView)findViewById(R.id.txt_food)).setText(Initializer.getInstance().spotCategories.getCategory1Name("1"));
        ((TextView)findViewById(R.id.txt_sleep)).setText(Initializer.getInstance().spotCategories.getCategory1Name("2"));

        // Opens the first curation tag of the service stored by setData. It needs a prior setData
        // call and at least one tag.
        findViewById(R.id.btn_curation).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onMoreClickListener.recommend(service.getNodeCurationTags().get(0).get("_id").asText());
            }
        });

        findViewById(R.id.btn_community).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onMoreClickListener.community(null);
            }
        });

        findViewById(R.id.btn_plan).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onMoreClickListener.plan();
            }
        });

        // The attraction, food and sleep buttons pass category ids "0", "1" and "2", the same ids
        // whose names label them above.
        findViewById(R.id.btn_attraction).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onMoreClickListener.spot("0", false);
            }
        });

        findViewById(R.id.btn_food).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onMoreClickListener.spot("1", false);
            }
        });

        findViewById(R.id.btn_sleep).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onMoreClickListener.spot("2", false);
            }
        });
    }

    /**
     * Needs mCityInfo, so it is reached only after setData or past the null check in
     * onAttachedToWindow.
     */
    private void updateTime()
    {
        String text = "";
        text += mCityInfo.getCurrentTime() + "\n";
        text += mCityInfo.getTimeZoneStr();

        mTvTime.setText(text);
    }

    public void setData(WishBeenServiceHelper.Service service, JsonNode nodeMain)
    {
        this.service = service;
        mCityInfo = new CityInfo(nodeMain);

        TextView tv = ((TextView)findViewById(R.id.tv_city_name));
        tv.setText(mCityInfo.CITY_NAME);

        // image
        String url = WishBeenImagePath.makeThumbnailImagePath(mCityInfo.IMAGE_NODE, WishBeenImagePath.SIZE_MAIN_BANNER);
        // The tag remembers the last loaded URL, so rebinding with the same URL skips reloading
        // the image.
        if (!url.equals(mImageView.getTag()))
        {
            FrescoHelper.displayImage(mImageView, url, false);
            mImageView.setTag(url);
        }

        // time
        mTvTime.setVisibility(View.VISIBLE);
        mTvWeather.setVisibility(View.VISIBLE);

        String text = "";
        text += mCityInfo.getCurrentTime() + "\n";
        text += mCityInfo.getTimeZoneStr();
        mTvTime.setText(text);

        // weather icon
        int ic = mCityInfo.getWeatherIconRes();
        // -1 means no icon is available. INVISIBLE hides the weather block while keeping its
        // space, and the next setData makes it visible again.
        if (ic == -1) {
            mTvWeather.setVisibility(INVISIBLE);
        } else
        {
            mTvWeather.setCompoundDrawablesWithIntrinsicBounds(0, ic, 0, 0);
        }

        // weather temperature
        text = "";
        text += mCityInfo.getTemperature() + "\n";
        // The low/high labels come from the application context rather than this view's context.
        text += BaseWishBeenApplication.context.getResources().getString(R.string.temp_low) + " " + mCityInfo.getLowTemperature() + " / ";
        text += BaseWishBeenApplication.context.getResources().getString(R.string.temp_high) + " " + mCityInfo.getHighTemperature();
        mTvWeather.setText(text);

        // currency
        if (mCityInfo.isHideCurrencyInfo() == false)
        {
            // The currency text is the city amount followed by "=" on the first line and the
            // target amount on the second.
            text = "";
            text += mCityInfo.getCityCurrency() + "=\n";
            text += mCityInfo.getTargetCurrency();
            mTvCurrency.setText(text);
            mTvCurrency.setVisibility(View.VISIBLE);
        }
        else
        {
            mTvCurrency.setVisibility(View.GONE);
        }

        // Clearing first leaves exactly one pending refresh, whatever state the loop was in.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, CITY_INFO_FETCH_DEALY);
    }

    public void setOnMoreClickListener(CityView.OnMoreClickListener onMoreClickListener)
    {
        this.onMoreClickListener = onMoreClickListener;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The loop restarts only if setData has run. The time is redrawn at once because it may be
        // stale after a detach.
        if (mCityInfo != null)
        {
            updateTime();
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, CITY_INFO_FETCH_DEALY);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Removing pending messages stops the loop while the view is detached. onAttachedToWindow
        // restarts it.
        mHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }
}

/*
 * Shows a self-advancing banner carousel above three nearby-category buttons. setData stores the
 * banner array, builds one indicator per banner and creates a PrevEventFilter with 3000. It then
 * installs BannerAdapter, jumps to the middle of a 10000-page range and starts the advance chain
 * through changeBenner. The adapter and the page-change listener both turn pager positions into
 * banner indexes through getRealPosition. Each page selection moves the indicator and calls
 * changeBenner again, and a banner tap hands its url to WishBeenUtils.doActionByUrl and sends an
 * event.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.ImageIndicatorView;

public class HomeHeaderView extends BaseView {

    /**
     * Starting at 5000 of 10000 pages leaves about 5000 pages of swiping in either direction
     * before an end is reached.
     */
    public static final int MAX_PAGER_COUNT = 10000;
    public static final int MID_PAGER_POSITION = 5000;

    public PrevEventFilter eventFilter;
    public ViewPager mBannerPager;
    public JsonNode mNodeBanners;
    public ImageIndicatorView imageIndicatorView;

    public CityView.OnMoreClickListener onMoreClickListener;

    public HomeHeaderView(Context context) {
        super(context);
        init();
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_main_home_header, this);
        mBannerPager = (ViewPager) findViewById(R.id.banner_pager);

        imageIndicatorView = (ImageIndicatorView) findViewById(R.id.view_imageIndicator);
        mBannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator takes the banner index, not the virtual pager position: with 3
                // banners, page 5004 lights indicator 1.
                imageIndicatorView.setPosition(getRealPosition(position));
                changeBenner();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TextView txt_attraction = (TextView) findViewById(R.id.txt_attraction);
        // The codes 0, 1 and 2 equal CitySpotView's attraction, food and sleep constants; each
        // label is the near_by string, a space and that category's name.
        txt_attraction.setText(getResources().getString(R.string.near_by) + " " + Initializer.getInstance().spotCategories.getCategory1Name("0"));
        TextView txt_food = (TextView) findViewById(R.id.txt_food);
        txt_food.setText(getResources().getString(R.string.near_by) + " " + Initializer.getInstance().spotCategories.getCategory1Name("1"));
        TextView txt_sleep = (TextView) findViewById(R.id.txt_sleep);
        txt_sleep.setText(getResources().getString(R.string.near_by) + " " + Initializer.getInstance().spotCategories.getCategory1Name("2"));
        // Each button passes its category code and true to the listener, which is used without a
        // check, so setOnMoreClickListener must run before any tap.
        findViewById(R.id.btn_attraction).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClickListener.spot("0", true);
            }
        });
        findViewById(R.id.btn_food).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClickListener.spot("1", true);
            }
        });
        findViewById(R.id.btn_sleep).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClickListener.spot("2", true);
            }
        });
    }

    // The pager is virtually endless; map a pager position to a banner index
    private int getRealPosition(int position) {
        // This is only valid with at least one banner, because a size of zero would throw
        // ArithmeticException. For example, with 3 banners, position 5004 gives 5004 - 5000 = 4,
        // then 4 % 3 = 1, and position 4999 gives -1, which wraps to 2.
        int size = mNodeBanners.size();
        return ((position - MID_PAGER_POSITION) % size + size) % size;
    }

    // Advances the banner after each filtered delay and schedules the next advance
    public void changeBenner() {
        eventFilter.push(new PrevEventFilter.EventListener() {
            @Override
            public void onEvent(Object param) {
                // post runs the page change on the pager's UI message queue, whatever thread the
                // filter's callback comes from.
                mBannerPager.post(new Runnable() {
                    @Override
                    public void run() {
                        int cur = mBannerPager.getCurrentItem() + 1;
                        if (cur == mBannerPager.getChildCount() - 1) {
                            cur = 0;
                        }
                        mBannerPager.setCurrentItem(cur, true);
                    }
                });
                // Pushing again from inside the callback schedules the next advance; the page
                // change it causes also reaches changeBenner through onPageSelected.
                changeBenner();
            }
        });
    }

    /**
     * Requires a non-null array. eventFilter must exist before setCurrentItem and changeBenner,
     * because page-selected callbacks call changeBenner, which pushes to it. A repeat call
     * replaces the filter and adapter and restarts from the middle page.
     */
    public void setData(JsonNode nodeBanners) {
        this.mNodeBanners = nodeBanners;

        imageIndicatorView.makeImageIndicators(nodeBanners.size());

        eventFilter = new PrevEventFilter(3000);
        mBannerPager.setAdapter(new BannerAdapter());
        mBannerPager.setCurrentItem(MID_PAGER_POSITION);
        changeBenner();
    }

    class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reporting zero pages for a missing or empty array means instantiateItem, and so
            // getRealPosition, never runs with a size of zero.
            if (mNodeBanners == null || mNodeBanners.size() == 0) {
                return 0;
            }

            return MAX_PAGER_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the image view itself as the page key, so an identity check
            // matches page and view.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Example: with 4 banners, virtual page 5006 becomes 6 % 4 = banner 2.
            position = getRealPosition(position);

            JsonNode node = mNodeBanners.get(position);
            JsonNode imageNode = node.get("image");
            SimpleDraweeView imgView = new SimpleDraweeView(getContext());
            // Each banner needs url and image fields. The url is kept as the view tag, so the
            // click handler reads it back from whichever view was clicked.
            imgView.setTag(node.get("url").asText());

            imgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = (String) view.getTag();
                    WishBeenUtils.doActionByUrl(getContext(), url);
                    sendEvent("main", "banner", url);
                }
            });

            FrescoHelper.displayImage(imgView, WishBeenImagePath.makeThumbnailImagePath(imageNode, WishBeenImagePath.SIZE_MAIN_BANNER), false);
            container.addView(imgView);

            return imgView;
        }
    }

    public void setOnMoreClickListener(CityView.OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

}

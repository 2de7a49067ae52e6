/*
 * Renders one plan event as a card in a time table: a column of time rows beside a block whose
 * height follows the event's duration. The constructors read sizes and then inflate the card
 * layout once through init. After that, setData can be called again and again on the same view to
 * rebind it. setData grows or trims the time rows, labels them and sizes the block. It then styles
 * the block as a spot or a transit leg according to the event's runtime class, building transit
 * rows from icons and labels through setTransIcon, setGoogleTransIcon and the text view factories,
 * with colors and backgrounds taken from TIME_TABLE_CARD_PROPERTY via getProperty.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.plan;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.GoogleTransInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.SpotInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.UserTransInfo;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

import java.util.ArrayList;

public class TimeTableItemView extends FrameLayout {
    /**
     * Column indices into each row of TIME_TABLE_CARD_PROPERTY: background drawable, title color,
     * post count background.
     */
    public static final int TIME_TABLE_BG_IMG = 0;
    public static final int TIME_TABLE_TITLE_COLOR = 1;
    public static final int TIME_TABLE_POST_COUNT_BG = 2;

    /**
     * Row indices: spot types above 3 share row 3, and every transit event uses row 4.
     */
    public static final int IDX_TIME_TABLE_MY_SPOT = 3;
    public static final int IDX_TIME_TABLE_TRANS = 4;

    /**
     * Rows 0 to 3 hold three entries, but row 4 holds only background and title color, so
     * TIME_TABLE_POST_COUNT_BG must never be read for IDX_TIME_TABLE_TRANS; the spot path avoids
     * this by clamping its index to 3.
     */
    public static final int[][] TIME_TABLE_CARD_PROPERTY = {
            {R.drawable.img_plan_spot_bg_00, R.color.event_title_00, R.drawable.img_plan_spot_postbg_00},
            {R.drawable.img_plan_spot_bg_01, R.color.event_title_01, R.drawable.img_plan_spot_postbg_01},
            {R.drawable.img_plan_spot_bg_02, R.color.event_title_02, R.drawable.img_plan_spot_postbg_02},
            {R.drawable.img_plan_spot_bg_03, R.color.event_title_03, R.drawable.img_plan_spot_postbg_03},
            {R.drawable.img_plan_spot_bg_04, R.color.event_title_04}
    };

    /**
     * Height in pixels of one time slot; the block height is a multiple of it.
     */
    public final int CELL_HEIGHT;
    public final int ICON_SIZE;
    /**
     * One params instance, 14dp square with a 2 pixel right margin, shared by every icon this card
     * adds to the transit row.
     */
    public final LayoutParams ICON_VIEW_PARAM;
    public static final int DEF_DURATION = 10;

    public View mLayoutBg;
    public TextView mTvPostCount;
    public TextView mTvTitle;
    public TextView mTvDesc;
    public View mLineEnd;
    public LinearLayout mLayoutTransit;
    public LinearLayout mTimeBg;

    public TimeTableItemView(Context context) {
        super(context);

        // Sizes are read before init so they are ready for the first setData.
        CELL_HEIGHT = getResources().getDimensionPixelSize(R.dimen.time_table_cell_height);
        ICON_SIZE = Utils.getPixelFormDp(context, 14.0F);
        ICON_VIEW_PARAM = new LayoutParams(ICON_SIZE, ICON_SIZE);
        ICON_VIEW_PARAM.rightMargin = 2;
        init();
    }

    public TimeTableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        CELL_HEIGHT = getResources().getDimensionPixelSize(R.dimen.time_table_cell_height);
        ICON_SIZE = Utils.getPixelFormDp(context, 14.0F);
        ICON_VIEW_PARAM = new LayoutParams(ICON_SIZE, ICON_SIZE);
        ICON_VIEW_PARAM.rightMargin = 2;
        init();
    }

    private void init() {
        // View.inflate with this as root attaches the card layout to this view and returns this,
        // so the lookups below search the inflated tree; they must run before setData touches any
        // of these fields.
        mTimeBg = (LinearLayout) View.inflate(getContext(), R.layout.view_time_card, this).findViewById(R.id.layout_time);

        mLayoutBg = findViewById(R.id.layout_time_item);
        mLayoutTransit = (LinearLayout) findViewById(R.id.layout_transit);
        mTvPostCount = (TextView) findViewById(R.id.tv_post_cnt);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvDesc = (TextView) findViewById(R.id.tv_description);
        mLineEnd = findViewById(R.id.line_last);
    }

    /**
     * Rebinds the card. planType 1 selects remote icon paths for Google transit, isLast shows the
     * closing line, and a click reports position to listener. Transit rows are cleared and rebuilt
     * on each call because icons and labels are appended.
     */
    public void setData(final EventInfo info, final int planType,
                        final int totalDuration, boolean isLast, final int position, final DefaultEventListener<Integer> listener) {
        int startTime = info.getTime();

        int childCount = mTimeBg.getChildCount();
        // 계획 기간이 늘었을 경우
        if (childCount < totalDuration) {
            // 표시할 개수만큼 추가
            for (int i = 0; i + childCount < totalDuration; i++) {
                View tvTime = createTimeView();
                mTimeBg.addView(tvTime);
            }
        }
        // 계획 기간이 줄어들었을 경우
        else if (childCount > 11) {
            // 표시할 개수만큼 제거
            for (int i = 0; (childCount - i) > 11; i++) {
                mTimeBg.removeViewAt(childCount - i - 1);
            }
        }

        // 설정
        int newChildCount = mTimeBg.getChildCount();
        for (int i = 0; i < newChildCount; i++) {
            if (i < totalDuration) {
                mTimeBg.getChildAt(i).setVisibility(View.VISIBLE);
                TextView tv = (TextView)mTimeBg.getChildAt(i).findViewById(R.id.tv_time);
                if(tv != null) {
                    // Slot i stands for startTime + i, but only even values get a label: startTime
                    // 3 labels rows 1, 3 and 5 and blanks the rest. A failing format leaves the
                    // row's previous text.
                    int checkTime = (startTime + i);
                    try {
                        if(checkTime%2 == 0) {
                            String time = WishBeenUtils.getTimeStringFormIndex2(checkTime);
                            tv.setText(time);
                        }else{
                            tv.setText("");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                mTimeBg.getChildAt(i).setVisibility(View.GONE);
            }
        }

        // 마지막인 경우 하단 선을 그려준다.
        if (isLast) {
            mLineEnd.setVisibility(View.VISIBLE);
        } else {
            mLineEnd.setVisibility(View.GONE);
        }

        // Caps the block at the visible slots, so an event longer than totalDuration is drawn only
        // up to the bottom.
        int duration = info.getDuration() < totalDuration ? info.getDuration() : totalDuration;

        // 블럭이 보여지는 전체 포지션은 duration
        int margin = getResources().getDimensionPixelSize(R.dimen.time_table_cell_margin);
        mLayoutBg.getLayoutParams().height = (CELL_HEIGHT * duration) - margin;

        // 계획 기간보다 더 큰지 체크
        ((LayoutParams) mLayoutBg.getLayoutParams()).bottomMargin = 0;
        // The margin is reset first so a reused card keeps none from a previous bind. An event
        // that fits gets a bottom margin and loses one more margin of height, so it is shortened
        // by two margins in total. An overflowing event is shortened by one margin and touches the
        // bottom. With CELL_HEIGHT 40, margin 2 and 3 slots, it is 116 pixels plus a 2 pixel
        // margin when it fits, and 118 pixels with no margin when capped.
        if (info.getDuration() <= totalDuration) {
            ((LayoutParams) mLayoutBg.getLayoutParams()).bottomMargin = margin;
            mLayoutBg.getLayoutParams().height -= margin;
        }

        // SPOT
        if (info instanceof SpotInfo) {
            int idx = info.getSpotType();
            // Spot types above IDX_TIME_TABLE_MY_SPOT share its colors.
            if (idx > IDX_TIME_TABLE_MY_SPOT)
                idx = IDX_TIME_TABLE_MY_SPOT;

            // The transit row is only hidden, not emptied; the transit branches clear it before
            // they reuse it.
            mLayoutTransit.setVisibility(View.GONE);
            mLayoutBg.setBackgroundResource(getProperty(idx, TIME_TABLE_BG_IMG));
            mTvPostCount.setVisibility(View.VISIBLE);
            mTvPostCount.setBackgroundResource(getProperty(idx, TIME_TABLE_POST_COUNT_BG));
            mTvPostCount.setText(String.valueOf(info.getUserPostCount()));
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(info.getSpotName());

            int titleColor = getProperty(idx, TIME_TABLE_TITLE_COLOR);
            String detail = info.getShortDesc();
            if (detail != null && !detail.isEmpty()) {
                mTvDesc.setVisibility(View.VISIBLE);
                mTvDesc.setText(detail);
                titleColor = getProperty(idx, TIME_TABLE_TITLE_COLOR);
                mTvDesc.setTextColor(ContextCompat.getColor(getContext(), titleColor));
            } else {
                // INVISIBLE keeps the description's space, so the title position matches cards
                // that have a description.
                mTvDesc.setVisibility(View.INVISIBLE);
            }

            // API 22 and lower lack the theme-aware getColor overload, which arrived in API 23.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                mTvTitle.setTextColor(getResources().getColor(titleColor));
            } else {
                mTvTitle.setTextColor(getResources().getColor(titleColor, null));
            }
        }
        // GOOGLE TRANS
        else if (info instanceof GoogleTransInfo) {
            // Removing old children keeps icons and labels from a previous bind from piling up in
            // the reused row.
            if (mLayoutTransit != null && mLayoutTransit.getChildCount() > 0) {
                mLayoutTransit.removeAllViews();
            }
            mLayoutTransit.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.GONE);
            mTvPostCount.setVisibility(View.GONE);
            mLayoutBg.setBackgroundResource(getProperty(IDX_TIME_TABLE_TRANS, TIME_TABLE_BG_IMG));

            String detail = info.getShortDesc();
            if (detail != null && !detail.isEmpty()) {
                mTvDesc.setVisibility(View.VISIBLE);
                mTvDesc.setText(detail);
                int titleColor = getProperty(IDX_TIME_TABLE_TRANS, TIME_TABLE_TITLE_COLOR);
                mTvDesc.setTextColor(ContextCompat.getColor(getContext(), titleColor));
            } else {
                mTvDesc.setVisibility(View.INVISIBLE);
            }

            ArrayList<String> uriList = info.getIconPathList();
            // Remote paths are used only for planType 1 with a list present; otherwise local paths
            // are converted by Utils.getDownloadFileUri.
            if (planType == 1 && uriList != null) {
                for (String uri : uriList) {
                    // The list size is passed so that a lone entry also gets a text label.
                    setGoogleTransIcon(uri.trim(), uriList.size());
                }
            } else {
                uriList = info.getLocalIconPathList();
                if (uriList != null) {
                    for (String uri : uriList) {
                        if (uri != null) {
                            String localUri = Utils.getDownloadFileUri(uri);
                            // When conversion yields an empty string, a raw "++" entry is kept so
                            // setTransIcon still shows it as text.
                            if (localUri.equals("") && uri.startsWith("++")) {
                                localUri = uri;
                            }
                            setGoogleTransIcon(localUri, uriList.size());
                        }
                    }
                }
            }
        }
        // USER TRANS
        else if (info instanceof UserTransInfo) {
            if (mLayoutTransit != null && mLayoutTransit.getChildCount() > 0) {
                mLayoutTransit.removeAllViews();
            }
            mLayoutTransit.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.GONE);
            mTvPostCount.setVisibility(View.GONE);
            mLayoutBg.setBackgroundResource(getProperty(IDX_TIME_TABLE_TRANS, TIME_TABLE_BG_IMG));

            String detail = info.getShortDesc();
            if (detail != null && !detail.isEmpty()) {
                mTvDesc.setVisibility(View.VISIBLE);
                mTvDesc.setText(detail);
                int titleColor = getProperty(IDX_TIME_TABLE_TRANS, TIME_TABLE_TITLE_COLOR);
                mTvDesc.setTextColor(ContextCompat.getColor(getContext(), titleColor));
            } else {
                mTvDesc.setVisibility(View.INVISIBLE);
            }

            ArrayList<Integer> transTypeList = info.getTransTypeList();
            ArrayList<String> transMemoList = info.getTransMemoList();
            // 아이콘 그리기
            if (transTypeList != null) {
                // Legs beyond the shorter of the type and memo lists are ignored.
                int loopCnt = Math.min(transTypeList.size(), transMemoList.size());

                // The row reads the origin, then an icon and destination for each leg: two legs A
                // to B and B to C give "A", icon, "B", icon, "C". Each destination comes from the
                // transit node at the same index.
                String from = info.getTransNode().get(0).get("from").asText();
                TextView tvTitle = getEventTextView(IDX_TIME_TABLE_TRANS);
                tvTitle.setText(from == null ? "" : from);
                mLayoutTransit.addView(tvTitle);

                for (int i = 0; i < loopCnt; i++) {
                    int index = transTypeList.get(i);
                    ImageView imvIcon = new ImageView(getContext());
                    // The leg type indexes Constants.IMG_TRANS directly, so it must lie inside
                    // that array.
                    imvIcon.setImageResource(Constants.IMG_TRANS[index]);
                    imvIcon.setLayoutParams(ICON_VIEW_PARAM);
                    mLayoutTransit.addView(imvIcon);

                    String to = info.getTransNode().get(i).get("to").asText();
                    tvTitle = getEventTextView(IDX_TIME_TABLE_TRANS);
                    tvTitle.setText(to == null ? "" : to);
                    mLayoutTransit.addView(tvTitle);
                }
            } else {
                // Without type data, the row falls back to icon paths: remote first, and local
                // only when the remote list is null. Unlike in the Google branch, remote paths are
                // not trimmed here.
                ArrayList<String> uriList = info.getIconPathList();
                if (uriList != null) {
                    for (String uri : uriList) {
                        setTransIcon(uri);
                    }
                } else { // 로컬 데이터
                    uriList = info.getLocalIconPathList();
                    if (uriList != null) {
                        for (String uri : uriList) {
                            if (uri != null) {
                                String localUri = Utils.getDownloadFileUri(uri);
                                setTransIcon(localUri);
                            }
                        }
                    }
                }
            }
        }

        // Each bind replaces the previous listener, so a click reports the position from the
        // latest bind.
        mLayoutBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEvent(position);
            }
        });
    }

    /**
     * Draws the icon, then, for a one-entry list, adds a text label. DRIVING or WALKING is shown
     * as given, a path containing walk.png becomes WALKING, and anything else gets no label.
     * Reassigning uri only affects the label, because the icon was already drawn from the original
     * string.
     */
    private void setGoogleTransIcon(String uri, int listSize) {
        setTransIcon(uri);
        if (listSize == 1) {
            if (!"DRIVING".equals(uri) && !"WALKING".equals(uri)) {
                if (uri.contains("walk.png")) {
                    uri = "WALKING";
                } else {
                    uri = "";
                }
            }

            if (!uri.equals("")) {
                TextView tevTitle = getTransTextView();
                tevTitle.setText(uri);
                mLayoutTransit.addView(tevTitle);
            }
        }
    }

    private void setTransIcon(String uri) {
        // A "++" prefix marks text rather than an image: "++abc" adds a label reading "abc".
        if (uri.startsWith("++")) {
            String time = uri.substring(2);
            TextView tvTitle = getTransTextView();
            tvTitle.setText(time);
            mLayoutTransit.addView(tvTitle);
        } else {
            // The DRIVING and WALKING keywords map to bundled drawables; any other string is
            // loaded as an image URI through Fresco.
            if ("DRIVING".equals(uri)) {
                uri = Utils.getResUri(R.drawable.trf_07);
            } else if ("WALKING".equals(uri)) {
                uri = Utils.getResUri(R.drawable.trf_04);
            }
            SimpleDraweeView imvIcon = new SimpleDraweeView(getContext());
            imvIcon.setLayoutParams(ICON_VIEW_PARAM);
            FrescoHelper.displayImage(imvIcon, uri, false);
            mLayoutTransit.addView(imvIcon);
        }
    }

    private RobotoTextView getTransTextView() {
        RobotoTextView tevTitle = getEventTextView(IDX_TIME_TABLE_TRANS);
        // Replaces the LinearLayout params set in getTextView, so transit labels lose the 3dp side
        // margins and keep only a 2 pixel right margin.
        LayoutParams lpTitle = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitle.rightMargin = 2;
        tevTitle.setLayoutParams(lpTitle);

        return tevTitle;
    }

    /**
     * Makes a bold small-font label colored from the given row's title color, overriding the
     * disabled color that getTextView sets.
     */
    private RobotoTextView getEventTextView(int idx) {
        RobotoTextView tevEvent = getTextView(
                getResources().getDimension(R.dimen.font_size_small), LayoutParams.WRAP_CONTENT);
        tevEvent.setTypeFace(R.string.roboto_bold);
        int titleColor = getProperty(idx, TIME_TABLE_TITLE_COLOR);
        tevEvent.setTextColor(ContextCompat.getColor(getContext(), titleColor));

        return tevEvent;
    }

    /**
     * size is in pixels, as returned by getDimension. The label is a single line, ellipsized at
     * the end, with 3dp side margins and the height given by the caller.
     */
    private RobotoTextView getTextView(float size, int height) {
        int margin = Utils.getPixelFormDp(getContext(), 3.0F);
        RobotoTextView tevTitle = new RobotoTextView(getContext());
        tevTitle.setSingleLine();
        tevTitle.setEllipsize(TextUtils.TruncateAt.END);
        tevTitle.setTextColor(getResources().getColor(R.color.default_disable));
        tevTitle.setCompoundDrawablePadding(margin);
        tevTitle.setGravity(Gravity.CENTER_VERTICAL);
        tevTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
        lpTitle.setMargins(margin, 0, margin, 0);
        tevTitle.setLayoutParams(lpTitle);

        return tevTitle;
    }

    /**
     * Reads column position of row idx; row 4 has no post count column.
     */
    private int getProperty(int idx, int position) {
        return TIME_TABLE_CARD_PROPERTY[idx][position];
    }

    private View createTimeView() {
        // With a null root, the row layout's own root layout attributes are dropped, and addView
        // applies the time column's default params.
        return LayoutInflater.from(getContext()).inflate(R.layout.view_tv_time_table, null);
    }

}

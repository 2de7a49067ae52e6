/*
 * Renders one plan event row, and setData rebinds it for three kinds of event: a spot, a route
 * from Google transit data, or a manual transport leg. Each bind first resets views and listeners
 * that depend on edit mode, then fills a branch-specific layout. Icons and labels are added to
 * mLayoutEventOutline as views created at runtime. Behaviour depends on the owning activity's
 * isEditMode and isOnlineMode flags, and on mIsOpenInfo, which only setDetailVisible changes.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.plan;

import androidx.core.content.ContextCompat;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.GoogleTransInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.SpotInfo;
import com.ixrilin.wishbeen.common.spot.detail.SpotDetailActivity;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;
import com.ixrilin.wishbeen.common.view.wishBeen.wishBeenAction.PlanDetailWishBeenLayout;

import java.util.ArrayList;

/**
 * 제목 : 이벤트 상품
 */
public class PlanDetailItemEventView extends BasePlanDetailItemView {

    /**
     * setData uses only the last entry, as the default travel icon.
     */
    public static final int[] EVENT_TYPE_COLOR = {
            R.drawable.ico_event_01, R.drawable.ico_event_02,
            R.drawable.ico_event_03, R.drawable.ico_event_04,
            R.drawable.ico_event_05, R.drawable.ico_event_06,
            R.drawable.ico_event_07, R.drawable.ico_event_00, R.drawable.ico_event_08};

    /**
     * Assigned only after the base constructor has run init(), so init() must not touch the
     * activity.
     */
    public PlanDetailActivity mActivity;
    public ImageView mIconEvent;
    public ImageView mIconTravel;
    public ImageView mIvInfoOnOff;
    /**
     * Whether the spot detail panel is expanded; it is read on the next setData call.
     */
    public boolean mIsOpenInfo = true;

    public View mBtnDeleteEvent;
    public View mBtnChangeTime;
    public View mBtnAddPost;
    public TextView mTvTime;
    public View mToggleLayout;
    public View mLayoutSpotDetail;
    /**
     * Shown only for spot events; the two transport branches hide it.
     */
    public TextView mTvEventDesc; //스팟 이벤트 일 경우에만 이벤트 명.
    public LinearLayout mLayoutEventOutline;

    public PlanDetailItemEventView(PlanDetailActivity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public void init() {
        LayoutInflater.from(mContext).inflate(R.layout.view_plan_detail_event, this);

        mIconTravel = (ImageView) findViewById(R.id.ico_travel_type);
        mIconEvent = (ImageView) findViewById(R.id.ico_event_type);
        mLayoutEventOutline = (LinearLayout) findViewById(R.id.layout_event_overview);

        mBtnDeleteEvent = findViewById(R.id.btn_spot_delete);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mBtnChangeTime = findViewById(R.id.btn_change_time);
        mBtnAddPost = findViewById(R.id.btn_add_post);

        mToggleLayout = findViewById(R.id.layout_toggle);
        mTvEventDesc = (TextView) findViewById(R.id.tv_event_desc);

        mLayoutSpotDetail = findViewById(R.id.layout_event_detail);
        mIvInfoOnOff = (ImageView) findViewById(R.id.iv_info_onoff);
    }

    private RobotoTextView getEventTextView(){
        final float side = 3.0F;
        // Three dp converted to pixels; it serves as both the drawable padding and the left and
        // right margins of the created label.
        final int textSize = Utils.getPixelFormDp(getContext(), side);

        RobotoTextView favoriteView = new RobotoTextView(mContext);
        favoriteView.setTypeFace(R.string.roboto_regular);
        favoriteView.setSingleLine();
        favoriteView.setEllipsize(TextUtils.TruncateAt.END);
        favoriteView.setTextColor(ContextCompat.getColor(getContext(), R.color.font_default_03));
        // The dimension is already in pixels, so the size is set with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        favoriteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.font_size_small));
        favoriteView.setCompoundDrawablePadding(textSize);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(textSize, 0, textSize, 0);
        favoriteView.setLayoutParams(params);

        return favoriteView;
    }

    /**
     * 교통 아이콘을 추가한다. "++"로 시작하면 아이콘 대신 텍스트를 보여준다.
     *
     * @param imgUrl
     */
    private void setTransIcon(String imgUrl) {
        // An entry starting with "++" is a text label, not an image; for example "++Ferry" adds a
        // label reading "Ferry" and no image.
        if (imgUrl.startsWith("++")) {
            String transName = imgUrl.substring(2);
            TextView transView = getEventTextView();
            transView.setText(transName);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 2;
            transView.setLayoutParams(params);

            mLayoutEventOutline.addView(transView);
            return;
        }

        // The two mode keywords are mapped to bundled drawables; any other value is treated as an
        // image URI.
        if("DRIVING".equals(imgUrl)){
            imgUrl = Utils.getResUri(R.drawable.trf_07);
        }else if("WALKING".equals(imgUrl)){
            imgUrl = Utils.getResUri(R.drawable.trf_04);
        }
        
        SimpleDraweeView drawerView = new SimpleDraweeView(getContext());

        // Transport icons are a fixed 14dp square, nudged up by 3px to line up with the text
        // labels.
        int size = Utils.getPixelFormDp(mContext, 14.0F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.rightMargin = 2;
        params.topMargin = -3;
        drawerView.setLayoutParams(params);

        FrescoHelper.displayImage(drawerView, imgUrl, false);

        mLayoutEventOutline.addView(drawerView);
    }

    /**
     * Always adds the icon first. Only when the route has exactly one segment does it also add a
     * text label: DRIVING or WALKING stays as is, a path containing walk.png becomes WALKING, and
     * anything else, including "++" entries, adds no label.
     */
    private void setGoogleTransIcon(String iconText, int size){

        setTransIcon(iconText);

        if(size == 1){
            if(!"DRIVING".equals(iconText) && !"WALKING".equals(iconText)){
                if(iconText.contains("walk.png")){
                    iconText = "WALKING";
                }else{
                    iconText = "";
                }
            }

            if(!iconText.equals("")) {
                TextView favoriteView = getEventTextView();
                favoriteView.setText(iconText);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 2;
                favoriteView.setLayoutParams(params);

                mLayoutEventOutline.addView(favoriteView);
            }
        }
    }

    public void setData(final EventInfo eventInfo) {

        // Rows are rebound, so icons left from a previous event are removed before new ones are
        // added.
        if (mLayoutEventOutline.getChildCount() > 0){
            mLayoutEventOutline.removeAllViews();
            mLayoutEventOutline.setGravity(Gravity.CENTER_VERTICAL);
        }

        mBtnDeleteEvent.setVisibility(mActivity.isEditMode ? View.VISIBLE : View.INVISIBLE);

        // The listener is cleared here and attached again only in the spot branch while in edit
        // mode, so other event types never keep a stale handler.
        mBtnChangeTime.setOnClickListener(null);
        mBtnChangeTime.setClickable(mActivity.isEditMode);
        findViewById(R.id.tv_time_tag).setVisibility(mActivity.isEditMode ? View.VISIBLE : View.INVISIBLE);

        mBtnAddPost.setEnabled(mActivity.isEditMode);

        // Hidden by default; only the spot branch in edit mode with no posts shows it.
        mBtnAddPost.setVisibility(View.GONE);

        // The default travel icon is the last entry of EVENT_TYPE_COLOR.
        Drawable dr = ContextCompat.getDrawable(getContext(), EVENT_TYPE_COLOR[EVENT_TYPE_COLOR.length-1]);
        mIconTravel.setImageDrawable(dr);

        // Clears any compound drawables so nothing from a previous bind remains beside the
        // description.
        mTvEventDesc.setCompoundDrawables(null, null, null, null);

        if(eventInfo instanceof SpotInfo){

            int spotType = eventInfo.getSpotType();
            // Any negative type, or any type at or above the last row index, falls back to the
            // last category row; if there were 10 rows, both -1 and 12 would map to row 9.
            if((spotType < 0) || (spotType >= (Constants.RES_SPOT_CATEGORYS.length - 1))){
                spotType = Constants.RES_SPOT_CATEGORYS.length - 1;
            }
            mIconTravel.setVisibility(View.GONE);

            mIconEvent.setVisibility(mActivity.isEditMode ? View.GONE : View.VISIBLE);
            // Column 5 of the chosen category row supplies the icon.
            mIconEvent.setImageResource(Constants.RES_SPOT_CATEGORYS[spotType][5]);

            // Spot Name
            final float side = 3.0F;
            final int textSize = Utils.getPixelFormDp(getContext(), side);
            mTvEventDesc.setPadding(textSize, 0, 0, 0);

            mTvEventDesc.setText(eventInfo.getSpotName());
            mToggleLayout.setVisibility(View.VISIBLE);
            mTvEventDesc.setVisibility(View.VISIBLE);
            mIvInfoOnOff.setVisibility(View.VISIBLE);

            // Time Change.
            if(mActivity.isEditMode){

                // Time editing is wired only in edit mode; outside it the button has no listener
                // and is not clickable.
                mBtnChangeTime.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onEventTimeChange(eventInfo);
                    }
                });

                // Add Post Button.
                if (eventInfo.getPostInfoList().size() == 0) {
                    // 포스팅이 없을 경우, 포스팅 추가 버튼
                    mBtnAddPost.setVisibility(View.VISIBLE);
                } else {
                    mBtnAddPost.setVisibility(View.GONE);
                }
            }

            mTvTime.setText(eventInfo.getTimeString());

            // Set on every spot bind, but the button can only be tapped when the edit-mode check
            // above has made it visible.
            mBtnAddPost.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onAddPost(eventInfo);
                }
            });

            // Ticket Info.
            final TextView mTvTicket = (TextView) findViewById(R.id.tv_ticket);
            // Starts hidden and is shown only when an online, expanded spot has commerce data.
            mTvTicket.setVisibility(View.INVISIBLE);

            // Click Information.
            mToggleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) { mActivity.toggleSpotDetail(!mIsOpenInfo); }
            });
            mTvEventDesc.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening spot details is turned off while editing.
                    if (mActivity.isEditMode) {
                        return;
                    }
                    Intent intent = new Intent();
                    // The online state is sent as 1 and the offline state as 2.
                    intent.putExtra("onOffType", mActivity.isOnlineMode ? 1 : 2);
                    intent.setClass(PlanDetailItemEventView.this.mContext, SpotDetailActivity.class);

                    // A spot with no id is passed as its full event JSON under the my-spot screen
                    // type. Otherwise hotel check-in and check-out are first set for the event's
                    // day, and only the spot id is sent.
                    if (eventInfo.getId() == null || eventInfo.getId().equals("")) {
                        intent.putExtra("screen_type", SpotDetailActivity.TYPE_NOTE_MY_SPOT);
                        intent.putExtra("jsonEvent", eventInfo.getEventNode().toString());
                    } else {
                        mActivity.planInfo.setHotelCheckinCheckOutForPlan(eventInfo.getDay());
                        intent.putExtra("screen_type", SpotDetailActivity.TYPE_NOTE_SPOT);
                        intent.putExtra("spotId", eventInfo.getId());
                    }
                    PlanDetailItemEventView.this.mContext.startActivity(intent);
                }
            });

            //Spot Info
            if (eventInfo.getSpotType() != 99) {
                mIvInfoOnOff.setVisibility(View.VISIBLE);

                if (mIsOpenInfo) {
                    mIvInfoOnOff.setImageResource(R.drawable.ico_plan_spot_toggle_01);
                    mLayoutSpotDetail.setVisibility(View.VISIBLE);

                    if (mActivity.isOnlineMode) {
                        // Online mode shows the ticket label from the commerce field when that
                        // field exists, and fills the recommendation layout from the event node.
                        if (eventInfo.getEventNode().get("commerce") != null) {
                            mTvTicket.setText(
                                eventInfo.getEventNode().get("commerce").get("labelText")
                                    .asText()
                            );
                            mTvTicket.setVisibility(View.VISIBLE);
                        } else {
                            mTvTicket.setVisibility(View.INVISIBLE);
                        }
                        PlanDetailWishBeenLayout wishBeenView = (PlanDetailWishBeenLayout) findViewById(R.id.layout_wish_been_commends);
                        wishBeenView.setNodeSpot(eventInfo.getEventNode());
                    } else {
                        // Offline mode hides the recommendation layout and leaves the ticket
                        // hidden.
                        findViewById(R.id.layout_wish_been_commends).setVisibility(View.INVISIBLE);
                    }
                    FrescoHelper.displayImage((SimpleDraweeView) findViewById(R.id.iv_spot_image),
                        WishBeenImagePath.makeThumbnailImagePath(eventInfo.getNodeImage(), WishBeenImagePath.SIZE_PLAN_SPOT),
                        false
                    );
                    ((TextView) findViewById(R.id.tv_spot_category)).setText(eventInfo.getCategoryName());
                    ((TextView) findViewById(R.id.tv_spot_desc)).setText(eventInfo.getShortDesc());
                    ((TextView) findViewById(R.id.txt_popularity)).setText(String.valueOf(eventInfo.getPopularity()));
                    ((TextView) findViewById(R.id.txt_comment)).setText(String.valueOf(eventInfo.getTotalPostCount()));
                } else {
                    mIvInfoOnOff.setImageResource(R.drawable.ico_plan_spot_toggle_00);
                    mLayoutSpotDetail.setVisibility(View.GONE);
                }
            } else {
                mIvInfoOnOff.setVisibility(View.GONE);
                mLayoutSpotDetail.setVisibility(View.GONE);
            }
        }else if(eventInfo instanceof GoogleTransInfo){

            // Layout On/Off
            mToggleLayout.setVisibility(View.GONE);
            mTvEventDesc.setVisibility(View.GONE);
            mIvInfoOnOff.setVisibility(View.GONE);

            ArrayList<String> imgUrlList = eventInfo.getIconPathList();
            // Online mode uses the remote icon paths. Otherwise, or when that list is null, it
            // falls back to the local paths.
            if( (mActivity.isOnlineMode) && (imgUrlList != null) ){
                for (String imgUrl : imgUrlList) {
                    // Each call gets the whole list size, so the extra mode label appears only for
                    // a single-segment route.
                    setGoogleTransIcon(imgUrl.trim(), imgUrlList.size());
                }
            }else{
                ArrayList<String> imgUrlListOfflineArr = eventInfo.getLocalIconPathList();
                if(imgUrlListOfflineArr != null){
                    for(String imgUrl : imgUrlListOfflineArr){
                        if(imgUrl != null){
                            String makeUri = Utils.getDownloadFileUri(imgUrl);
                            // When a local path resolves to an empty URI, a "++" entry is kept as
                            // it is, so its text label still shows.
                            if(makeUri.equals("") && imgUrl.startsWith("++")){
                                makeUri = imgUrl;
                            }
                            setGoogleTransIcon(makeUri, imgUrlListOfflineArr.size());
                        }
                    }
                }
            }

            // Edit mode hides both the category and travel icons; otherwise the transport category
            // icon is shown.
            if(mActivity.isEditMode){

                mIconEvent.setVisibility(View.GONE);
                mIconTravel.setVisibility(View.GONE);
            }else{
                mIconEvent.setVisibility(View.VISIBLE);
                mIconTravel.setVisibility(View.VISIBLE);
                mIconEvent.setImageResource(R.drawable.ico_spot_category_04);
            }
            mLayoutSpotDetail.setVisibility(View.GONE);

            // Time Change.
            mTvTime.setText(eventInfo.getTimeString());
        } else { //Transportation
            mToggleLayout.setVisibility(View.GONE);
            mTvEventDesc.setVisibility(View.GONE);
            mIvInfoOnOff.setVisibility(View.GONE);

            final ArrayList<Integer> transTypeList = eventInfo.getTransTypeList();
            final ArrayList<String> transMemoList = eventInfo.getTransMemoList();
            if(transTypeList != null){

                int size = Utils.getPixelFormDp(getContext(), 14.0F);

                // The loop runs min(type count, memo count) times; 2 types and 3 memos give 2
                // iterations.
                int updateSize = transTypeList.size();
                int scale = transMemoList.size();
                if(updateSize > scale)updateSize = scale;

                // The chain starts with the first leg's origin. Each iteration then adds the mode
                // icon for type i and the destination of leg i, so 2 legs show origin, icon, stop,
                // icon, stop.
                String departureText = eventInfo.getTransNode().get(0).get("from").asText();
                if(departureText == null){
                    departureText = "";
                }

                TextView transView = getEventTextView();
                transView.setText(departureText);
                mLayoutEventOutline.addView(transView);
                for(int i=0; i<updateSize; i++){
                    int resId = transTypeList.get(i);

                    ImageView imageView = new ImageView(getContext());
                    // Each transport type is used directly as an index into Constants.IMG_TRANS.
                    imageView.setImageResource(Constants.IMG_TRANS[resId]);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
                    params.rightMargin = 2;
                    params.topMargin = -2;
                    imageView.setLayoutParams(params);
                    mLayoutEventOutline.addView(imageView);

                    String arrivalText = eventInfo.getTransNode().get(i).get("to").asText();
                    if(arrivalText == null){
                        arrivalText = "";
                    }

                    transView = getEventTextView();
                    transView.setText(arrivalText);
                    mLayoutEventOutline.addView(transView);
                }
            }else{
                // With no transport types, the row falls back to icon paths, using the remote list
                // first and then the local downloaded files.
                final ArrayList<String> imgUrlList = eventInfo.getIconPathList();
                if(imgUrlList != null) {
                    for (String imgUrl : imgUrlList) {
                        setTransIcon(imgUrl);
                    }
                }else{
                    // 오프라인 저장 되었을 경우.
                    final ArrayList<String> imgUrlListOfflineArr = eventInfo.getLocalIconPathList();
                    if(imgUrlListOfflineArr != null){
                        for(String imgUrl : imgUrlListOfflineArr){
                            if(imgUrl!=null)setTransIcon(Utils.getDownloadFileUri(imgUrl));
                        }
                    }
                }
            }

            if(mActivity.isEditMode){

                mIconEvent.setVisibility(View.GONE);
                mIconTravel.setVisibility(View.GONE);
            }else{
                mIconEvent.setVisibility(View.VISIBLE);
                mIconTravel.setVisibility(View.VISIBLE);

                mIconEvent.setImageResource(R.drawable.ico_spot_category_04);
            }
            mLayoutSpotDetail.setVisibility(View.GONE);

            // Time Change.
            mTvTime.setText(eventInfo.getTimeString());
        }

        // Attached on every bind whatever the mode; whether it can be tapped depends on the
        // visibility set at the start of setData.
        mBtnDeleteEvent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onDeleteEvent(eventInfo);
            }
        });
    }

    /**
     * Only stores the flag; the panel and toggle icon change on the next setData call.
     */
    public void setDetailVisible(boolean isOpen) {
        mIsOpenInfo = isOpen;
    }

    @Override
    public void setIsLastView(boolean isLast) {
        final View verticalLine = findViewById(R.id.vertical_line);
        // In edit mode the line always stays visible, even on the last row.
        if (isLast && !mActivity.isEditMode) {
            verticalLine.setVisibility(View.GONE);
        } else {
            verticalLine.setVisibility(View.VISIBLE);
        }
    }
}

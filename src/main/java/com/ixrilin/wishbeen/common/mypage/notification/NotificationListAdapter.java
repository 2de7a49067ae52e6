/*
 * Binds each notification JSON node into a row with a profile thumbnail, an HTML message with
 * inline icons, and a formatted date. Body rows inflate notification_list_item, footer rows
 * inflate a loading layout, and no header holder is created. A row click forwards the bound node
 * to the listener given to setOnItemClickListener. IconGetter supplies the drawables for the two
 * img tags written into the message HTML.
 */
package com.ixrilin.wishbeen.common.mypage.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

public class NotificationListAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
    public Context mContext;
    /**
     * Set through setOnItemClickListener; each row click passes that row's JsonNode to it.
     */
    public DefaultEventListener<JsonNode> mListener;

    public NotificationListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecycleHFAdapter.ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Headers are not used by this list, so no header holder is built.
        return null;
    }

    @Override
    public RecycleHFAdapter.ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false);
        return new ViewItemHolder(root);
    }

    @Override
    public RecycleHFAdapter.ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindHeaderViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode obj, int position, int realPosition) {
    }

    @Override
    public void onBindFooterViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode obj, int position, int realPosition) {
    }

    @Override
    public void onBindBodyViewHolder(RecycleHFAdapter.ViewItemHolder holder, JsonNode obj, int position, int realPosition) {
        ViewHolder vh = (ViewHolder) holder;
        // The node is stored as the row's tag, and the click handler reads it back from the
        // clicked view.
        vh.itemView.setTag(obj);
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonNode node = (JsonNode) v.getTag();
                mListener.onEvent(node);
            }
        });

        vh.mIvProfile.setTag("");
        vh.mIvProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = (String)v.getTag();
                if(userId.equals("")) {
                    return;
                }
                // Opens MyPageActivity, passing the thumbnail's tag value as authorId.
                Intent i = new Intent(mContext, MyPageActivity.class);
                i.putExtra("authorId", userId);
                mContext.startActivity(i);
            }
        });

        // When content has no image field, get returns null and the default "user" image from
        // Initializer is used instead.
        JsonNode profileImg = obj.get("content").get("image");
        if(profileImg == null) {
            profileImg = Initializer.getInstance().defaultImages.get().get("user");
        }

        String content = obj.get("content").get("titleText").asText();

        // Each placeholder {{i}} in titleText is replaced by the i-th entry of titleValues,
        // wrapped in orange bold font. For example, with values ["A","B"], {{0}} becomes <font
        // color='#FF8000'><b>A</b></font> and {{1}} becomes the same markup around B.
        JsonNode titleValues = obj.get("content").get("titleValues");
        for(int i = 0; i<titleValues.size(); i++) {
            String replacement = titleValues.get(i).asText();
            content = content.replace(("{{"+i+"}}"), "<font color='#FF8000'><b>"+replacement+"</b></font>");
        }

        // 내용 아이콘 설정
        final int type = obj.get("type").asInt();
        // The default icon is ico_notification_01. Type 1 uses ico_notification_00, and types 2, 3
        // and 9 use ico_notification_02.
        int iconRes = R.drawable.ico_notification_01;
        switch (type) {
            case 1:
                iconRes = R.drawable.ico_notification_00;
                break;
            case 2:
            case 3:
            case 9:
                iconRes = R.drawable.ico_notification_02;
                break;
        }
        IconGetter icg = new IconGetter();
        icg.setIcon(R.drawable.ic_new2, iconRes);
        // Every message starts with the ic_noti image. Rows whose confirm flag is false also end
        // with the ic_new image, which marks them as unread.
        content = "<img src='ic_noti' valign='middle'/>" + "&nbsp;" + ((obj.get("confirm").asBoolean()) ? content : content + "&nbsp;&nbsp;<img src='ic_new' valign='middle'/>");

        // Html.fromHtml asks icg for each img source and passes no tag handler.
        Spanned src = Html.fromHtml(content, icg, null);
        String notificationDate = Utils.getDataFormat(obj.get("createdAt").asText(), "yyyy.MM.dd HH:mm");
        String image = WishBeenImagePath.makeThumbnailImagePath(profileImg, WishBeenImagePath.SIZE_LIST_NOTI_USER);
        FrescoHelper.displayImage(vh.mIvProfile, image, false);
        vh.mTvContent.setText(src);
        vh.mTvDate.setText(notificationDate);
    }

    public void setOnItemClickListener(DefaultEventListener<JsonNode> listener) {
        this.mListener = listener;
    }

    class IconGetter implements Html.ImageGetter {
        public int mNotiIcon;
        public int mNewIcon;
        /**
         * Returns the new-badge icon at 16.33 by 14 dp when the source is "ic_new". Any other
         * source, which here is ic_noti, gets the type icon at 16.667 dp square. dp values become
         * pixels through Utils.getPixelFormDp. The cast requires both resources to be bitmap
         * drawables.
         */
        public Drawable getDrawable(String source) {
            BitmapDrawable logo = null;
            if (source.equals("ic_new")) {
                final int width = Utils.getPixelFormDp(mContext, 16.33f);
                final int height = Utils.getPixelFormDp(mContext, 14f);
                final int gravity = Utils.getPixelFormDp(mContext, 0);
                logo = (BitmapDrawable) ContextCompat.getDrawable(mContext, mNewIcon);
                logo.setBounds(0, gravity, width, height);
                logo.setGravity(Gravity.CENTER);
            } else {
                final int width = Utils.getPixelFormDp(mContext, 16.667f);
                final int height = Utils.getPixelFormDp(mContext, 16.667f);
                final int gravity = 0;
                logo = (BitmapDrawable) ContextCompat.getDrawable(mContext, mNotiIcon);
                logo.setBounds(gravity, 0, width, height);
                logo.setGravity(Gravity.CENTER);
            }
            return logo;
        }
        /**
         * The argument order matters: the first argument becomes the ic_new drawable and the
         * second becomes the type icon.
         */
        public void setIcon(int iconRes1, int iconRes2) {
            mNewIcon = iconRes1;
            mNotiIcon = iconRes2;
        }
    }

    /**
     * Caches the thumbnail, message and date views of one notification_list_item row.
     */
    class ViewHolder extends ViewItemHolder {
        public SimpleDraweeView mIvProfile;
        public TextView mTvContent;
        public TextView mTvDate;

        public ViewHolder(View v) {
            super(v);
            mIvProfile = (SimpleDraweeView) v.findViewById(R.id.img_user_thumbnail);
            mTvContent = (TextView) v.findViewById(R.id.txt_contents);
            mTvDate = (TextView) v.findViewById(R.id.txt_date);
        }
    }
}

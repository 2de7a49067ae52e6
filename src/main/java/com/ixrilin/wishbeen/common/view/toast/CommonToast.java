/*
 * Builds a short, centred toast from a custom layout whose title, detail text and image are picked
 * by a Type value. The constructor inflates the layout once and fills its three views. show() then
 * applies centre gravity, short duration and the inflated view just before displaying, so callers
 * only construct and call show().
 */
package com.ixrilin.wishbeen.common.view.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrilin.wishbeen.R;

public class CommonToast extends Toast {
    /**
     * Each constant selects a fixed title string, detail string and drawable in the constructor;
     * RECOMMEND and POST_LIKE share the same image.
     */
    public enum Type {
        CUSTOMIZE,
        RECOMMEND,
        BOOKMARKED,
        POST_LIKE
        ;
    }

    public Context mContext;
    public View mView;

    public CommonToast(Context context, Type type) {
        super(context);

        this.mContext = context;
        // With no parent given, the root's layout attributes are not applied; the toast supplies
        // its own window params when shown.
        mView = LayoutInflater.from(context).inflate(R.layout.layout_common_toast, null);
        TextView txtTitle = (TextView) mView.findViewById(R.id.txt_title);
        TextView txtDetail = (TextView) mView.findViewById(R.id.txt_detail);
        ImageView imgToast = (ImageView) mView.findViewById(R.id.img_toast);

        // A type matching none of these four branches leaves the layout's default text and image
        // in place, since comparing with == never throws.
        if(type == Type.CUSTOMIZE){
            txtTitle.setText(mContext.getResources().getString(R.string.plan_msg_customize));
            txtDetail.setText(mContext.getResources().getString(R.string.plan_msg_customize_02));
            imgToast.setImageResource(R.drawable.img_popup_01);
        }else if(type == Type.RECOMMEND){
            txtTitle.setText(mContext.getResources().getString(R.string.plan_msg_recommend));
            txtDetail.setText(mContext.getResources().getString(R.string.plan_msg_recommend_02));
            imgToast.setImageResource(R.drawable.img_popup_00);
        }else if(type == Type.BOOKMARKED) {
            txtTitle.setText(mContext.getResources().getString(R.string.plan_msg_bookmarked));
            txtDetail.setText(mContext.getResources().getString(R.string.message_063));
            imgToast.setImageResource(R.drawable.img_popup_04);
        }else if(type == Type.POST_LIKE) {
            txtTitle.setText(mContext.getResources().getString(R.string.post_msg_like));
            txtDetail.setText(mContext.getResources().getString(R.string.post_msg_like_02));
            imgToast.setImageResource(R.drawable.img_popup_00);
        }
    }

    @Override
    public void show() {
        // The settings are applied here rather than in the constructor, so every show() call
        // reapplies them and the custom view replaces the toast's default view.
        super.setGravity(Gravity.CENTER, 0, 0);
        super.setDuration(LENGTH_SHORT);
        super.setView(mView);
        super.show();
    }
}

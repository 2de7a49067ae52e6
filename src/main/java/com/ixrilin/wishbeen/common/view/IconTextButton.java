/*
 * Menu button that inflates an icon, a title and an optional info line into itself. setData shows
 * or hides the info line, and getData reads it back only while it is visible. The two
 * setIconNTitle variants set the title from a string resource or a plain string, and NO_ICON hides
 * the icon.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

public class IconTextButton extends LinearLayout {

    /**
     * Passing this as the icon id hides the icon instead of loading a drawable.
     */
    public static final int NO_ICON = -999;

    public ImageView mIvIcon;
    public TextView mTvBtnName;
    public TextView mTvBtnInfo;

    /**
     * Kept so that setIconNTitle can resolve title string resources.
     */
    public Context mContext;

    public IconTextButton(Context context) {
        super(context);

        init(context);
    }

    public IconTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public IconTextButton(Context context, AttributeSet attributeSet, int i) {

        super(context, attributeSet, i);

        init(context);
    }

    private void init(Context context) {

        mContext = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(infService);
        inflater.inflate(R.layout.btn_main_menu, this);

        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mTvBtnName = (TextView) findViewById(R.id.tv_btn_name);
        mTvBtnInfo = (TextView) findViewById(R.id.tv_btn_status);

    }

    public String getData() {

        // Returns null whenever the info line is hidden, and setData hides it for null or empty
        // data, so empty input reads back as null.
        if (mTvBtnInfo.getVisibility() == View.VISIBLE) {
            return mTvBtnInfo.getText().toString();
        }

        return null;
    }

    public void setData(String data) {

        if (data == null || data.equals("")) {
            mTvBtnInfo.setVisibility(View.GONE);
            return;
        }

        mTvBtnInfo.setVisibility(View.VISIBLE);
        mTvBtnInfo.setText(data);
    }

    /**
     * The string resource is resolved first, so an unknown title id throws before any view is
     * changed.
     */
    public void setIconNTitle(int iconId, int titleId) {

        String title = mContext.getResources().getString(titleId);

        // 아이콘 설정
        if (iconId == NO_ICON) {
            mIvIcon.setVisibility(View.GONE);
        } else {
            mIvIcon.setImageResource(iconId);
            mIvIcon.setVisibility(View.VISIBLE);
        }
        mTvBtnName.setText(title);
    }

    public void setIconNTitle(int iconId, String title) {

        // 아이콘 설정
        if (iconId == NO_ICON) {
            mIvIcon.setVisibility(View.GONE);
        } else {
            mIvIcon.setImageResource(iconId);
            mIvIcon.setVisibility(View.VISIBLE);
        }
        mTvBtnName.setText(title);
    }
}

/*
 * Settings menu row that inflates a name, an optional icon and an optional status text into
 * itself; the icon and status stay hidden until set. The three-argument setValue shows the icon
 * and then defers to the two-argument form. That form sets the name and shows the status only when
 * the value is non-empty.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

public class MenuButton extends FrameLayout {

    public ImageView mIconView;
    public TextView mTvBtnName;
    public TextView mTvBtnStatus;

    public MenuButton(Context context) {
        super(context);

        init(context);
    }

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MenuButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        init(context);
    }

    private void init(Context context) {

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(infService);
        inflater.inflate(R.layout.btn_setup_menu, this);

        mIconView = (ImageView) findViewById(R.id.iv_icon);
        mTvBtnName = (TextView) findViewById(R.id.tv_btn_name);
        mTvBtnStatus = (TextView) findViewById(R.id.tv_btn_status);

        // Both start hidden, so a row set through the two-argument setValue shows only its name.
        mIconView.setVisibility(View.GONE);
        mTvBtnStatus.setVisibility(View.GONE);
    }



    public void setValue(int iconId, String name, String value) {

        mIconView.setImageResource(iconId);
        mIconView.setVisibility(View.VISIBLE);

        setValue(name, value);
    }

    public void setValue(String name, String value) {

        mTvBtnName.setText(name);
        // A null or empty value hides the status view instead of showing blank text.
        if (value != null && !value.equals("")) {
            mTvBtnStatus.setText(value);
            mTvBtnStatus.setVisibility(View.VISIBLE);
        } else {
            mTvBtnStatus.setVisibility(View.GONE);
        }

        invalidate();
    }
}

/*
 * A settings-menu row that inflates its own layout holding an icon, a name label, a value label
 * and an on/off switch. Callers fill it through one of the setValue overloads. Each overload hides
 * or shows the value label, sets or hides the icon, and then either sets the switch state or
 * decides whether the switch is visible. isOn and setOn pass straight through to the embedded
 * switch.
 */
package com.ixrilin.wishbeen.common.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.view.OnOffButton;

/**
 * 설정메뉴 전용 버튼
 */
public class SettingMenuButton extends RelativeLayout {

    /**
     * Sentinel icon id: passing it to any setValue overload sets the icon view to GONE instead of
     * loading an image.
     */
    public static final int INVISIBLE_ICON = -1;
    public ImageView       mIconView;
    public TextView        mTvBtnName;
    public TextView        mTvBtnValue;
    public OnOffButton     mBtnSwitch;



    public SettingMenuButton(Context context) {
        super(context);

        init(context);
    }


    public SettingMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

    }

    public SettingMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);

    }

    /**
     * The layout is inflated with this view as its root, so its children belong to this row. The
     * findViewById lookups only work after that inflate call.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.btn_setting_menu, this);
        mIconView = (ImageView) findViewById(R.id.iv_icon);
        mTvBtnName = (TextView) findViewById(R.id.tv_btn_name);
        mTvBtnValue = (TextView) findViewById(R.id.tv_btn_value);
        mBtnSwitch = (OnOffButton) findViewById(R.id.btn_switch);
    }

    public boolean isOn() {
        return mBtnSwitch.isOn();
    }

    public void setOn(boolean isOn) {
        mBtnSwitch.setOn(isOn);
    }


    /**
     * Name-only row: the value label is hidden and the switch state is set, but the switch's
     * visibility is left as it was.
     */
    public void setValue(int iconId, String text, boolean offOn) {
        mTvBtnValue.setVisibility(View.GONE);
        if (INVISIBLE_ICON == iconId) {
            mIconView.setVisibility(View.GONE);
        } else {
            mIconView.setImageResource(iconId);
        }
        mTvBtnName.setText(text);
        mBtnSwitch.setOn(offOn);
        invalidate();
    }

    /**
     * Here configSwitch decides whether the switch is shown at all. offOn is applied only when
     * configSwitch is true. For example, (id, "Alarm", false, true) hides the switch and ignores
     * the true.
     */
    public void setValue(int iconId, String text, boolean configSwitch, boolean offOn) {
        mTvBtnValue.setVisibility(View.GONE);
        if (INVISIBLE_ICON == iconId) {
            mIconView.setVisibility(View.GONE);
        } else {
            mIconView.setImageResource(iconId);
        }
        if (configSwitch) {
            mBtnSwitch.setVisibility(View.VISIBLE);
            mBtnSwitch.setOn(offOn);
        } else {
            mBtnSwitch.setVisibility(View.GONE);
        }
        mTvBtnName.setText(text);
        invalidate();
    }

    /**
     * Name plus value row. Unlike the overload above, configSwitch here is not a visibility flag:
     * it is passed straight to setOn.
     */
    public void setValue(int iconId,  String menuName, String valueName, boolean configSwitch) {
        mTvBtnValue.setVisibility(View.VISIBLE);

        if (INVISIBLE_ICON == iconId) {
            mIconView.setVisibility(View.GONE);
        } else {
            mIconView.setImageResource(iconId);
        }

        mTvBtnName.setText(menuName);
        mTvBtnValue.setText(valueName);
        mBtnSwitch.setOn(configSwitch);
        invalidate();
    }

    /**
     * switchOn controls the switch's visibility, and currentIsOff is handed unchanged to setOn
     * when the switch is shown.
     */
    public void setValue(int iconId, String menuName, String value, boolean switchOn, boolean currentIsOff) {
        mTvBtnValue.setVisibility(View.VISIBLE);

        if (INVISIBLE_ICON == iconId) {
            mIconView.setVisibility(View.GONE);
        } else {
            mIconView.setImageResource(iconId);
        }

        if (switchOn) {
            mBtnSwitch.setVisibility(View.VISIBLE);
            mBtnSwitch.setOn(currentIsOff);
        } else {
            mBtnSwitch.setVisibility(View.GONE);
        }

        mTvBtnName.setText(menuName);
        mTvBtnValue.setText(value);
        invalidate();
    }
}

/*
 * RadioButton that loads its typeface from an asset path held in a string resource, named by the
 * RobotoView attribute or defaulting to roboto_regular.
 */
package com.ixrilin.wishbeen.common.view.roboto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ixrilin.wishbeen.R;

public class RobotoRadioButton extends RadioButton {

    /**
     * This constructor never calls init, so a button made in code keeps the platform typeface.
     */
    public RobotoRadioButton(Context context) {
        super(context);
    }

    public RobotoRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public RobotoRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoView);

        int font = typedArray.getResourceId(0, -1);

        // Any exception from resolving or loading the font is printed and swallowed, leaving the
        // current typeface, and finally recycles the TypedArray either way.
        try {
            if (font == -1) {
                font = R.string.roboto_regular;
            }
            setTypeFace(font);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            typedArray.recycle();
        }
    }

    /**
     * Unlike the edit text, this does not check for edit mode before loading the asset.
     */
    public void setTypeFace(int res) {
        String path = getContext().getString(res);

        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                path));
    }
}

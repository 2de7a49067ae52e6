/*
 * EditText whose typeface is read from an asset path held in a string resource and which turns off
 * keyboard suggestions. The constructor that takes attributes picks the resource from the
 * RobotoView attribute, and both constructors then call init.
 */
package com.ixrilin.wishbeen.common.view.roboto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixrilin.wishbeen.R;

public class RobotoEditText extends EditText {
    public int mResTypeFace = R.string.roboto_regular;

    public RobotoEditText(Context context) {
        super(context);
        init();
    }

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoView);
        // Reads index 0 of RobotoView, and -1 means the attribute is unset in XML.
        int customFont = typedArray.getResourceId(0, -1);
        if (customFont == -1) {
            mResTypeFace = R.string.roboto_regular;
        } else {
            mResTypeFace = customFont;
        }
        typedArray.recycle();

        init();
    }

    private void init() {
        setTypeFace(mResTypeFace);

        // OR-ing with the current input type keeps any type set in XML and only adds the
        // no-suggestions flag.
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | getInputType());
    }

    public void setTypeFace(int res) {
        String path = getContext().getString(res);
        // Skips loading the asset while the view is drawn by layout preview tools.
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    path));
        }
    }

}

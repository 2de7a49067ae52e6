/*
 * TextView that loads its typeface from an asset path held in a string resource. The code-only
 * constructor always uses roboto_regular, and the others call init, which reads the RobotoView
 * attribute.
 */
package com.ixrilin.wishbeen.common.view.roboto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
        // Called outside any try, so a font that fails to load throws from this constructor.
        setTypeFace(R.string.roboto_regular);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // Returns before reading attributes in layout preview, so the preview keeps the default
        // font.
        if (isInEditMode()) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoView);

        int font = typedArray.getResourceId(0, -1);

        // Errors while loading the font are printed and ignored, and the finally block always
        // recycles the TypedArray.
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

    public void setTypeFace(int res) {
        String path = getContext().getString(res);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    path));

    }
}

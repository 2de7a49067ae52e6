/*
 * Single-text list row with an optional bottom divider, using the theme's selectable-item
 * background as a foreground for touch feedback. The text and divider start hidden. setText shows
 * the text and showLine toggles the divider, either from code or from the ListItemView attributes
 * read in the two-argument constructor.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

public class SimpleListItemView extends FrameLayout {

    public View mBottomLine;

    public TextView mTxtText;

    public SimpleListItemView(Context context) {
        super(context);
        init();
    }

    public SimpleListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListItemView);
        try {
            // Attributes are read by position in R.styleable.ListItemView. setText runs even when
            // the attribute is absent, so the text becomes visible, possibly empty.
            String text = a.getString(2);
            boolean showLine = a.getBoolean(1, false);
            setText(text);
            showLine(showLine);
        } catch (Exception e) {
            // Errors are only logged, and the TypedArray is recycled in finally either way.
            e.printStackTrace();
        } finally {
            a.recycle();
        }
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_simple_list_item, this);
        // As a foreground, the feedback drawable is drawn over the children rather than hidden
        // behind them.
        setForeground(getSelectedItemDrawable());

        mTxtText = (TextView) findViewById(R.id.txt_text);
        mBottomLine = findViewById(R.id.layout_bottom_line);

        mTxtText.setVisibility(View.GONE);
        mBottomLine.setVisibility(View.GONE);
    }

    public Drawable getSelectedItemDrawable() {
        // Resolves selectableItemBackground from the current theme and recycles the TypedArray
        // before returning the drawable.
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray ta = getContext().obtainStyledAttributes(attrs);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();
        return drawableFromTheme;
    }

    public String getText() {
        return mTxtText.getText().toString();
    }

    public void setText(String text2) {
        // Any call makes the text visible, even with null or empty text.
        this.mTxtText.setText(text2);
        this.mTxtText.setVisibility(View.VISIBLE);
    }

    public void showLine(boolean isShow) {
        if(isShow) this.mBottomLine.setVisibility(View.VISIBLE);
        else this.mBottomLine.setVisibility(View.GONE);
    }

}

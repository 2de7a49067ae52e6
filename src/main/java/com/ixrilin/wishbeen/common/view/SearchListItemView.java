/*
 * List row with a primary text, a secondary text, an optional bottom divider and a delete area
 * that reports the row's index. The texts and the divider start hidden and are shown by setText,
 * setText2 and showLine, either from code or from the ListItemView XML attributes. The delete
 * click handler is attached only once both the delete view and a listener exist, so a row has no
 * delete handling until setOnDeleteListener is called with a listener.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import c.a.a.a.ViewInjector;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;

public class SearchListItemView extends FrameLayout {

    public View mBottomLine, mLayoutDelete;

    public TextView mTxtText, mTxtText2;

    /**
     * Copied into the delete view's tag when the handler is attached, so clicks report the index
     * from the last setOnDeleteListener call.
     */
    public int mDeleteIndex;
    public DefaultEventListener<Integer> mOnDeleteListener;

    public SearchListItemView(Context context) {
        super(context);
        init();
    }

    public SearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListItemView);
        try {
            // Attributes are read by position in R.styleable.ListItemView. setText and setText2
            // run even when an attribute is absent, so both texts become visible, possibly empty,
            // whenever this constructor is used.
            String text = a.getString(2);
            String text2 = a.getString(0);
            boolean showLine = a.getBoolean(1, false);
            setText(text);
            setText2(text2);
            showLine(showLine);
        } catch (Exception e) {
            // A failing attribute read is only logged, leaving the row partly configured instead
            // of failing inflation; recycle still runs in finally.
            e.printStackTrace();
        } finally {
            a.recycle();
        }
    }

    private void init() {
        // The result of ViewInjector.inflateAndFind is used as mTxtText.
        View mainView = ViewInjector.inflateAndFind(this, R.layout.view_search_list_item, this, R.id.txt_text);
        mTxtText = (TextView) mainView;

        mTxtText2 = (TextView) findViewById(R.id.txt_text2);
        mBottomLine = findViewById(R.id.layout_bottom_line);
        mLayoutDelete = findViewById(R.id.layout_delete);
        setOnDeleteListener();

        mTxtText.setVisibility(View.GONE);
        mTxtText2.setVisibility(View.GONE);
        mBottomLine.setVisibility(View.GONE);
    }

    private void setOnDeleteListener() {
        // Returns silently during init, since no listener has been supplied yet.
        if(mLayoutDelete == null || mOnDeleteListener == null) return;

        mLayoutDelete.setTag(mDeleteIndex);
        mLayoutDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag was set from mDeleteIndex as an autoboxed Integer, so the cast matches.
                mOnDeleteListener.onEvent((Integer) v.getTag());
            }
        });
    }

    public String getText() {
        return mTxtText.getText().toString();
    }

    public void setText(String text2) {
        // Any call makes the text visible, even with null or empty text.
        this.mTxtText.setText(text2);
        this.mTxtText.setVisibility(View.VISIBLE);
    }

    public void setText2(String text2) {
        this.mTxtText2.setText(text2);
        this.mTxtText2.setVisibility(View.VISIBLE);
    }

    public void showLine(boolean isShow) {
        if(isShow) this.mBottomLine.setVisibility(View.VISIBLE);
        else this.mBottomLine.setVisibility(View.GONE);
    }

    public void setOnDeleteListener(DefaultEventListener<Integer> onDeleteListener, int deleteIndex) {
        this.mOnDeleteListener = onDeleteListener;
        this.mDeleteIndex = deleteIndex;
        setOnDeleteListener();
    }
}

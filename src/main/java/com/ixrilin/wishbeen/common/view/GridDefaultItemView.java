/*
 * Grid cell that inflates a fixed image-and-text layout into itself and is filled through XML
 * attributes or setters. The image starts hidden and becomes visible only once setImage is called,
 * so a cell without an image shows its text alone.
 */
package com.ixrilin.wishbeen.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

public class GridDefaultItemView extends FrameLayout {

    public View mContentView;
    public ImageView mImgImage;
    public TextView mTxtText;


    public GridDefaultItemView(Context context) {
        super(context);

        init();
    }

    public GridDefaultItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

        TypedArray attr =
            context.obtainStyledAttributes(attrs, R.styleable.GridDefaultItemView);


        try {

            // Attribute 1 is read as the text and attribute 0 as an image resource, with -1
            // meaning no image, which leaves the image hidden. Any exception is printed and the
            // view keeps its defaults, while recycle still runs in finally.
            String text = attr.getString(1);
            int image =
                attr.getResourceId(0, -1);

            setText(text);

            if(image != -1)
                setImage(image);

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            attr.recycle();
        }
    }

    private void init() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        mContentView = inflater.inflate(R.layout.view_grid_default_item, this);

        mImgImage = (ImageView)findViewById(R.id.img_image);
        mTxtText = (TextView)findViewById(R.id.txt_text);

        mImgImage.setVisibility(View.GONE);
    }

    public String getText() { return mTxtText.getText().toString(); }

    public void setImage(int resId) {

        mImgImage.setVisibility(View.VISIBLE);

        mImgImage.setImageResource(resId);
    }

    public void setText(String text) {
        mTxtText.setText(text);
    }
}

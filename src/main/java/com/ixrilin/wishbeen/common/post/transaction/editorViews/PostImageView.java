/*
 * Preview-style item that inflates the post image layout and exposes its drawee view, so the
 * editor can load a local or server photo into it. The editor attaches its delete listener through
 * the PreviewView hook.
 */
package com.ixrilin.wishbeen.common.post.transaction.editorViews;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.view.summary.PreviewView;

public class PostImageView extends PreviewView {
    public SimpleDraweeView mImgPhoto;

    public PostImageView(Context context) {
        super(context);
        init();
    }

    public PostImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates through PreviewView.init before looking up img_photo, so the lookup finds the
     * inflated view.
     */
    public void init() {
        super.init(R.layout.layout_post_image);
        mImgPhoto = (SimpleDraweeView) findViewById(R.id.img_photo);
    }

    public SimpleDraweeView getImageView() {
        return mImgPhoto;
    }
}

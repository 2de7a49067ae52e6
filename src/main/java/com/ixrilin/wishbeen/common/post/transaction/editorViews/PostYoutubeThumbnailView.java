/*
 * Preview item for a YouTube video thumbnail. The constructors inflate the layout through init().
 * init(atID, viewWidth) must then be called to give the image a 16 by 9 height and load the
 * thumbnail for that video ID.
 */
package com.ixrilin.wishbeen.common.post.transaction.editorViews;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.summary.PreviewView;

public class PostYoutubeThumbnailView extends PreviewView {
    public SimpleDraweeView imgThumbnail;

    public PostYoutubeThumbnailView(Context context) {
        super(context);
        init();
    }

    public PostYoutubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        super.init(R.layout.layout_post_youtube_thumbnail);
        imgThumbnail = (SimpleDraweeView) findViewById(R.id.img_thumbnail);
    }

    /**
     * Changes only the height on the existing layout params, so the layout must already be
     * inflated, as the constructors do. The height comes from Utils.getRatioSize using 16, 9 and
     * viewWidth, and the image is YouTube's standard-definition thumbnail for atID.
     */
    public void init(String atID, int viewWidth) {
        int videoHeight = Utils.getRatioSize(16f, 9f, viewWidth);
        imgThumbnail.getLayoutParams().height = videoHeight;

        String imageUrl = "http://img.youtube.com/vi/" + atID + "/sddefault.jpg";
        FrescoHelper.displayImage(imgThumbnail, imageUrl, false);
    }
}

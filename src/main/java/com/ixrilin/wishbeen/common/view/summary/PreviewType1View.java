/*
 * Preview card for a post, inflated from layout_summary_type1, with category, image, title,
 * description, source and a delete icon. All parts start hidden through reset, and each show
 * method makes its own view visible and fills it. showBorder changes padding and margin to draw a
 * frame, and the delete icon is controlled by the base class listener.
 */
package com.ixrilin.wishbeen.common.view.summary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.post.common.PostTypeHelper;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

import org.apache.commons.lang3.StringUtils;

public class PreviewType1View extends PreviewView {
    public TextView mTxtCategory;

    public SimpleDraweeView mImgImage;
    public TextView mTxtSource;
    public View mImgDelete;
    public TextView mTxtTitle;
    public TextView mTxtDescription;

    public PreviewType1View(final Context context) {
        super(context);
        init();
    }

    public PreviewType1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        super.init(R.layout.layout_summary_type1);

        mImgImage = (SimpleDraweeView) findViewById(R.id.img_image);
        mTxtCategory = (TextView) findViewById(R.id.txt_category);
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mTxtDescription = (TextView) findViewById(R.id.txt_description);
        mTxtSource = (TextView) findViewById(R.id.txt_source);
        // Kept here so reset can hide the delete icon, which the base class shows when a delete
        // listener is set.
        mImgDelete = findViewById(R.id.img_delete);

        reset();
    }

    public void reset() {
        mImgImage.setVisibility(GONE);
        mTxtCategory.setVisibility(GONE);
        mTxtTitle.setVisibility(GONE);
        mTxtDescription.setVisibility(GONE);
        mTxtSource.setVisibility(GONE);


        // Calling reset after setOnDeleteBtnClickListener hides the delete icon again, even though
        // its listener stays attached.
        mImgDelete.setVisibility(GONE);

    }

    /**
     * Padding of 1 pixel on every side of layout_frame lets its background show as a thin border.
     * The image also gets a 1 pixel right margin to match.
     */
    public void showBorder() {
        int h = 1;
        findViewById(R.id.layout_frame).setPadding(h, h, h, h);
        ((ViewGroup.MarginLayoutParams) mImgImage.getLayoutParams()).rightMargin = h;
    }

    /**
     * Unlike the plan preview, there is no default image here, so an empty thumbnail path just
     * hides the image.
     */
    public void showImage(JsonNode images) {

        String thumbPath = null;
        thumbPath = WishBeenImagePath.makeThumbnailImagePath(images, WishBeenImagePath.SIZE_LIST_OTHER_SUMMARY);
        if (StringUtils.isEmpty((CharSequence) thumbPath)) {
            mImgImage.setVisibility(GONE);
        } else {
            mImgImage.setVisibility(VISIBLE);
            FrescoHelper.displayImage(mImgImage, thumbPath, false);
        }
    }

    public void showType(int typeId) {

        // The category text and colour both come from the PostType for this id, so a new type
        // needs both a string and a colour resource.
        PostTypeHelper.PostType postType = PostTypeHelper.postTypeHelper.getPostType(typeId);
        String type = getContext().getResources().getString(postType.getStringId());
        int color = androidx.core.content.ContextCompat.getColor(getContext(), postType.getColorId());

        mTxtCategory.setVisibility(VISIBLE);
        mTxtCategory.setText(type);
        mTxtCategory.setTextColor(color);
    }

    public void showTitle(String title) {
        mTxtTitle.setVisibility(VISIBLE);
        mTxtTitle.setText(title);
    }

    public void showDescription(String description) {
        mTxtDescription.setVisibility(VISIBLE);
        mTxtDescription.setText(description);
    }

    public void showSource(String source) {
        mTxtSource.setVisibility(VISIBLE);
        mTxtSource.setText(source);
    }

}

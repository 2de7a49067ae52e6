/*
 * Preview card for a plan, inflated from layout_summary_plan. init finds the image, title and
 * description views and hides them all through reset. Callers then reveal each part by calling its
 * show method, so parts that are never shown stay hidden. Calling reset again hides them all so
 * the view can be filled anew.
 */
package com.ixrilin.wishbeen.common.view.summary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

import org.apache.commons.lang3.StringUtils;

public class PreviewPlanView extends PreviewView {
    public SimpleDraweeView mImgImage;
    public TextView mTxtTitle;
    public TextView mTxtDescription;

    public PreviewPlanView(final Context context) {
        super(context);
        init();
    }

    public PreviewPlanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // The base init inflates the layout and hides img_delete, so this layout must also contain
        // that id.
        super.init(R.layout.layout_summary_plan);

        mImgImage = (SimpleDraweeView) findViewById(R.id.img_image);
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mTxtDescription = (TextView) findViewById(R.id.txt_description);

        reset();
    }

    public void reset() {
        mImgImage.setVisibility(GONE);
        mTxtTitle.setVisibility(GONE);
        mTxtDescription.setVisibility(GONE);
    }

    /**
     * Hides the image when no thumbnail path can be made from the given node.
     */
    public void showImage(JsonNode image) {
        String thumbPath = null;
        if (image == null) {
            // A null image falls back to the default image stored under the key "plan", so plans
            // without a picture still show one.
            image = Initializer.getInstance().defaultImages.get().get("plan");
        }
        thumbPath = WishBeenImagePath.makeThumbnailImagePath(image, WishBeenImagePath.SIZE_LIST_PLAN_SUMMARY);
        // The cast picks the CharSequence overload, which treats both null and "" as empty and
        // hides the image.
        if (StringUtils.isEmpty((CharSequence) thumbPath)) {
            mImgImage.setVisibility(GONE);
        } else {
            mImgImage.setVisibility(VISIBLE);
            FrescoHelper.displayImage(mImgImage, thumbPath, false);
        }
    }

    public void showTitle(String title) {
        // Showing is one-way, so only reset hides the title again.
        mTxtTitle.setVisibility(VISIBLE);
        mTxtTitle.setText(title);
    }

    public void showDescription(String description) {
        mTxtDescription.setVisibility(VISIBLE);
        mTxtDescription.setText(description);
    }

}

/*
 * Shows a sponsor image that spans the screen width, with its height scaled from the original
 * image's aspect ratio; tapping it acts on the sponsor's link URL. The constructor stores the
 * activity and the JSON node and builds everything at once. The node must carry
 * image.original.width, image.original.height and link.
 */
package com.ixrilin.wishbeen.common.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

public class SponsorBannerView extends BaseView {

    public BaseActivity mActivity;

    public SimpleDraweeView mBannerImage;

    public JsonNode sponsorBanner;


    public SponsorBannerView(Context context, JsonNode sponsorBanner) {
        super(context);

        // The context must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = (BaseActivity)context;
        this.sponsorBanner = sponsorBanner;

        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_sponson_banner, this);

        // JsonNode.get returns null for a missing field, so a node without image or image.original
        // throws a NullPointerException on the next access.
        JsonNode thumbnail = sponsorBanner.get("image");
        JsonNode original = thumbnail.get("original");

        int defaultImageWidth = Utils.getScreenSize(mActivity).x;
        // Utils.getRatioSize derives the height from the original's width and height for the
        // screen width.
        int defaultImageHeight = Utils.getRatioSize(original.get("width").asInt(), original.get("height").asInt(), defaultImageWidth);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(defaultImageWidth, defaultImageHeight);
        params.width = defaultImageWidth;
        params.height = defaultImageHeight;

        mBannerImage = (SimpleDraweeView) findViewById(R.id.sponsor_banner_image_view);
        mBannerImage.setLayoutParams(params);

        // The thumbnail path is built from the whole image node at the post-image size, not from
        // the original.
        String logoImagePath = WishBeenImagePath.makeThumbnailImagePath(thumbnail, WishBeenImagePath.SIZE_POST_IMAGE);
        FrescoHelper.displayImage(mBannerImage, logoImagePath, false);


        mBannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is read from the stored node at click time, not when the view is built.
                String url = SponsorBannerView.this.sponsorBanner.get("link").asText();
                WishBeenUtils.doActionByUrl(SponsorBannerView.this.getContext(), url);
            }
        });


    }



}

/*
 * Supplies one page per image node of a spot to a ViewPager, each page showing a main-size
 * thumbnail built from that node. An absent or empty image array is replaced by a single default
 * spot image, and that case also turns off opening the image viewer. Only when mOnOffType is 1 and
 * the viewer is allowed does tapping a page report its position to the activity's listener.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

public class ImagePagerAdapter extends PagerAdapter {

    public Context mContext;

    public ArrayNode mNodeImages;

    public int mOnOffType;

    public SpotDetailActivity.OnImageClickListener mOnImageClickListener;

    public boolean canOpenImageViewer = true;

    public ImagePagerAdapter(Context context, ArrayNode nodeImages, int onOffType, SpotDetailActivity.OnImageClickListener listener) {
        mContext = context;

        mNodeImages = nodeImages;

        // A null array becomes a new empty one, and an empty array gets the app's default spot
        // image so the pager has one page; when the caller passed an empty array, that same array
        // object receives the entry.
        if (mNodeImages == null) {
            mNodeImages = new ObjectMapper().createArrayNode();
        }

        if (mNodeImages.size() == 0) {
            mNodeImages.add(Initializer.getInstance().defaultImages.get().get("spot"));
            canOpenImageViewer = false;
        }

        mOnOffType = onOffType;

        mOnImageClickListener = listener;
    }

    @Override
    public int getCount() {
        if (mNodeImages == null) {
            return 0;
        }

        return mNodeImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's root view is itself the key object returned by instantiateItem, so an
        // identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        JsonNode jsonNode = mNodeImages.get(position);

        View detailView = LayoutInflater.from(mContext).inflate(R.layout.fragment_spot_detail_image_viewer, container, false);

        SimpleDraweeView mImgSpot = detailView.findViewById(R.id.img_spot);
        FrescoHelper.displayImage(mImgSpot, WishBeenImagePath.makeThumbnailImagePath(jsonNode, WishBeenImagePath.SIZE_SPOT_MAIN), false);

        if (mOnOffType == 1) {
            View view = detailView.findViewById(R.id.layout_img_spot);
            // The position is stored on the tap target and read back in the click handler.
            view.setTag(position);
            if (canOpenImageViewer) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnImageClickListener.onBigImage((int) v.getTag());
                    }
                });
            }
        }

        // The pager relies on instantiateItem adding the page to the container; destroyItem
        // removes that same view.
        container.addView(detailView);

        return detailView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

/*
 * Shows a spot's images full screen in a swipeable pager and, for each page, the uploader, the
 * photo source and the owner-only actions. The spot arrives as the "jsonSpot" intent extra, with
 * "position" as the starting page. setData binds the adapter to the spot's "spotTmpImages" array
 * and jumps to mPosition. setImageInfo redraws the info panel on every page change. Deleting an
 * image sends the shortened list to the server and changes the local arrays only after success.
 * onSpotUpdated reloads everything from the new spot JSON, starting at the first image.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.image.fresco.touchImage.FrescoZoomableImageView;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SpotImageViewerActivity extends BaseActivity {

    /**
     * Current spot JSON, from the intent or from a spot-updated callback; its "_id" is used for
     * the delete request and the analytics event.
     */
    public JsonNode mNodeSpot;
    /**
     * The spot's "spotTmpImages" array, reassigned by setData; the adapter reads pages straight
     * from it, so the page count and contents follow this node.
     */
    public ArrayNode mNodeImages;
    /**
     * Index of the image being shown; setData opens the pager on it.
     */
    public int mPosition;
    public Animation mFadeInAnimation;
    public Animation mFadeOutAnimation;
    /**
     * Overlay holding the info and action rows; tapping an image fades it in or out.
     */
    public ViewGroup mLayoutFunctions;

    public ViewPager pagerSpotDetailImg;
    public TextView txtPhotoNo;

    public ImageViewerPagerAdapter imageViewerPagerAdapter;

    public TextView mTxtNickName;
    public TextView mTxtSourceName;
    public TextView mTxtSource;

    public TextView mTxtDelete;
    public TextView mTxtEdit;
    public TextView mTxtRegister;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_spot_image_viewer);

        Intent intent = getIntent();
        mNodeSpot = JsonUtils.stringToJsonNode(intent.getStringExtra("jsonSpot"));
        // Defaults to -1 when the extra is missing; ArrayNode.get(-1) returns null, so
        // setImageInfo then closes the viewer.
        mPosition = intent.getIntExtra("position", -1);

        mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);

        mLayoutFunctions = findViewById(R.id.layout_functions);
        View btnClose = findViewById(R.id.btn_close);

        pagerSpotDetailImg = findViewById(R.id.pager_spot_detail_img);
        imageViewerPagerAdapter = new ImageViewerPagerAdapter(this);

        txtPhotoNo = findViewById(R.id.txt_photo_no);

        mTxtNickName = findViewById(R.id.txt_nickname);
        mTxtSourceName = findViewById(R.id.txt_source_name);
        mTxtSource = findViewById(R.id.txt_source);
        mTxtSource.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTxtDelete = findViewById(R.id.txt_delete);
        mTxtDelete.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTxtEdit = findViewById(R.id.txt_edit);
        mTxtEdit.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTxtRegister = findViewById(R.id.txt_register);
        mTxtRegister.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        pagerSpotDetailImg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at the launch page so that the first settled swipe resets the zoom of the
            // page the viewer opened on.
            int prevPagePos = mPosition;
            boolean isPageSelected = false;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // The flag limits the zoom reset to the idle state that follows a real page
                // change; a drag that springs back to the same page is ignored.
                isPageSelected = true;
                setImageInfo(position);
                mPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // reset the zoom of the previous page once the swipe has settled
                if (isPageSelected && state == ViewPager.SCROLL_STATE_IDLE) {
                    imageViewerPagerAdapter.resetImageZoom(prevPagePos);
                    prevPagePos = pagerSpotDetailImg.getCurrentItem();
                    isPageSelected = false;
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The activity's root frame is a SwipeCloseLayout, which dims and dismisses the screen on
        // a swipe gesture.
        SwipeCloseLayout swipeCloseLayout = getFrameLayout();
        swipeCloseLayout.setDimmEnabled(true);
        swipeCloseLayout.setInterceptTouchEventListener(new SwipeCloseLayout.InterceptOnTouchListener() {
            @Override
            public boolean isIntercepted(MotionEvent preEv, MotionEvent curEv) {
                // The swipe-to-close gesture may take the touch only while the current image is
                // unzoomed, so panning a zoomed image does not dismiss the viewer.
                return !imageViewerPagerAdapter.isZoomed(pagerSpotDetailImg.getCurrentItem());
            }
        });

        swipeCloseLayout.setOnSwipeListener(new DefaultEventListener() {
            @Override
            public void onEvent(Object state) {
                finish();
                // Zero transition animations, so nothing extra plays after the swipe has already
                // moved the screen away.
                overridePendingTransition(0, 0);
            }
        });

        setData();
    }

    @Override
    public void onSpotUpdated(String param, int spotType) {
        // Rebuilds from the updated spot and restarts at the first image instead of keeping the
        // old index.
        mNodeSpot = JsonUtils.stringToJsonNode(param);
        mPosition = 0;
        setData();
    }
    
    /**
     * Setting the adapter again makes ViewPager drop its pages and rebuild them from the new
     * array; setImageInfo is called directly because selecting the page that is already current,
     * such as 0, fires no onPageSelected.
     */
    private void setData() {
        mNodeImages = (ArrayNode) mNodeSpot.get("spotTmpImages");
        pagerSpotDetailImg.setAdapter(imageViewerPagerAdapter);
        pagerSpotDetailImg.setAdapter(imageViewerPagerAdapter);
        // The counter is 1-based: index 2 of 5 images shows "3/5".
        txtPhotoNo.setText(String.format("%d/%d", mPosition + 1, mNodeImages.size()));
        pagerSpotDetailImg.setCurrentItem(mPosition);
        setImageInfo(mPosition);
    }

    /**
     * Fills the info panel for one image: counter, uploader nickname, source name and link, and
     * the delete, edit or register links that only the image's owner sees.
     */
    private void setImageInfo(int imageIndex) {
        JsonNode nodeImages = mNodeImages.get(imageIndex);

        // ArrayNode.get returns null for an index outside the array, so an invalid position closes
        // the viewer instead of showing an empty panel.
        if (nodeImages == null) {
            finish();

            return;
        }

        txtPhotoNo.setText(String.format("%d/%d", imageIndex + 1, mNodeImages.size()));

        JsonNode nodeOwner = nodeImages.get("owner");

        // Images without an owner hide the whole info block, source included.
        if (nodeOwner == null) {
            findViewById(R.id.layout_photo_info).setVisibility(View.GONE);

            return;
        }

        findViewById(R.id.layout_photo_info).setVisibility(View.VISIBLE);

        String userId = nodeOwner.path("_id").asText();
        // Owner id equal to the logged-in user's id; this one flag gates the delete, edit and
        // source-registration links.
        boolean isMyImage = userId.equals(User.getInstance().getId());

        if (!StringUtils.isEmpty(userId)) {
            mTxtNickName.setText(getResources().getString(R.string.uploaded_by) + nodeOwner.get("nickname").asText());

            if (isMyImage) {
                // The same TextView and listener serve every page, so the image index goes in the
                // tag and the listener reads it when clicked.
                mTxtDelete.setTag(imageIndex);
                mTxtDelete.setOnClickListener(onPhotoDeleteListener);

                findViewById(R.id.layout_delete).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_delete).setVisibility(View.GONE);
            }

            findViewById(R.id.layout_nickname_info).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_nickname_info).setVisibility(View.GONE);
        }

        String sourceName = nodeImages.path("sourceName").asText();
        String source = nodeImages.path("source").asText();

        // With neither a source nor a source name, the owner gets a link to register one, other
        // users see nothing, and the source block is hidden.
        if (StringUtils.isEmpty(source) && StringUtils.isEmpty(sourceName)) {
            if (isMyImage) {
                mTxtRegister.setTag(imageIndex);
                mTxtRegister.setOnClickListener(onSourceEditListener);

                findViewById(R.id.layout_source_registration).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_source_registration).setVisibility(View.GONE);
            }

            findViewById(R.id.layout_source_info).setVisibility(View.GONE);
        } else {
            if (!StringUtils.isEmpty(sourceName)) {
                mTxtSourceName.setText(sourceName);
                mTxtSourceName.setVisibility(View.VISIBLE);
            } else {
                mTxtSourceName.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(source)) {
                mTxtSource.setText(source);
                findViewById(R.id.layout_source).setVisibility(View.VISIBLE);

                // The tag keeps the current page's source, so the shared view opens the right
                // link; the text goes through getUrlForm before the ACTION_VIEW intent.
                mTxtSource.setTag(source);
                mTxtSource.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = WishBeenUtils.getUrlForm((String)v.getTag());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                });
            } else {
                findViewById(R.id.layout_source).setVisibility(View.GONE);
            }

            if (isMyImage) {
                mTxtEdit.setTag(imageIndex);
                mTxtEdit.setOnClickListener(onSourceEditListener);

                findViewById(R.id.layout_edit).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_edit).setVisibility(View.GONE);
            }

            findViewById(R.id.layout_source_info).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_source_registration).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the image index that setImageInfo stored in the tag and asks for delete confirmation.
     */
    public View.OnClickListener onPhotoDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int imgIdx = (int) v.getTag();

            deletePhoto(imgIdx);
        }
    };

    /**
     * Opens InputImageSourceActivity with the whole spot JSON and the tagged image index, used by
     * both the edit and the register links, then records a "spot"/"photoSource" event.
     */
    public View.OnClickListener onSourceEditListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int imgIdx = (int) v.getTag();

            Intent inputIntent = new Intent(SpotImageViewerActivity.this, InputImageSourceActivity.class);
            inputIntent.putExtra("jsonSpot", mNodeSpot.toString());
            inputIntent.putExtra("imageIdx", imgIdx);
            startActivity(inputIntent);

            String spotId = mNodeSpot.path("_id").asText();
            // path().asText() gives "" for a missing id, not null, so the empty check is what
            // chooses the "mySpot" label.
            if(spotId == null || spotId.isEmpty())
                spotId = "mySpot";

            sendEvent("spot", "photoSource", spotId);
        }
    };

    /**
     * After the user confirms, sends the image list minus imgIdx as the spot's new image list,
     * with a loading view shown while the request runs.
     */
    private void deletePhoto(final int imgIdx) {
        dialogs.showConfirmDialog(R.string.message_055, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                showLoadingView();
                // The image is removed from a copy first. The shortened copy is then sent as the
                // spot's complete image list, and the local list follows once the server accepts it.
                ArrayNode remainingImages = mNodeImages.deepCopy();
                remainingImages.remove(imgIdx);

                Map<UUID, Object> params = new HashMap<>();
                params.put(SpotRequester.ImageModification.PARAM_SPOT_ID, mNodeSpot.get("_id").asText());
                params.put(SpotRequester.ImageModification.PARAM_SPOT_IMAGES, remainingImages);

                SpotRequester.ImageModification imageModification = new SpotRequester.ImageModification(getBaseActivity(), params);
                imageModification.req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response strResponse) {
                        hideLoadingView();

                        // Local changes happen only in onSuccess, so a request that does not
                        // succeed leaves both arrays as they were. The same index is then removed
                        // from "spotImages", and the broadcast passes the changed spot to other
                        // screens.
                        mNodeImages.remove(imgIdx);
                        imageViewerPagerAdapter.notifyDataSetChanged();
                        ArrayNode nodeImages = (ArrayNode) mNodeSpot.get("spotImages");
                        nodeImages.remove(imgIdx);
                        BroadcastHandler.sendSpotUpdated(SpotImageViewerActivity.this, mNodeSpot, -1, BroadcastHandler.CRUDCommand.UPDATE);
                    }
                });
            }
        });
    }

    /**
     * Builds one zoomable image view per entry of mNodeImages and records each live view by
     * position, so the activity can ask whether the current page is zoomed or reset an old page's
     * zoom.
     */
    class ImageViewerPagerAdapter extends PagerAdapter {

        public Activity mActivity;
        /**
         * Entries are added in instantiateItem and removed in destroyItem, so only pages the
         * ViewPager currently holds are present.
         */
        public SparseArray<FrescoZoomableImageView> registeredImgSpots = new SparseArray<>();

        public ImageViewerPagerAdapter(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            JsonNode nodeImage = mNodeImages.get(position);

            final FrescoZoomableImageView frescoZoomableImageView = new FrescoZoomableImageView(mActivity);
            // Loads the image at the largest thumbnail size built from the image node.
            String url = WishBeenImagePath.makeThumbnailImagePath(nodeImage, WishBeenImagePath.SIZE_MAXIUM);
            frescoZoomableImageView.displayImage(Uri.parse(url), false, new DefaultEventListener<Void>() {
                @Override
                public void onEvent(Void data) {
                    // Hides the view's loading indicator 500 ms after the load callback fires.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            frescoZoomableImageView.hideLoadingView();
                        }
                    }, 500);
                }
            });

            frescoZoomableImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on any image flips the overlay's visibility with a fade, so the panel
                    // state is shared across all pages.
                    if (mLayoutFunctions.getVisibility() == View.GONE) {
                        mLayoutFunctions.startAnimation(mFadeInAnimation);
                        mLayoutFunctions.setVisibility(View.VISIBLE);
                    } else {
                        mLayoutFunctions.startAnimation(mFadeOutAnimation);
                        mLayoutFunctions.setVisibility(View.GONE);
                    }
                }
            });

            registeredImgSpots.append(position, frescoZoomableImageView);

            container.addView(frescoZoomableImageView);

            return frescoZoomableImageView;
        }

        @Override
        public int getCount() {
            // Zero until setData first assigns the array.
            return (mNodeImages == null) ? 0 : mNodeImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The view itself is the page key returned by instantiateItem, so identity comparison
            // is enough.
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            registeredImgSpots.remove(position);
        }

        public boolean isZoomed(int position) {
            // Expects a position the pager currently holds; the lookup depends on the map entry
            // from instantiateItem.
            return registeredImgSpots.get(position).isZoomed();
        }

        public void resetImageZoom(int position) {
            FrescoZoomableImageView frescoZoomableImageView = registeredImgSpots.get(position);

            // The entry is missing once the pager has destroyed that page, for example after
            // swiping beyond its offscreen range, and then nothing is reset.
            if (frescoZoomableImageView != null)
                frescoZoomableImageView.resetZoom();
        }
    }
}

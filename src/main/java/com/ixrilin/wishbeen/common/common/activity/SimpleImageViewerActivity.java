/*
 * Shows one image full screen, passed in as a JSON string in the "jsonImage" intent extra. The
 * JSON is turned into the largest thumbnail path and displayed in a zoomable view, and the view's
 * loading indicator is hidden 500 ms after its load callback fires. The activity closes on the
 * close button or on a swipe of the frame layout. The swipe gesture is intercepted only while the
 * image is not zoomed, so panning a zoomed image is not taken as a dismiss.
 */
package com.ixrilin.wishbeen.common.common.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.touchImage.FrescoZoomableImageView;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;

public class SimpleImageViewerActivity extends BaseActivity {

    public enum Type {
        PLAN_COVER,
        POST;
    }

    public Animation mFadeInAnimation;
    public Animation mFadeOutAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_image_viewer);

        JsonNode node = JsonUtils.stringToJsonNode(getIntent().getStringExtra("jsonImage"));

        mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final FrescoZoomableImageView frescoZoomableImageView = (FrescoZoomableImageView)findViewById(R.id.view_frescoImage);

        frescoZoomableImageView.displayImage(Uri.parse(WishBeenImagePath.makeThumbnailImagePath(node, WishBeenImagePath.SIZE_MAXIUM)), false, new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void p) {
                // Hides the loading view 500 ms after the callback fires rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frescoZoomableImageView.hideLoadingView();
                    }
                }, 500);
            }
        });

        SwipeCloseLayout frameLayout = getFrameLayout();
        frameLayout.setDimmEnabled(true);
        frameLayout.setInterceptTouchEventListener(new SwipeCloseLayout.InterceptOnTouchListener() {
            @Override
            public boolean isIntercepted(MotionEvent curEvent, MotionEvent passedEvent) {
                // 이미지가 확대되지 않았을 때만 dismiss 액션 활성화
                return !frescoZoomableImageView.isZoomed();
            }
        });

        frameLayout.setOnSwipeListener(new DefaultEventListener() {
            @Override
            public void onEvent(Object p) {
                finish();
                // Passing 0 for both animations removes the exit transition after a swipe, while
                // the close button keeps the default one.
                overridePendingTransition(0, 0);
            }
        });
    }
}

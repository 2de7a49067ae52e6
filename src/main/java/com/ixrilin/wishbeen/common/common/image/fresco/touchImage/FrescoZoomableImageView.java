/*
 * Full-screen image viewer that supports pinch zoom, double-tap zoom and animated rotation on a
 * ZoomableDraweeView. displayImage loads a URI through FrescoHelper, keeps a bitmap of a static
 * result in orgBitmap, and resets the rotation angle. rotate adds to currentAngle and animates the
 * image to that angle, scaled to fit the view. fetchBitmap later applies the same angle to
 * orgBitmap. Touches are sent to a GestureDetector whose double-tap toggles between the identity
 * transform and a 3x zoom.
 */
package com.ixrilin.wishbeen.common.common.image.fresco.touchImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.common.image.fresco.zoomable.AnimatedZoomableController;
import com.ixrilin.wishbeen.common.common.image.fresco.zoomable.DefaultZoomableController;
import com.ixrilin.wishbeen.common.common.image.fresco.zoomable.ZoomableDraweeView;
import com.ixrilin.wishbeen.common.common.image.fresco.zoomable.gesture.MultiPointerGestureDetector;
import com.ixrilin.wishbeen.common.common.image.fresco.zoomable.gesture.TransformGestureDetector;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;

public class FrescoZoomableImageView extends FrameLayout {

    public AnimatedZoomableController mController;
    public ZoomableDraweeView mImgView;
    /**
     * Cumulative degrees from all rotate calls since the last displayImage. It is not reduced
     * modulo 360.
     */
    public int currentAngle = 0;
    /**
     * Set only when a load finishes with a CloseableStaticBitmap. Otherwise it keeps the bitmap of
     * a previous image, or stays null.
     */
    public Bitmap orgBitmap;
    public PrevEventFilter eventFilter;
    public Uri orgImageUri;


    public FrescoZoomableImageView(Context context) {
        super(context);
        init();
    }

    public FrescoZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.layout_image_viewer, this);

        mController = new AnimatedZoomableController(new TransformGestureDetector(new MultiPointerGestureDetector()));
        mImgView = findViewById(R.id.img_image);
        mImgView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // gestureDetector is a field initializer, so it is already built before the
                // constructor body calls init.
                return gestureDetector.onTouchEvent(event);
            }
        });
        mImgView.setZoomableController(mController);

        // Completion callbacks from rotate are routed through this filter.
        eventFilter = new PrevEventFilter(500);
    }

    public void displayImage(Uri orgImageUri){
        displayImage(orgImageUri, false, null);
    }

    public Bitmap fetchBitmap() {
        Matrix mat = new Matrix();
        // The pivot is the bitmap centre, found with integer division. With filter=true,
        // createBitmap sizes the output to the rotated bounds, so a 400x300 bitmap at 90 degrees
        // comes back as 300x400.
        mat.setRotate(this.currentAngle, this.orgBitmap.getWidth()/2, this.orgBitmap.getHeight()/2);
        return Bitmap.createBitmap(orgBitmap, 0, 0, this.orgBitmap.getWidth(), this.orgBitmap.getHeight(), mat, true);
    }

    public Uri getImageUri() {
        return this.orgImageUri;
    }

    public void hideLoadingView(){
        if(findViewById(R.id.layout_loading) != null){
            findViewById(R.id.layout_loading).setVisibility(View.GONE);
        }
    }

    public boolean isZoomed() {
        return mImgView.isZoomed();
    }

    public void resetZoom(){
        Matrix matrix = new Matrix();
        matrix.setScale(1, 1);
        // A duration of 0 applies the identity transform immediately, with no animation.
        mController.setTransform(matrix, 0, null);
    }

    /**
     * synchronized only keeps rotate calls on this view from overlapping. The animation and
     * listener still run later.
     */
    synchronized  public void rotate(int angle, final DefaultEventListener<Void> listener){
        this.currentAngle += angle;
        RectF viewBound = mImgView.getViewBound();

        float viewWidth = viewBound.right - viewBound.left;
        float viewHeight = viewBound.bottom - viewBound.top;

        RectF imgRect = new RectF();
        mImgView.getHierarchy().getActualImageBounds(imgRect);

        Matrix rotationMat = new Matrix();
        // The matrix is built from the total angle, not composed with the current transform. Any
        // zoom or pan the user applied is therefore replaced.
        rotationMat.setRotate(currentAngle, imgRect.centerX(), imgRect.centerY());
        rotationMat.mapRect(imgRect);

        float imgWidth = imgRect.right - imgRect.left;
        float imgHeight = imgRect.bottom - imgRect.top;
        float scale;
        // The image is scaled to fit whichever axis overflows more. Example: view 1000x800 and
        // rotated image 600x900 give overflows of -400 and 100, so the height wins and scale =
        // 800/900 ≈ 0.889.
        if((imgWidth - viewWidth) > (imgHeight - viewHeight)){
            scale = viewWidth / imgWidth;
        } else {
            scale = viewHeight / imgHeight;
        }

        // Scaling about the centre of the rotated rectangle keeps the image centred where the
        // rotation left it, since rotating about a point keeps the bounds centred on that point.
        rotationMat.postScale(scale, scale, imgRect.centerX(), imgRect.centerY());

        mController.setTransformAnimated(rotationMat, 200, new Runnable() {
            @Override
            public void run() {
                eventFilter.push(new PrevEventFilter.EventListener() {
                    @Override
                    public void onEvent(Object o) {
                        // The listener must be non-null, because it is called unconditionally once
                        // the 200 ms animation ends.
                        listener.onEvent(null);
                    }
                });
            }
        });
    }

    public void setScaleEnabled(final boolean enabled) {
        mController.setScaleEnabled(enabled);
        mImgView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(enabled){
                    return gestureDetector.onTouchEvent(event);
                } else {
                    // Returning true consumes every touch, so neither the gesture detector nor the
                    // view's own onTouchEvent sees it, and double-tap zoom stops too.
                    return true;
                }
            }
        });
    }

    public void displayImage(final Uri orgImageUri, boolean clearMemoryCache, final DefaultEventListener<Void> onLoaded){
        this.mImgView.setVisibility(View.VISIBLE);
        final FrescoHelper.Builder builder = new FrescoHelper.Builder(this.mImgView, orgImageUri.toString());
        builder.setListener(new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                // Only a static bitmap result is copied.
                if(imageInfo instanceof CloseableStaticBitmap){
                    Bitmap bmp = ((CloseableStaticBitmap) imageInfo).getUnderlyingBitmap();
                    FrescoZoomableImageView.this.orgBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
                }
                // This only changes the builder. The displayer built below already holds its own
                // reference to the listener.
                builder.setListener(null);
                if(onLoaded != null){
                    onLoaded.onEvent(null);
                }
            }
        });
        // Loading is asynchronous, so orgImageUri and currentAngle are updated before
        // onFinalImageSet runs.
        builder.build().displayImage(clearMemoryCache);
        this.orgImageUri = orgImageUri;
        this.currentAngle = 0;
    }

    public final GestureDetector gestureDetector   = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Matrix matrix = new Matrix();

            if(isZoomed()){
                matrix.setScale(1, 1);
            } else {
                // Scaling about the tap point keeps it fixed. A tap at (100, 200) gives
                // translations 100 - 3*100 = -200 and 200 - 3*200 = -400.
                matrix.setScale(3, 3, e.getX(), e.getY());

                //만약 이미지가 뷰의 사이즈를 넘어갔다면 먼저 이미지의 좌표를 구함.
                RectF imgRect = new RectF();
                GenericDraweeHierarchy hierarchy = mImgView.getHierarchy();
                hierarchy.getActualImageBounds(imgRect);
                matrix.mapRect(imgRect);

                //뷰의 사이즈를 구함.
                RectF viewBound = mImgView.getViewBound();
                float tx = DefaultZoomableController.getOffset(imgRect.left, imgRect.right, viewBound.left, viewBound.right, viewBound.centerX());
                float ty = DefaultZoomableController.getOffset(imgRect.top, imgRect.bottom, viewBound.top, viewBound.bottom, viewBound.centerY());
                float[] values = new float[9];
                matrix.getValues(values);
                // The per-axis offsets from getOffset are added to the translation, so the zoomed
                // image is moved relative to the view bounds instead of staying exactly where the
                // tap-centred scale put it.
                values[Matrix.MTRANS_X] = tx + values[Matrix.MTRANS_X];
                values[Matrix.MTRANS_Y] = ty + values[Matrix.MTRANS_Y];
                matrix.setValues(values);
            }
            mController.setTransformAnimated(matrix, 500, null);
            return true;
        }
    });
}

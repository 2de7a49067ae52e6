/*
 * Shows a Fresco drawee through the matrix of an AnimatedZoomableController. Each touch refreshes
 * the controller's image and view bounds and then passes the event to it. The controller reports
 * each change through onTransformChanged, which invalidates, and onDraw applies the current matrix
 * around the normal drawee drawing. Without a controller, touch and drawing behave as in a plain
 * DraweeView, but isZoomed needs setZoomableController to have been called.
 */
package com.ixrilin.wishbeen.common.common.image.fresco.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchyInflater;
import com.facebook.drawee.view.DraweeView;

/**
 * A DraweeView drawn through its controller's transform. Touches go to the controller once one is
 * set. The image is fitted to the view unless the layout says otherwise.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> implements DefaultZoomableController.Listener {

    public AnimatedZoomableController mZoomableController;
    /**
     * Reused on every touch to receive the hierarchy's actual image bounds, which the controller
     * copies.
     */
    public RectF mImageBounds = new RectF();

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context, null);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // Layout attributes are applied after the FIT_CENTER default, so they can override the
        // scale type.
        GenericDraweeHierarchyInflater.updateBuilder(builder, context, attrs);
        setHierarchy(builder.build());
    }

    public void setZoomableController(AnimatedZoomableController zoomableController) {
        mZoomableController = zoomableController;
        // Registering as the listener makes each transform change redraw this view.
        mZoomableController.setListener(this);
    }

    public boolean isZoomed() {
        return mZoomableController.isZoomed();
    }

    /**
     * The area inside the padding, in view coordinates.
     */
    public RectF getViewBound() {
        // With width 100 and padding 10 on both sides, the bounds run from 10 to 90.
        return new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mZoomableController == null) {
            return super.onTouchEvent(event);
        }

        // The image bounds change when an image loads, so they are read again for every event.
        getHierarchy().getActualImageBounds(mImageBounds);
        mZoomableController.setImageBounds(mImageBounds);
        mZoomableController.setViewBounds(getViewBound());
        return mZoomableController.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving before the concat limits the transform to this drawing, and restoreToCount undoes
        // it.
        int saveCount = canvas.save();
        if (mZoomableController != null) {
            canvas.concat(mZoomableController.getTransform());
        }
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void onTransformChanged(Matrix transform) {
        invalidate();
    }
}

// Stand-in for Android-Image-Cropper CropImageView: a plain ImageView that keeps a crop rectangle
// over its bitmap (centred, 10% in from each edge) and really crops it;
// the user cannot drag the rectangle.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {
    /** Share of each side left outside the first crop window, as in the library's default. */
    private static final float INITIAL_PADDING_RATIO = 0.1f;

    private Bitmap mBitmap;
    private Rect mCropRect;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }

    /** Loads the image at once (not on a worker thread); an unreadable image leaves the view empty. */
    public void setImageUriAsync(Uri uri) {
        Bitmap bitmap = null;
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            if (in != null) {
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
        } catch (IOException | SecurityException e) {
            bitmap = null;
        }
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mBitmap = bitmap;
        resetCropRect();
    }

    /** A new bitmap of the crop window, or null without an image. */
    public Bitmap getCroppedImage() {
        if (mBitmap == null || mCropRect == null) {
            return null;
        }
        return Bitmap.createBitmap(mBitmap, mCropRect.left, mCropRect.top, mCropRect.width(), mCropRect.height());
    }

    private void resetCropRect() {
        if (mBitmap == null) {
            mCropRect = null;
            return;
        }
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        int cw = Math.max(1, Math.round(bw * (1 - 2 * INITIAL_PADDING_RATIO)));
        int ch = Math.max(1, Math.round(bh * (1 - 2 * INITIAL_PADDING_RATIO)));
        int left = (bw - cw) / 2;
        int top = (bh - ch) / 2;
        mCropRect = new Rect(left, top, left + cw, top + ch);
    }
}

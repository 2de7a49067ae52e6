/*
 * Supplies images for HTML shown in a TextView by returning a placeholder drawable at once and
 * filling it from the network in the background. getDrawable makes a URLDrawable and starts an
 * ImageGetterAsyncTask for it. Before the task runs, a light grey bitmap of the default size is
 * shown. Once the download is decoded and cropped, the placeholder's inner drawable is swapped and
 * the text view is invalidated. setDefaultSize and setTextView must be called before use, because
 * every size and redraw depends on them. The shared instance keeps the first context it was given.
 */
package com.ixrilin.wishbeen.common.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.utils.ImageUtils;

import java.io.InputStream;
import java.net.URL;

public class URLImageGetter implements Html.ImageGetter {
    public Context c;
    public TextView container;
    /**
     * Stays -1 until setDefaultSize is called. The same width and height are used for the bounds,
     * the crop and the placeholder bitmap.
     */
    public int defaultWidth = -1;
    public int defaultHeight = -1;

    public static URLImageGetter urlImageGetter;

    public URLImageGetter(Context c) {
        this.c = c;
    }

    public static URLImageGetter getInstance(Context context) {
        if (urlImageGetter == null)
            urlImageGetter = new URLImageGetter(context);
        return urlImageGetter;
    }

    /**
     * Get the Drawable from URL
     */
    @Override
    public Drawable getDrawable(String urlString) {
        URLDrawable urlDrawable = new URLDrawable();

        urlDrawable.setBounds(0, 0, defaultWidth, defaultHeight);
        new ImageGetterAsyncTask(urlDrawable).execute(urlString);
        return urlDrawable;
    }

    public void setDefaultSize(int width , int height) {
        defaultWidth = width;
        defaultHeight = height;
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        public URLDrawable urlDrawable;
        /**
         * Captured when the task is created, so a later setTextView on the shared instance does
         * not change which view onPostExecute refreshes.
         */
        private final TextView containerView = container;

        public ImageGetterAsyncTask(URLDrawable drawable) {
            this.urlDrawable = drawable;
        }

        @Override
        public Drawable doInBackground(String... params) {
            String source = params[0];
            return fetchDrawable(source);
        }

        public Drawable fetchDrawable(String urlString) {
            try {
                Bitmap bitmap;
                try (InputStream in = new URL(urlString).openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                bitmap = ImageUtils.cropBitmap(bitmap, defaultWidth, defaultHeight);
                Drawable drawable = new BitmapDrawable(c.getResources(), bitmap);
                drawable.setBounds(0, 0, defaultWidth, defaultHeight);
                return drawable;
            } catch (Exception e) {
                Log.w(BaseWishBeenApplication.packageName, e);
                return null;
            }
        }

        public Bitmap getLoadingBitmap() {
            Bitmap b = Bitmap.createBitmap(defaultWidth, defaultHeight, Bitmap.Config.ARGB_8888);
            b.setHasAlpha(true);
            b.eraseColor(0xffeeeeee);
            return b;
        }

        @Override
        public void onPreExecute() {
            Bitmap b = getLoadingBitmap();
            Drawable d = new BitmapDrawable(c.getResources(), b);
            d.setBounds(0, 0, defaultWidth, defaultHeight);
            this.urlDrawable.drawable = d;
            container.invalidate();
        }

        @Override
        public void onPostExecute(Drawable result) {
            urlDrawable.drawable = result;
            containerView.invalidate();
        }

    }

    class URLDrawable extends BitmapDrawable {
        // the drawable that you need to set, you could set the initial drawing
        // with the loading image
        public Drawable drawable;

        @SuppressWarnings("deprecation")
        public URLDrawable() {
        }

        /**
         * Delegates to the current inner drawable, so swapping that field and invalidating the
         * view is enough to change the image. A null inner drawable draws nothing.
         */
        @Override
        public void draw(Canvas canvas) {
            // override the draw to facilitate refresh function later
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }

    public void setTextView(TextView t) {
        this.container = t;
    }

}

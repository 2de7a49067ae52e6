/*
 * Sets up and drives Fresco image loading for the app. init must run once before any display call.
 * It builds an OkHttp-backed pipeline that asks for WebP, logs requests, and shares one
 * MemoryCacheParams instance between the bitmap and encoded caches; it then stores a single static
 * controller builder. Builder collects a view, URL, listener, scale type and resize options into a
 * FrescoImageDisplayer. That displayer reuses the shared builder to attach a new controller to the
 * view, skipping the load when the view already shows the same URL. fetchBitmap decodes a URI
 * separately and hands the result, or null, to a listener.
 */
package com.ixrilin.wishbeen.common.common.image.fresco;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.ByteConstants;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FrescoHelper {

    public static void displayImage(DraweeView draweeView, String url){
        displayImage(draweeView, url, false);
    }

    /**
     * Assigned only in init and shared by every FrescoImageDisplayer. Each display call overwrites
     * its URI, request and listener before calling build(), so calls must run one at a time on a
     * single thread.
     */
    public static PipelineDraweeControllerBuilder piplineConfig;


    /**
     * The Activity is passed as the caller context of fetchDecodedImage. The result arrives on the
     * listener, never as a return value.
     */
    public static void fetchBitmap(Activity context, Uri imageUri, DefaultEventListener<Bitmap> listener){
        ImageRequest imageRequest =
                ImageRequestBuilder
                        .newBuilderWithSource(imageUri)
                        .setProgressiveRenderingEnabled(true)
                        .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, context);


        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                listener.onEvent(bitmap);
            }

            @Override
            protected void onFailureImpl(DataSource dataSource) {
                // A failed fetch still calls the listener, with null, so callers must handle a
                // null bitmap.
                listener.onEvent(null);
            }
        }, CallerThreadExecutor.getInstance());
    }

    public static void init(Context context){
        // One instance serves both caches through the suppliers below, so the bitmap cache and the
        // encoded cache get identical limits.
        MemoryCacheParams memoryCacheParams = new MemoryCacheParams(
                4 * ByteConstants.MB
                // Max cache size that can be used
                , 1
                // Max # of entries in cache
                , 1
                // Max cache size for evicted items
                , 1
                // Max # of evict queue items.
                , 1);
                // Max individual size of a cache entry

        OkHttpClient contHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Every image request made through this client is rebuilt with header(),
                        // which replaces any existing accept header rather than adding a second
                        // one.
                        Request originalRequest = chain.request();

                        Request newRequest = originalRequest.newBuilder()
                                .header("accept", "image/webp")
                                .build();

                        return chain.proceed(newRequest);
                    }
                })
                .build();

        Set<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new RequestLoggingListener());

        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(context, contHttpClient)
                .setRequestListeners(requestListeners)
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        return memoryCacheParams;
                    }
                })
                .setEncodedMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        return memoryCacheParams;
                    }
                })
                .build();
        // After this call piplineConfig can be created. Fresco.newDraweeControllerBuilder depends
        // on Fresco already being initialized.
        Fresco.initialize(context, config, null);

        piplineConfig = Fresco.newDraweeControllerBuilder();
        piplineConfig.setAutoPlayAnimations(true);
    }

    public static void displayImage(DraweeView draweeView, String url, boolean clearMemCache){
        // Leaves scale type, resize options and listener unset, so the view keeps its hierarchy's
        // scale type and loads at full size.
        new Builder(draweeView, url).build().displayImage(clearMemCache);
    }


    /**
     * Plain setters returning this, so calls chain. Only view and imgUri are required; any field
     * left null is skipped by FrescoImageDisplayer.
     */
    public static class Builder {
        public DraweeView view;
        public String imgUri;
        public BaseControllerListener listener;
        public ScalingUtils.ScaleType scaleType;
        public ResizeOptions sizeOptions;

        public Builder(DraweeView view, String imgUri) {
            this.view = view;
            this.imgUri = imgUri;
        }

        public Builder setListener(BaseControllerListener listener){
            this.listener = listener;
            return this;
        }

        public Builder setScaleType(ScalingUtils.ScaleType scaleType){
            this.scaleType = scaleType;
            return this;
        }

        public Builder setSizeOptions(ResizeOptions sizeOptions){
            this.sizeOptions = sizeOptions;
            return this;
        }

        public FrescoImageDisplayer build(){
            return new FrescoImageDisplayer(this);
        }
    }

    public static class FrescoImageDisplayer {
        public DraweeView view;
        public String imgUri;
        public BaseControllerListener listener;
        public ScalingUtils.ScaleType scaleType;
        public ResizeOptions sizeOptions;

        public FrescoImageDisplayer(Builder builder) {
            this.view = builder.view;
            this.imgUri = builder.imgUri;
            this.sizeOptions = builder.sizeOptions;
            this.scaleType = builder.scaleType;
            this.listener = builder.listener;
        }

        public void displayImage(){
            this.displayImage(false);
        }

        public void displayImage(boolean clearMemoryCache){
            // The tag holds the raw URL from before encoding, so a repeat call with the same
            // string returns early without reloading. Passing clearMemoryCache=true always
            // bypasses this check.
            if (!clearMemoryCache && view.getTag(R.id.imageView) != null && view.getTag(R.id.imageView).equals(this.imgUri)) {
                return;
            }

            // The tag is set before encoding, so the comparison above always works on the caller's
            // original string.
            this.view.setTag(R.id.imageView, this.imgUri);

            if (this.imgUri.indexOf("file://") == -1) {
                this.imgUri = Utils.encodeURL(this.imgUri);
            }


            Uri imageUri = Uri.parse(this.imgUri);


            if (clearMemoryCache) {
                // Eviction happens before the new request, so the pipeline has to fetch this URI
                // again instead of serving it from memory.
                Fresco.getImagePipeline().evictFromCache(imageUri);
            }

            piplineConfig.setUri(imageUri);

            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder
                    .newBuilderWithSource(imageUri);

            imageRequestBuilder.setAutoRotateEnabled(true);

            if (this.sizeOptions != null) {
                imageRequestBuilder.setResizeOptions(this.sizeOptions);
            }
            // A new ImageRequest is built on each call, so resize options from an earlier call do
            // not carry over. The controller listener is overwritten even when it is null, which
            // clears any listener left on the shared builder.
            piplineConfig.setImageRequest(imageRequestBuilder.build());
            piplineConfig.setControllerListener(this.listener);
            GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) view.getHierarchy();
            // With no scale type set, the hierarchy keeps whatever scale type it already had.
            if (this.scaleType != null) {
                hierarchy.setActualImageScaleType(this.scaleType);
            }
            view.setHierarchy(hierarchy);
            view.setController(piplineConfig.build());
        }
    }
}

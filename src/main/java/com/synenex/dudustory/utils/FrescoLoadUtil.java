/*
 * Fetches an image by URL through Fresco's shared image pipeline and reports the outcome through a
 * callback with three methods: a bitmap copy, a failure with its cause, or a cancellation.
 * getInstance hands out one instance, made lazily. loadImageBitmap subscribes an anonymous bitmap
 * subscriber that maps each pipeline outcome onto one of those callback methods.
 */
package com.synenex.dudustory.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Loads a decoded bitmap through Fresco's pipeline (for the notification's cover) and hands a copy
 * to the callback on the main thread.
 */
public class FrescoLoadUtil {

    private static FrescoLoadUtil instance;

    /**
     * Made on the first call and kept after that. The class has no per-instance fields, so callers
     * sharing the instance share no state.
     */
    public static FrescoLoadUtil getInstance() {
        if (instance == null) {
            instance = new FrescoLoadUtil();
        }
        return instance;
    }

    public void loadImageBitmap(String url, final FrescoBitmapCallback<Bitmap> callback) {
        // An empty or null URL returns at once and never calls the callback, so the caller gets no
        // answer at all.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Uri uri = Uri.parse(url);
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(uri), null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The pipeline recycles its bitmap once this returns, so the callback gets a copy.
                if (bitmap == null) {
                    // A null bitmap counts as a failure with no cause.
                    callback.onFailure(uri, null);
                } else {
                    callback.onSuccess(uri, bitmap.copy(bitmap.getConfig(), false));
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
                callback.onFailure(uri, source.getFailureCause());
            }

            @Override
            public void onCancellation(DataSource<CloseableReference<CloseableImage>> source) {
                // Cancelling the data source reports onCancel rather than onFailure.
                callback.onCancel(uri);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    public interface FrescoBitmapCallback<T> {
        void onSuccess(Uri uri, T result);

        void onFailure(Uri uri, Throwable throwable);

        void onCancel(Uri uri);
    }
}

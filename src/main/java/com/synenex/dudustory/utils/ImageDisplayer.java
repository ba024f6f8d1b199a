/*
 * Loads images into Fresco views from network URLs, resources, assets or local paths, rewriting
 * each address before the request. The display overloads funnel into the five-argument form. It
 * normalises the address through formatUrl, skips finishing or destroyed activities, and sets a
 * controller for a request with optional resizing and postprocessing. init must configure Fresco
 * with an OkHttp client before any image is requested.
 */
package com.synenex.dudustory.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.synenex.dudustory.App;

import okhttp3.OkHttpClient;

/**
 * 1、支持多种图片格式 http:// ,file://， res：//（drawable资源）， asset://（assets目录）
 * 2、CDN地址支持动态压缩
 */
public class ImageDisplayer {

    /** 其它 直接显示 */
    public static void displayImage(String uri, SimpleDraweeView imageView) {
        // Zero sizes skip both the address size suffix and decode resizing.
        displayImage(uri, 0, 0, imageView);
    }

    public static void displayImage(String uri, int width, int height, SimpleDraweeView imageView) {
        displayImage(uri, width, height, imageView, null);
    }

    public static void displayImage(String uri, int width, int height, SimpleDraweeView imageView, Postprocessor bitmapPostProcessor) {
        // An empty URI or missing view does nothing and leaves the view's current image.
        if (!TextUtils.isEmpty(uri) && imageView != null) {
            uri = formatUrl(uri, width, height);
            Context context = imageView.getContext();
            // Contexts that are not activities always load; isDestroyed exists only from API 17,
            // so older devices check isFinishing alone.
            if (!(context instanceof Activity)
                    || (!((Activity) context).isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed()))) {
                try {
                    Uri imageUri = Uri.parse(uri);
                    ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(imageUri)
                            .setAutoRotateEnabled(true);
                    if (bitmapPostProcessor != null) {
                        imageRequestBuilder.setPostprocessor(bitmapPostProcessor);
                    }
                    if (width > 0 && height > 0) {
                        imageRequestBuilder.setResizeOptions(new ResizeOptions(width, height));
                    }

                    ImageRequest imageRequest = imageRequestBuilder.build();

                    imageView.setController(Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .build());
                } catch (Exception e) {
                    // A failure while parsing or building the request is printed and ignored, so
                    // the view keeps what it showed.
                    e.printStackTrace();
                }
            }
        }
    }

    public static String formatUrl(String uri, int width, int height) {
        // WebP output is requested from API 17 onward and JPEG on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return formatUrl(uri, width, height, "webp");
        } else {
            return formatUrl(uri, width, height, "jpeg");
        }
    }

    private static String formatUrl(String uri, int width, int height, String format) {
        if (!uri.startsWith("http") && !uri.startsWith("res") && !uri.startsWith("asset") && !uri.startsWith("file")) {
            uri = "file://" + uri;
        } else if (width > 0 && height > 0 && !TextUtils.isEmpty(format)) {
            uri = uri + "?imageView2/1/w/" + width + "/h/" + height +  "/" + format;
        }
        return uri;
    }

    public static void init() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        // Downsampling is enabled so that per-request resize options can shrink images while
        // decoding.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(App.getApplication(), okHttpClient)
                .setDownsampleEnabled(true)
                .build();

        Fresco.initialize(App.getApplication(), config);
    }
}

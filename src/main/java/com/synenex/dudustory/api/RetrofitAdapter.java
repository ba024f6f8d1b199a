package com.synenex.dudustory.api;

import android.os.Handler;
import android.os.Looper;

import com.synenex.dudustory.App;
import com.synenex.dudustory.utils.ChannelUtil;
import com.synenex.dudustory.utils.DeviceUtils;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the whole app. Every request carries the api-key and device-key headers; responses
 * are cached in the cache dir's okhttpCache folder (20 MB), which BaseApiListener evicts from on
 * failure. The server's base URL is the system property dudustory.api.url when set.
 */
public class RetrofitAdapter {

    public static final String BASE_URL_PROPERTY = "dudustory.api.url";
    private static final String DEFAULT_BASE_URL = "https://api.alpha-host.example/v1/";

    private static Retrofit instance;

    public static synchronized Retrofit getInstance() {
        if (instance == null) {
            Cache cache = new Cache(new File(App.getApplication().getCacheDir(), "okhttpCache"), 20 * 1024 * 1024);
            OkHttpClient client = new OkHttpClient.Builder()
                    .cache(cache)
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("api-key", ChannelUtil.getAPIKEY())
                            .header("device-key", DeviceUtils.getDeviceId(App.getApplication()))
                            .build()))
                    .build();
            instance = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                    .client(client)
                    // Answers reach the listeners on the main thread, where they touch views.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return instance;
    }
}

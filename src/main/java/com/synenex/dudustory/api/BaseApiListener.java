/*
 * Adapts Retrofit's Callback to two hooks, onApiSuccess and onApiFailure, based on both the HTTP
 * status and the ApiResponse success flag. Failures carry an ApiErrorMessage built from the server
 * message, or a network-error string resource when no message can be read. On a transport failure
 * it also evicts the URL's entry from the HTTP client's disk cache.
 */
package com.synenex.dudustory.api;

import com.synenex.dudustory.App;
import com.synenex.dudustory.R;
import com.synenex.dudustory.utils.JSONUtil;

import java.lang.reflect.Field;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.internal.cache.DiskLruCache;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseApiListener<T> implements Callback<ApiResponse<T>> {

    protected BaseApiListener() {

    }

    protected abstract void onApiSuccess(T result);

    protected abstract void onApiFailure(ApiErrorMessage errorMessage);

    @Override
    public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> apiResponse) {
        // Success needs all four checks: a response, a body, a 2xx status and the body's own
        // success flag.
        if (apiResponse != null && apiResponse.body() != null && apiResponse.isSuccessful() && apiResponse.body().isSuccess()) {
            // A successful reply with no data still counts as success, so subclasses must accept a
            // null result.
            if (apiResponse.body().getData() != null) {
                onApiSuccess(apiResponse.body().getData());
            } else {
                onApiSuccess(null);
            }
        } else {
            try {
                // A 2xx whose body reports failure has no errorBody: its own body carries the
                // message.
                ApiResponse message = apiResponse.errorBody() == null ? apiResponse.body()
                        : JSONUtil.toObject(apiResponse.errorBody().string(), ApiResponse.class);
                // The HTTP status is kept; when no message can be parsed the localized
                // network-error text is used instead.
                onApiFailure(new ApiErrorMessage(apiResponse != null ? apiResponse.code() : 0,
                        message == null ? App.getApplication().getResources().getString(R.string.message_network_error) :
                                message.message));
            } catch (Exception e) {
                // The nested try keeps an exception thrown by the subclass's failure hook from
                // escaping the callback.
                try {
                    e.printStackTrace();
                    // Code 0 marks an error raised on the client, not an HTTP status.
                    onApiFailure(new ApiErrorMessage(0,
                            App.getApplication().getResources().getString(R.string.message_network_error)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
        t.printStackTrace();
        // Code 0 marks a transport failure that produced no HTTP status.
        onApiFailure(new ApiErrorMessage(0,
                App.getApplication().getResources().getString(R.string.message_network_error)));
        // Reflection reaches the HTTP client's own Cache and its private DiskLruCache to evict the
        // cached entry for this URL, so a failed request does not keep a stale response.
        try {
            // Assumes the shared Retrofit instance's call factory is an OkHttpClient; any cast or
            // reflection error is caught and only printed.
            Cache cache = ((OkHttpClient) RetrofitAdapter.getInstance().callFactory()).cache();
            Field field = Cache.class.getDeclaredField("cache");
            field.setAccessible(true);
            DiskLruCache internalCache = (DiskLruCache) field.get(cache);
            internalCache.remove(Cache.key(call.request().url()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Declares the device calls: registering the device with its hardware and app fields, and reading
 * payment, promotion album and banner configs. Config calls pass the config type inside the path
 * string. Device.getDefault fills the same fields that bindDevice sends.
 */
package com.synenex.dudustory.api;

import com.synenex.dudustory.data.Banner;
import com.synenex.dudustory.data.Device;
import com.synenex.dudustory.data.PaymentConfig;
import com.synenex.dudustory.data.PromotionConfig;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface DeviceAPI {

    /**
     * Each parameter is a form field; Device.getDefault supplies matching values for brand,
     * cpu_arch, api_key, device_key, model, osc, osv and version.
     */
    @FormUrlEncoded
    @POST("devices")
    Call<ApiResponse<Device>> bindDevice(@Field("brand") String brand, @Field("cpu_arch") String cpu_arch,
                                         @Field("api_key") String api_key, @Field("device_key") String device_key,
                                         @Field("model") String model, @Field("osc") String osc,
                                         @Field("osv") String osv, @Field("version") String version);

    @GET("app_configs?types=payment")
    @Headers("Cache-Control: public, max-age=28800")
    Call<ApiResponse<List<PaymentConfig>>> payment();

    /**
     * Unlike the other config calls, this one returns an array and sets no cache header.
     */
    @GET("app_configs?types=promotion_album")
    Call<ApiResponse<PromotionConfig[]>> promotionAlbums();

    @GET("app_configs?types=promotion_banner")
    @Headers("Cache-Control: public, max-age=28800")
    Call<ApiResponse<List<Banner>>> banners();
}

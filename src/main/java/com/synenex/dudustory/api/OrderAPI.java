/*
 * Declares the purchase flow: create an order for an album, check it out with a payment type, then
 * read the payment back by id.
 */
package com.synenex.dudustory.api;

import com.synenex.dudustory.data.Order;
import com.synenex.dudustory.data.Payment;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface OrderAPI {
    @FormUrlEncoded
    @POST("albums/{albumId}/orders")
    Call<ApiResponse<Order>> createOrder(@Path("albumId") int albumId, @Field("promotions") String promotionIds);

    @FormUrlEncoded
    @POST("orders/{orderId}/checkout")
    Call<ApiResponse<Payment>> checkout(@Path("orderId") int orderId, @Field("payment_type") int payment_type);

    @GET("payments/{id}")
    Call<ApiResponse<Payment>> getPayment(@Path("id") int id);
}

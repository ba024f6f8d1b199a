/*
 * Declares the Retrofit calls for albums and audio: paged recommendations, an album's tracks,
 * category listings, batch lookup, purchased ids, code redemption and two form-encoded report
 * uploads. Every call wraps its payload in ApiResponse, which BaseApiListener unpacks. Paged calls
 * take offset and limit as query parameters.
 */
package com.synenex.dudustory.api;

import com.synenex.dudustory.data.Album;
import com.synenex.dudustory.data.Audio;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AudioAPI {
    /**
     * The header asks HTTP caches to keep the response for 28800 seconds, which is 8 hours; the
     * endpoints without it get no such hint from this interface.
     */
    @GET("albums/recommended")
    @Headers("Cache-Control: public, max-age=28800")
    Call<ApiResponse<List<Album>>> recommendedAlbums(@Query("offset") int offset, @Query("limit") int limit);

    @GET("audio/recommended")
    @Headers("Cache-Control: public, max-age=28800")
    Call<ApiResponse<List<Audio>>> recommendedAudios(@Query("offset") int offset, @Query("limit") int limit);

    @GET("albums/{albumId}/audio")
    @Headers("Cache-Control: public, max-age=28800")
    Call<ApiResponse<List<Audio>>> audios(@Path("albumId") String albumId, @Query("offset") int offset, @Query("limit") int limit);

    @GET("albums/{albumId}")
    @Headers("Cache-Control: public, max-age=28800")
    Call<ApiResponse<Album>> getAlbum(@Path("albumId") String albumId);

    @GET("audio/{audioId}/album")
    @Headers("Cache-Control: public, max-age=28800")
    Call<ApiResponse<Album>> getAlbumByAudio(@Path("audioId") String audioId);

    @GET("categories/{categoryId}/albums")
    @Headers("Cache-Control: public, max-age=28800")
    Call<ApiResponse<List<Album>>> categoryAlbums(@Path("categoryId") String categoryId, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * ids is one preformatted string sent as a single query value, so the caller builds any
     * separator itself.
     */
    @GET("albums/batch_show")
    @Headers("Cache-Control: public, max-age=28800")
    Call<ApiResponse<List<Album>>> getAlbums(@Query("ids") String ids);

    /**
     * Returns album ids as integers and sets no cache header, so purchase state is not given the
     * eight-hour hint.
     */
    @GET("albums/bought_ids")
    Call<ApiResponse<List<Integer>>> boughtAlbums();

    @FormUrlEncoded
    @POST("albums/redeem")
    Call<ApiResponse<Album>> redeem(@Field("code") String code);

    /**
     * The records field is a single string, so the caller serializes the whole batch before the
     * call.
     */
    @FormUrlEncoded
    @POST("audio/play_records")
    Call<ApiResponse<Void>> playRecords(@Field("records") String records);

    @FormUrlEncoded
    @POST("stat/distribution_efficiency")
    Call<ApiResponse<Void>> distributionEfficiency(@Field("records") String records);
}

/*
 * Declares one call that fetches the category list, sending no cache header.
 */
package com.synenex.dudustory.api;

import com.synenex.dudustory.data.Category;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CategoryAPI {

    @GET("categories")
    Call<ApiResponse<List<Category>>> categories();
}

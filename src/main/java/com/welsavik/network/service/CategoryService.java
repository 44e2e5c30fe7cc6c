/*
 * Fetches one category by numeric key, or the whole category list with no paging parameters.
 */
package com.welsavik.network.service;

import com.welsavik.network.response.CategoriesResponse;
import com.welsavik.network.response.CategoryResponse;

import retrofit.http.GET;
import retrofit.http.Path;

public interface CategoryService {
    @GET("/categories/{key}")
    CategoryResponse getCategory(
            @Path("key") long categoryId
    );

    @GET("/categories")
    CategoriesResponse getCategories();
}

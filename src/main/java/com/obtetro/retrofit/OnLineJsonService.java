/*
 * Retrofit service for a paged GET on the items endpoint, taking a cursor, page size, active-time
 * range and cache flag, returning the raw response body.
 */
package com.obtetro.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface OnLineJsonService {
    /**
     * The path has no leading slash, so it resolves relative to the Retrofit base URL.
     */
    @GET("items")
    Call<ResponseBody> getOnLineTemplate(@Query("endCursor") String endCursor,
                                         @Query("pageSize") int pageSize,
                                         @Query("startActiveTime") String startActiveTime,
                                         @Query("endActiveTime") String endActiveTime,
                                         @Query("isClearCache") boolean isClearCache);
}

/*
 * Retrofit calls for fetching briefing config by version and polling results.
 */
package com.alnovia.aicymanager.briefing

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query
import retrofit2.http.Url

interface Api {
    @GET("/android/unauth/aicyhousekeeper/getConfig")
    suspend fun getConfig(@Query("version") version: String): ConfigBean

    /**
     * The caller supplies the full poll address; fid goes as a query parameter and access_token as
     * a header.
     */
    @Headers("Content-Type: application/json; charset=UTF-8")
    @GET
    suspend fun pollResult(
        @Url url: String,
        @Query("fid") fid: String,
        @Header("access_token") token: String
    ): PollBean

}

/*
 * Declares Retrofit endpoints for a preparator: logging in with an auth body, and listing the
 * returns of one mission request inside a date window with extra headers.
 */
package com.briraren.app.core.net.request

import com.briraren.app.core.model.AuthRequest
import com.briraren.app.core.model.server.ReturnsResult
import com.briraren.app.core.model.server.UserResult
import org.joda.time.DateTime
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

interface PreparatorService {
    @POST("preparator/auth")
    suspend fun auth(@Body request: AuthRequest): UserResult

    /**
     * As with missions, datelimit_before carries the window's end and datelimit_after its start.
     */
    @GET("preparator/returns")
    suspend fun getReturns(
        @Query("missionrequest_id") missionId: String,
        @Query("datelimit_before") filterEndDate: DateTime,
        @Query("datelimit_after") filterStartDate: DateTime,
        @HeaderMap headers: Map<String, String>,
    ): ReturnsResult
}

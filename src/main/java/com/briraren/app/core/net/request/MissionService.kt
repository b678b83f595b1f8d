/*
 * Declares Retrofit endpoints for mission requests: listing them inside a date window with
 * caller-supplied headers, and accepting one by sending a modification body. Both calls suspend,
 * so they must run inside a coroutine.
 */
package com.briraren.app.core.net.request

import com.briraren.app.core.model.server.MissionsResult
import com.briraren.app.core.model.server.ModifyMissionRequest
import com.briraren.app.core.model.server.SimpleResponse
import org.joda.time.DateTime
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.PUT
import retrofit2.http.Query

interface MissionService {
    /**
     * The datelimit_before parameter takes the window's end and datelimit_after its start.
     */
    @GET("preparator/missionrequests")
    suspend fun getAll(
        @Query("datelimit_before") filterEndDate: DateTime,
        @Query("datelimit_after") filterStartDate: DateTime,
        @HeaderMap headers: Map<String, String>,
    ): MissionsResult

    @PUT("preparator/missionrequest/accept")
    suspend fun accept(
        @Body acceptMissionRequest: ModifyMissionRequest,
    ): SimpleResponse
}

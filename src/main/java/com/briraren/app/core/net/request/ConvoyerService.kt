/*
 * Retrofit interface for conveyor convoy calls: listing convoys in a date window, and starting,
 * ending, meeting or accepting a convoy. Both updateConvoy overloads send a PUT to the same path,
 * so the body type alone decides which request goes out. Each call returns a nullable result.
 */
package com.briraren.app.core.net.request

import com.briraren.app.core.model.AcceptConvoyRequest
import com.briraren.app.core.model.ConvoyMeetRequest
import com.briraren.app.core.model.EndConvoyRequest
import com.briraren.app.core.model.StartConvoyRequest
import com.briraren.app.core.model.server.ConvoyResult
import com.briraren.app.core.model.server.ConvoysResult
import org.joda.time.DateTime
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface ConvoyerService {
    /**
     * The query keys and parameter names are crossed: datelimit_before carries filterEndDate and
     * datelimit_after carries filterStartDate.
     */
    @GET("conveyor/convoys")
    suspend fun getConvoys(
        @Query("datelimit_before") filterEndDate: DateTime,
        @Query("datelimit_after") filterStartDate: DateTime,
        @HeaderMap headers: Map<String, String>,
    ): ConvoysResult?

    @PUT("conveyor/convoy")
    suspend fun updateConvoy(@Body params: StartConvoyRequest): ConvoyResult?

    @PUT("conveyor/convoy")
    suspend fun updateConvoy(@Body params: EndConvoyRequest): ConvoyResult?

    @POST("conveyor/convoy/meet")
    suspend fun sendMeetAddress(@Body params: ConvoyMeetRequest): ConvoyResult?

    @POST("conveyor/convoy/accept")
    suspend fun acceptConvoy(@Body params: AcceptConvoyRequest): ConvoyResult?
}

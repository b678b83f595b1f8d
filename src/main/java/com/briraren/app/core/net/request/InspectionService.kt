package com.briraren.app.core.net.request

import com.briraren.app.core.model.InspectionStatusRequest
import com.briraren.app.core.model.server.PostDamageResult
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Both calls send the same InspectionStatusRequest and differ only in path. Choose the method that
 * matches the preparator or conveyor flow.
 */
interface InspectionService {
    /**
     * Sends an InspectionStatusRequest to the server.
     *
     * @param params The InspectionStatusRequest to send.
     *
     * @return A PostDamageResult object.
     */
    @POST("preparator/inspection")
    suspend fun inspection(@Body params: InspectionStatusRequest): PostDamageResult?

    /**
     * Sends an InspectionStatusRequest to the server for the conveyor.
     *
     * @param params The InspectionStatusRequest to send.
     *
     * @return A PostDamageResult object.
     */
    @POST("conveyor/inspection")
    suspend fun inspectionConvoyer(@Body params: InspectionStatusRequest): PostDamageResult?
}

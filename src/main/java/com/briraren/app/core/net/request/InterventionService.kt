package com.briraren.app.core.net.request

import com.briraren.app.core.model.CreateInterventionRequest
import com.briraren.app.core.model.server.InterventionResult
import com.briraren.app.core.model.server.SimpleResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Used to talk to the endpoints which manages interventions.
 */
interface InterventionService {

    /**
     * Sends a CreateInterventionRequest to the server.
     *
     * @param params The CreateInterventionRequest to send.
     *
     * @return an [InterventionResult] object.
     */
    @POST("preparator/intervention")
    suspend fun create(@Body params: CreateInterventionRequest): InterventionResult?

    /**
     * Sends a delete request to the server.
     *
     * @param interventionId The id of the intervention to cancel.
     *
     * @return a [SimpleResponse] object.
     */
    @DELETE("preparator/intervention")
    suspend fun cancel(@Query("intervention_id") interventionId: String): SimpleResponse?
}

/*
 * Retrofit interface with one suspend call that posts a ForgotPasswordRequest body to
 * password/forgotten.
 */
package com.briraren.app.core.net.request

import com.briraren.app.core.model.ForgotPasswordRequest
import com.briraren.app.core.model.server.SimpleResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthService {
    @POST("password/forgotten")
    suspend fun forgotPassword(@Body param: ForgotPasswordRequest): SimpleResponse?
}

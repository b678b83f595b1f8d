/*
 * Declares Retrofit calls that read and replace the current user, both on the user path and
 * returning the user.
 */
package com.briraren.app.core.net.request

import com.briraren.app.core.model.UserUpdateRequest
import com.briraren.app.core.model.server.UserResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface UserService {
    @GET("user")
    suspend fun getCurrent(): UserResult

    @PUT("user")
    suspend fun update(@Body request: UserUpdateRequest): UserResult
}

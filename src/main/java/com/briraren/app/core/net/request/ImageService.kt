/*
 * Retrofit interface that uploads an image as a multipart POST, sending the file together with its
 * image_id.
 */
package com.briraren.app.core.net.request

import com.briraren.app.core.model.server.ImageUploadResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ImageService {
    @Multipart
    @POST("image")
    suspend fun upload(@Part file: MultipartBody.Part, @Part("image_id") imageId: RequestBody): ImageUploadResponse?
}

package com.briraren.app.ui.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.briraren.app.core.manager.AsyncImageManager
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.squareup.picasso.Transformation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import kotlin.coroutines.resume

/**
 * The app's one Picasso (environment scope): loads the vehicle pictures and the report pictures,
 * and pre-caches the vehicle images that init lists. The user scope sets [imageManager], the queue
 * of pictures waiting to be uploaded.
 */
class PicassoLoader(context: Context) {
    val picasso: Picasso = Picasso.Builder(context.applicationContext).build()

    var imageManager: AsyncImageManager? = null

    /** Downloads the image into Picasso's cache; true once it is there. */
    suspend fun cacheImage(url: String, tag: Any?): Boolean = suspendCancellableCoroutine { cont ->
        val request = picasso.load(url)
        tag?.let { request.tag(it) }
        request.fetch(object : Callback {
            override fun onSuccess() = cont.resume(true)
            override fun onError(e: Exception?) = cont.resume(false)
        })
    }

    fun load(imageView: ImageView, url: String?, @DrawableRes placeholder: Int) {
        picasso.load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    fun loadInto(url: String?, target: Target) = picasso.load(url).into(target)

    fun loadUrl(url: String?, target: Target) = picasso.load(url).into(target)

    fun loadFile(file: File, target: Target) = picasso.load(file).into(target)

    fun load(file: File, target: Target) = loadFile(file, target)

    fun load(url: String?, target: Target) = loadUrl(url, target)

    /**
     * For a picture from the server (already upright: its EXIF turn was applied before the upload),
     * turns a landscape picture a quarter turn so it fills the portrait full-screen view.
     */
    fun applyAndRotateIfNeeded(path: String): Transformation = object : Transformation {
        override fun transform(source: Bitmap): Bitmap {
            if (source.width <= source.height) return source
            val rotated = Bitmap.createBitmap(source, 0, 0, source.width, source.height, Matrix().apply { postRotate(90f) }, true)
            if (rotated != source) source.recycle()
            return rotated
        }

        override fun key(): String = "rotateIfNeeded:$path"
    }
}

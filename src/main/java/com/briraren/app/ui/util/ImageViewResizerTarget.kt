package com.briraren.app.ui.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Picasso target of the damage screens: shows the loaded picture in [getImageView] scaled to
 * [getTargetWidth] (height kept in proportion), the placeholder while loading and the error
 * picture when the load fails. A width of 0 keeps the loaded width; a resource of 0 shows none.
 */
interface ImageViewResizerTarget : Target {
    fun getImageView(): ImageView
    fun getTargetWidth(): Int = 0
    fun getPlaceholderResId(): Int = 0
    fun getErrorResId(): Int

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom?) {
        val width = getTargetWidth().takeIf { it > 0 } ?: bitmap.width
        val height = (bitmap.height.toLong() * width / bitmap.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
        getImageView().setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true))
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        getErrorResId().takeIf { it != 0 }?.let { getImageView().setImageResource(it) }
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        getPlaceholderResId().takeIf { it != 0 }?.let { getImageView().setImageResource(it) }
    }
}

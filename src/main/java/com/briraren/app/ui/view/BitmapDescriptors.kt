/*
 * Loads the drawable resource, draws it at its intrinsic size onto a new ARGB_8888 bitmap and
 * wraps that bitmap as a Google Maps marker icon; a resource that cannot be loaded gives null.
 */
package com.briraren.app.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

/**
 * Map marker icon from any drawable (vector ones included, which BitmapDescriptorFactory.fromResource can't read).
 */
fun bitmapDescriptorFromDrawable(context: Context, @DrawableRes drawableRes: Int): BitmapDescriptor? {
    val drawable = ContextCompat.getDrawable(context, drawableRes) ?: return null
    // Bounds must be set before drawing: a drawable paints only inside its bounds, which start
    // empty.
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    drawable.draw(Canvas(bitmap))
    return BitmapDescriptorFactory.fromBitmap(bitmap)
}

package com.briraren.app.core.model.server

import androidx.annotation.DrawableRes

/**
 * One face of a car model as the face review draws it: the picture of the vehicle's face, and the
 * drawable shown while it loads or when the model has none.
 */
data class VehicleFacePicture(
    val faceUrl: String?,
    @DrawableRes val placeholderDrawableRes: Int
)

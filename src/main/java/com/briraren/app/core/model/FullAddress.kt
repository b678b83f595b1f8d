package com.briraren.app.core.model

import android.os.Parcelable

/**
 * Concrete subclasses must implement writeToParcel, describeContents and provide their own
 * CREATOR.
 */
abstract class FullAddress : Parcelable {
    // The parts of an address and its two display lines, as DeliveryAddress gives them.
    abstract val streetNumber: String?
    abstract val streetName: String?
    abstract val city: String?
    abstract val zipCode: String?
    abstract val countryCode: String?
    abstract fun formatLine1(): String
    abstract fun formatLine2(): String
}

package com.briraren.app.core.model

import android.os.Parcelable

/**
 * Concrete subclasses must implement writeToParcel, describeContents and provide their own
 * CREATOR.
 */
abstract class FullAddress : Parcelable

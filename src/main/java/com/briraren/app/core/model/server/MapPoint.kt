/*
 * Sealed Parcelable base; its subclasses must sit in this package and module.
 */
package com.briraren.app.core.model.server

import android.os.Parcelable

sealed class MapPoint : Parcelable

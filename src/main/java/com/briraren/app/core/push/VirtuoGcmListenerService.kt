/*
 * Concrete service that uses the base push handling and adds no behavior of its own.
 */
package com.briraren.app.core.push

import android.annotation.SuppressLint

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
class VirtuoGcmListenerService : BaseVirtuoGcmListenerService()

/*
 * Gives callers a Handler that runs posted work on the main thread.
 */
package com.briraren.app.core.util

import android.os.Handler
import android.os.Looper

class ThreadHelper {

    val mainHandler = Handler(Looper.getMainLooper())

}

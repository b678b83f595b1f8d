// Stand-in for the googledirection library: the answer of a route request.
package com.akexorcist.googledirection

import com.akexorcist.googledirection.model.Direction

/** Receives the route or the failure of GoogleDirection.Request.execute. */
interface DirectionCallback {
    fun onDirectionSuccess(direction: Direction?, rawBody: String?)
    fun onDirectionFailure(t: Throwable?)
}

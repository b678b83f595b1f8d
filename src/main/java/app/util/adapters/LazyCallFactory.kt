package app.util.adapters

import com.amplitude.util.Provider
import okhttp3.Call
import okhttp3.Request

/**
 * A [Call.Factory] that delegates to a factory taken from a [Lazy] or a [Provider].
 */
class LazyCallFactory : Call.Factory {

    /**
     * 0 means source is a Lazy and 1 means a Provider; the constructor used sets it once.
     */
    val selector: Int
    val source: Any

    constructor(source: Provider<Call.Factory>)
    {
        selector = 1
        this.source = source
    }

    constructor(source: Lazy<Call.Factory>) {
        selector = 0
        this.source = source
    }

    override fun newCall(request: Request): Call {
        return when(selector)
        {
            // Resolved on each request, so the Lazy initialises on first use and the Provider's
            // get() runs every time.
            0 -> ((source as Lazy<*>).value as Call.Factory).newCall(request)
            else -> ((source as Provider<*>).get() as Call.Factory).newCall(request)
        }
    }
}

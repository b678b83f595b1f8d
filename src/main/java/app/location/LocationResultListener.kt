/*
 * Routes both outcomes of a Play services location task into one callback: success passes the
 * Location, possibly null, and failure passes the Exception.
 */
package app.location

import android.location.Location
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

class LocationResultListener(
    val callback: (Any?) -> Unit,
    val kind: Int,
) : OnSuccessListener<Location?>, OnFailureListener {
    override fun onSuccess(location: Location?) {
        callback(location)
    }

    override fun onFailure(exception: Exception) {
        callback(exception)
    }
}

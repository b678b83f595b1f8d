/*
 * Wraps a lambda as a click listener; every branch, including any type outside 0 to 7, passes the
 * clicked view to the same handler.
 */
package app.ui.function

import android.view.View

class Function1ClickListener(
    private val handler: (View) -> Unit,
    private val type: Int,
) : View.OnClickListener {
    /**
     * The view is forced non-null with !!, so a null v throws before the handler runs.
     */
    override fun onClick(v: View?) {
        if (type == 0) {
            handler(v!!)
        }
        else if (type == 1) {
            handler(v!!)
        }
        else if (type == 2) {
            handler(v!!)
        }
        else if (type == 3) {
            handler(v!!)
        }
        else if (type == 4) {
            handler(v!!)
        }
        else if (type == 5) {
            handler(v!!)
        }
        else if (type == 6) {
            handler(v!!)
        }
        else if (type == 7) {
            handler(v!!)
        }
        else {
            handler(v!!)
        }
    }
}

/*
 * Click listener for the car location meet screen: type 0 asks the presenter to confirm, and any
 * other type closes it.
 */
package app.ui.meet

import android.view.View
import com.briraren.app.ui.presentation.screens.carlocation.meet.CarLocationMeetViewProxy

class CarLocationMeetClickListener(
    private val viewProxy: CarLocationMeetViewProxy,
    private val type: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (type == 0) {
            viewProxy.presenter.confirm()
        } else {
            viewProxy.presenter.close()
        }
    }
}

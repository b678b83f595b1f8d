/*
 * When clicked, selects the stored index on the calendar line, passing true as selectPosition's
 * second argument.
 */
package app.ui.listeners

import android.view.View
import com.briraren.app.ui.view.CalendarLineView

class CalendarLineClickListener(
    private val calendarLine: CalendarLineView,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        calendarLine.selectPosition(index, true)
    }
}

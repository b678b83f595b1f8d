/*
 * Passes each app bar vertical offset change to the week view's parallax update.
 */
package app.week

import com.google.android.material.appbar.AppBarLayout
import com.briraren.app.ui.presentation.screens.week.WeekViewProxy

class OffsetChangeListener(private val viewProxy: WeekViewProxy) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        viewProxy.updateParallax(verticalOffset)
    }
}

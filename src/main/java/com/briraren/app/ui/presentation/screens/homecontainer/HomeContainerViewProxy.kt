/*
 * Connects the bottom navigation bar to the presenter. The proxy listens for item taps, maps each
 * menu id to a ScreenName and passes it on. The presenter then sets which item is selected and
 * whether the bar is shown. Chat is the exception: it opens without changing the selection.
 */
package com.briraren.app.ui.presentation.screens.homecontainer

import android.view.MenuItem
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.briraren.app.databinding.ActivityHomeContainerBinding
import com.briraren.presentation.viewproxy.BaseViewProxy

class HomeContainerViewProxy(
    viewBinding: ActivityHomeContainerBinding
) : BaseViewProxy<HomeContainerDef.IPresenter>(viewBinding),
    HomeContainerDef.IView,
    BottomNavigationView.OnNavigationItemSelectedListener,
    BottomNavigationView.OnNavigationItemReselectedListener {

    val binding = viewBinding

    init {
        // A null tint list keeps each menu icon's own colours instead of tinting them.
        binding.bottomView.itemIconTintList = null
        // Both listeners are this proxy, so first taps and repeated taps both reach the presenter.
        binding.bottomView.setOnNavigationItemSelectedListener(this)
        binding.bottomView.setOnNavigationItemReselectedListener(this)
    }

    override fun getNavigationId(): Int = binding.bottomView.selectedItemId

    override fun onNavigationItemReselected(item: MenuItem) {
        // Unlike a first selection, a reselection passes true as the second argument.
        presenter.navigateToScreen(HomeContainerPresenter.ScreenName.fromBottomViewId(item.itemId), true)
    }

    override fun setBottomBarVisible(visible: Boolean) {
        binding.bottomView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val screen = HomeContainerPresenter.ScreenName.fromBottomViewId(item.itemId)
        // Returning false keeps the previous item highlighted, so the bar never marks chat as
        // current.
        return if (screen == HomeContainerPresenter.ScreenName.CHAT) {
            // do not trigger a selection state change
            presenter.openChat()
            false
        } else {
            presenter.navigateToScreen(screen)
            true
        }
    }

    override fun showScreen(name: HomeContainerPresenter.ScreenName) {
        binding.bottomView.selectedItemId = name.bottomViewId
    }
}

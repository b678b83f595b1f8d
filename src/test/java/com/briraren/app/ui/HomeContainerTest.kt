/*
 * Logs in through AppDriver, lands on the home screen, then taps each bottom-navigation item in
 * turn. After each tap it checks that the navigation host's newest child fragment is the matching
 * screen, that it is resumed, and that the bar marks that item as selected.
 */
package com.briraren.app.ui

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.briraren.app.ui.presentation.screens.pool.PoolFragment
import com.briraren.app.ui.presentation.screens.profile.ProfileFragment
import com.briraren.app.ui.presentation.screens.schedule.ScheduleFragment
import com.briraren.app.ui.presentation.screens.week.WeekFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.virtuo.preparators.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The home container: its bottom tabs, from a logged-in start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeContainerTest {
    /**
     * JUnit builds a fresh instance for each test method, and so a fresh driver.
     */
    private val driver = AppDriver()

    @After
    fun tearDown() {
        // Runs after each test, whether it passed or failed, so the next test does not inherit
        // what the driver started.
        driver.stop()
    }

    @Test
    fun bottomTabsSwitchBetweenScheduleWeekPoolAndProfile() {
        val home = driver.home("paula@example.com", "secret1")
        // The home opens on the schedule tab. That is why the list below ends with schedule: the
        // last step checks going back to the start tab after leaving it.
        assertEquals(ScheduleFragment::class.java, home.shownTab().javaClass)
        // Each pair maps a menu item id to the fragment class that tab must show.
        for ((tab, screen) in listOf(
            R.id.navigation_week to WeekFragment::class.java,
            R.id.navigation_pool to PoolFragment::class.java,
            R.id.navigation_profile to ProfileFragment::class.java,
            R.id.navigation_schedule to ScheduleFragment::class.java
        )) {
            driver.tap(home, tab)
            val shown = home.shownTab()
            assertEquals(screen, shown.javaClass)
            // A fragment can be added without having reached the resumed state, so the class check
            // alone is not enough.
            assertTrue(shown.isResumed)
            // The bar's selection must follow the tap as well as the shown fragment.
            assertEquals(tab, home.requireViewById<BottomNavigationView>(R.id.bottomView).selectedItemId)
        }
    }

    /** The fragment the home's navigation host shows. */
    private fun Activity.shownTab(): Fragment =
        (this as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.last()
}

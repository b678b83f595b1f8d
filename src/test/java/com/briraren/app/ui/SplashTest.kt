/*
 * Tests what the start leads to, from driver.launch() returning the splash activity. With no
 * session the splash leads to the pivot and then login; with a stored login it loads the
 * configuration and leads to the pivot and then home. A failing configuration call shows a retry
 * button, and a retry after the failure is cleared moves on. nextScreen gives the started intent,
 * compared by class name, and open runs it as the next activity.
 */
package com.briraren.app.ui

import android.view.View
import com.briraren.app.ui.activity.PivotActivity
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerActivity
import com.briraren.app.ui.presentation.screens.login.LoginActivity
import com.briraren.app.ui.presentation.screens.splash.SplashActivity
import com.virtuo.preparators.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: what the splash screen opens, from the Application and the launcher activity on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SplashTest {
    private val driver = AppDriver()

    @After
    fun tearDown() {
        driver.stop()
    }

    /** Also the README's start command: prints the screens shown and saves a screenshot of each. */
    @Test
    fun withNoUserSplashOpensLogin() {
        val splash = driver.launch()
        assertTrue(splash is SplashActivity)
        // Saves a screenshot of the splash before moving on.
        show(splash)
        val pivot = driver.open(driver.nextScreen(splash))
        val login = driver.open(driver.nextScreen(pivot))
        assertTrue(login is LoginActivity)
        show(login)
        assertEquals(View.VISIBLE, login.requireViewById<View>(R.id.confirm_button).visibility)
    }

    @Test
    fun withUserLoggedInSplashGoesHome() {
        // Stores a session before launch, so the splash takes the logged-in path.
        driver.loggedIn("paula@example.com", "secret1")
        val splash = driver.launch()
        val pivot = driver.nextScreen(splash)
        assertEquals(PivotActivity::class.java.name, pivot.component!!.className)
        // The configuration was loaded on the way.
        assertTrue(driver.server.requests.contains("GET /preparator/init"))
        val home = driver.nextScreen(driver.open(pivot))
        assertEquals(HomeContainerActivity::class.java.name, home.component!!.className)
    }

    @Test
    fun configurationErrorShowsRetryAndRetrySucceeds() {
        driver.loggedIn("paula@example.com", "secret1")
        // The failures map tells the fake server which status code to answer for a request key;
        // here the configuration call gets 500.
        driver.server.failures["GET preparator/init"] = 500
        val splash = driver.launch()
        val retry = splash.requireViewById<View>(R.id.retryButton)
        driver.waitUntil("the retry button") { retry.visibility == View.VISIBLE }

        // Clearing the map lets the next init call succeed, so the retry moves to the pivot.
        driver.server.failures.clear()
        retry.performClick()
        val pivot = driver.nextScreen(splash)
        assertEquals(PivotActivity::class.java.name, pivot.component!!.className)
    }

    private fun show(activity: android.app.Activity) {
        val name = activity.javaClass.simpleName
        // Saves to the SCREENSHOTS_DIR environment variable's folder, or target/screenshots when
        // it is unset, in a file named after the activity class.
        val file = driver.screenshot(activity, File(System.getenv("SCREENSHOTS_DIR") ?: "target/screenshots", "$name.png"))
        println("Screen shown: $name (screenshot: ${file.absolutePath})")
    }
}

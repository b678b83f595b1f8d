/*
 * Covers the login and forgot-password screens, reached by launching the app with no session and
 * following splash to pivot to login. driver.nextScreen returns the intent an activity started,
 * and driver.open turns it into a running activity, so asserts can check where a screen leads
 * before opening it. Failures are checked through the snack container's texts, error views, the
 * driver's count of auth requests, and screensOpenedBy staying empty.
 */
package com.briraren.app.ui

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.briraren.app.ui.activity.PivotActivity
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerActivity
import com.briraren.app.ui.presentation.screens.forgotpassword.ForgotPasswordActivity
import com.briraren.app.ui.presentation.screens.login.LoginActivity
import com.briraren.app.ui.view.PopinEditText
import com.virtuo.preparators.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The login and forgot-password screens, reached from the launcher as a user with no session. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginTest {
    private val driver = AppDriver()

    @After
    fun tearDown() {
        driver.stop()
    }

    private fun loginScreen(): Activity {
        val splash = driver.launch()
        val pivot = driver.open(driver.nextScreen(splash))
        // Login is the second screen started after the splash, by way of the pivot.
        return driver.open(driver.nextScreen(pivot))
    }

    /**
     * Sets text on the custom PopinEditText, not on its inner EditText, so its own watchers run.
     */
    private fun Activity.type(id: Int, text: String) = requireViewById<PopinEditText>(id).setText(text)

    /**
     * Fails when the view has no click listener.
     */
    private fun Activity.tap(id: Int) = assertTrue(requireViewById<View>(id).performClick())

    /**
     * Joins the texts of all the container's children with spaces. It is empty while there are no
     * children, and it throws if a child is not a TextView.
     */
    private fun Activity.snackText(): String =
        requireViewById<android.view.ViewGroup>(R.id.snackContainer).let { snack ->
            (0 until snack.childCount).joinToString(" ") { (snack.getChildAt(it) as android.widget.TextView).text.toString() }
        }

    @Test
    fun logInWithSeededUserOpensHome() {
        val login = loginScreen()
        login.type(R.id.emailInput, "paula@example.com")
        login.type(R.id.passwordInput, "secret1")
        login.tap(R.id.confirm_button)
        // The started intent is checked by class name before anything is opened.
        val pivot = driver.nextScreen(login)
        assertEquals(PivotActivity::class.java.name, pivot.component!!.className)
        // Login finishes itself, so back does not return to it.
        assertTrue(login.isFinishing)
        val home = driver.nextScreen(driver.open(pivot))
        assertEquals(HomeContainerActivity::class.java.name, home.component!!.className)
    }

    @Test
    fun wrongPasswordShowsErrorAndStays() {
        val login = loginScreen()
        login.type(R.id.emailInput, "paula@example.com")
        login.type(R.id.passwordInput, "wrong-password")
        login.tap(R.id.confirm_button)
        driver.waitUntil("the error message") { login.snackText().isNotEmpty() }
        // A wrong password causes exactly one auth request, with no retry.
        assertEquals(1, driver.authRequests())
        assertEquals(View.VISIBLE, login.requireViewById<View>(R.id.passwordError).visibility)
        assertFalse(login.isFinishing)
        // No activity was started, so the user stays on login.
        assertTrue(driver.screensOpenedBy(login).isEmpty())
    }

    @Test
    fun emptyOrMalformedEmailIsRefusedBeforeAnyRequest() {
        val login = loginScreen()
        val button = login.requireViewById<View>(R.id.confirm_button)
        // Empty, with no domain, and with no @ sign.
        for (email in listOf("", "paula@", "paula.example.com")) {
            login.type(R.id.emailInput, email)
            login.type(R.id.passwordInput, "secret1")
            // The button is already disabled before any submit.
            assertFalse(button.isEnabled)
            // The keyboard's done action on the password runs the same validation as the button.
            login.requireViewById<PopinEditText>(R.id.passwordInput).requireViewById<EditText>(R.id.editText)
                .onEditorAction(EditorInfo.IME_ACTION_DONE)
            val emailInput = login.requireViewById<PopinEditText>(R.id.emailInput)
            driver.waitUntil("the e-mail error") {
                // The error view must be visible and the popin's error must equal the email_error
                // resource.
                emailInput.requireViewById<View>(R.id.error).visibility == View.VISIBLE &&
                    emailInput.error.toString() == login.getString(R.string.email_error)
            }
        }
        // All three inputs were refused without any auth request.
        assertEquals(0, driver.authRequests())
        assertTrue(driver.screensOpenedBy(login).isEmpty())
    }

    @Test
    fun forgotPasswordSendsTheEmailAndShowsSuccess() {
        val login = loginScreen()
        login.tap(R.id.forgot_password_textview)
        val forgot = driver.open(driver.nextScreen(login))
        forgot.type(R.id.email, "carl@example.com")
        // The email goes to the forgot-password endpoint, and the snack shows the success resource
        // text.
        forgot.tap(R.id.confirm)
        driver.waitUntil("the success message") { forgot.snackText().isNotEmpty() }
        assertEquals(forgot.getString(R.string.forgot_password_success), forgot.snackText())
        assertTrue(driver.server.requests.contains("POST /password/forgotten"))
    }
}

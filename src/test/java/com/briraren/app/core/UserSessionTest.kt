/*
 * Checks UserManager's session handling against the BackendServer. A login stores the session
 * cookie and the user and posts one UserUpdateEvent. A wrong password fails with status 499.
 * refreshUser sends the stored cookie, and it logs out on a 401. logout clears the stored cookie,
 * after which refreshUser fails with "Not connected".
 */
package com.briraren.app.core

import android.app.Application
import com.briraren.app.core.bus.RxBus
import com.briraren.app.core.bus.event.UserUpdateEvent
import com.briraren.app.core.manager.UserManager
import com.briraren.app.core.net.findApiException
import com.briraren.app.core.util.VPreference
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Log in, wrong password, refresh of the user and log out, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserSessionTest {
    private lateinit var core: CoreTestEnvironment

    @Before
    fun setUp() {
        core = CoreTestEnvironment().start()
    }

    @After
    fun tearDown() = core.stop()

    private fun logIn(login: String, password: String): UserManager = core.logIn(login, password)

    @Test
    fun logIn_storesTheCookieAndTheUser() {
        // Subscribed before the login so the event posted during it is recorded.
        val events = core.koin.get<RxBus>().subject.filter { it is UserUpdateEvent }.test()

        val userManager = logIn("paula@example.com", "secret1")

        assertTrue(userManager.isConnected())
        assertTrue(userManager.sessionCookie!!.startsWith("sid="))
        // The cookie held in memory matches the one stored under the session preference key.
        assertEquals(userManager.sessionCookie, core.koin.get<VPreference>().defaultPreferences.getString("__pref_cookie_session", null))
        assertEquals("u-prep", userManager.user!!.id)
        assertTrue(userManager.user!!.isUserPreparator)
        assertFalse(userManager.user!!.isUserConvoyor)
        // Exactly one UserUpdateEvent is posted for the login.
        events.assertValueCount(1)
    }

    @Test
    fun logIn_withAWrongPassword_isABadPassword() {
        try {
            logIn("paula@example.com", "wrong")
            fail()
        } catch (e: Exception) {
            val api = e.findApiException()!!
            // A wrong password comes back as status 499, and isBadPassword reads true for it.
            assertEquals(499, api.statusCode)
            assertTrue(api.isBadPassword)
        }
        // A failed login leaves the manager disconnected.
        assertFalse(core.user.get<UserManager>().isConnected())
    }

    @Test
    fun refreshUser_sendsTheCookieBack() = runBlocking {
        val userManager = logIn("carl@example.com", "secret2")

        val result = userManager.refreshUser()
        userManager.updateUser(result)

        assertEquals("u-conv", userManager.user!!.id)
        // The server records each cookie it receives. The last one is the cookie the refresh sent.
        assertEquals(userManager.sessionCookie, core.server.cookies.last())
        assertTrue(userManager.user!!.isUserConvoyor)
    }

    @Test
    fun refreshUser_afterTheSessionEnded_logsOut() = runBlocking {
        val userManager = logIn("carl@example.com", "secret2")
        // With the server's sessions cleared, the cookie is no longer known, and the refresh gets
        // a 401.
        core.server.sessions.clear()

        try {
            userManager.refreshUser()
            fail()
        } catch (e: Exception) {
            assertEquals(401, e.findApiException()!!.statusCode)
        }
        assertFalse(userManager.isConnected())
        // After the 401 the manager is disconnected and its user is null.
        assertNull(userManager.user)
    }

    @Test
    fun logOut_clearsTheCookie() {
        val userManager = logIn("paula@example.com", "secret1")

        userManager.logout(core.app)

        assertFalse(userManager.isConnected())
        // logout also removes the cookie from the default preferences.
        assertNull(core.koin.get<VPreference>().defaultPreferences.getString("__pref_cookie_session", null))
        try {
            runBlocking { userManager.refreshUser() }
            fail()
        } catch (e: Exception) {
            // Once logged out, refreshUser fails with this exact message.
            assertEquals("Not connected", e.message)
        }
    }
}

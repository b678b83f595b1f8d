/*
 * Tests the home container's lists, reading rows straight from each JobItemRecyclerAdapter's
 * items. PoolJob rows give jobs and PoolHeader rows give header texts. Taps go through touch(),
 * which sends real down and up events to the window, so a view hidden behind another can't be
 * tapped by accident; driver.tap and performClick are used where hit-testing is not the point.
 * Tests wait on adapter contents or on counts of the fake server's logged requests, and compare
 * jobs by interventionRef. Some tests change seeded statuses before logging in, so the first fetch
 * already sees them.
 */
package com.briraren.app.ui

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.briraren.app.core.manager.UserManager
import com.briraren.app.core.model.JobInterface
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailFragment
import com.briraren.app.ui.presentation.screens.pool.JobItemRecyclerAdapter
import com.briraren.app.ui.presentation.screens.pool.PoolHeader
import com.briraren.app.ui.presentation.screens.pool.PoolJob
import com.briraren.app.ui.presentation.screens.splash.SplashActivity
import com.briraren.app.ui.view.PopinEditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.virtuo.preparators.R
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The job lists of the home container (schedule, week, pool, search, profile), from the program's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JobListsTest {
    private val driver = AppDriver()

    @After
    fun tearDown() {
        driver.stop()
    }

    /**
     * An adapter that is missing or of another type gives an empty list instead of throwing, so
     * waits can poll before the list is set up.
     */
    private fun Activity.jobs(list: Int): List<JobInterface> =
        ((requireViewById<RecyclerView>(list).adapter as? JobItemRecyclerAdapter)?.items ?: emptyList())
            .filterIsInstance<PoolJob>().map { it.job }

    /**
     * Header texts only, in list order. Tests check only that some are present.
     */
    private fun Activity.headers(list: Int): List<String> =
        ((requireViewById<RecyclerView>(list).adapter as? JobItemRecyclerAdapter)?.items ?: emptyList())
            .filterIsInstance<PoolHeader>().map { it.header.text }

    /** Taps an item of the shown tab's toolbar menu. */
    private fun Activity.menuTap(item: Int) {
        // performIdentifierAction returns false if no menu item or listener handled the id, which
        // fails the assert.
        assertTrue(requireViewById<Toolbar>(R.id.mat_toolbar).menu.performIdentifierAction(item, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps [view] as a finger does: a touch at its centre goes to the window, which hands it to what is drawn there. */
    private fun touch(view: View) {
        // getLocationInWindow fills the top-left corner in window coordinates. A 40×20 view at
        // (100, 200) is touched at (120, 210).
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        // A point outside the root view, or a view not shown, would be a tap that silently lands
        // nowhere, so the test fails on it instead.
        assertTrue("a view off the screen", view.isShown && x >= 0 && y >= 0 && x < view.rootView.width && y < view.rootView.height)
        // Down then up at the same point, each with its own uptime stamp, as one tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            // Dispatching at the root goes through the whole view hierarchy's hit-testing, so
            // whatever is drawn on top at that point gets the touch.
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the pool's filter panel from the toolbar, taps the filter [chip], then Apply, and waits for the panel to slide away. */
    private fun Activity.applyPoolFilter(chip: Int) {
        val panel = requireViewById<View>(R.id.filterBackground)
        touch(requireViewById(R.id.action_filters))
        // translationY of 0 with the panel shown means the slide-in has finished. Touching the
        // chip earlier could miss it.
        driver.waitUntil("the filter panel") { panel.isShown && panel.translationY == 0f }
        touch(requireViewById(chip))
        touch(requireViewById(R.id.filterConfirm))
        // The panel counts as gone once it has moved down by at least its own height.
        driver.waitUntil("the filter panel gone") { panel.translationY >= panel.height }
    }

    /**
     * Counts log entries equal to the "METHOD /path" string, so a path with a query or a different
     * method does not count.
     */
    private fun requests(path: String) = driver.server.requests.count { it == path }

    /**
     * A set, so row order and duplicate rows don't affect comparisons.
     */
    private fun Activity.refs(list: Int) = jobs(list).map { it.interventionRef }.toSet()

    /** Taps the row of job [ref] in [list] and returns the job detail that opens. */
    private fun Activity.openDetail(list: Int, ref: String): JobDetailFragment {
        val recycler = requireViewById<RecyclerView>(list)
        // The ref must be listed; position is the adapter index counting header rows too.
        val position = (recycler.adapter as JobItemRecyclerAdapter).items.indexOfFirst { it is PoolJob && it.job.interventionRef == ref }
        recycler.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        // Scrolling then idling lays the row out; findViewHolderForAdapterPosition returns null
        // for rows not laid out, which !! turns into a failure.
        touch(recycler.findViewHolderForAdapterPosition(position)!!.itemView)
        var detail: JobDetailFragment? = null
        driver.waitUntil("the job detail") {
            // The detail is searched among the children of each top-level fragment, which is where
            // the nav host keeps it.
            detail = (this as FragmentActivity).supportFragmentManager.fragments
                .flatMap { it.childFragmentManager.fragments }.filterIsInstance<JobDetailFragment>().firstOrNull()
            detail?.view != null
        }
        return detail!!
    }

    @Test
    fun scheduleListsTheUsersJobsAndPullToRefreshFetchesAgain() {
        val home = driver.home("carl@example.com", "secret2")
        driver.waitUntil("the schedule's jobs") { home.jobs(R.id.recycler_view).isNotEmpty() }
        // Carl's accepted convoy; the pending ones and the pending missions stay in the pool.
        assertEquals(setOf("c-3"), home.refs(R.id.recycler_view))
        assertTrue(home.headers(R.id.recycler_view).isNotEmpty())

        // The count before the refresh, so the wait below needs a new fetch rather than the
        // initial one.
        val before = requests("GET /conveyor/convoys")
        val swipe = home.requireViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The user's pull ends in the layout's refresh listener, which the screen set.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Calling onRefresh directly does not set the spinner, so this checks that the screen's
        // listener itself turned it on.
        assertTrue(swipe.isRefreshing)
        // The refresh is done only when a new convoys fetch was logged and the spinner is off
        // again.
        driver.waitUntil("a second fetch") { requests("GET /conveyor/convoys") > before && !swipe.isRefreshing }
        assertEquals(setOf("c-3"), home.refs(R.id.recycler_view))
    }

    @Test
    fun emptyScheduleOffersThePool() {
        val home = driver.home("paula@example.com", "secret1")
        val goToPool = home.requireViewById<View>(R.id.noJobButton)
        // This user has no job, so the schedule shows its empty state with the button once loading
        // ends.
        driver.waitUntil("the empty schedule") { goToPool.visibility == View.VISIBLE }
        driver.tap(home, R.id.noJobButton)
        assertEquals(R.id.navigation_pool, home.requireViewById<BottomNavigationView>(R.id.bottomView).selectedItemId)
        // filterConfirm exists only once the pool screen is inflated, which tells the pool apart
        // from the schedule sharing the recycler_view id.
        driver.waitUntil("the pool's jobs") { home.findViewById<View>(R.id.filterConfirm) != null && home.jobs(R.id.recycler_view).isNotEmpty() }
    }

    @Test
    fun poolListsOpenJobsUnderDateHeadersAndFiltersNarrowThem() {
        val home = driver.home("carl@example.com", "secret2")
        driver.tap(home, R.id.navigation_pool)
        driver.waitUntil("the pool's jobs") { home.jobs(R.id.recycler_view).isNotEmpty() }
        val all = home.jobs(R.id.recycler_view)
        assertTrue(home.headers(R.id.recycler_view).isNotEmpty())
        // The pool holds open jobs only, so none is completed.
        assertTrue(all.none { it.isCompleted })

        // Filters: convoys off, then Apply; the panel goes, and a tap on a row opens its job.
        home.applyPoolFilter(R.id.convoysFilter)
        val narrowed = home.jobs(R.id.recycler_view)
        // Turning convoys off must remove at least one row, so the seed's pool must hold a convoy.
        assertTrue(narrowed.size < all.size)
        // The opened detail's jobId argument equals the tapped row's ref, which shows the tap
        // reached that row.
        assertEquals(narrowed.first().interventionRef, home.openDetail(R.id.recycler_view, narrowed.first().interventionRef).requireArguments().getString("jobId"))
    }

    /** Opens the pool, taps the row of job [ref], then [button] in its detail, and returns the detail. */
    private fun Activity.tapInPoolDetail(ref: String, button: Int): JobDetailFragment {
        touch(requireViewById(R.id.navigation_pool))
        // Waits for the ref itself, since the pool can show rows before the wanted job is in them.
        driver.waitUntil("the pool's jobs") { ref in refs(R.id.recycler_view) }
        return openDetail(R.id.recycler_view, ref).also { touch(it.requireView().requireViewById(button)) }
    }

    @Test
    fun aJobDeclinedInItsDetailIsListedByThePoolsDeclinedFilter() {
        val home = driver.home("carl@example.com", "secret2")
        // Decline opens a dialog on the detail, and the back press closes it so the pool is
        // reachable again.
        home.tapInPoolDetail("c-2", R.id.declineButton).requireDialog().onBackPressed()
        // The list must be non-empty as well, so an empty list during reload doesn't pass as the
        // job being gone.
        driver.waitUntil("the pool without the declined job") { home.jobs(R.id.recycler_view).isNotEmpty() && "c-2" !in home.refs(R.id.recycler_view) }

        home.applyPoolFilter(R.id.declinedJobsFilter)
        // The declined filter lists the job again, with status DECLINED.
        driver.waitUntil("the declined job") { home.jobs(R.id.recycler_view).any { it.interventionRef == "c-2" && it.jobStatus == JobInterface.Status.DECLINED } }
    }

    @Test
    fun weekShowsTheChosenDaysJobsAndStationFilterNarrowsThem() {
        // Carl has taken a mission (its returns at Gare de Lyon) and tomorrow's convoy (Gare de Lyon to Orly).
        driver.server.seed.missions.getValue("m-1").addProperty("status", "accepted")
        // Both statuses change before login, so the week screen's first fetch already has them.
        driver.server.seed.convoys.getValue("c-2").addProperty("status", "accepted")
        val home = driver.home("carl@example.com", "secret2")
        driver.tap(home, R.id.navigation_week)
        // A day with no job collapses the bar to the toolbar and the calendar, whose days a tap still reaches.
        val days = home.requireViewById<ViewGroup>(R.id.dateNumbers)
        // Child 3 of the date row is a day with no job, per the comment above.
        touch(days.getChildAt(3))
        driver.waitUntil("the empty day") { home.requireViewById<View>(R.id.noJobForTheDay).isShown }
        // Advances the looper clock by one second, more than the 400 ms collapse, so the day views
        // are back in place before the next touch.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // the bar's collapse (400 ms)
        // Child 1 is the day the asserts below take as tomorrow.
        touch(days.getChildAt(1))
        driver.waitUntil("tomorrow's jobs") { home.jobs(R.id.jobRecycler).isNotEmpty() }
        // Tomorrow at midnight; the check below uses it as the day's start and the next midnight
        // as its end.
        val day = DateTime().plusDays(1).withTimeAtStartOfDay()
        val all = home.jobs(R.id.jobRecycler)
        // The day's jobs: those starting on it, or started before and still running into it.
        assertTrue(all.all { it.startDateTime.isBefore(day.plusDays(1)) && it.endDateTime.isAfter(day) })
        assertTrue(home.refs(R.id.jobRecycler).containsAll(listOf("b-1", "b-2", "c-2")))

        val chips = home.requireViewById<ChipGroup>(R.id.stationChips)
        (0 until chips.childCount).map { chips.getChildAt(it) as Chip }.first { it.text == "Orly" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val atOrly = home.refs(R.id.jobRecycler)
        assertTrue("c-2" in atOrly)
        // With the station filter on, none of the b- jobs is listed, while c-2 stays.
        assertTrue(atOrly.none { it.startsWith("b-") })
    }

    @Test
    fun aJobOneUserAcceptedIsLeftOutOfAnotherUsersSchedule() {
        // Paula takes m-1 with the Accept of its detail, then logs out; Carl logs in by typing.
        val paula = driver.home("paula@example.com", "secret1")
        val detail = paula.tapInPoolDetail("m-1", R.id.acceptButton)
        // Exactly one accept request, so the tap was sent once.
        driver.waitUntil("the accepted mission") { requests("PUT /preparator/missionrequest/accept") == 1 }
        // dialog is nullable here, so the back press is skipped when the detail has none.
        detail.dialog?.onBackPressed()
        driver.waitUntil("the home's tabs") { paula.requireViewById<View>(R.id.navigation_profile).isShown }
        touch(paula.requireViewById(R.id.navigation_profile))
        touch(paula.requireViewById(R.id.action_logout))
        // The logout confirmation is tapped through the window too.
        touch((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        // Logging out starts the splash as a new activity; peek leaves it queued for the next
        // line.
        driver.waitUntil("the splash") { shadowOf(driver.app).peekNextStartedActivity() != null }
        // Opens the started splash, then the pivot it starts, then the login screen the pivot
        // starts.
        val login = driver.open(driver.nextScreen(driver.open(driver.nextScreen(driver.open(shadowOf(driver.app).nextStartedActivity), 60000))))
        // The fields are filled directly with setText rather than by key events.
        login.requireViewById<PopinEditText>(R.id.emailInput).setText("carl@example.com")
        login.requireViewById<PopinEditText>(R.id.passwordInput).setText("secret2")
        touch(login.requireViewById(R.id.confirm_button))
        // After the login, the pivot opens and then the home activity for the second user.
        val carl = driver.open(driver.nextScreen(driver.open(driver.nextScreen(login)), 60000))

        driver.waitUntil("Carl's schedule") { carl.jobs(R.id.recycler_view).isNotEmpty() }
        // The mission taken by the first user stays out of this schedule; only this user's own
        // accepted convoy is listed.
        assertEquals(setOf("c-3"), carl.refs(R.id.recycler_view))
    }

    @Test
    fun searchFindsJobsByPlateAndByAddressAndOpensTheTappedOne() {
        driver.server.seed.missions.getValue("m-1").addProperty("status", "accepted")
        val home = driver.home("carl@example.com", "secret2")
        home.menuTap(R.id.action_search)
        val query = home.requireViewById<EditText>(R.id.searchEditText)
        // The query is set again on every poll, because the list may load after a first setText
        // and only a new text change filters it.
        driver.waitUntil("the search screen's jobs") {
            query.setText("bb-222")
            home.refs(R.id.recyclerView).isNotEmpty()
        }
        // The pending convoy with the same car is no job of Carl's.
        assertEquals(setOf("b-2"), home.refs(R.id.recyclerView))
        query.setText("zz-999")
        // A query that matches nothing shows the empty view at once, with no wait.
        assertEquals(View.VISIBLE, home.requireViewById<View>(R.id.noJobFound).visibility)
        query.setText("Orly")
        // An address search finds the convoy by its place text.
        assertEquals(setOf("c-3"), home.refs(R.id.recyclerView))
        // The found job opens its detail.
        assertEquals("c-3", home.openDetail(R.id.recyclerView, "c-3").requireArguments().getString("jobId"))
    }

    @Test
    fun profileShowsNameAndVersionAndLogOutReturnsToTheStart() {
        val home = driver.home("paula@example.com", "secret1")
        driver.tap(home, R.id.navigation_profile)
        assertEquals("Paula Prep", home.requireViewById<TextView>(R.id.userNameTextview).text.toString())
        assertTrue(home.requireViewById<TextView>(R.id.versionName).text.isNotBlank())

        home.menuTap(R.id.action_logout)
        // The logout item opens a confirmation AlertDialog and does not log out at once.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.waitUntil("the splash") { shadowOf(driver.app).peekNextStartedActivity() != null }
        val splash = shadowOf(driver.app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        // The home is finishing, so back does not return to it.
        assertTrue(home.isFinishing)
        // The session is gone: the splash goes on to login (SplashTest.withNoUserSplashOpensLogin).
        assertFalse(driver.user<UserManager>().isConnected())
    }
}

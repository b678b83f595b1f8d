package com.briraren.app.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.briraren.app.ui.presentation.screens.checklist.ChecklistFragment
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.model.CreateInterventionRequest
import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.InterventionService
import com.briraren.app.core.net.request.PreparatorService
import com.briraren.app.core.net.request.fetchReturns
import com.virtuo.preparators.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The checklist of a started intervention, opened over the logged-in home as the job detail does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChecklistTest {
    private val driver = AppDriver()

    @After
    fun tearDown() {
        driver.stop()
    }

    @Test
    fun fillTheChecklistYesNoAndTheAnswersAreKeptOnTheJob() {
        val home = driver.home("paula@example.com", "secret1")
        // The intervention as starting it in the job's detail leaves it: the server's checklist on it.
        val job = runBlocking {
            val rest = driver.env<RestServiceProvider>()
            val returned = rest.getService(PreparatorService::class.java).fetchReturns("m-1").returns.first()
            val result = rest.getService(InterventionService::class.java).create(CreateInterventionRequest(returned.bookingId, null))!!
            // Unlike AppDriver.startedIntervention, this job also carries the checklist the create
            // call returned.
            InterventionJobItem(returned, null, result.intervention).apply {
                checklist = ArrayList(result.checklist)
                jobStatus = JobInterface.Status.STARTED
            }
        }
        // Stored before navigating, since the checklist screen gets only the jobId.
        driver.user<JobManager>().updateJob(job)
        Navigation.findNavController(home, R.id.nav_host_fragment).navigate(R.id.checklist, bundleOf("jobId" to job.id))
        // Idling runs the navigation, so the fragment exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        // A dialog: its views are in the fragment's own window, not the activity's.
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val screen = host.childFragmentManager.fragments.filterIsInstance<ChecklistFragment>().single().requireView()
        val rows = screen.requireViewById<ViewGroup>(R.id.checklist)
        assertEquals(2, rows.childCount)
        val confirm = screen.requireViewById<View>(R.id.confirm)
        rows.getChildAt(0).requireViewById<View>(R.id.yesCheck).performClick()
        // With one of the two rows answered, confirm stays hidden.
        assertEquals(View.GONE, confirm.visibility)
        rows.getChildAt(1).requireViewById<View>(R.id.noCheck).performClick()
        // performClick returns true only when a click listener ran.
        assertTrue(confirm.performClick())
        shadowOf(Looper.getMainLooper()).idle()

        // waitUntil idles the main looper and polls every 20 ms, for up to 20 s by default.
        driver.waitUntil("the checklist saved on the job") { (driver.user<JobManager>().findJob(job.id) as InterventionJobItem).isChecklistDone }
        // Row 0 answered yes and row 1 no, so the answers read [true, false] in checklist order.
        assertEquals(listOf(true, false), (driver.user<JobManager>().findJob(job.id) as InterventionJobItem).checklist.map { it.answer })
    }
}

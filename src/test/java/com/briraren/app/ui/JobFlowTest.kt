/*
 * Drives the job-flow dialog screens under Robolectric through one AppDriver. Each test logs in to
 * the home container and puts a job in a started state, either on the device through JobManager or
 * in the fake backend's seed. It then navigates the nav host to a dialog destination with a jobId
 * argument, types and taps inside that dialog's own window, and waits for the result. The result
 * is read from JobManager or from the fake server's seed, requests, interventions or inspections.
 * Every UI helper idles the main looper after acting, so work posted by a click or a text change
 * has run before the next step looks.
 */
package com.briraren.app.ui

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.model.InterventionJobItem
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.server.Convoy
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.ConvoyerService
import com.briraren.app.core.net.request.fetchConvoysInRange
import com.briraren.app.ui.presentation.screens.badge.transfer.BadgeTransferKeyFragment
import com.briraren.app.ui.presentation.screens.badge.verification.BadgeVerificationFragment
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixFragment
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixFragmentArgs
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailFragment
import com.briraren.app.ui.presentation.screens.notetoops.NoteToOpsFragment
import com.briraren.app.ui.presentation.screens.reportjobissue.ReportJobIssueFragment
import com.virtuo.preparators.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The job-flow dialogs the job detail opens (key to badge and its verification, note to ops, report
 * an issue), from the logged-in home: each is opened by the nav controller as the detail's step does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JobFlowTest {
    /**
     * JUnit 4 makes a new instance of the class for each test method, so every test gets its own
     * driver.
     */
    private val driver = AppDriver()

    @After
    fun tearDown() {
        // @After runs whether the test passed or failed, so the driver is stopped after every
        // test.
        driver.stop()
    }

    /**
     * Reads from the logged-in user's JobManager, not the server. A null result is what the
     * deletion test waits for once the intervention is gone.
     */
    private fun job(id: String): JobInterface? = driver.user<JobManager>().findJob(id)

    /** Carl's home with his convoy c-3 started, as the job detail's start leaves it on the device. */
    private fun convoyerHome(): Activity = driver.home("carl@example.com", "secret2").also {
        // Blocks the test thread on the suspend fetch. first throws if no convoy has id c-3, and
        // !! fails if the fetch returns null.
        val convoy = runBlocking { driver.env<RestServiceProvider>().getService(ConvoyerService::class.java).fetchConvoysInRange()!!.convoys.first { c -> c.id == "c-3" } }
        // Only the local copy is marked started. The seed keeps its own status, which is why the
        // transfer test sets the seed to started separately and the refusal test gets a refusal
        // without it.
        convoy.jobStatus = JobInterface.Status.STARTED
        // updateJob stores the changed convoy so that screens reading JobManager see it as
        // started.
        driver.user<JobManager>().updateJob(convoy)
    }

    private fun Activity.open(destination: Int, jobId: String) {
        // Navigates the way the detail's step does: destination id plus a bundle whose jobId key
        // the dialog screens read.
        Navigation.findNavController(this, R.id.nav_host_fragment).navigate(destination, bundleOf("jobId" to jobId))
        // Runs the fragment transaction the navigation posted, so screen() can find the dialog
        // fragment afterwards.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The view of the dialog screen [T] (a dialog: its views are in its own window). */
    private inline fun <reified T : Fragment> Activity.screen(): View {
        // Dialog destinations are children of the nav host, so they are found in its
        // childFragmentManager and not in the activity's manager.
        val host = (this as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        var view: View? = null
        // The dialog's view may only exist after more looper work, so this polls. singleOrNull
        // gives null while there are zero or several screens of type T, and the wait goes on in
        // both cases.
        driver.waitUntil("the ${T::class.simpleName}") {
            view = host.childFragmentManager.fragments.filterIsInstance<T>().singleOrNull()?.view
            view != null
        }
        return view!!
    }

    private fun View.type(id: Int, text: String) {
        // requireViewById throws when the id is not under this view. setText fires the screen's
        // text watchers, and the idle runs whatever they post, such as a visibility change of the
        // confirm button.
        requireViewById<EditText>(id).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun View.tap(id: Int) {
        // performClick returns false when the view has no click listener, so the assert fails on a
        // button that does nothing.
        assertTrue(requireViewById<View>(id).performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun transferTheKeyToABadgeThenConfirmItOnTheVerification() {
        val home = convoyerHome()
        // The convoy as starting it leaves it on the backend.
        driver.server.seed.convoys.getValue("c-3").addProperty("status", "started")
        // The backend and the device now both hold c-3 as started, the state in which ending the
        // convoy with a badge is accepted.
        home.open(R.id.transferKeyToBadge, "c-3")
        home.screen<BadgeTransferKeyFragment>().apply {
            // Six digits, which lies inside the 4 to 8 digit range checked in the next test, so
            // the confirm button is shown.
            type(R.id.badgeEditText, "123456")
            tap(R.id.confirmBadgeNumber)
        }

        // The seed is read only once the verification screen is up. By then the transfer request
        // has been handled, so these asserts need no wait of their own.
        val verification = home.screen<BadgeVerificationFragment>()
        val convoy = driver.server.seed.convoys.getValue("c-3")
        assertEquals("123456", convoy.get("badge_code").asString)
        assertEquals("ended", convoy.get("status").asString)
        // A mistyped badge: Retry goes back to the transfer, and the new code replaces the first.
        verification.tap(R.id.retryBadgeTransfer)
        // Retry has returned to a fresh transfer screen, found again by type rather than reused
        // from before.
        home.screen<BadgeTransferKeyFragment>().apply {
            type(R.id.badgeEditText, "654321")
            tap(R.id.confirmBadgeNumber)
        }
        // The second confirm overwrites badge_code on the same seeded convoy object read above, so
        // polling that object sees the new code.
        driver.waitUntil("the new badge code") { convoy.get("badge_code").asString == "654321" }
        home.screen<BadgeVerificationFragment>().tap(R.id.confirmBadgeTransfer)
        // Confirm is checked on the local job: it becomes cancelable, and the next line expects
        // its key to be cleared.
        driver.waitUntil("the badge kept on the job") { (job("c-3") as Convoy).isCancelable }
        assertNull((job("c-3") as Convoy).key)
    }

    @Test
    fun badgeNumberOutsideTheCountryDigitLimitsIsNotSentAndARefusedTransferIsShown() {
        val home = convoyerHome()
        home.open(R.id.transferKeyToBadge, "c-3")
        // The confirm view is held once, so its visibility and enabled state are read live after
        // each typing step.
        val screen = home.screen<BadgeTransferKeyFragment>()
        val confirm = screen.requireViewById<View>(R.id.confirmBadgeNumber)
        // The stand-in's only country takes 4 to 8 digits.
        screen.type(R.id.badgeEditText, "123")
        // Three digits is below the four-digit minimum, so confirm stays hidden.
        assertEquals(View.GONE, confirm.visibility)
        screen.type(R.id.badgeEditText, "123456789")
        // Nine digits is above the eight-digit maximum, so confirm is hidden again.
        assertEquals(View.GONE, confirm.visibility)
        screen.type(R.id.badgeEditText, "1234")
        // Four digits is exactly the minimum, so confirm appears.
        assertEquals(View.VISIBLE, confirm.visibility)

        // The convoy is only accepted: the backend refuses to end it, the screen stays with the reason.
        screen.tap(R.id.confirmBadgeNumber)
        // Here the seed was never set to started, so the backend refuses. The wait searches the
        // dialog's view tree for the reason text.
        driver.waitUntil("the refusal shown") { screen.findViewWithText("Start the convoy first") }
        // After the refusal the button stays enabled for another try, and the local job stays not
        // cancelable.
        assertTrue(confirm.isEnabled)
        assertFalse((job("c-3") as Convoy).isCancelable)
    }

    @Test
    fun writeANoteToOpsThenEditIt() {
        val home = convoyerHome()
        // Opening the same destination a second time must show the saved note, which the second
        // block asserts before editing.
        home.open(R.id.noteToOps, "c-3")
        home.screen<NoteToOpsFragment>().apply {
            type(R.id.note, "Scratch on the left door")
            tap(R.id.confirm)
        }
        // The wait polls the job manager, so it passes only once the note has been stored on the
        // job and not just typed.
        driver.waitUntil("the note on the job") { job("c-3")?.noteToOps == "Scratch on the left door" }

        home.open(R.id.noteToOps, "c-3")
        home.screen<NoteToOpsFragment>().apply {
            // The edit field is prefilled from the job's stored note.
            assertEquals("Scratch on the left door", requireViewById<EditText>(R.id.note).text.toString())
            type(R.id.note, "Scratch on the right door")
            tap(R.id.confirm)
        }
        // The edited text replaces the first note rather than being added to it.
        driver.waitUntil("the edited note on the job") { job("c-3")?.noteToOps == "Scratch on the right door" }
    }

    /** Paula's home with an intervention started on the backend for b-1, as the job detail's start leaves it. */
    private fun startedIntervention(): Pair<Activity, InterventionJobItem> {
        val home = driver.home("paula@example.com", "secret1")
        // The pair is destructured by the tests into the home activity and the started item, whose
        // id is the job id and whose intervention.id is the server's key.
        return home to driver.startedIntervention()
    }

    /** Taps the row [index] of the report-an-issue list and says yes to its confirmation. */
    private fun View.chooseIssue(index: Int) {
        // The index is a child of linearLayout. The tests use 0 for the car missing, 1 for the car
        // too damaged and 2 for cancelling the job.
        assertTrue(requireViewById<ViewGroup>(R.id.linearLayout).getChildAt(index).performClick())
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun reportAnIssueCancelTheJobDeletesTheIntervention() {
        val (home, started) = startedIntervention()
        home.open(R.id.reportAnIssue, started.id)
        home.screen<ReportJobIssueFragment>().chooseIssue(2)

        // Both the logged DELETE request and the job's absence from JobManager are required, so
        // the local removal is checked as well as the call.
        driver.waitUntil("the intervention deleted") { driver.server.requests.contains("DELETE /preparator/intervention") && job(started.id) == null }
        // The fake server keys interventions by the intervention's own id, not by the job id used
        // for navigation.
        assertFalse(driver.server.interventions.containsKey(started.intervention.id))
    }

    @Test
    fun reportTheCarMissingIsKeptOnTheJob() {
        val (home, started) = startedIntervention()
        home.open(R.id.reportAnIssue, started.id)
        home.screen<ReportJobIssueFragment>().chooseIssue(0)

        driver.waitUntil("the car missing on the job") { (job(started.id) as InterventionJobItem).isCarMissing }
    }

    @Test
    fun reportTheCarTooDamagedOpensItsDamageReport() {
        val (home, started) = startedIntervention()
        home.open(R.id.reportAnIssue, started.id)
        home.screen<ReportJobIssueFragment>().chooseIssue(1)

        // Waits until the damage report screen exists, then reads its arguments from the nav
        // controller's current back stack entry.
        home.screen<TorreTixFragment>()
        // fromBundle parses the arguments the issue screen passed when navigating; the !! calls
        // fail if there is no entry or no arguments.
        val args = TorreTixFragmentArgs.fromBundle(Navigation.findNavController(home, R.id.nav_host_fragment).currentBackStackEntry!!.arguments!!)
        assertEquals(TorreTixViewModel.TorreTixMode.CAR_TOO_DAMAGED, args.torreTixMode)
        assertEquals(started.id, args.jobId)
    }

    @Test
    fun endAJobSendsItsReport() {
        // The intervention as reporting the car missing leaves it: the detail offers to send the report.
        val (home, started) = startedIntervention()
        // Marked locally, as choosing the car missing would do, so the detail offers to send the
        // report.
        started.isCarMissing = true
        driver.user<JobManager>().updateJob(started)
        home.open(R.id.jobDetailFragment, started.id)
        val detail = home.screen<JobDetailFragment>()
        var snack: View? = null
        // The message is searched for in the detail's own view tree, and the found view is kept so
        // it can be clicked.
        driver.waitUntil("the send-report message") { snack = detail.viewWithText("Send the report"); snack != null }
        snack!!.performClick()

        driver.waitUntil("the job done") { job(started.id)?.jobStatus == JobInterface.Status.DONE }
        // Inspections are the JSON bodies the fake server received. The match is on
        // intervention_id, not on the job id.
        driver.waitUntil("the report sent") { driver.server.inspections.any { it.get("intervention_id")?.asString == started.intervention.id } }
        // The last inspection is taken to be this report and must carry the car-missing status.
        assertEquals("missing", driver.server.inspections.last().get("vehicle_status")?.asString)
    }

    /**
     * True when any text view under this view contains text.
     */
    private fun View.findViewWithText(text: String): Boolean = viewWithText(text) != null

    /** The text view under this one whose text contains [text]. */
    private fun View.viewWithText(text: String): View? =
        if (this is android.widget.TextView && this.text.contains(text)) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).viewWithText(text) } }
}

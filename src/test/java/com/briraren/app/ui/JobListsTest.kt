package com.briraren.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.briraren.app.core.model.JobInterface
import com.briraren.app.ui.presentation.screens.pool.JobItemRecyclerAdapter
import com.briraren.app.ui.presentation.screens.pool.PoolHeader
import com.briraren.app.ui.presentation.screens.pool.PoolJob
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.virtuo.preparators.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The job lists of the home container (schedule, week, pool, search, profile), from the program's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JobListsTest {
    private val driver = AppDriver()

    @After
    fun tearDown() {
        driver.stop()
        stopKoin()
    }

    private fun home(email: String, password: String): Activity {
        driver.loggedIn(email, password)
        val pivot = driver.open(next(driver.launch()))
        return driver.open(next(pivot))
    }

    // The splash loads the configuration first: give it longer on a busy machine.
    private fun next(from: Activity): Intent {
        var intent: Intent? = null
        driver.waitUntil("a screen opened by ${from.javaClass.simpleName}", 60000) {
            intent = shadowOf(from).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    private fun Activity.tab(item: Int) {
        requireViewById<BottomNavigationView>(R.id.bottomView).selectedItemId = item
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.jobs(list: Int): List<JobInterface> =
        ((requireViewById<RecyclerView>(list).adapter as? JobItemRecyclerAdapter)?.items ?: emptyList())
            .filterIsInstance<PoolJob>().map { it.job }

    private fun Activity.headers(list: Int): List<String> =
        ((requireViewById<RecyclerView>(list).adapter as? JobItemRecyclerAdapter)?.items ?: emptyList())
            .filterIsInstance<PoolHeader>().map { it.header.text }

    @Test
    fun poolListsOpenJobsUnderDateHeadersAndFiltersNarrowThem() {
        val home = home("carl@example.com", "secret2")
        home.tab(R.id.navigation_pool)
        driver.waitUntil("the pool's jobs") { home.jobs(R.id.recycler_view).isNotEmpty() }
        val all = home.jobs(R.id.recycler_view)
        assertTrue(home.headers(R.id.recycler_view).isNotEmpty())
        assertTrue(all.none { it.isCompleted })

        // Filters: convoys off, then apply.
        home.requireViewById<View>(R.id.convoysFilter).let { (it as Chip).isChecked = false }
        home.requireViewById<View>(R.id.filterConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val narrowed = home.jobs(R.id.recycler_view)
        assertTrue(narrowed.size < all.size)
    }

}

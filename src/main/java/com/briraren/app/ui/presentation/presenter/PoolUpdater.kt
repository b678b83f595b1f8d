/*
 * Runnable that rebinds the visible pool job rows and reposts itself every INTERVAL_MS while its
 * flag is set.
 */
package com.briraren.app.ui.presentation.presenter

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.presentation.screens.pool.JobItemRecyclerAdapter
import com.briraren.app.ui.presentation.screens.pool.PoolJob
import com.briraren.app.ui.presentation.screens.pool.PoolJobViewHolder
import org.joda.time.DateTime
import java.util.concurrent.atomic.AtomicBoolean

class PoolUpdater(val recyclerView: RecyclerView) : Runnable {

    /**
     * The owner sets and clears this flag. Clearing it ends the chain after the current run.
     */
    var scheduled = AtomicBoolean(false)

    override fun run() {
        VLog.info("PoolUpdater: Update at time = ${DateTime()}")
        // Without a JobItemRecyclerAdapter it clears the flag and stops without reposting.
        val itemAdapter = (recyclerView.adapter as? JobItemRecyclerAdapter) ?: run {
            scheduled.set(false)
            return
        }

        recyclerView.children.mapNotNull {
            recyclerView.getChildViewHolder(it)
        }.forEach {
            // A row with no adapter position gives no item and is skipped.
            val item = itemAdapter.items.getOrNull(
                it.bindingAdapterPosition
            )
            val job = when (item) {
                is PoolJob -> item.job
                else -> null
            }

            if (job == null) {
                return@forEach
            }
            if (it is PoolJobViewHolder) {
                it.bind(job)
            }
        }

        if (scheduled.get()) {
            recyclerView.postDelayed(this, INTERVAL_MS)
        }
    }

    companion object {
        /**
         * 3 × 60 × 1000 = 180000 ms, which is three minutes.
         */
        val INTERVAL_MS: Long = 3 * 60 * 1000
    }
}

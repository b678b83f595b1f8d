/*
 * Pool list job item of view type 1, its id hashed from the intervention reference; lastUpdate
 * defaults to creation time and counts in equality but not in the id.
 */
package com.briraren.app.ui.presentation.screens.pool

import com.briraren.app.core.model.JobInterface
import org.joda.time.DateTime

data class PoolJob(val job: JobInterface, val lastUpdate: DateTime = DateTime()) : PoolAdapterItem(viewType = 1) {
   override val itemId get() = job.interventionRef.hashCode().toLong()
}

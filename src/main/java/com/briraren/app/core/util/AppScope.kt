package com.briraren.app.core.util

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * CoroutineScope tied to the application lifecycle.
 */
object AppScope : CoroutineScope {
	/**
	 * Main-thread work, dispatched immediately when already on the main thread.
	 */
	val mainScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

	/**
	 * CPU-intensive work.
	 */
	val defaultScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

	/**
	 * Uses plain Main rather than Main.immediate, so launches always post. SupervisorJob keeps one
	 * child's failure from cancelling the others.
	 */
	override val coroutineContext: CoroutineContext =
		SupervisorJob() + Dispatchers.Main
}

/*
 * Routing activity that sends a connected user to the home container and anyone else to login,
 * then finishes itself. It routes on a fresh create and on each new intent. A recreated instance
 * does not route and finishes in onResume, because navigating is still false. Every create,
 * including recreation, also calls flushAndNotify on the user-scoped AsyncProgrammer.
 */
package com.briraren.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.briraren.app.core.manager.AsyncProgrammer
import com.briraren.app.core.manager.UserManager
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerActivity
import com.briraren.app.ui.presentation.screens.login.LoginActivity
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

class PivotActivity : Activity() {

	/**
	 * Set by navigateNext and cleared on every pause; onResume finishes the activity whenever it
	 * is false.
	 */
	private var navigating: Boolean = false

	private val asyncProgrammer by lazy { KoinJavaComponent.getKoin().getOrCreateScope("userScope", named("User")).get<AsyncProgrammer>() }

	private val userManager by lazy { KoinJavaComponent.getKoin().getOrCreateScope("userScope", named("User")).get<UserManager>() }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		if (savedInstanceState == null) {
			navigateNext()
		}

		asyncProgrammer.flushAndNotify()
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		setIntent(intent)
		navigateNext()
	}

	override fun onResume() {
		super.onResume()

		if (!navigating) {
			finish()
		}
	}

	override fun onPause() {
		super.onPause()
		navigating = false
	}

	private fun navigateNext() {
		navigating = true

		if (userManager.isConnected()) {
			startActivityForResult(Intent(this, HomeContainerActivity::class.java), 111)
		} else {
			val intent = Intent(this, LoginActivity::class.java)
			startActivity(intent)
		}

		// Finishing right after starting the next screen keeps this activity off the back stack.
		finish()
	}

	companion object {

		fun start(context: Context) {
			val intent = Intent(context, PivotActivity::class.java)
			if (context is Activity) {
				// From an activity, clear-top with single-top reuses an existing PivotActivity in
				// the task and delivers onNewIntent to it instead of creating another.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
			} else {
				// A context that is not an activity has no task to start into, so a new task is
				// requested.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			}
			context.startActivity(intent)
		}
	}
}

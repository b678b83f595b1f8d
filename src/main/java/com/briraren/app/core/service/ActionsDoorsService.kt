/*
 * Accepts intents as an IntentService, on its worker thread, but handles none of them.
 */
package com.briraren.app.core.service

import android.app.IntentService
import android.content.Intent

class ActionsDoorsService : IntentService("ActionsDoorsService") {

  // Intentionally does nothing.
  override fun onHandleIntent(intent: Intent?) {
  }
}

/*
 * Receives a broadcast and does nothing with it, because onReceive has an empty body.
 */
package com.briraren.app.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BatteryLevelReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
  }
}

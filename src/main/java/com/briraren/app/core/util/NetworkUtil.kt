/*
 * Reports whether the active network offers internet, using the connectivity API that suits the
 * platform level.
 */
package com.briraren.app.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtil {
	fun isNetworkAvailable(context: Context): Boolean {
		val bRet: Boolean
		val connectivityManager =
			context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		// From Android 10 the capabilities of the active network are checked, and having no active
		// network returns false at once. Older versions use the NetworkInfo connected state
		// instead.
		bRet = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// check network state - Android 10 and above
			val nw = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
				?: return false
			nw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
		} else {
			// check network state - below Android 10
			val activeNetwork = connectivityManager.activeNetworkInfo
			activeNetwork != null && activeNetwork.isConnected
		}
		return bRet
	}
}

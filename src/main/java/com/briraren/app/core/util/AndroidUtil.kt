package com.briraren.app.core.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager

object AndroidUtil {

	/**
	 * This method creates a Gradient with given arguments. Returns the Gradient Drawable created.
	 */
	fun createGradientDrawable(
		startColor: Int,
		endColor: Int = startColor,
		cornerRadius: Float = 0F,
		strokeWidth: Int = 0,
		strokeColor: Int = Color.TRANSPARENT,
		orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT
	): GradientDrawable? {

		// With endColor left at its default, both stops match and the fill is solid.
		val gradientDrawable = GradientDrawable(orientation, intArrayOf(startColor, endColor))
		gradientDrawable.cornerRadius = cornerRadius
		// Draws a stroke only when both width and color are set; either left at its default means
		// no border.
		if (strokeColor != Color.TRANSPARENT && strokeWidth != 0) {
			gradientDrawable.setStroke(strokeWidth, strokeColor)
		}
		gradientDrawable.shape = GradientDrawable.RECTANGLE

		return gradientDrawable
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device density.
	 */
	fun dpToPx(dp: Int): Int {
		// Truncates toward zero. For example, 10dp at density 2.625 gives 26.25, which becomes 26.
		// This uses the system density, not the app's configuration.
		return (dp * Resources.getSystem().displayMetrics.density).toInt()
	}

	/**
	 * This methods access device's current width. Returns an integer of device's width.
	 */
	fun getScreenWidth(): Int {
		return Resources.getSystem().displayMetrics.widthPixels
	}

	/**
	 * Lowercase hex, two characters per byte, high nibble first. For example, 0x3C gives "3c" and
	 * -1 gives "ff", because masking drops the sign extension.
	 */
	fun bytesToHex(byteArray: ByteArray): String {
		val builder = java.lang.StringBuilder()
		for (b in byteArray) {
			for (j in 0..1) {
				builder.append(
					(if (j == 0) b.toInt() ushr 4 and 15 else b.toInt() and 15)
						.let {
							// 48 is the ascii '0', 97 is 'a'
							(if (it in 0..9) it + 48 else it % 10 + 97).toChar()
						}
				)
			}
		}

		return builder.toString()
	}

	/**
	 * This Function is used to hide the Keyboard forcefully from the View.
	 */
	fun hideKeyboard(activity: Activity?) {
		// A null activity does nothing.
		val hideKeyboard = view@{
			if (activity == null) return@view
			val inputMethodManager = activity
				.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			var view = activity.currentFocus
			// When nothing has focus, a new View stands in so the calls below still have a view.
			if (view == null) {
				view = View(activity)
			}
			inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
			view.clearFocus()
		}
		hideKeyboard()
	}

	fun getAppSettingsIntent(): Intent {
		val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
		// Targets the package named here, whichever app context calls this.
		intent.data = Uri.fromParts("package", "com.virtuo.preparators", null)
		return intent
	}
}

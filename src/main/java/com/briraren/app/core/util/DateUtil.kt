package com.briraren.app.core.util

import android.content.Context
import android.text.format.DateFormat
import org.joda.time.DateTime
import org.joda.time.Days

class DateUtil {
	companion object {
		/**
		 * Format a time using the right format EG: '08:30 PM' and '20:30'.
		 */
		fun formatTime(time: DateTime?, context: Context): String {
			// A null time gives an empty string.
			if (time == null) return ""
			return if (DateFormat.is24HourFormat(context)) {
				time.toString("HH:mm")
			} else {
				time.toString("hh:mm a")
			}
		}

		/**
		 * Given two DateTime, format the second one and add its day difference with the first one.
		 *
		 * Some examples:
		 * fromDate=08/09/21
		 * toDate=08/09/21
		 * 01:15 -> 01:15
		 *
		 * fromDate=08/09/21
		 * toDate=09/09/21
		 * 01:15 -> 01:15 (+1)
		 *
		 * fromDate=09/09/21
		 * toDate=08/09/21
		 * 01:15 -> 01:15 (-1)
		 */
		fun formatTimeWithDayOffset(fromDate: DateTime?, toDate: DateTime?, context: Context): String {
			// A null toDate returns "" before fromDate is checked. Otherwise fromDate must be
			// non-null, or !! throws.
			if (toDate == null) return ""
			val formattedTime = formatTime(toDate, context)
			val fromDateMidnight = fromDate!!.toLocalDate()
			val toDateMidnight = toDate.toLocalDate()
			// Compares calendar dates only, so 23:50 to 00:10 the next day gives +1. A negative
			// count already carries its minus sign.
			val daysBetween = Days.daysBetween(fromDateMidnight, toDateMidnight).days
			return when {
				daysBetween > 0 -> "$formattedTime (+$daysBetween)"
				daysBetween < 0 -> "$formattedTime ($daysBetween)"
				else -> formattedTime
			}
		}
	}
}

package com.briraren.app.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.briraren.app.databinding.ViewCalendarLineBinding
import com.virtuo.preparators.R
import org.joda.time.DateTime
import java.util.Locale

/**
 * A [LinearLayout] to display the current week, in a vertical [LinearLayout], on top of each other.
 *
 * It requires to have exactly one week displayed and one date to be selected.
 */
class CalendarLineView(ctx: Context, set: AttributeSet? = null) : LinearLayout(ctx, set, 0, 0) {

    private val binding =
        ViewCalendarLineBinding.inflate(LayoutInflater.from(context), this, true)

    val dayViews: MutableList<TextView> = mutableListOf()

    private val selectedBackground =
        ContextCompat.getDrawable(context, R.drawable.calendar_view_bg_selected)

    var currentPosition: Int = DEFAULT_INDEX
        private set

    var userInputEnabled: Boolean = true

    var onCalendarClickListener: ((position: Int) -> Unit)? = null

    /**
     * Each child of dateLetters is paired with the child at the same index in dateNumbers. Both
     * must be TextViews, and dateNumbers needs at least as many children, or the cast throws.
     */
    init {
        // One day for each child view of the week layout, starting today
        val nbDays = binding.dateLetters.rootLayout.childCount
        // Dates are fixed once at construction, starting from the current day, and are not updated
        // later.
        var currentDate = DateTime()
        val locale = Locale.getDefault()

        var index = 0
        while (index < nbDays) {
            val firstWeekTextView =
                binding.dateLetters.rootLayout.getChildAt(index) as TextView
            val secondWeekTextView =
                binding.dateNumbers.rootLayout.getChildAt(index) as TextView

            // Shows the first letter of the locale's day name, upper-cased with the same locale.
            firstWeekTextView.text = currentDate.dayOfWeek().getAsText(locale).uppercase(locale)
                .substring(0, 1)
            secondWeekTextView.text = currentDate.dayOfMonth().get().toString()
            // We force the height of the second text view to be quadratic
            secondWeekTextView.layoutParams =
                (secondWeekTextView.layoutParams as ConstraintLayout.LayoutParams).apply { dimensionRatio = "1" }
            // Set click listener on each text view
            val dayIndex = index
            // dayIndex is copied per iteration because a lambda capturing the var index would see
            // its final value.
            secondWeekTextView.setOnClickListener { selectPosition(dayIndex, true) }

            secondWeekTextView.setTextAppearance(R.style.TextAppearance_Catalina_CalendarLine_Numbers)
            firstWeekTextView.setTextAppearance(R.style.TextAppearance_Catalina_CalendarLine_Letters)

            // Add them to the local list
            dayViews.add(secondWeekTextView)
            currentDate = currentDate.plusDays(1)

            index++
        }

        // Set default selected position
        selectPosition(currentPosition, true)
    }

    /**
     * Change UI when a new position is selected.
     */
    fun selectPosition(newPosition: Int, isUserClick: Boolean) {
        // Discard any user interaction if the parent don't want any.
        if (!userInputEnabled && isUserClick) return

        // Un-select current item (set it to default bg/style)
        styleDayView(dayViews.getOrNull(currentPosition), false)
        // The old day is unstyled before the new one is styled, so reselecting the same position
        // leaves it selected. An out-of-range position styles nothing but is still stored.
        styleDayView(dayViews.getOrNull(newPosition), true)
        // Store current position
        currentPosition = newPosition

        // Invoke user callback only in case of user interaction.
        if (isUserClick) {
            // During init the listener is still null, so the initial selection notifies nobody.
            onCalendarClickListener?.invoke(newPosition)
        }
    }

    private fun styleDayView(item: TextView?, selected: Boolean) {
        if (item == null) return

        val style: Int
        val background: Drawable?
        if (selected) {
            style = R.style.TextAppearance_Catalina_CalendarLine_Numbers_Selected
            background = selectedBackground
        } else {
            style = R.style.TextAppearance_Catalina_CalendarLine_Numbers
            background = null
        }

        item.isActivated = selected
        item.background = background
        item.setTextAppearance(style)
    }

    companion object {
        internal const val DEFAULT_INDEX = 0
    }
}

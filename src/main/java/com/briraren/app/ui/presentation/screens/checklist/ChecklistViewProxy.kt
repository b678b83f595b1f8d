/*
 * Renders one row per checklist item with mutually exclusive yes and no options, and records each
 * choice in a map keyed by item id. The confirm button appears only once every item has an answer,
 * and it hands that map to the presenter. The toolbar menu asks the presenter to close.
 */
package com.briraren.app.ui.presentation.screens.checklist

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.briraren.app.core.model.server.ChecklistItem
import com.briraren.app.databinding.FragmentChecklistBinding
import com.briraren.app.databinding.ItemChecklistElementBinding
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R

class ChecklistViewProxy(private val binding: FragmentChecklistBinding) : BaseViewProxy<ChecklistDef.IPresenter>(binding), ChecklistDef.IView {
	private val regularTypeface: Typeface? = ResourcesCompat.getFont(context, R.font.regular)
	private val mediumTypeface: Typeface? = ResourcesCompat.getFont(context, R.font.medium)
	private val selections = mutableMapOf<String, Boolean>()

	init {
		binding.matToolbar.setOnMenuItemClickListener {
			presenter?.close()
			true
		}
		// Confirm sends the collected answers to the presenter
		binding.confirm.setOnClickListener { presenter?.saveProgress(selections) }
	}

	fun setItems(items: List<ChecklistItem>) {
		binding.checklist.removeAllViews()
		// Clearing selections together with the rows keeps the size check tied to the current
		// list.
		selections.clear()
		binding.confirm.visibility = View.GONE
		val layoutInflater = LayoutInflater.from(context)

		items.forEach { item ->
			val itemView = layoutInflater.inflate(R.layout.item_checklist_element, binding.checklist, false)
			binding.checklist.addView(itemView)
			val itemBinding = ItemChecklistElementBinding.bind(itemView)

			itemBinding.checkName.text = item.label
			itemBinding.root.tag = item.id

			// Both options in a row share this handler. Tapping the option that is already checked
			// does nothing, so an answer can be switched but not cleared.
			val optionClick: (View) -> Unit = { view ->
				val isYesClicked = view == itemBinding.yesCheck
				val clickedItem = if (isYesClicked) itemBinding.yesCheck else itemBinding.noCheck
				val updateItem = if (isYesClicked) itemBinding.noCheck else itemBinding.yesCheck

				if (!clickedItem.isChecked) {
					updateItem.typeface = regularTypeface
					updateItem.isChecked = false

					clickedItem.typeface = mediumTypeface
					clickedItem.toggle()
					selections[item.id] = isYesClicked
					// With three items, the button stays hidden after two answers and shows on the
					// third; switching an answer leaves the count unchanged.
					binding.confirm.visibility = if (selections.size == items.size) View.VISIBLE else View.GONE
				}
			}

			itemBinding.yesCheck.setOnClickListener(optionClick)
			itemBinding.noCheck.setOnClickListener(optionClick)

			val isFilled = item.answer
			// Saved answers are prefilled by simulating a click, which also updates selections and
			// the confirm button's visibility.
			if (isFilled != null) if (isFilled) itemBinding.yesCheck.callOnClick() else itemBinding.noCheck.callOnClick()
		}
	}
}

/*
 * Binds the airport car-location layout. It fills two check groups, terminals and parkings, with
 * one item per name and forwards toolbar menu clicks and confirm clicks to the presenter. Confirm
 * sends the checked terminal's text as the floor and the checked parking's text as the spot.
 * updateConfirmButton shows confirm based on which groups have a checked view and whether the
 * parking group is visible.
 */
package com.briraren.app.ui.presentation.screens.carlocation.airport

import android.view.LayoutInflater
import app.carlocation.airport.AirportMenuListener
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.briraren.app.databinding.FragmentCarLocationAirportBinding
import com.briraren.app.databinding.ItemAirportLocationElementBinding
import com.briraren.app.ui.view.FlexBoxCheckGroup
import com.briraren.presentation.viewproxy.BaseViewProxy

class CarLocationAirportViewProxy(val viewBinding: FragmentCarLocationAirportBinding): BaseViewProxy<CarLocationAirportDef.IPresenter>(viewBinding),
    CarLocationAirportDef.IView {

    init {
        viewBinding.run {
            matToolbar.setOnMenuItemClickListener {
                presenter?.close()
                true
            }
            confirmAirportLocation.setOnClickListener {
                // With no terminal checked, the click does nothing, and an unchecked parking group
                // passes null as the spot.
                val terminal = terminals.checkedView?.text?.toString() ?: return@setOnClickListener
                presenter?.confirmLocation(terminal, parkings.checkedView?.text?.toString())
            }
            terminals.setOnCheckedChangeListener(AirportMenuListener(this@CarLocationAirportViewProxy, 1))
            parkings.setOnCheckedChangeListener(AirportMenuListener(this@CarLocationAirportViewProxy, 1))
        }
    }

    fun showLocations(terminals: List<String>, parkings: List<String>) {
        viewBinding.run {
            populateGroup(terminalSection, this.terminals, terminals)
            populateGroup(parkingSection, this.parkings, parkings)
        }
    }

    fun populateGroup(section: TextView, group: FlexBoxCheckGroup, list: List<String>) {
        // An empty list hides both the section title and the group. For parkings,
        // updateConfirmButton then treats a hidden group as needing no selection.
        val visibility = list.isNotEmpty()
        section.isVisible = visibility
        group.isVisible = visibility
        if (!visibility) return
        list.forEach {
            val itemBinding = ItemAirportLocationElementBinding.inflate(LayoutInflater.from(context), group, false)
            itemBinding.root.run {
                text = it
                setOnClickListener { itemBinding.root.toggle() }
                // Each item gets a freshly generated id, so the views added to one group never
                // share an id.
                id = View.generateViewId()
                // An item inflated already checked is registered as the group's selection before
                // it is added.
                if (isChecked) group.selectView(this)
                // This replaces the toggle listener set above, so a tap selects the item through
                // the group instead of toggling it directly.
                setOnClickListener { group.selectView(this) }
                group.addView(this)
            }
        }
    }

    // Confirm shows once a terminal is picked and, when parkings are shown, a parking too.
    fun updateConfirmButton() {
        val t = viewBinding.terminals.checkedView != null
        val p = viewBinding.parkings.checkedView != null || !viewBinding.parkings.isVisible
        viewBinding.confirmAirportLocation.isVisible = t && p
    }

}

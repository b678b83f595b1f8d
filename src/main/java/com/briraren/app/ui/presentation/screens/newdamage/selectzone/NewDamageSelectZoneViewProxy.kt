/*
 * Renders the damage zone picker: a toolbar with close and navigation handling, and a RecyclerView
 * that shows one button per damage zone. The presenter pushes the zone list in through
 * setDamageZones, and each button calls back selectDamageZone with its zone's id.
 */
package com.briraren.app.ui.presentation.screens.newdamage.selectzone

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.clicks.ViewClickRouter
import com.briraren.app.core.model.server.DamageZone
import com.briraren.app.databinding.FragmentNewDamageSelectZoneBinding
import com.briraren.app.databinding.ItemDamageZoneElementBinding
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R

class NewDamageSelectZoneViewProxy(
    val binding: FragmentNewDamageSelectZoneBinding
) : BaseViewProxy<NewDamageSelectZoneDef.IPresenter>(binding), NewDamageSelectZoneDef.IView {

    /**
     * Built on first use, and building it also attaches it to the recycler, so the presenter must
     * be set before setDamageZones runs.
     */
    private val damageAdapter: DamageZoneAdapter by lazy {
        DamageZoneAdapter(binding.root.context, presenter).also {
            binding.damageZoneRecycler.adapter = it
        }
    }

    init {
        // Close goes back through the activity; any other menu item is reported as not handled by
        // returning false.
        binding.matToolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_close -> presenter.activity?.onBackPressed()
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        // Navigation icon clicks are routed through ViewClickRouter with this proxy as the target.
        binding.matToolbar.setNavigationOnClickListener(ViewClickRouter(this))
    }

    /**
     * Replaces the whole list and redraws every row; an empty list leaves the picker empty.
     */
    fun setDamageZones(damagesZones: List<DamageZone>) {
        damageAdapter.apply {
            damageZones.clear()
            damageZones.addAll(damagesZones)
            notifyDataSetChanged()
        }
    }

    class DamageZoneViewHolder(val binding: ItemDamageZoneElementBinding): RecyclerView.ViewHolder(binding.root) {
        companion object {
            /**
             * There is a single row type, and the adapter does not override getItemViewType.
             */
            const val viewType: Int = 0
        }
    }

    class DamageZoneAdapter(
        context: Context,
        val presenter: NewDamageSelectZoneDef.IPresenter
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater = LayoutInflater.from(context)
        val damageZones = mutableListOf<DamageZone>()

        override fun getItemCount() = damageZones.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates DamageZoneViewHolder.
            with (holder as DamageZoneViewHolder) {
                val dd = damageZones[position]
                val pp = presenter
                binding.zoneButton.text = dd.name
                // The listener is set again on each bind, so a recycled row reports the zone it
                // now shows.
                binding.zoneButton.setOnClickListener { pp.selectDamageZone(dd.id) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val binding = ItemDamageZoneElementBinding.inflate(inflater, parent, false)
            return DamageZoneViewHolder(binding)
        }
    }
}

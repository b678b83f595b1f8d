/*
 * Renders the damage types as a list of buttons and routes user actions back to the presenter. The
 * presenter pushes the list through setDamageTypes, which replaces the adapter's contents and
 * refreshes it. Each bound button calls selectDamageType with the id of its type. The toolbar's
 * close menu item triggers the activity's back handling, and navigation clicks go to
 * ViewClickRouter.
 */
package com.briraren.app.ui.presentation.screens.newdamage.selecttype

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.clicks.ViewClickRouter
import com.briraren.app.core.model.server.DamageType
import com.briraren.app.databinding.FragmentNewDamageSelectTypeBinding
import com.briraren.app.databinding.ItemDamageZoneElementBinding
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R

class NewDamageSelectTypeViewProxy(viewBinding: FragmentNewDamageSelectTypeBinding) :
    BaseViewProxy<NewDamageSelectTypeDef.IPresenter>(viewBinding),
    NewDamageSelectTypeDef.IView {

    private val binding = viewBinding

    /**
     * Built on first access, which also attaches it to the recycler, so the list is only shown
     * once setDamageTypes has run.
     */
    private val damageAdapter by lazy { DamageZoneAdapter(binding.root.context, presenter).apply { binding.damageZoneRecycler.adapter = this } }


    init {
        binding.matToolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // Other menu items return false so they can be handled elsewhere; the close item
                // falls through to return true.
                R.id.action_close -> presenter.activity?.onBackPressed()
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        binding.matToolbar.setNavigationOnClickListener(ViewClickRouter(this))
    }

    fun setDamageTypes(damagesTypes: List<DamageType>) {
        damageAdapter.damageTypes.clear()
        damageAdapter.damageTypes.addAll(damagesTypes)
        // A full refresh is used because the whole list is replaced.
        damageAdapter.notifyDataSetChanged()
    }

    class DamageZoneAdapter(
        context: Context,
        private val presenter: NewDamageSelectTypeDef.IPresenter,
    ) : RecyclerView.Adapter<DamageZoneViewHolder>() {
        private val inflater = LayoutInflater.from(context)
        val damageTypes = mutableListOf<DamageType>()

        override fun getItemCount() = damageTypes.size

        override fun onBindViewHolder(holder: DamageZoneViewHolder, position: Int) {
            damageTypes[position].let { damageType ->
                holder.binding.zoneButton.text = damageType.name
                // The listener is reassigned on every bind, so a recycled holder reports the type
                // now at its position.
                holder.binding.zoneButton.setOnClickListener { presenter.selectDamageType(damageType.id) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DamageZoneViewHolder {
            return DamageZoneViewHolder(ItemDamageZoneElementBinding.inflate(inflater, parent, false))
        }
    }

    class DamageZoneViewHolder(val binding: ItemDamageZoneElementBinding) : RecyclerView.ViewHolder(binding.root) {
        companion object {
            const val VIEW_TYPE = 0
        }
    }
}

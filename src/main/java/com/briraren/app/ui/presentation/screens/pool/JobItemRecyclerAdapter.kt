/*
 * Shows a mixed list of job rows and date header rows in a RecyclerView. The list is replaced as a
 * whole through updateItems, which diffs it against the current list and animates the changes, or
 * emptied through clearItems. Each item's viewType chooses the holder type, and binding hands jobs
 * to the presenter-backed job holder and header text to the header holder.
 */
package com.briraren.app.ui.presentation.screens.pool

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.briraren.app.core.util.VLog
import com.briraren.app.databinding.ItemPoolDateHeaderBinding
import com.briraren.app.databinding.ItemPoolJobBinding

open class JobItemRecyclerAdapter(context: Context, private val presenter: JobAdapterItemPresenter) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    var items: List<PoolAdapterItem> = ArrayList()
        private set
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // A position whose item type and holder type disagree is left unbound.
        if (item is PoolJob && holder is PoolJobViewHolder) {
            holder.bind(item.job)
        } else if (item is PoolHeader && holder is PoolDateHeaderViewHolder) {
            holder.binding.root.text = item.header.text
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type other than JOB_ITEM gets a date header holder.
        return if (viewType == PoolAdapterItem.Type.JOB_ITEM)
            PoolJobViewHolder(
                presenter,
                ItemPoolJobBinding.inflate(inflater, parent, false)
            )
        else
            PoolDateHeaderViewHolder(
                ItemPoolDateHeaderBinding.inflate(inflater, parent, false)
            )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // The base implementation forwards to the two-argument onBindViewHolder, so rows are
        // always fully rebound and payloads are only logged.
        super.onBindViewHolder(holder, position, payloads)
        val item = items[position]
        if (payloads.isNotEmpty() && item is PoolJob) {
            VLog.d("Payload = $payloads")
        }
    }

    fun updateItems(newItems: List<PoolAdapterItem>) {
        // The diff is computed with move detection on, against the old list, before items is
        // replaced.
        val diffUtilResult = DiffUtil.calculateDiff(PoolDiffUtilCallback(items, newItems), true)
        // Items must already hold the new list at dispatch, because the notifications it sends can
        // trigger binds that read it.
        items = newItems
        diffUtilResult.dispatchUpdatesTo(
            AdapterListUpdateCallback(this)
        )
    }

    fun clearItems() {
        items = listOf()
        // Full refresh, with no per-item animations.
        notifyDataSetChanged()
    }
}

/*
 * Tells DiffUtil how two pool item lists differ. It matches items by itemId and detects content
 * changes by hash code, and a null list counts as empty.
 */
package com.briraren.app.ui.presentation.screens.pool

import androidx.recyclerview.widget.DiffUtil
import com.briraren.app.core.util.VLog

class PoolDiffUtilCallback(
    var oldList: List<PoolAdapterItem>?,
    var newList: List<PoolAdapterItem>?,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList?.size ?: 0
    override fun getNewListSize(): Int = newList?.size ?: 0

    override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        val oldItem = oldList?.getOrNull(oldPosition)
        val newItem = newList?.getOrNull(newPosition)
        // Equal hash codes count as unchanged content; no equals check is made.
        return newItem.hashCode() == oldItem.hashCode()
    }

    override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        val oldItem = oldList?.getOrNull(oldPosition)
        val newItem = newList?.getOrNull(newPosition)
        return oldItem?.itemId == newItem?.itemId
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val oldItem = oldList?.getOrNull(oldItemPosition)
        val newItem = newList?.getOrNull(newItemPosition)
        VLog.d("oldItemPosition: $oldItemPosition, newItemPosition: $newItemPosition")

        // For two jobs the payload is whatever compareWith returns, and any other pair gets null,
        // which means a full change; the adapter only logs the payload.
        return when {
            oldItem is PoolJob && newItem is PoolJob -> {
                oldItem.job.compareWith(newItem.job)
            }

            else -> {
                null
            }
        }
    }
}

/*
 * Holds the date header row binding so the adapter can set its text directly.
 */
package com.briraren.app.ui.presentation.screens.pool

import androidx.recyclerview.widget.RecyclerView
import com.briraren.app.databinding.ItemPoolDateHeaderBinding

class PoolDateHeaderViewHolder(val binding: ItemPoolDateHeaderBinding) :
    RecyclerView.ViewHolder(binding.root)

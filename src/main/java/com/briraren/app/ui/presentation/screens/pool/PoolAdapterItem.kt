/*
 * Base of the pool list items, giving each one a view type and an id.
 */
package com.briraren.app.ui.presentation.screens.pool

sealed class PoolAdapterItem(val viewType: Int) {
    abstract val itemId: Long
    object Type {
        const val JOB_ITEM = 1
    }
}

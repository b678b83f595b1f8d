/*
 * Pool list header item of view type 2, its id hashed from the header.
 */
package com.briraren.app.ui.presentation.screens.pool

data class PoolHeader(val header: JobSectionHeader) : PoolAdapterItem(viewType = 2) {
   override val itemId get() = header.hashCode().toLong()
}

package com.briraren.app.ui.presentation.screens.pool

data class PoolHeader(val header: JobSectionHeader) : PoolAdapterItem(type = 2) {
   /**
    * The stable id comes from the header's hashCode, so equal headers share an item id.
    */
   override fun getItemId() = header.hashCode().toLong()
}

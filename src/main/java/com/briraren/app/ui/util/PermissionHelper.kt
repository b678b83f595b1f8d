package com.briraren.app.ui.util

import com.briraren.app.core.bus.RxBus

/**
 * Built once for the app (flavour module) with the bus on which runtime-permission results are
 * posted; nothing else is asked of it yet.
 */
class PermissionHelper(val rxBus: RxBus)

/*
 * Registers one shared PermissionHelper built from the RxBus singleton, so appModule must be
 * loaded alongside this module.
 */
package com.briraren.app.core.injection.module

import com.briraren.app.core.bus.RxBus
import com.briraren.app.ui.util.PermissionHelper
import org.koin.core.module.Module
import org.koin.dsl.module

internal val flavourAppModule: Module = module {

    single {
        PermissionHelper(get<RxBus>())
    }

}

/*
 * Registers app-wide singletons with Koin: each single block builds its object once, on first
 * request, and every later get returns that same instance.
 */
package com.briraren.app.core.injection.module

import android.content.Context
import com.google.gson.Gson
import com.briraren.app.core.bus.RxBus
import com.briraren.app.core.manager.ShortcutHelperManager
import com.briraren.app.core.util.ActivitiesWatcher
import com.briraren.app.core.util.Json
import com.briraren.app.core.util.ThreadHelper
import com.briraren.app.core.util.VPreference
import org.koin.dsl.module

internal val appModule = module {

    single {
        ActivitiesWatcher()
    }

    single {
        // Context is not defined in this module, so the Koin setup must supply it, or resolving
        // VPreference fails.
        VPreference(get<Context>())
    }

    single {
        RxBus()
    }

    single<Gson> {
        Json.createGson() as Gson
    }

    single {
        get<Context>()
        ShortcutHelperManager()
    }

    single {
        ThreadHelper()
    }

}

/*
 * Defines the Koin scope "User", where each object is built once per scope instance when first
 * requested. Network and image objects come from a shared "environmentScope", which is created on
 * first use. After construction, three definitions link objects back together: interceptors point
 * to UserManager, the loader points to the image manager, and AsyncProgrammer is set on the image
 * manager and the inspection sender.
 */
package com.briraren.app.core.injection.module

import com.briraren.app.core.manager.AsyncImageManager
import com.briraren.app.core.manager.AsyncInspectionSender
import com.briraren.app.core.manager.AsyncProgrammer
import com.briraren.app.core.manager.JobManager
import com.briraren.app.core.manager.Password499
import com.briraren.app.core.manager.UserManager
import com.briraren.app.core.model.legacy.LegacyJobsMigrationManager
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.ui.util.PicassoLoader
import java.lang.ref.WeakReference
import org.koin.core.qualifier.named
import org.koin.dsl.module

val userModule = module {
    scope(named("User")) {
        scoped { JobManager(get(), get()) }
        // Because the scope id is fixed, getOrCreateScope returns the same environment scope each
        // time, so all user objects share its instances.
        scoped { LegacyJobsMigrationManager(get(), get(), get(), get(), getKoin().getOrCreateScope("environmentScope", named("Environment")).get(), get()) }
        scoped { Password499(get()) }
        scoped { AsyncInspectionSender(get(), getKoin().getOrCreateScope("environmentScope", named("Environment")).get(), get(), get(), get()) }
        scoped {
            val provider = getKoin().getOrCreateScope("environmentScope", named("Environment")).get<RestServiceProvider>()
            val manager = UserManager(get(), get(), provider, get(), get())
            // Weak references keep the environment-scoped interceptors from holding the manager
            // reachable on their own.
            provider.apiInterceptor.userManagerRef = WeakReference(manager)
            provider.errorInterceptor.userManagerRef = WeakReference(manager)
            manager
        }
        scoped {
            val loader = getKoin().getOrCreateScope("environmentScope", named("Environment")).get<PicassoLoader>()
            val provider = getKoin().getOrCreateScope("environmentScope", named("Environment")).get<RestServiceProvider>()
            val manager = AsyncImageManager(get(), get(), provider, loader, get())
            loader.imageManager = manager
            manager
        }
        scoped { // links itself back into the image manager and the inspection sender
            val manager = get<AsyncImageManager>()
            val sender = get<AsyncInspectionSender>()
            val programmer = AsyncProgrammer(get(), get(), get(), get(), manager)
            // The programmer is set after construction because AsyncProgrammer takes the image
            // manager in its constructor.
            manager.programmer = programmer
            sender.programmer = programmer
            programmer
        }
    }
}

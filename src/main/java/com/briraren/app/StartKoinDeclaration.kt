/*
 * Configures Koin for VirtuoApplication. It binds the application context, limits Koin logging to
 * errors, and loads five injection modules.
 */
package com.briraren.app

import com.briraren.app.core.injection.module.appModule
import com.briraren.app.core.injection.module.environmentModule
import com.briraren.app.core.injection.module.flavourAppModule
import com.briraren.app.core.injection.module.userModule
import com.briraren.app.core.injection.module.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.logger.Level

/**
 * Implements (KoinApplication) -> Unit, so an instance can be passed straight to startKoin as its
 * declaration block.
 */
internal class StartKoinDeclaration(
    private val application: VirtuoApplication
) : (KoinApplication) -> Unit {

    @Suppress("FunctionExpressionBody") override fun invoke(
        koinApplication: KoinApplication
    ): Unit = koinApplication.run {
        val context = application.applicationContext
        androidContext(context)
        // Only ERROR-level Koin messages reach the Android log.
        androidLogger(Level.ERROR)
        val modulesInstance = listOf(
            appModule,
            flavourAppModule,
            environmentModule,
            userModule,
            viewModelModule,
        )
        // Registers all five modules in one call, in list order.
        modules(modulesInstance)
    }
}

/*
 * Acts as a function that fetches a PicassoLoader from the Koin scope with id "environmentScope"
 * and qualifier "Environment".
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.ui.util.PicassoLoader
import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

// Resolves the PicassoLoader from the environment scope
class EnvironmentPicassoLoaderLookup(
    val component: KoinComponent,
    qualifier: Qualifier?,
    attrs: (() -> Any?)?
) : () -> PicassoLoader {
    /**
     * getOrCreateScope creates that scope on the first call and reuses it afterwards.
     */
    override fun invoke(): PicassoLoader =
        component.getKoin()
            .getOrCreateScope("environmentScope", named("Environment")).get()
}

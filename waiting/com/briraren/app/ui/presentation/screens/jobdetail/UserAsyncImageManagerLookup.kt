/*
 * Acts as a function: each call fetches the AsyncImageManager from the Koin scope with id
 * "userScope" and qualifier "User".
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.manager.AsyncImageManager
import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

class UserAsyncImageManagerLookup(
    val component: KoinComponent,
    qualifier: Qualifier?,
    attrs: (() -> Any?)?
) : () -> AsyncImageManager {
    /**
     * The scope is created on the first call and reused by later ones.
     */
    override fun invoke(): AsyncImageManager =
        component.getKoin().getOrCreateScope("userScope", named("User")).get()
}

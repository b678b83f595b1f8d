/*
 * Acts as a function, so a caller can resolve the UserManager on each call instead of holding it.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.manager.UserManager
import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

// Resolves the UserManager from the user scope
class UserManagerLookup(
    val component: KoinComponent,
    qualifier: Qualifier?,
    attrs: (() -> Any?)?
) : () -> UserManager {
    /**
     * The scope with id "userScope" and qualifier "User" is created on the first call and reused
     * afterwards.
     */
    override fun invoke(): UserManager =
        component.getKoin().getOrCreateScope("userScope", named("User")).get()
}

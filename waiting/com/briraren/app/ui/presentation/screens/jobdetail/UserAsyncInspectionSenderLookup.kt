/*
 * Acts as a function: each call fetches the AsyncInspectionSender from the Koin scope with id
 * "userScope" and qualifier "User".
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.manager.AsyncInspectionSender
import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

class UserAsyncInspectionSenderLookup(
    val component: KoinComponent,
    qualifier: Qualifier?,
    attrs: (() -> Any?)?
) : () -> AsyncInspectionSender {
    /**
     * The scope is created on the first call and reused by later ones.
     */
    override fun invoke(): AsyncInspectionSender =
        component.getKoin().getOrCreateScope("userScope", named("User")).get()
}

/*
 * Acts as a function, so a caller can resolve the JobManager on each call instead of holding it.
 */
package com.briraren.app.ui.presentation.screens.jobdetail

import com.briraren.app.core.manager.JobManager
import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

// Resolves the JobManager from the user scope
class UserJobManagerLookup(
    val component: KoinComponent,
    qualifier: Qualifier?,
    attrs: (() -> Any?)?
) : () -> JobManager {
    /**
     * The scope with id "userScope" and qualifier "User" is created on the first call and reused
     * afterwards.
     */
    override fun invoke(): JobManager =
        component.getKoin().getOrCreateScope("userScope", named("User")).get()
}

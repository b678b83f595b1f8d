/*
 * Answers the home container's login question from the UserManager in Koin's "userScope" scope,
 * which is created if missing and looked up on the first read.
 */
package com.briraren.app.ui.presentation.screens.homecontainer

import com.briraren.app.core.manager.UserManager
import com.briraren.presentation.provider.BaseDataProvider
import org.koin.core.qualifier.named

internal class HomeContainerDataProvider : BaseDataProvider<HomeContainerDef.IPresenter>(),
    HomeContainerDef.IDataProvider {
    private val userManager: UserManager by lazy {
        getKoin().getOrCreateScope("userScope", named("User")).get<UserManager>()
    }

    /**
     * Not cached: each read asks isConnected again, so it reflects logouts made after creation.
     */
    override val isUserLoggedIn: Boolean get() = userManager.isConnected()
}

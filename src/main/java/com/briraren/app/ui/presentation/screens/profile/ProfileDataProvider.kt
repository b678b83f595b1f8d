/*
 * Supplies the profile screen with the user's display name and performs logout. UserManager is
 * resolved from the Koin "userScope" scope, creating that scope if it does not exist yet.
 * disconnect logs the user out and then closes the user scope.
 */
package com.briraren.app.ui.presentation.screens.profile

import com.briraren.app.VirtuoApplication
import com.briraren.app.core.manager.UserManager
import com.briraren.presentation.provider.BaseDataProvider
import java.util.Locale
import org.koin.core.qualifier.named

class ProfileDataProvider : BaseDataProvider<ProfileDef.IPresenter>(), ProfileDef.IDataProvider {

    /**
     * Lazy, so the scope is looked up only on first use and the same instance is reused
     * afterwards.
     */
    private val userManager: UserManager by lazy {
        getKoin().getOrCreateScope("userScope", named("User")).get<UserManager>()
    }

    /**
     * Capitalizes each name with the default locale; if the user or one name part is null,
     * StringBuilder writes the text "null" in its place.
     */
    fun getUserFullName(): String {
        return StringBuilder()
            .append(userManager.user?.firstname?.capitalize(Locale.getDefault()))
            .append(' ')
            .append(userManager.user?.lastname?.capitalize(Locale.getDefault()))
            .toString()
    }

    override fun disconnect() {
        userManager.logout(presenter.context)
        VirtuoApplication.fromPresenter(this).closeUserScope()
    }
}

/*
 * Base activity that, after the shared base setup runs, sends the user to the routing activity
 * whenever the user manager reports no connection.
 */
package com.briraren.app.ui.activity

import android.os.Bundle
import com.briraren.app.core.manager.UserManager
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

abstract class AbsMenuActivity : BasePresenterAppCompatActivity() {

    /**
     * Resolved from the Koin scope with id "userScope" on first use, creating that scope if it
     * does not exist yet.
     */
    private val userManager: UserManager by lazy { KoinJavaComponent.getKoin().getOrCreateScope("userScope", named("User")).get<UserManager>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!userManager.isConnected()) {
            PivotActivity.start(this)
        }
    }
}

/*
 * Activity base that wraps each subclass layout inside a shared frame holding a content area and
 * an overlay dialog container, then creates the subclass presenter and forwards result, back,
 * pause and resume events to it. onCreate inflates the base frame, inserts the layout from
 * getLayoutId, creates and stores the presenter before calling its onCreate, registers a kill
 * receiver and subscribes to the bus; onDestroy clears the subscription and unregisters the
 * receiver. Back presses consult isDialogShown before the presenter. A kill broadcast finishes any
 * such activity that is neither splash nor login and starts the splash screen.
 */
package com.briraren.app.ui.activity

import android.animation.Animator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.briraren.app.core.bus.RxBus
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.util.EnvironmentPreference
import com.briraren.app.core.util.VPreference
import com.briraren.app.core.manager.UserManager
import com.briraren.app.ui.presentation.presenter.BasePresenter
import com.briraren.app.ui.presentation.screens.login.LoginActivity
import com.briraren.app.ui.presentation.screens.login.LoginPresenter
import com.briraren.app.ui.presentation.screens.splash.SplashActivity
import com.virtuo.preparators.R
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import org.koin.java.KoinJavaComponent

abstract class BasePresenterAppCompatActivity : AppCompatActivity() {

    companion object {

    }

    interface DialogBindingCallback {
        fun onViewLoaded(viewBinding: ViewBinding)
    }

    /**
     * Held weakly; presenterHolder keeps the presenter alive as long as the activity holds it.
     */
    private var presenterRef: WeakReference<BasePresenter<*, *>>? = null
    private var presenterHolder: BasePresenter<*, *>? = null
    private var killReceiver: KillReceiver? = null

    /**
     * Assigned in onCreate only once both containers are found; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialogContainer: FrameLayout
    /**
     * While true, a back press or the toolbar home button closes the overlay instead of reaching
     * the presenter or the default handling.
     */
    var isDialogShown = false

    /**
     * Holds the bus subscription made in onCreate until onDestroy clears it.
     */
    private val disposables = CompositeDisposable()
    /**
     * Reads go through the weak reference and writes update both fields, so assigning null clears
     * both and the getter then returns null.
     */
    var presenter: BasePresenter<*, *>?
        get() = if (presenterRef != null) presenterRef!!.get() else null
        set(presenter) {
            presenterHolder = presenter
            presenterRef = if (presenter != null) {
                WeakReference(presenter)
            } else {
                null
            }
        }

    abstract fun getLayoutId(): Int

    // Injects
    val rxBus: RxBus by inject()
    val preferences: VPreference by inject()
    /**
     * Taken from the named Koin scope "environmentScope" rather than the activity's own injection;
     * getOrCreateScope returns the existing scope with that id when there is one, so
     * restServiceProvider below comes from the same scope.
     */
    val environmentPreference: EnvironmentPreference by lazy { KoinJavaComponent.getKoin().getOrCreateScope("environmentScope", named("Environment")).get<EnvironmentPreference>() }
    private val userManager: UserManager by lazy { KoinJavaComponent.getKoin().getOrCreateScope("userScope", named("User")).get<UserManager>() }
    val restServiceProvider: RestServiceProvider by lazy { KoinJavaComponent.getKoin().getOrCreateScope("environmentScope", named("Environment")).get<RestServiceProvider>() }

    /**
     * Called once from onCreate; returning null leaves the activity without a presenter, and each
     * forwarding method then falls back to the default behaviour.
     */
    abstract fun createPresenter(): BasePresenter<*, *>?

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A local copy is needed for the smart cast, because the presenter property has a custom
        // getter.
        val presenter: BasePresenter<*, *>? = presenter
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data)
        }
    }

    public override fun onBackPressed() {
        if (isDialogShown) {
            // Cleared before the fade starts, so a second press during the 200 ms animation takes
            // the presenter path instead of restarting the fade.
            isDialogShown = false
            dialogContainer.animate()
                .alpha(0f)
                .setDuration(200)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        animation.removeListener(this)
                        // Hiding and emptying the container only after the fade keeps its content
                        // visible while it fades, and the next dialog starts from an empty
                        // container.
                        dialogContainer.visibility = View.GONE
                        dialogContainer.removeAllViews()
                    }
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                .start()
        } else {
            val presenter: BasePresenter<*, *>? = presenter
            // The presenter decides first: when handlesBackPress returns true, the default back
            // handling is skipped.
            if (presenter == null || !presenter.handlesBackPress()) {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent; setContentView below attaches it as the window content.
        val baseView: View = layoutInflater.inflate(R.layout.activity_base, null, false)
        // Each required child is looked up by id; if either is absent, the matching throw after
        // the nested checks fires with that id's resource name.
        val contentContainer = ViewBindings.findChildViewById<FrameLayout>(baseView, R.id.contentContainer)
        if (contentContainer != null) {
            val dialogContainer = ViewBindings.findChildViewById<FrameLayout>(baseView, R.id.dialogContainer)
            if (dialogContainer != null) {
                setContentView(baseView)
                this@BasePresenterAppCompatActivity.dialogContainer = dialogContainer
                // The subclass layout is inflated without a parent, so layout parameters on its
                // XML root are dropped and addView applies FrameLayout defaults of match_parent
                // for both width and height.
                contentContainer.addView(layoutInflater.inflate(getLayoutId(), null))
                // The presenter is created after the content is in place and stored before its
                // onCreate runs, so anything reading presenter during that call already sees it.
                val createdPresenter = createPresenter()
                presenter = createdPresenter
                createdPresenter?.let {
                    it.onCreate(savedInstanceState)
                }
                // The receiver keeps only a weak reference to the activity.
                killReceiver = KillReceiver(this)
                // The broadcast comes from this app only; from Android 14 an unflagged receiver is refused.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(killReceiver, IntentFilter("com.virtuo.preparators_intent_kill_receiver"), RECEIVER_NOT_EXPORTED)
                } else {
                    registerReceiver(killReceiver, IntentFilter("com.virtuo.preparators_intent_kill_receiver"))
                }
                disposables.add(rxBus.subject.subscribe { })
                return
            }
            throw NullPointerException("Missing required view with ID: ".plus(baseView.resources.getResourceName(R.id.dialogContainer)))
        }
        throw NullPointerException("Missing required view with ID: ".plus(baseView.resources.getResourceName(R.id.contentContainer)))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // With a presenter, true is returned without inflating any menu items; without one, the
        // default handling decides.
        return if (presenter != null) {
            menuInflater
            return true
        } else {
            super.onCreateOptionsMenu(menu)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes the bus subscription but leaves the composite usable.
        disposables.clear()
        // Null only when onCreate threw before registration, because the receiver is assigned just
        // before it is registered.
        if (killReceiver != null) {
            unregisterReceiver(killReceiver)
        }
    }

    public override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        var presenter: BasePresenter<*, *>? = presenter

        presenter as? LoginPresenter

        return super.onKeyUp(keyCode, event)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val presenter: BasePresenter<*, *>? = presenter
        when (item.itemId) {
            // The toolbar home button follows the back-press path, so an open dialog overlay
            // closes first.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    public override fun onPause() {
        super.onPause()
        val presenter: BasePresenter<*, *>? = presenter
        // Pause and resume reach the presenter after the framework call has run.
        presenter?.onPause()
    }

    public override fun onResume() {
        super.onResume()
        val presenter: BasePresenter<*, *>? = presenter
        presenter?.onResume()
    }

    /**
     * Handles the kill action for one activity, acting through a weak reference.
     */
    class KillReceiver(activity: BasePresenterAppCompatActivity) : BroadcastReceiver() {
        private val activityRef: WeakReference<BasePresenterAppCompatActivity>

        init {
            activityRef = WeakReference(activity)
        }

        override fun onReceive(context: Context, intent: Intent) {
            val activity: BasePresenterAppCompatActivity? = activityRef.get()
            // Splash and login are left as they are. If the activity has already been collected,
            // the reference is null, neither type check matches, and the splash screen is still
            // started.
            if (!(activity is SplashActivity || activity is LoginActivity)) {
                activity?.finish()
                // The receiver's context is no activity: the splash needs a task of its own.
                context.startActivity(Intent(context, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}

/*
 * Base for presenters that pair a data provider with a view: construction registers the presenter
 * with both and styles the status bar. The activity is found by unwrapping the view's context.
 * Every window or navigation helper goes through it and does nothing when none is found. The
 * lifecycle hooks only log, and subclasses override them. The navigation helpers act only inside
 * HomeContainerActivity, through its HomeContainerPresenter.
 */
package com.briraren.app.ui.presentation.presenter

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.NavDirections
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.activity.BasePresenterAppCompatActivity
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerActivity
import com.briraren.app.ui.presentation.screens.homecontainer.HomeContainerPresenter
import com.briraren.app.ui.presentation.screens.pool.PoolPresenter
import com.briraren.presentation.definition.Base
import com.virtuo.preparators.R
import org.koin.core.component.KoinComponent

abstract class BasePresenter<out P : Base.IDataProvider, V : Base.IView>(
    val dataProvider: P,
    var view: V
) : Base.IPresenter, KoinComponent {

    enum class StatusBarColorType {
        NoColoration, ManualColoration, LightColor, DarkColor
    }

    /**
     * Null until setupStatusBar runs for a Light or Dark type; once it is set, later calls reuse
     * it instead of the white or black default.
     */
    var statusBarColor: Int? = null

    /**
     * Runs in the base constructor, before subclass properties are initialised, so overrides of
     * getStatusBarColorType and getStatusBarBackground must not read subclass state.
     */
    init {
        dataProvider.attachPresenter(this)
        view.setPresenter(this)
        setupStatusBar()
    }

    override val activity: AppCompatActivity?
        get() {
            // Unwraps one baseContext at a time: a theme wrapper around an activity yields the
            // activity, while a chain that ends in a context that is not a wrapper returns null.
            var result: Context? = context
            while (result is ContextWrapper) {
                if (result is AppCompatActivity) {
                    return result
                }
                result = result.baseContext
            }
            return null
        }

    open fun onCreate(bundle: Bundle?) {
        VLog.info("${javaClass.simpleName} - onCreate($bundle)")
    }

    open fun handlesBackPress(): Boolean {
        return false
    }

    open fun onViewReady() {
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    open fun onStart() {
        VLog.info("${javaClass.simpleName} - onStart")
    }

    open fun onResume() {
        VLog.info("${javaClass.simpleName} - onResume")
    }

    open fun onPause() {
        VLog.info("${javaClass.simpleName} - onPause")
    }

    open fun onStop() {
        VLog.info("${javaClass.simpleName} - onStop")
    }

    open fun onDestroyView() {
        VLog.info("${javaClass.simpleName} - onDestroyView")
    }

    open fun onDestroy() {
        VLog.info("${javaClass.simpleName} - onDestroy")
    }

    /**
     * Subclasses override this to turn an Android view into their typed view; the default null
     * makes attachView return false.
     */
    open fun resolveView(view: android.view.View): V? {
        return null
    }

    fun attachView(view: android.view.View): Boolean {
        val v = resolveView(view) ?: return false
        // Replacing view also changes context and activity, since both are read from it.
        this.view = v
        v.setPresenter(this)
        return true
    }

    override val context: Context
        get() = view.context

    open fun getStatusBarColorType(): StatusBarColorType {
        return StatusBarColorType.LightColor
    }

    open fun getStatusBarBackground(): Drawable? {
        // Loads a drawable from a color resource; only the ManualColoration case uses it.
        return ContextCompat.getDrawable(context, R.color.catalinaWhite)
    }

    fun setupStatusBar() {
        VLog.info("${javaClass.simpleName} Setup status bar as ${getStatusBarColorType()}")
        when (getStatusBarColorType()) {
            StatusBarColorType.ManualColoration -> {
                activity?.window?.let {
                    it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    // Assigning systemUiVisibility replaces all earlier flags, leaving only light
                    // status icons.
                    it.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    it.statusBarColor = Color.TRANSPARENT
                    it.decorView.background = getStatusBarBackground()
                }
                view.applyManualStatusBar()
            }
            StatusBarColorType.LightColor,
            StatusBarColorType.DarkColor -> {
                val isLight = getStatusBarColorType() == StatusBarColorType.LightColor
                // A stored colour wins; for example, a null statusBarColor with DarkColor gives
                // Color.BLACK, which is then stored.
                val nStatusBarColor = statusBarColor.takeIf {
                    it != null
                } ?: if (isLight) Color.WHITE else Color.BLACK
                statusBarColor = nStatusBarColor
                activity?.window?.let {
                    it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    it.statusBarColor = nStatusBarColor
                    if (isLight) {
                        it.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    } else {
                        // Zero clears every UI flag, so the status icons turn light over the dark
                        // bar.
                        it.decorView.systemUiVisibility = 0
                    }
                }
            }
            // Leaves the window as it is.
            StatusBarColorType.NoColoration -> Unit
        }
    }

    open fun isPoolScreen(): Boolean {
        return this is PoolPresenter
    }

    fun popBackTo(destinationId: Int) {
        val act = activity
        if (act is HomeContainerActivity) {
            // Goes back to the given destination of the home graph, keeping it on the stack.
            ((act.presenter as? HomeContainerPresenter)?.navController)?.popBackStack(
                destinationId,
                false
            )
        }
    }

    fun showHomeScreen(screenName: HomeContainerPresenter.ScreenName?) {
        val act = activity
        if (act is HomeContainerActivity) {
            val homeContainerPresenter = act.presenter as? HomeContainerPresenter
            if (homeContainerPresenter != null) {
                // A null screen name is ignored.
                screenName?.let { homeContainerPresenter.view.showScreen(it) }
            }
        }
    }

    fun navigate(directions: NavDirections?) {
        val act = activity
        if (act is HomeContainerActivity) {
            (act as? BasePresenterAppCompatActivity)?.presenter?.let {
                directions?.let { d -> (it as? HomeContainerPresenter)?.navigate(d) }
            }
        }
    }
}

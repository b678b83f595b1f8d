/*
 * Routes clicks from several screen view proxies through one listener class: each public
 * constructor stamps a numeric id matching its proxy type, and onClick switches on that id, casts
 * the stored target back to that type and calls into its presenter. Because the primary
 * constructor is private, the only ids ever stored are 1, 2, 9, 10, 11 and 12, so each cast
 * matches its arm.
 */
package app.ui.clicks

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.briraren.app.ui.presentation.screens.badge.transfer.BadgeTransferKeyViewProxy
import com.briraren.app.ui.presentation.screens.bluetoothpermission.BluetoothPermissionDef
import com.briraren.app.ui.presentation.screens.bluetoothpermission.BluetoothPermissionViewProxy
import com.briraren.app.ui.presentation.screens.newdamage.selecttype.NewDamageSelectTypeDef
import com.briraren.app.ui.presentation.screens.newdamage.selecttype.NewDamageSelectTypeViewProxy
import com.briraren.app.ui.presentation.screens.newdamage.selectzone.NewDamageSelectZoneDef
import com.briraren.app.ui.presentation.screens.newdamage.selectzone.NewDamageSelectZoneViewProxy
import com.briraren.app.ui.presentation.screens.newdamage.validation.NewDamageValidationDef
import com.briraren.app.ui.presentation.screens.newdamage.validation.NewDamageValidationViewProxy
import com.briraren.app.ui.presentation.screens.notetoops.NoteToOpsViewProxy

/**
 * Single click listener shared by many screens: [id] selects which action runs on [target].
 */
class ViewClickRouter private constructor(val id: Int, val target: Any) : View.OnClickListener {
    /**
     * v is never read; the action depends only on id and target, so one router instance can be
     * attached to any view.
     */
    override fun onClick(v: View?) {
        // Each arm keeps its id, so the ids have gaps.
        when (id) {
            1 -> {
                val t = (target as BadgeTransferKeyViewProxy)
                // The !! throws if the presenter has no activity, unlike arms 9 and 10, which skip
                // the back press when activity is null.
                val inputManager =
                    t.presenter.activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden and both the input and its inner edit text lose focus
                // before the current badge number is read and handed to the presenter.
                inputManager.hideSoftInputFromWindow(t.viewBinding.badgeInput.windowToken, 0)
                t.viewBinding.badgeInput.clearFocus()
                t.viewBinding.badgeInput.viewBinding.badgeEditText.clearFocus()
                t.presenter.setBadgeNumber(t.viewBinding.badgeInput.currentBadgeNumber)
            }
            2 -> {
                val t = (target as BluetoothPermissionViewProxy)
                (t.presenter as BluetoothPermissionDef.IPresenter).openBluetoothSettings()
            }
            9 -> {
                val t = (target as NewDamageSelectTypeViewProxy)
                (t.presenter as NewDamageSelectTypeDef.IPresenter).activity?.onBackPressed()
            }
            10 -> {
                val t = (target as NewDamageSelectZoneViewProxy)
                (t.presenter as NewDamageSelectZoneDef.IPresenter).activity?.onBackPressed()
            }
            11 -> {
                val t = (target as NewDamageValidationViewProxy)
                (t.presenter as NewDamageValidationDef.IPresenter).validateDamage()
            }
            12 -> {
                val t = (target as NoteToOpsViewProxy)
                // A null text gives null rather than an empty string, so saveNote can receive
                // null.
                t.presenter.saveNote(t.binding.note.text?.toString())
            }
        }
    }

    /**
     * Each overload fixes the id that onClick uses to pick the arm for this proxy type.
     */
    constructor(target: BadgeTransferKeyViewProxy) : this(1, target)
    constructor(target: BluetoothPermissionViewProxy) : this(2, target)
    constructor(target: NewDamageSelectTypeViewProxy) : this(9, target)
    constructor(target: NewDamageSelectZoneViewProxy) : this(10, target)
    constructor(target: NewDamageValidationViewProxy) : this(11, target)
    constructor(target: NoteToOpsViewProxy) : this(12, target)
}

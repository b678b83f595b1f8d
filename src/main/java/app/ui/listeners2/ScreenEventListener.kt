/*
 * Routes toolbar menu clicks from four screens to their presenters through one listener class.
 * Each public constructor tags its view proxy with a fixed screen index. onMenuItemClick switches
 * on that index, casts the stored target back to the matching proxy type and handles only the
 * close action.
 */
package app.ui.listeners2

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.briraren.app.ui.presentation.screens.bluetoothpermission.BluetoothPermissionDef
import com.briraren.app.ui.presentation.screens.bluetoothpermission.BluetoothPermissionViewProxy
import com.briraren.app.ui.presentation.screens.lostitem.takepicture.LostItemTakePictureDef
import com.briraren.app.ui.presentation.screens.lostitem.takepicture.LostItemTakePictureViewProxy
import com.briraren.app.ui.presentation.screens.newdamage.takepicture.DamageTakePictureDef
import com.briraren.app.ui.presentation.screens.newdamage.takepicture.DamageTakePictureViewProxy
import com.briraren.app.ui.presentation.screens.notetoops.NoteToOpsDef
import com.briraren.app.ui.presentation.screens.notetoops.NoteToOpsViewProxy
import com.virtuo.preparators.R

// screenIndex selects which kind of target this listener was created for.
class ScreenEventListener private constructor(
    val screenIndex: Int,
    val target: Any
) : Toolbar.OnMenuItemClickListener {

    /**
     * Only these constructors are public, so the index always matches the target's type. For
     * example, a NoteToOpsViewProxy gets index 16, which the cast in the 16 arm relies on.
     */
    constructor(target: BluetoothPermissionViewProxy) : this(0, target)
    constructor(target: NoteToOpsViewProxy) : this(16, target)
    constructor(target: DamageTakePictureViewProxy) : this(15, target)
    constructor(target: LostItemTakePictureViewProxy) : this(12, target)

    /**
     * Returns true only for action_close on a known index. Any other item id returns false from
     * inside the inner when.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Each arm keeps its screen index, so the indexes have gaps.
        return when (screenIndex) {
            0 -> {
                val vp = target as BluetoothPermissionViewProxy
                when (item.itemId) {
                    // The presenter is cast to this screen's IPresenter; a presenter of another
                    // type throws ClassCastException.
                    R.id.action_close -> with(vp.presenter as BluetoothPermissionDef.IPresenter) { close() }
                    else -> return false
                }
                true
            }
            16 -> {
                val vp = target as NoteToOpsViewProxy
                when (item.itemId) {
                    R.id.action_close -> with(vp.presenter as NoteToOpsDef.IPresenter) { close() }
                    else -> return false
                }
                true
            }
            15 -> {
                val vp = target as DamageTakePictureViewProxy
                when (item.itemId) {
                    // When activity is null, no back press happens, yet the click still returns
                    // true.
                    R.id.action_close -> with(vp.presenter as DamageTakePictureDef.IPresenter) { activity?.onBackPressed() }
                    else -> return false
                }
                true
            }
            12 -> {
                val vp = target as LostItemTakePictureViewProxy
                when (item.itemId) {
                    // Same as the damage screen: leaves through back press, skipped when activity
                    // is null.
                    R.id.action_close -> with(vp.presenter as LostItemTakePictureDef.IPresenter) { activity?.onBackPressed() }
                    else -> return false
                }
                true
            }
            else -> false
        }
    }
}

package app.ui.listeners2

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import com.briraren.app.core.events.Event
import com.briraren.app.ui.presentation.screens.bluetoothpermission.BluetoothPermissionDef
import com.briraren.app.ui.presentation.screens.bluetoothpermission.BluetoothPermissionViewProxy
import com.briraren.app.ui.presentation.screens.carlocation.deliverynote.CarLocationDeliveryNoteDef
import com.briraren.app.ui.presentation.screens.carlocation.deliverynote.CarLocationDeliveryNoteViewProxy
import com.briraren.app.ui.presentation.screens.carlocation.parking.CarLocationParkingDef
import com.briraren.app.ui.presentation.screens.carlocation.parking.CarLocationParkingViewProxy
import com.briraren.app.ui.presentation.screens.checklist.ChecklistDef
import com.briraren.app.ui.presentation.screens.checklist.ChecklistViewProxy
import com.briraren.app.ui.presentation.screens.damage.facesummary.DamageFaceSummaryDef
import com.briraren.app.ui.presentation.screens.damage.facesummary.DamageFaceSummaryViewProxy
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixDef
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewProxy
import com.briraren.app.ui.presentation.screens.damage.reviewduplicate.ZalriTraDef
import com.briraren.app.ui.presentation.screens.damage.reviewduplicate.ZalriTraViewProxy
import com.briraren.app.ui.presentation.screens.damage.reviewface.PrivaDexDef
import com.briraren.app.ui.presentation.screens.damage.reviewface.PrivaDexFragmentDirections
import com.briraren.app.ui.presentation.screens.damage.reviewface.PrivaDexPresenter
import com.briraren.app.ui.presentation.screens.damage.reviewface.PrivaDexViewProxy
import com.briraren.app.ui.presentation.screens.forgotpassword.ForgotPasswordDef
import com.briraren.app.ui.presentation.screens.forgotpassword.ForgotPasswordViewProxy
import com.briraren.app.ui.presentation.screens.fullscreenpicture.FullScreenPictureDef
import com.briraren.app.ui.presentation.screens.fullscreenpicture.FullScreenPictureViewProxy
import com.briraren.app.ui.presentation.screens.lostitem.note.LostItemNoteDef
import com.briraren.app.ui.presentation.screens.lostitem.note.LostItemNoteViewProxy
import com.briraren.app.ui.presentation.screens.lostitem.takepicture.LostItemTakePictureDef
import com.briraren.app.ui.presentation.screens.lostitem.takepicture.LostItemTakePictureViewProxy
import com.briraren.app.ui.presentation.screens.newdamage.selecttype.NewDamageSelectTypeDef
import com.briraren.app.ui.presentation.screens.newdamage.selecttype.NewDamageSelectTypeViewProxy
import com.briraren.app.ui.presentation.screens.newdamage.selectzone.NewDamageSelectZoneDef
import com.briraren.app.ui.presentation.screens.newdamage.selectzone.NewDamageSelectZoneViewProxy
import com.briraren.app.ui.presentation.screens.newdamage.takepicture.DamageTakePictureDef
import com.briraren.app.ui.presentation.screens.newdamage.takepicture.DamageTakePictureViewProxy
import com.briraren.app.ui.presentation.screens.notetoops.NoteToOpsDef
import com.briraren.app.ui.presentation.screens.notetoops.NoteToOpsViewProxy
import com.briraren.app.ui.presentation.screens.profile.ProfileDef
import com.briraren.app.ui.presentation.screens.profile.ProfileViewProxy
import com.briraren.app.ui.presentation.screens.reportjobissue.ReportJobIssueDef
import com.briraren.app.ui.presentation.screens.reportjobissue.ReportJobIssueViewProxy
import com.briraren.app.ui.presentation.screens.search.SearchDef
import com.briraren.app.ui.presentation.screens.search.SearchViewProxy
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R

// screenIndex selects which kind of target this listener was created for.
class ScreenEventListener private constructor(
    val screenIndex: Int,
    val target: Any
) : Toolbar.OnMenuItemClickListener, Observer<Any>, OnApplyWindowInsetsListener {

    /**
     * Each constructor fixes screenIndex for the proxy type it accepts, and every callback below
     * casts target by that number. Keep each number paired with its type when adding a screen, or
     * the casts throw ClassCastException. When an argument matches more than one of these
     * parameter types, Kotlin picks the most specific constructor.
     */
    constructor(target: ProfileViewProxy) : this(17, target)
    constructor(target: BluetoothPermissionViewProxy) : this(0, target)
    constructor(target: ChecklistViewProxy) : this(3, target)
    constructor(target: CarLocationParkingViewProxy) : this(2, target)
    constructor(target: CarLocationDeliveryNoteViewProxy) : this(1, target)
    constructor(target: ReportJobIssueViewProxy) : this(18, target)
    constructor(target: NoteToOpsViewProxy) : this(16, target)
    constructor(target: DamageTakePictureViewProxy) : this(15, target)
    constructor(target: NewDamageSelectTypeViewProxy) : this(13, target)
    constructor(target: DamageFaceSummaryViewProxy) : this(4, target)
    constructor(target: TorreTixViewProxy) : this(5, target)
    constructor(target: FullScreenPictureViewProxy) : this(10, target)
    constructor(target: PrivaDexViewProxy) : this(8, target)
    constructor(target: ZalriTraViewProxy) : this(6, target)
    constructor(target: ForgotPasswordViewProxy) : this(9, target)
    constructor(target: LostItemNoteViewProxy) : this(11, target)
    constructor(target: LostItemTakePictureViewProxy) : this(12, target)
    constructor(target: SearchViewProxy) : this(19, target)
    constructor(target: NewDamageSelectZoneViewProxy) : this(14, target)
    /**
     * Index 20 is the one onApplyWindowInsets expects, since that callback casts target to
     * BaseViewProxy.
     */
    constructor(target: BaseViewProxy) : this(20, target)
    /**
     * onChanged casts target to PrivaDexPresenter, so only a listener built here is fit to
     * register as an Observer.
     */
    constructor(target: PrivaDexPresenter) : this(7, target)

    /**
     * Returning true consumes the click. Returning false leaves the item unhandled, so the toolbar
     * can pass it on.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (screenIndex) {
            17 -> {
                val vp = target as ProfileViewProxy
                when (item.itemId) {
                    R.id.action_logout -> with(vp.presenter as ProfileDef.IPresenter) { disconnect() }
                    else -> return false
                }
                // This is reached only for a matched id, because the else arm returns false from
                // the whole function and never gets here.
                true
            }
            0 -> {
                val vp = target as BluetoothPermissionViewProxy
                when (item.itemId) {
                    R.id.action_logout -> with(vp.presenter as BluetoothPermissionDef.IPresenter) { logout() }
                    else -> return false
                }
                true
            }
            3 -> {
                val vp = target as ChecklistViewProxy
                when (item.itemId) {
                    R.id.action_close -> with(vp.presenter as ChecklistDef.IPresenter) { close() }
                    else -> return false
                }
                true
            }
            2 -> {
                val vp = target as CarLocationParkingViewProxy
                when (item.itemId) {
                    R.id.action_close -> with(vp.presenter as CarLocationParkingDef.IPresenter) { close() }
                    else -> return false
                }
                true
            }
            1 -> {
                val vp = target as CarLocationDeliveryNoteViewProxy
                when (item.itemId) {
                    R.id.action_close -> with(vp.presenter as CarLocationDeliveryNoteDef.IPresenter) { close() }
                    else -> return false
                }
                true
            }
            18 -> {
                val vp = target as ReportJobIssueViewProxy
                when (item.itemId) {
                    R.id.action_close -> with(vp.presenter as ReportJobIssueDef.IPresenter) { close() }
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
                    R.id.action_close -> with(vp.presenter as DamageTakePictureDef.IPresenter) { activity.onBackPressed() }
                    else -> return false
                }
                true
            }
            13 -> {
                val vp = target as NewDamageSelectTypeViewProxy
                when (item.itemId) {
                    R.id.action_close -> (vp.presenter as NewDamageSelectTypeDef.IPresenter).activity.onBackPressed()
                    else -> return false
                }
                true
            }
            4 -> {
                val vp = target as DamageFaceSummaryViewProxy
                when (item.itemId) {
                    R.id.action_close -> with(vp.presenter as DamageFaceSummaryDef.IPresenter) { close() }
                    else -> return false
                }
                true
            }
            5 -> {
                val vp = target as TorreTixViewProxy
                when (item.itemId) {
                    R.id.action_close -> with(vp.presenter as TorreTixDef.IPresenter) { activity.onBackPressed() }
                    else -> return false
                }
                true
            }
            10 -> {
                val vp = target as FullScreenPictureViewProxy
                when (item.itemId) {
                    R.id.action_close -> with(vp.presenter as FullScreenPictureDef.IPresenter) { activity.onBackPressed() }
                    else -> return false
                }
                true
            }

            8 -> {
                val vp = target as PrivaDexViewProxy
                when (item.itemId) {
                    R.id.action_close -> with(vp.presenter as PrivaDexDef.IPresenter) { activity.onBackPressed() }
                    else -> return false
                }
                true
            }

            6 -> {
                val vp = target as ZalriTraViewProxy
                when (item.itemId) {
                    R.id.action_close -> with(vp.presenter as ZalriTraDef.IPresenter) { activity.onBackPressed() }
                    else -> return false
                }
                true
            }

            9 -> {
                val vp = target as ForgotPasswordViewProxy
                when (item.itemId) {
                    // activity is nullable here. If it is null the click is still reported as
                    // handled, even though nothing happens.
                    R.id.action_close -> with(vp.presenter as ForgotPasswordDef.IPresenter) { activity?.onBackPressed() }
                    else -> return false
                }
                true
            }

            11 -> {
                val vp = target as LostItemNoteViewProxy
                when (item.itemId) {
                    R.id.action_close -> with(vp.presenter as LostItemNoteDef.IPresenter) { close() }
                    else -> return false
                }
                true
            }

            12 -> {
                val vp = target as LostItemTakePictureViewProxy
                when (item.itemId) {
                    R.id.action_close -> with(vp.presenter as LostItemTakePictureDef.IPresenter) { activity.onBackPressed() }
                    else -> return false
                }
                true
            }

            14 -> {
                val vp = target as NewDamageSelectZoneViewProxy
                when (item.itemId) {
                    R.id.action_close -> with(vp.presenter as NewDamageSelectZoneDef.IPresenter) { activity.onBackPressed() }
                    else -> return false
                }
                true
            }

            else -> {
                // Index 19 has no arm of its own and is served by this fallback branch.
                val vp = target as SearchViewProxy
                when (item.itemId) {
                    R.id.action_close -> with(vp.presenter as SearchDef.IPresenter) { activity.onBackPressed() }
                    else -> return false
                }
                true
            }
        }
    }


    /**
     * The event kind is read from event.content before anything is taken out, so kinds outside the
     * two below fall to the else arm. There they are left in the Event untouched.
     */
    override fun onChanged(item: Any?) {
        val presenter = target as PrivaDexPresenter
        val event = item as Event<*>
        // A null content falls to the else arm. A non-null content that is not a TorreTixEvent
        // throws here.
        when (event.content as TorreTixViewModel.TorreTixEvent?) {
            is TorreTixViewModel.TorreTixEvent.DuplicateValidation,
            is TorreTixViewModel.TorreTixEvent.NewDamageAdded
            -> {
                // If getContentIfNotHandled yields null, the method returns without doing
                // anything.
                val reportEvent = event.getContentIfNotHandled() as TorreTixViewModel.TorreTixEvent? ?: return
                // This is non-null only for NewDamageAdded. DuplicateValidation always ends in
                // proceedIfAllReviewed.
                val customerDamageId =
                    (reportEvent as? TorreTixViewModel.TorreTixEvent.NewDamageAdded)?.customerDamageId
                if (customerDamageId != null) {
                    // Navigation happens once no displayable damage still has status
                    // NoChoice.instance. The check compares by equality against that single
                    // instance.
                    if (presenter.globalZoneReview.displayableDamages.none {
                            it.reportStatus == TorreTixViewModel.TorreTixStatus.NoChoice.instance
                        }
                    ) {
                        presenter.navigate(
                            PrivaDexFragmentDirections.actionPrivaDexToDamageFaceSummary(
                                presenter.carGlobalZone
                            )
                        )
                    } else {
                        // Otherwise the list is redrawn without hidden damages and without
                        // Dismissed ones whose isBrokenImage is true. Because of != true, a status
                        // that is not Dismissed yields null here and is kept. A Dismissed status
                        // with false is also kept.
                        val damagesToDisplay = presenter.globalZoneReview.displayableDamages
                            .filter { !it.damage.isHidden && (it.reportStatus as? TorreTixViewModel.TorreTixStatus.Dismissed)?.isBrokenImage != true }

                        // Checklist items are fetched again on every redraw, not cached by this
                        // listener.
                        val checklistItems = presenter.dataProvider.getChecklistItems()
                        (presenter.view as PrivaDexDef.IView).showDamages(checklistItems, damagesToDisplay)
                    }
                } else {
                    presenter.proceedIfAllReviewed()
                }
            }
            else -> return
        }
    }

    /**
     * inset is force-unwrapped, so a null inset throws NullPointerException.
     */
    override fun onApplyWindowInsets(v: View?, inset: WindowInsetsCompat?): WindowInsetsCompat {
        val vp = target as BaseViewProxy
        with(vp) {
            // Only the top padding is replaced, and start, end and bottom keep their current
            // values. The top is set outright rather than added to, so repeated inset passes do
            // not stack. Reading paddingStart and paddingEnd for setPaddingRelative keeps the
            // sides right in right-to-left layouts.
            rootView.setPaddingRelative(rootView.paddingStart, inset!!.f(), rootView.paddingEnd, rootView.paddingBottom)
            return inset.a()
        }
    }
}

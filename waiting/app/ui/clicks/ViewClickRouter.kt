package app.ui.clicks

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.briraren.app.databinding.ItemAirportLocationElementBinding
import com.briraren.app.ui.presentation.presenter.PeriodicUpdatePresenter
import com.briraren.app.ui.presentation.screens.badge.transfer.BadgeTransferKeyViewProxy
import com.briraren.app.ui.presentation.screens.bluetoothpermission.BluetoothPermissionDef
import com.briraren.app.ui.presentation.screens.bluetoothpermission.BluetoothPermissionViewProxy
import com.briraren.app.ui.presentation.screens.carlocation.airport.CarLocationAirportViewProxy
import com.briraren.app.ui.presentation.screens.carlocation.deliverynote.CarLocationDeliveryNoteViewProxy
import com.briraren.app.ui.presentation.screens.carlocation.parking.CarLocationParkingViewProxy
import com.briraren.app.ui.presentation.screens.checklist.ChecklistDef
import com.briraren.app.ui.presentation.screens.checklist.ChecklistViewProxy
import com.briraren.app.ui.presentation.screens.forgotpassword.ForgotPasswordViewProxy
import com.briraren.app.ui.presentation.screens.newdamage.selecttype.NewDamageSelectTypeDef
import com.briraren.app.ui.presentation.screens.newdamage.selecttype.NewDamageSelectTypeViewProxy
import com.briraren.app.ui.presentation.screens.newdamage.selectzone.NewDamageSelectZoneDef
import com.briraren.app.ui.presentation.screens.newdamage.selectzone.NewDamageSelectZoneViewProxy
import com.briraren.app.ui.presentation.screens.newdamage.validation.NewDamageValidationDef
import com.briraren.app.ui.presentation.screens.newdamage.validation.NewDamageValidationViewProxy
import com.briraren.app.ui.presentation.screens.notetoops.NoteToOpsViewProxy
import com.briraren.app.ui.presentation.screens.schedule.ScheduleDef
import com.briraren.app.ui.presentation.screens.schedule.ScheduleViewProxy
import com.briraren.app.ui.presentation.screens.splash.SplashDef
import com.briraren.app.ui.presentation.screens.splash.SplashViewProxy
import com.briraren.app.ui.presentation.screens.week.WeekDef
import com.briraren.app.ui.presentation.screens.week.WeekViewProxy
import com.briraren.app.ui.view.BadgeNumberEditText
import io.intercom.android.sdk.activities.IntercomCarouselActivity
import io.intercom.android.sdk.databinding.IntercomActivityArticleSearchBinding
import io.intercom.android.sdk.helpcenter.collections.FullHelpCenterViewHolder
import io.intercom.android.sdk.helpcenter.component.a
import io.intercom.android.sdk.helpcenter.component.c
import io.intercom.android.sdk.helpcenter.search.IntercomArticleSearchActivity
import io.intercom.android.sdk.homescreen.ArticleSearchCardViewHolder
import io.intercom.android.sdk.homescreen.ConversationHistoryViewHolder
import io.intercom.android.sdk.homescreen.HomeFragment
import io.intercom.android.sdk.homescreen.ShowPreviousConversationsCardViewHolder

/**
 * Single click listener shared by many screens: [id] selects which action runs on [target].
 */
class ViewClickRouter private constructor(val id: Int, val target: Any) : View.OnClickListener {
    /**
     * Every instance comes from one of the secondary constructors, so the cast in each branch
     * matches the type that chose its id.
     */
    override fun onClick(v: View?) {
        when (id) {
            0 -> {
                val t = (target as PeriodicUpdatePresenter)
                // When the presenter has no activity, this click does nothing.
                t.activity?.onBackPressed()
            }
            1 -> {
                val t = (target as BadgeTransferKeyViewProxy)
                // The keyboard is hidden using the badge field's window token before focus is
                // cleared and the number submitted. Flags 0 sets no hide conditions.
                val inputManager =
                    t.presenter.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(t.viewBinding.badgeNumber.windowToken, 0)
                // Both the wrapper view and its inner edit text drop focus, so neither one keeps
                // it after submission.
                t.viewBinding.badgeNumber.clearFocus()
                t.viewBinding.badgeNumber.viewBinding.badgeEditText.clearFocus()
                t.presenter.submitBadgeNumber(t.viewBinding.badgeNumber.currentBadgeNumber)
            }
            2 -> {
                val t = (target as BluetoothPermissionViewProxy)
                (t.presenter as BluetoothPermissionDef.IPresenter).openBluetoothSettings()
            }
            3 -> {
                val t = (target as ItemAirportLocationElementBinding)
                t.root.toggle()
            }
            4 -> {
                val t = (target as CarLocationAirportViewProxy)
                // Nothing is submitted until a starting point is checked. The ending point is
                // passed as null when none is checked.
                t.binding.first.checkedView?.text?.toString()?.let { startingPointName ->
                    t.presenter.submitLocation(
                        startingPoint = startingPointName,
                        endingPoint = t.binding.second.checkedView?.text?.toString(),
                    )
                }
            }
            5 -> {
                val t = (target as CarLocationDeliveryNoteViewProxy)
                t.presenter.saveNote(t.binding.note.text?.toString())
            }
            6 -> {
                val t = (target as CarLocationParkingViewProxy)
                // The licence plate is read from second and the car name from first. Missing text
                // becomes an empty string for those two, while the delivery number stays null.
                t.presenter.submitParking(
                    licencePlate = t.binding.second.text?.toString() ?: "",
                    carName = t.binding.first.text?.toString() ?: "",
                    deliveryNumber = t.binding.third.text?.toString(),
                )
            }
            7 -> {
                val t = (target as ChecklistViewProxy)
                (t.presenter as ChecklistDef.IPresenter).saveProgress(t.selections)
            }
            8 -> {
                val t = (target as ForgotPasswordViewProxy)
                t.submitForm()
            }
            9 -> {
                val t = (target as NewDamageSelectTypeViewProxy)
                (t.presenter as NewDamageSelectTypeDef.IPresenter).activity.onBackPressed()
            }
            10 -> {
                val t = (target as NewDamageSelectZoneViewProxy)
                (t.presenter as NewDamageSelectZoneDef.IPresenter).activity.onBackPressed()
            }
            11 -> {
                val t = (target as NewDamageValidationViewProxy)
                (t.presenter as NewDamageValidationDef.IPresenter).validateDamage()
            }
            12 -> {
                val t = (target as NoteToOpsViewProxy)
                t.presenter.sendNote(t.binding.note.text?.toString())
            }
            13 -> {
                val t = (target as ScheduleViewProxy)
                (t.presenter as ScheduleDef.IPresenter).goToPool()
            }
            14 -> {
                val t = (target as SplashViewProxy)
                (t.presenter as SplashDef.IPresenter).requestData()
            }
            15 -> {
                val t = (target as WeekViewProxy)
                (t.presenter as WeekDef.IPresenter).onRefresh()
            }
            16 -> {
                val t = (target as BadgeNumberEditText)
                t.viewBinding.badgeEditText.let {
                    // The keyboard is shown only when the edit text actually takes focus.
                    if (it.requestFocus()) {
                        val inputMethodManager =
                            t.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.showSoftInput(it, 0)
                    }
                }
            }
            17 -> {
                // The clicked view is passed through unchanged to these handlers and may be null.
                IntercomCarouselActivity.a(target as IntercomCarouselActivity, v)
            }
            18 -> {
                FullHelpCenterViewHolder.a(target as FullHelpCenterViewHolder, v)
            }
            19 -> {
                @Suppress("UNCHECKED_CAST")
                a(target as Function0<Unit>, v)
            }
            20 -> {
                c(target as Activity, v)
            }
            21 -> {
                IntercomArticleSearchActivity.c(target as IntercomArticleSearchActivity, v)
            }
            22 -> {
                IntercomArticleSearchActivity.a(target as IntercomActivityArticleSearchBinding, v)
            }
            23 -> {
                io.intercom.android.sdk.helpcenter.sections.FullHelpCenterViewHolder.a(
                    target as io.intercom.android.sdk.helpcenter.sections.FullHelpCenterViewHolder,
                    v,
                )
            }
            24 -> {
                ArticleSearchCardViewHolder.a(target as ArticleSearchCardViewHolder, v)
            }
            25 -> {
                ConversationHistoryViewHolder.b(target as ConversationHistoryViewHolder, v)
            }
            26 -> {
                HomeFragment.h(target as HomeFragment, v)
            }
            else -> {
                ShowPreviousConversationsCardViewHolder.a(target as ShowPreviousConversationsCardViewHolder, v)
            }
        }
    }

    /**
     * Each secondary constructor fixes the id that onClick later uses to cast target back, so an
     * id here and its branch must name the same type. The private primary constructor keeps other
     * code from pairing an id with a different target.
     */
    constructor(target: PeriodicUpdatePresenter) : this(0, target)
    constructor(target: BadgeTransferKeyViewProxy) : this(1, target)
    constructor(target: BluetoothPermissionViewProxy) : this(2, target)
    constructor(target: ItemAirportLocationElementBinding) : this(3, target)
    constructor(target: CarLocationAirportViewProxy) : this(4, target)
    constructor(target: CarLocationDeliveryNoteViewProxy) : this(5, target)
    constructor(target: CarLocationParkingViewProxy) : this(6, target)
    constructor(target: ChecklistViewProxy) : this(7, target)
    constructor(target: ForgotPasswordViewProxy) : this(8, target)
    constructor(target: NewDamageSelectTypeViewProxy) : this(9, target)
    constructor(target: NewDamageSelectZoneViewProxy) : this(10, target)
    constructor(target: NewDamageValidationViewProxy) : this(11, target)
    constructor(target: NoteToOpsViewProxy) : this(12, target)
    constructor(target: ScheduleViewProxy) : this(13, target)
    constructor(target: SplashViewProxy) : this(14, target)
    constructor(target: WeekViewProxy) : this(15, target)
    constructor(target: BadgeNumberEditText) : this(16, target)
    constructor(target: IntercomCarouselActivity) : this(17, target)
    constructor(target: FullHelpCenterViewHolder) : this(18, target)
    /**
     * This accepts any Function0, but branch 19 casts it to Function0<Unit>. Erasure leaves that
     * return type unchecked at runtime.
     */
    constructor(target: Function0<*>) : this(19, target)
    /**
     * Kotlin picks the overload from the static type at the call site, so a target passed as a
     * plain Activity gets id 20, even when its runtime class has its own constructor here.
     */
    constructor(target: Activity) : this(20, target)
    constructor(target: IntercomArticleSearchActivity) : this(21, target)
    constructor(target: IntercomActivityArticleSearchBinding) : this(22, target)
    constructor(target: io.intercom.android.sdk.helpcenter.sections.FullHelpCenterViewHolder) : this(23, target)
    constructor(target: ArticleSearchCardViewHolder) : this(24, target)
    constructor(target: ConversationHistoryViewHolder) : this(25, target)
    constructor(target: HomeFragment) : this(26, target)
    constructor(target: ShowPreviousConversationsCardViewHolder) : this(27, target)
}

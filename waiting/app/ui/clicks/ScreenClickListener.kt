/*
 * Routes click events for several unrelated screens through one View.OnClickListener. Each
 * constructor overload stores a target, a payload and a fixed action code. onClick switches on
 * that code, casts target and payload back to the types that overload accepted, and calls the
 * matching presenter, view holder or helper. Instances share no state, and the action code is the
 * only link between construction and dispatch, so each constructor and its branch must agree on
 * the types.
 */
package app.ui.clicks

import android.view.View
import android.widget.CheckedTextView

import com.google.android.material.button.MaterialButton
import com.briraren.app.core.model.FoundItem
import com.briraren.app.core.model.JobInterface
import com.briraren.app.core.model.ReportIssueChoice
import com.briraren.app.core.model.server.DamageType
import com.briraren.app.core.model.server.DamageZone
import com.briraren.app.databinding.DialogForceRefreshInitBinding
import com.briraren.app.databinding.ItemJobOptionalCapabilityBinding
import com.briraren.app.ui.presentation.presenter.IJobListDataProvider
import com.briraren.app.ui.presentation.presenter.PeriodicUpdatePresenter
import com.briraren.app.ui.presentation.screens.damage.facesummary.DamageFaceSummaryViewProxy
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.app.ui.presentation.screens.damage.reviewface.PrivaDexDef
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailDef
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailViewProxy
import com.briraren.app.ui.presentation.screens.newdamage.selecttype.NewDamageSelectTypeDef
import com.briraren.app.ui.presentation.screens.newdamage.selectzone.NewDamageSelectZoneDef
import com.briraren.app.ui.presentation.screens.pool.PoolJobViewHolder
import com.briraren.app.ui.presentation.screens.reportjobissue.ReportJobIssueDef
import com.briraren.app.ui.presentation.screens.reportjobissue.ReportJobIssueViewProxy
import com.briraren.app.ui.view.FlexBoxCheckGroup
import com.intercom.input.gallery.adapter.ImageViewHolder
import com.intercom.input.gallery.adapter.OnImageClickListener

import io.intercom.android.sdk.helpcenter.articles.ArticleViewState
import io.intercom.android.sdk.helpcenter.collections.ArticleSectionRow
import io.intercom.android.sdk.helpcenter.collections.CollectionListRow
import io.intercom.android.sdk.helpcenter.collections.CollectionViewHolder
import io.intercom.android.sdk.helpcenter.component.a
import io.intercom.android.sdk.helpcenter.search.ArticleSearchResultRow
import io.intercom.android.sdk.helpcenter.search.SearchResultAdapter
import io.intercom.android.sdk.helpcenter.sections.ArticleViewHolder
import io.intercom.android.sdk.homescreen.ConversationHistoryViewHolder
import io.intercom.android.sdk.models.Conversation

// One listener for several screens; action selects which handler runs
class ScreenClickListener :
      View.OnClickListener {

    /**
     * Receiver of the click handling; it is stored as Any, so its real type is known only through
     * action.
     */
    val target: Any
    /**
     * Data the click acts on, such as a model item, a binding or a view, paired with target by the
     * constructor.
     */
    val payload: Any
    /**
     * Dispatch code from 0 to 15, fixed by each constructor overload; overloads with the same
     * target type, like the two JobDetailViewProxy ones, differ only in this value.
     */
    val action: Int

    constructor(target: DialogForceRefreshInitBinding,
                payload: PeriodicUpdatePresenter) {
        action = 0
        this.target = target
        this.payload = payload
    }

    constructor(target: DamageFaceSummaryViewProxy.SimpleDamageViewHolder,
                payload: DamageFaceSummaryViewProxy.PhotoLocation
    ) {
        action = 1
        this.target = target
        this.payload = payload
    }

    constructor(target: PrivaDexDef.IPresenter,
                payload: TorreTixViewModel.DisplayableDamage
    ) {
        action = 2
        this.target = target
        this.payload = payload
    }

    constructor(target: JobDetailViewProxy,
                payload: ItemJobOptionalCapabilityBinding
    ) {
        action = 3
        this.target = target
        this.payload = payload
    }

    /**
     * Shares its target type with the code 3 overload; Kotlin picks this one when the payload is a
     * FoundItem, which gives code 4.
     */
    constructor(target: JobDetailViewProxy,
                payload: FoundItem
    ) {
        action = 4
        this.target = target
        this.payload = payload
    }

    constructor(target: NewDamageSelectTypeDef.IPresenter,
                payload: DamageType
    ) {
        action = 5
        this.target = target
        this.payload = payload
    }

    constructor(target: NewDamageSelectZoneDef.IPresenter,
                payload: DamageZone
    ) {
        action = 6
        this.target = target
        this.payload = payload
    }

    constructor(target: PoolJobViewHolder,
                payload: JobInterface
    ) {
        action = 7
        this.target = target
        this.payload = payload
    }

    constructor(target: ReportJobIssueViewProxy,
                payload: ReportIssueChoice
    ) {
        action = 8
        this.target = target
        this.payload = payload
    }

    constructor(target: CheckedTextView,
                payload: FlexBoxCheckGroup
    ) {
        action = 9
        this.target = target
        this.payload = payload
    }

    constructor(target: OnImageClickListener,
                payload: ImageViewHolder
    ) {
        action = 10
        this.target = target
        this.payload = payload
    }

    constructor(target: CollectionViewHolder,
                payload: CollectionListRow.CollectionRow
    ) {
        action = 11
        this.target = target
        this.payload = payload
    }

    constructor(target: ArticleViewState.TeamPresenceState,
                payload: MaterialButton
    ) {
        action = 12
        this.target = target
        this.payload = payload
    }

    constructor(target: SearchResultAdapter,
                payload: ArticleSearchResultRow.ArticleResultRow
    ) {
        action = 13
        this.target = target
        this.payload = payload
    }

    constructor(target: ArticleViewHolder,
                payload: ArticleSectionRow.ArticleRow
    ) {
        action = 14
        this.target = target
        this.payload = payload
    }

    constructor(target: ConversationHistoryViewHolder,
                payload: Conversation
    ) {
        action = 15
        this.target = target
        this.payload = payload
    }

    /**
     * Each branch relies on the action code; if target or payload has another type, the cast
     * throws ClassCastException and the click is not ignored.
     */
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // A cast used as a statement smart-casts the val for the rest of the branch, so
                // target.loaderButton below resolves on the binding.
                this.target as DialogForceRefreshInitBinding
                (this.payload as PeriodicUpdatePresenter).apply {
                    // The loader is shown before the refresh is requested, so the button reflects
                    // the pending work from the moment of the click.
                    target.loaderButton.setLoading(true)
                    (dataProvider as IJobListDataProvider).refresh()
                }
            }

            1 -> {
                this.target as DamageFaceSummaryViewProxy.SimpleDamageViewHolder
                this.payload as DamageFaceSummaryViewProxy.PhotoLocation
                with(target) {
                    // When interactionInterface is null, the ?. call is skipped and the click does
                    // nothing.
                    interactionInterface?.onPhotoClick(payload.imagePath)
                }
            }

            2 -> {
                this.target as PrivaDexDef.IPresenter
                this.payload as TorreTixViewModel.DisplayableDamage
                with(target) {
                    // Only the id of the wrapped damage is passed, not the displayable wrapper
                    // itself.
                    retakeBrokenPhoto(payload.damage.id)
                }
            }

            3 -> {
                this.target as JobDetailViewProxy
                this.payload as ItemJobOptionalCapabilityBinding
                // The presenter drops the note first, and then the note container in this binding
                // is set to GONE, so it also stops taking layout space.
                with(payload) {
                    (target.presenter as JobDetailDef.IPresenter).deleteNoteToOps()
                    noteToOpsContainer.root.visibility = View.GONE
                }
            }

            4 -> {
                this.target as JobDetailViewProxy
                (target.presenter as JobDetailDef.IPresenter).apply {
                    // The labelled this@ScreenClickListener reads payload from the listener rather
                    // than from the presenter that apply uses as receiver.
                    editFoundItem(this@ScreenClickListener.payload as FoundItem)
                }
            }

            5 -> {
                this.target as NewDamageSelectTypeDef.IPresenter
                this.payload as DamageType
                with(target) {
                    // Only the type id is handed on, so the presenter gets no other field of the
                    // DamageType.
                    selectDamageType(payload.id)
                }
            }

            6 -> {
                this.target as NewDamageSelectZoneDef.IPresenter
                this.payload as DamageZone
                with(target) {
                    // As with code 5, only the zone id reaches the presenter.
                    selectDamageZone(payload.id)
                }
            }

            7 -> {
                this.target as PoolJobViewHolder
                this.payload as JobInterface
                with(target) {
                    // Unlike codes 5 and 6, the whole JobInterface object is passed, not an id.
                    presenter.onJobSelected(payload)
                }
            }

            8 -> {
                this.target as ReportJobIssueViewProxy
                this.payload as ReportIssueChoice
                with(target) {
                    (presenter as ReportJobIssueDef.IPresenter).apply {
                        // The chosen ReportIssueChoice goes unchanged to the presenter held by the
                        // view proxy.
                        onIssueChosen(payload)
                    }
                }
            }


            9 -> {
                this.target as CheckedTextView
                this.payload as FlexBoxCheckGroup
                with(target) {
                    // Only unchecked views are passed to the group, so clicking an item that is
                    // already checked leaves the selection as it is and does not toggle it.
                    if (!isChecked) {
                        payload.selectView(target)
                    }
                }
            }

            10 -> {
                // Codes 10 to 15 pass target, payload and the clicked view to a static helper
                // named a on the related class; what it does is defined there.
                ImageViewHolder.a(target as OnImageClickListener, payload as ImageViewHolder, view)
            }

            11 -> {
                CollectionViewHolder.a(target as CollectionViewHolder, payload as CollectionListRow.CollectionRow, view)
            }

            12 -> {
                // Calls the top-level a imported from the help center component package, not a
                // member of any class.
                a(target as ArticleViewState.TeamPresenceState, payload as MaterialButton, view)
            }

            13 -> {
                SearchResultAdapter.SearchResultViewHolder.a(target as SearchResultAdapter,
                        payload as ArticleSearchResultRow.ArticleResultRow, view)
            }

            14 -> {
                ArticleViewHolder.a(target as ArticleViewHolder, payload as ArticleSectionRow.ArticleRow, view)
            }

            else -> {
                // The else branch handles code 15 and any other value, so any code not matched
                // above still reaches these casts.
                ConversationHistoryViewHolder.a(target as ConversationHistoryViewHolder, payload as Conversation, view)
            }
        }
    }
}

/*
 * Renders one face's damage review as a header plus three centred flexbox photo grids: approved,
 * dismissed and added damage. The presenter calls showGlobalZoneDamageReview, which splits the
 * damage list by report status and passes each part to setupSection. setupSection hides empty
 * sections, builds a fresh adapter of distinct photo paths, and installs one global-layout
 * listener per list to pin its minimum height. Listeners live in layoutListeners keyed by view id
 * and are removed before reinstalling and in onDestroyView. Photo taps go from the adapter through
 * a weak reference back to this proxy and on to presenter.onDamageClicked.
 */
package com.briraren.app.ui.presentation.screens.damage.facesummary

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.briraren.app.core.model.server.DamageZone
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.databinding.FragmentDamageFaceSummaryBinding
import com.briraren.app.databinding.ItemDamageSummaryBinding
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.app.ui.util.ImageViewResizerTarget
import com.briraren.app.ui.util.PicassoLoader
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R
import org.koin.core.qualifier.named
import java.io.File
import java.lang.ref.WeakReference

/**
 * ViewProxy dedicated to damage face summary view, displaying already reported damage for a
 * specific car face (ie: rear, front, left...)
 *
 */
class DamageFaceSummaryViewProxy(private val viewBinding: FragmentDamageFaceSummaryBinding) :
    BaseViewProxy<DamageFaceSummaryDef.IPresenter>(viewBinding),
    DamageFaceSummaryDef.IView,
    DamagePhotoInteractionInterface {
    /**
     * Fetched from the Koin environment scope on first use and shared by every adapter this proxy
     * creates.
     */
    private val picassoLoaderLazy: Lazy<PicassoLoader> = lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<PicassoLoader>()
    }

    /**
     * Keyed by RecyclerView id, so each list needs a distinct id or their entries would overwrite
     * each other.
     */
    private val layoutListeners = mutableMapOf<Int, ViewTreeObserver.OnGlobalLayoutListener>()

    init {
        // Listener
        viewBinding.toolbar.setOnMenuItemClickListener {
            presenter.close()
            true
        }
        viewBinding.validateButton.setOnClickListener { presenter.onValidateClicked() }
        viewBinding.addDamageButton.setOnClickListener { presenter.onAddDamageClicked() }
        // Each list gets its own FlexboxLayoutManager because a LayoutManager instance cannot be
        // attached to more than one RecyclerView.
        with(FlexboxLayoutManager(context)) {
            justifyContent = JustifyContent.CENTER
            viewBinding.approvedDamageList.layoutManager = this
        }
        with(FlexboxLayoutManager(context)) {
            justifyContent = JustifyContent.CENTER
            viewBinding.dismissedDamageList.layoutManager = this
        }
        with(FlexboxLayoutManager(context)) {
            justifyContent = JustifyContent.CENTER
            viewBinding.addedDamageList.layoutManager = this
        }
    }

    /**
     * Unregisters from the view tree and drops the map entry; does nothing if no listener was
     * stored for that id.
     */
    private fun removeLayoutListener(view: RecyclerView) {
        layoutListeners[view.id]?.let {
            view.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        layoutListeners.remove(view.id)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupSection(
        title: TextView,
        @PluralsRes pluralWithCount: Int,
        recyclerView: RecyclerView,
        list: List<TorreTixViewModel.DisplayableDamage>
    ) {
        // An empty list hides the title and the grid and returns early, leaving any earlier
        // adapter and listener in place.
        val hasDamages = list.isNotEmpty()
        title.isVisible = hasDamages
        recyclerView.isVisible = hasDamages
        if (!hasDamages) {
            return
        }
        // The count is both the plural selector and the format argument, so three damages pick the
        // plural form and print 3.
        title.text = resources.getQuantityString(pluralWithCount, list.size, list.size)

        val adapter = DamagePhotoAdapter(context, picassoLoaderLazy.value, this)
        adapter.photos.clear()
        // distinct compares PhotoLocation by imagePath: with three damages where two share a
        // photo, the title says 3 but the grid shows 2 photos.
        adapter.photos.addAll(
            list.map {
                PhotoLocation(
                    imagePath = it.damage.photoPath()
                )
            }.distinct()
        )
        adapter.notifyDataSetChanged()
        recyclerView.adapter = adapter
        // Captured now so the listener compares against this adapter's size, not a later one.
        val itemCount = adapter.itemCount
        // We cancel any previous layout listener to avoid attaching multiple listeners in case this method is called multiple times
        removeLayoutListener(recyclerView)
        ViewTreeObserver.OnGlobalLayoutListener {
            // Once every photo is laid out, the list keeps the height of its content
            // Setting the minimum height requests a layout, so it is set once per height: setting it
            // on every pass laid the list out again on every frame.
            if (recyclerView.childCount >= itemCount && recyclerView.minimumHeight != recyclerView.height) {
                recyclerView.minimumHeight = recyclerView.height
            }
        }.apply {
            // Stored before registering so removeLayoutListener can find and detach it on the next
            // call or in onDestroyView.
            layoutListeners[recyclerView.id] = this
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(this)
        }
    }

    /**
     * Called through the presenter's onDestroyView so no listener outlives the view tree.
     */
    override fun onDestroyView() {
        removeLayoutListener(viewBinding.addedDamageList)
        removeLayoutListener(viewBinding.dismissedDamageList)
        removeLayoutListener(viewBinding.approvedDamageList)
    }

    class DamagePhotoAdapter(
        context: Context,
        private val picassoLoader: PicassoLoader,
        interactionInterface: DamagePhotoInteractionInterface
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater = LayoutInflater.from(context)

        /**
         * Held weakly so the adapter does not keep the proxy alive; holders receive whatever the
         * reference yields at creation, possibly null.
         */
        private val interactionRef = WeakReference(interactionInterface)

        val photos = mutableListOf<PhotoLocation>()

        override fun getItemCount(): Int {
            return photos.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates SimpleDamageViewHolder.
            holder as SimpleDamageViewHolder
            val photo = photos[position]

            val target = object : ImageViewResizerTarget {
                override fun getImageView(): ImageView {
                    return holder.viewBinding.damagePhoto
                }

                // Full screen width minus the margin on both sides, e.g. 1080 − 2 × 48 = 984 px.
                override fun getTargetWidth(): Int {
                    val screenMargin = holder.itemView.resources.getDimensionPixelSize(
                        R.dimen.catalinaScreenMargin
                    ) * 2
                    return AndroidUtil.getScreenWidth() - screenMargin
                }

                override fun getPlaceholderResId(): Int = 0

                override fun getErrorResId(): Int = R.drawable.ic_damage_placeholder
            }

            // Paths starting with "http", which includes https, load as URLs; all other paths, and
            // null, take the file branch.
            if (photo.imagePath?.startsWith("http") == true) {
                picassoLoader.loadUrl(photo.imagePath, target)
            } else {
                picassoLoader.loadFile(File(photo.imagePath ?: ""), target)
            }

            // We handle click on item
            holder.itemView.setOnClickListener {
                holder.interactionInterface?.onPhotoClick(photo.imagePath)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = inflater.inflate(R.layout.item_damage_summary, parent, false)
            val binding = ItemDamageSummaryBinding.bind(itemView)
            // The interface is read from the weak reference once per holder, at creation time.
            return SimpleDamageViewHolder(binding, interactionRef.get())
        }
    }

    class SimpleDamageViewHolder(
        val viewBinding: ItemDamageSummaryBinding,
        val interactionInterface: DamagePhotoInteractionInterface?
    ) : RecyclerView.ViewHolder(viewBinding.root) {
        companion object {
            const val VIEW_TYPE: Int = 0
        }
    }

    override fun onPhotoClick(photoUrl: String?) {
        presenter.onDamageClicked(photoUrl)
    }

    override fun showGlobalZoneDamageReview(globalZoneDamageReview: TorreTixViewModel.GlobalZoneDamageReview) {
        // Inside with, this is the emptiness flag: true shows the no-damage title and subtitle and
        // uses the empty header text.
        with(globalZoneDamageReview.damageList.isEmpty()) {
            viewBinding.noDamageTitle.isVisible = this
            viewBinding.subtitle.isVisible = this
            if (this) {
                viewBinding.damageCompletedTitle.setText(R.string.damages_review_summary_empty_title)
            } else {
                // Faces other than the four listed map to null, which leaves the label empty in
                // the completed template.
                @StringRes val templateRes: Int? = when (globalZoneDamageReview.carGlobalZone) {
                    DamageZone.DamageGlobalZone.Rear -> { R.string.damages_review_face_rear }
                    DamageZone.DamageGlobalZone.Front -> { R.string.damages_review_face_front }
                    DamageZone.DamageGlobalZone.Left -> { R.string.damages_review_face_left }
                    DamageZone.DamageGlobalZone.Right -> { R.string.damages_review_face_right }
                    else -> null
                }
                val label = templateRes?.let { context.getString(templateRes) }.orEmpty()
                viewBinding.damageCompletedTitle.text =
                    context.getString(R.string.damages_review_face_completed, label)
            }
        }

        setupSection(
            viewBinding.approvedDamageTitle,
            R.plurals.damages_review_summary_validated_section_title,
            viewBinding.approvedDamageList,
            globalZoneDamageReview.damageList.filter {
                // Approved covers CustomerReported and PreviouslyReported; ExpertReported, also a
                // Validated status, goes to the added section instead.
                it.reportStatus is TorreTixViewModel.TorreTixStatus.Validated.CustomerReported ||
                    it.reportStatus is TorreTixViewModel.TorreTixStatus.Validated.PreviouslyReported
            }
        )

        setupSection(
            viewBinding.dismissedDamageTitle,
            R.plurals.damages_review_summary_rejected_section_title,
            viewBinding.dismissedDamageList,
            globalZoneDamageReview.damageList.filter {
                // Matched with is, so every subtype of Dismissed lands in this section.
                it.reportStatus is TorreTixViewModel.TorreTixStatus.Dismissed
            }
        )

        setupSection(
            viewBinding.addedDamageTitle,
            R.plurals.damages_review_summary_added_section_title,
            viewBinding.addedDamageList,
            globalZoneDamageReview.damageList.filter {
                // Compared with equality rather than is, so only values equal to ExpertReported
                // are listed here.
                it.reportStatus == TorreTixViewModel.TorreTixStatus.Validated.ExpertReported
            }
        )
    }

    /**
     * A data class, so equality and therefore distinct depend only on imagePath.
     */
    data class PhotoLocation(
        val imagePath: String?
    )
}

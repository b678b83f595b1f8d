/*
 * Shows the damages of one vehicle face as swipeable pages in a ViewPager2 and forwards the user's
 * taps to the presenter. The presenter calls showDamages, which picks the face picture from
 * presenter.globalZone, fills the adapter and moves the pager to the first damage still awaiting a
 * decision. Each page draws the small car picture with a marker placed from the damage's zone
 * coordinates, the damage photo and a label for duplicates. A page-change callback keeps
 * currentDamageIndex on the visible page, and clearDamages advances the pager one page from it.
 */
package com.briraren.app.ui.presentation.screens.damage.reviewface

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.briraren.app.core.model.server.DamageZone.DamageGlobalZone
import com.briraren.app.core.model.server.Vehicle
import com.briraren.app.core.model.server.Vehicle.VehicleImages.VehicleImageType
import com.briraren.app.core.model.server.VehicleFacePicture
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.databinding.FragmentPrivaDexBinding
import com.briraren.app.databinding.ItemDamageToValidateBinding
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel.TorreTixStatus
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel.DisplayableDamage
import com.briraren.app.ui.util.ImageViewResizerTarget
import com.briraren.app.ui.util.PicassoLoader
import com.briraren.app.ui.util.VirtuoEmphasizeText
import privadex.PrivaDexClickListener
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R
import org.koin.core.qualifier.StringQualifier
import kotlin.math.min

class PrivaDexViewProxy(
    private val viewBinding: FragmentPrivaDexBinding
) : BaseViewProxy<PrivaDexDef.IPresenter>(viewBinding),
    PrivaDexDef.IView {

    // Resolved from the "environmentScope" Koin scope
    private val picassoLoader: PicassoLoader by lazy {
        getKoin().getOrCreateScope("environmentScope", StringQualifier("Environment")).get<PicassoLoader>()
    }

    /**
     * Owns its own copy of the damages and the face picture, and receives both from showDamages
     * before it is notified.
     */
    private class DamagePhotoAdapter(
        context: Context,
        private val picassoLoader: PicassoLoader,
        private val presenter: PrivaDexDef.IPresenter
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val inflater = LayoutInflater.from(context)
        val damages = mutableListOf<DisplayableDamage>()
        /**
         * Must be set before the first view holder is created, because onCreateViewHolder hands it
         * to each new holder. Otherwise reading it throws.
         */
        lateinit var vehicleFace: VehicleFacePicture

        override fun getItemCount(): Int = damages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(
                R.layout.item_damage_to_validate, parent, false
            )
            // Each holder keeps the face picture that was current when it was created.
            return DamageViewHolder(ItemDamageToValidateBinding.bind(view), vehicleFace)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val holder = viewHolder as DamageViewHolder
            val vm = damages[position]
            // A damage counts as a duplicate when it already has validated damages. Only then are
            // the photo and the label tappable.
            val isDuplicate = vm.validatedDamages.isNotEmpty()
            holder.viewBinding.duplicateDamageLabel.isVisible = isDuplicate
            if (isDuplicate) {
                holder.viewBinding.damagePhoto.setOnClickListener {
                    presenter.reviewDuplicate(vm.damage.id)
                }
                holder.viewBinding.duplicateDamageLabel.setOnClickListener {
                    presenter.reviewDuplicate(vm.damage.id)
                }
            } else {
                // Holders are recycled, so a non-duplicate page clears any listener left over from
                // a duplicate page bound earlier.
                holder.viewBinding.damagePhoto.setOnClickListener(null)
                holder.viewBinding.duplicateDamageLabel.setOnClickListener(null)
            }
            picassoLoader.load(
                holder.viewBinding.smallCar,
                holder.vehicleFace.faceUrl,
                holder.vehicleFace.placeholderDrawableRes
            )
            // Uses the holder's position plus one, so the third page (position 2) shows 3 next to
            // vm.totalNumber.
            holder.viewBinding.damageStep.text = holder.itemView.resources.getString(
                R.string.damages_review_damage_counter,
                holder.adapterPosition + 1,
                vm.totalNumber
            )

            // The zone coordinates are treated as percentages of the car picture. For example, x =
            // 25 and y = 60 give biases of 0.25 and 0.6 inside the ConstraintLayout. The params
            // are reassigned so the change is applied.
            holder.viewBinding.damageIndicator.apply {
                (layoutParams as ConstraintLayout.LayoutParams)
                    .apply {
                        horizontalBias =
                            vm.zone.x / 100f
                        verticalBias =
                            vm.zone.y / 100f
                    }.also { layoutParams = it }
            }
            holder.viewBinding.brokenPhoto.setOnClickListener { presenter.retakeBrokenPhoto(vm.damage.id) }
            val target =
                object : ImageViewResizerTarget {
                    override fun getPlaceholderResId(): Int = R.drawable.ic_damage_placeholder
                    override fun getImageView(): ImageView = holder.viewBinding.damagePhoto
                    override fun getTargetHeight(): Int = 0
                    // The photo is sized to the screen width minus the margin on both sides. For
                    // example, 1080 px with a 48 px margin gives 984 px.
                    override fun getTargetWidth(): Int =
                        AndroidUtil.getScreenWidth() -
                                holder.itemView.resources.
                                getDimensionPixelSize(R.dimen.catalinaScreenMargin) * 2

                }

            picassoLoader.loadInto(vm.damage.imageUrl, target)
        }
    }

    private class DamageViewHolder(
        val viewBinding: ItemDamageToValidateBinding,
        val vehicleFace: VehicleFacePicture
    ) : RecyclerView.ViewHolder(viewBinding.root) {

        companion object {
            private const val DEFAULT_POSITION = 0
        }

        /**
         * Builds the duplicate label text once per holder rather than on every bind.
         */
        init {
            VirtuoEmphasizeText.from(itemView.context).apply {
                // mutate() lets the white tint apply to this drawable alone, not to other users of
                // the same resource. The bounds give it its intrinsic size. The !! throws if the
                // drawable cannot be loaded.
                exclamationMark = ContextCompat.getDrawable(context, R.drawable.ic_exclamation_mark)!!
                    .apply {
                        mutate()
                        setTint(ContextCompat.getColor(context, R.color.catalinaWhite))
                        setBounds(
                            0, 0,
                            intrinsicWidth,
                            intrinsicHeight
                        )
                    }
                ("IMAGE_PLACEHOLDER " + itemView.context.getString(
                    R.string.damages_review_face_existing_damage
                )).emphasize()
                viewBinding.duplicateDamageLabel.setEmphasizedText()
            }
        }
    }


    /**
     * A copy of the list last passed to showDamages. clearDamages uses its size to keep the next
     * position in range.
     */
    val damages = mutableListOf<DisplayableDamage>()

    /**
     * Index of the page being shown. The page callback and showDamages update it.
     */
    var currentDamageIndex = DEFAULT_DAMAGE_POSITION
        private set

    /**
     * Created on first access, which happens in showDamages. That access also attaches the adapter
     * to the pager, so the pager has no adapter before then.
     */
    private val damageAdapter: DamagePhotoAdapter by lazy {
        val context = viewBinding.root.context
        DamagePhotoAdapter(
            context, picassoLoader, presenter
        ).also { viewBinding.damagesPager.adapter = it }
    }


    init {
        // Keeps currentDamageIndex on the page the user swiped to, so clearDamages advances from
        // what is actually on screen.
        val df = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentDamageIndex = position
            }
        }
        viewBinding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // If the presenter has no activity, nothing happens, but the click is still
                // reported as handled.
                R.id.action_close -> presenter.activity?.onBackPressed()
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        viewBinding.toolbar.setNavigationOnClickListener(
            PrivaDexClickListener(
                this, 0
            )
        )
        viewBinding.actionButton.setOnClickListener(PrivaDexClickListener(this, 1))
        viewBinding.secondaryActionButton.setOnClickListener(PrivaDexClickListener(this, 2))
        viewBinding.damagesPager.registerOnPageChangeCallback(df)
    }

    override fun showDamages(
        vehicle: Vehicle?,
        damages: List<DisplayableDamage>
    ) {
        // Any zone other than Front, Left or Rear, Right included, uses the right-side picture.
        // With a null vehicle, faceUrl is null and only the placeholder applies.
        val picture: VehicleFacePicture = when (presenter.globalZone) {
            DamageGlobalZone.Front -> VehicleFacePicture(
                faceUrl = vehicle?.findImageUrl(
                    VehicleImageType.ReportExplodedFront
                ),
                placeholderDrawableRes = R.drawable.car_placeholder_front
            )
            DamageGlobalZone.Left -> VehicleFacePicture(
                faceUrl = vehicle?.findImageUrl(
                    VehicleImageType.ReportExplodedLeft
                ),
                placeholderDrawableRes = R.drawable.car_placeholder_left
            )
            DamageGlobalZone.Rear -> VehicleFacePicture(
                faceUrl = vehicle?.findImageUrl(
                    VehicleImageType.ReportExplodedRear
                ),
                placeholderDrawableRes = R.drawable.car_placeholder_back
            )
            else -> {
                VehicleFacePicture(
                    faceUrl = vehicle?.findImageUrl(
                        VehicleImageType.ReportExplodedRight
                    ),
                    placeholderDrawableRes = R.drawable.car_placeholder_right
                )
            }

        }
        // The face is set before notifyDataSetChanged so that holders created by the rebind
        // receive the new picture.
        damageAdapter.vehicleFace = picture
        damageAdapter.damages.clear()
        damageAdapter.damages.addAll(damages)
        damageAdapter.notifyDataSetChanged()
        // The view keeps its own copy alongside the adapter's, which clearDamages reads.
        this.damages.clear()
        this.damages.addAll(damages)
        // Start on the first damage that still awaits a decision
        currentDamageIndex =
            damages.indexOfFirst { it.reportStatus == TorreTixStatus.NoChoice }
                .takeIf { it != -1 }
                ?: DEFAULT_DAMAGE_POSITION
        // The pager is moved only when it is not already on that page.
        if (currentDamageIndex != viewBinding.damagesPager.currentItem) {
            viewBinding.damagesPager.setCurrentItem(currentDamageIndex, true)
        }
    }

    /**
     * Moves one page forward and stops at the last page. From index 2 of 5 it goes to 3; from
     * index 4 it stays at 4. With an empty list the result is -1.
     */
    override fun clearDamages() {
        val nextPosition = min(
            currentDamageIndex + 1,
            damages.size - 1
        )
        viewBinding.damagesPager.setCurrentItem(nextPosition, true)
    }

    companion object {
        /**
         * Used when no damage still awaits a decision, and as the initial index.
         */
        private const val DEFAULT_DAMAGE_POSITION: Int = 0
    }
}

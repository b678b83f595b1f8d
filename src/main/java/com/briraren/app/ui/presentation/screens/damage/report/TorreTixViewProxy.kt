/*
 * Shows the car damage report screen: four car face images, a validate button, and a marker icon
 * for each damage pinned onto its face. The init block wires the toolbar close item and the five
 * clickable views once. showVehicle loads the face images through a PicassoLoader taken lazily
 * from a Koin scope, then sizes the front and rear faces. showDamageReviews can be called again
 * and again, because each call removes the markers tagged "tag_indicator" and builds the whole set
 * again.
 */
package com.briraren.app.ui.presentation.screens.damage.report

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.briraren.app.core.model.server.DamageZone.DamageGlobalZone
import com.briraren.app.core.model.server.Vehicle
import com.briraren.app.core.model.server.getDamageImages
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.databinding.FragmentTorreTixBinding
import torretix.TorreTixClickListener
import com.briraren.app.ui.util.PicassoLoader
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R
import org.koin.core.qualifier.named

class TorreTixViewProxy(private val binding: FragmentTorreTixBinding):
BaseViewProxy<TorreTixDef.IPresenter>(binding), TorreTixDef.IView {

    /**
     * This is resolved on first access through the picassoLoader delegate below, which is the
     * first showVehicle call, and the Koin scope is created if it does not exist yet.
     */
    private val loaderLazy = lazy { getKoin().getOrCreateScope("environmentScope", named("Environment")).get<PicassoLoader>() }

    init {
        binding.toolbar.setOnMenuItemClickListener { item ->
            // The close action leaves the report as the back key does.
            if (item.itemId == R.id.action_close) {
                presenter.activity?.onBackPressed()
                true
            } else false
        }

        with(binding) {
            carLeftFace.setOnClickListener(TorreTixClickListener(this@TorreTixViewProxy, DamageClick.LeftClick))
            carRightFace.setOnClickListener(TorreTixClickListener(this@TorreTixViewProxy, DamageClick.RightClick))
            carFrontFace.setOnClickListener(TorreTixClickListener(this@TorreTixViewProxy, DamageClick.FrontClick))
            carRearFace.setOnClickListener(TorreTixClickListener(this@TorreTixViewProxy, DamageClick.RearClick))
            validateTorreTix.setOnClickListener(TorreTixClickListener(this@TorreTixViewProxy, DamageClick.ValidateClick))
        }
    }

    override fun showDamageReviews(list: List<TorreTixViewModel.GlobalZoneDamageReview>) {
        // all() on an empty list is true, so with no reviews the validate button and the completed
        // subtitle are shown.
        val allReviewed = list.all { it.hasBeenReviewed }
        binding.validateTorreTix.visibility = if (allReviewed) View.VISIBLE else View.GONE
        binding.subtitle.setText(if (allReviewed) R.string.damages_review_car_faces_completed_subtitle else R.string.damages_review_car_faces_subtitle)
        binding.root.run {
            // This removes the markers from the previous call; toList takes a snapshot first, so
            // removing views does not disturb the live children sequence being iterated.
            children
                .filter { it.tag == "tag_indicator" }
                .toList()
                .forEach { removeView(it) }

            list.forEach { review ->
                val reviewFace = when (review.carGlobalZone) {
                    DamageGlobalZone.Front -> binding.carFrontFace
                    DamageGlobalZone.Left -> binding.carLeftFace
                    DamageGlobalZone.Rear -> binding.carRearFace
                    DamageGlobalZone.Right -> binding.carRightFace
                    else -> null
                }
                // Zones other than the four faces give NO_ID, so their markers are built but never
                // added.
                val reviewFaceId = reviewFace?.id ?: View.NO_ID

                reviewFace?.alpha = if (review.hasBeenReviewed) 0.5f else 1f

                // Dismissed damages get no marker, and every other status does.
                review.damageList
                    .filter { it.reportStatus !is TorreTixViewModel.TorreTixStatus.Dismissed }
                    .forEach { damage ->
                    val indicatorView = ImageView(this.context).apply {
                        tag = "tag_indicator"
                        setImageResource(
                            if (review.hasBeenReviewed) R.drawable.ic_validated_damage
                            else if (damage.damage.isCatalogued()) R.drawable.catalina_damage else R.drawable.ic_new_declared_damage
                        )
                    }

                    // validated ? uncatalogued ? catalogued
                    if (reviewFaceId != View.NO_ID) {
                        // addView gives the new view default params from the root, and the cast
                        // below needs those to be ConstraintLayout params.
                        this.addView(indicatorView)
                        val cL = indicatorView.layoutParams as ConstraintLayout.LayoutParams
                        cL.topToTop = reviewFaceId
                        cL.bottomToBottom = reviewFaceId
                        cL.startToStart = reviewFaceId
                        cL.endToEnd = reviewFaceId
                        // With all four sides constrained to the face, the bias places the marker
                        // by percent: x 25 and y 80 give biases 0.25 and 0.8, so the marker sits a
                        // quarter of the way across and near the bottom.
                        cL.horizontalBias = damage.zone.x / 100f
                        cL.verticalBias = damage.zone.y / 100f
                        // Setting the params again makes the view use the changed constraints on
                        // its next layout.
                        indicatorView.layoutParams = cL
                    }
                }
            }
        }
    }

    private val picassoLoader: PicassoLoader by loaderLazy

    override fun showVehicle(vehicle: Vehicle) {
        val map = vehicle.getDamageImages()

        // A zone missing from the map gives null, and the matching placeholder drawable is passed
        // with it.
        picassoLoader.load(binding.carRightFace, map[DamageGlobalZone.Right], R.drawable.car_placeholder_right)
        picassoLoader.load(binding.carFrontFace, map[DamageGlobalZone.Front], R.drawable.car_placeholder_front)
        picassoLoader.load(binding.carRearFace, map[DamageGlobalZone.Rear], R.drawable.car_placeholder_back)
        picassoLoader.load(binding.carLeftFace, map[DamageGlobalZone.Left], R.drawable.car_placeholder_left)

        // Front and rear split what is left of the screen width: a width of 1080 and dpToPx(100)
        // of 300 give each face (1080 - 300) / 2 = 390, while the left and right faces keep their
        // layout width.
        val faceWidth = (AndroidUtil.getScreenWidth() - AndroidUtil.dpToPx(100)) / 2
        binding.carFrontFace.layoutParams = binding.carFrontFace.layoutParams.apply { width = faceWidth }
        binding.carRearFace.layoutParams = binding.carRearFace.layoutParams.apply { width = faceWidth }
    }
}

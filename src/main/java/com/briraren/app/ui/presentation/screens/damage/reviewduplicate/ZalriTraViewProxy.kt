/*
 * Binds the duplicate-review screen: the toolbar menu item and two buttons forward to the
 * presenter's validate or cancel actions, and showDamage fills a title and a horizontal photo
 * list. The list shows the new damage first, then the validated ones it may duplicate, each bound
 * by DamagePhotoAdapter, which marks unvalidated items and loads their photos through a
 * PicassoLoader taken lazily from Koin.
 */
package com.briraren.app.ui.presentation.screens.damage.reviewduplicate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.briraren.app.core.model.server.Damage
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.databinding.FragmentZalriTraBinding
import com.briraren.app.databinding.ItemDuplicateDamageBinding
import com.briraren.app.ui.decorator.HorizontalListItemDecorator
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewModel
import com.briraren.app.ui.util.ImageViewResizerTarget
import com.briraren.app.ui.util.PicassoLoader
import com.briraren.presentation.viewproxy.BaseViewProxy
import com.virtuo.preparators.R
import org.koin.core.qualifier.named

class ZalriTraViewProxy(private val viewBinding: FragmentZalriTraBinding) : BaseViewProxy<ZalriTraDef.IPresenter>(viewBinding),
    ZalriTraDef.IView {

    // Resolved from the shared "environmentScope" Koin scope
    private val picassoLoader: PicassoLoader by lazy {
        getKoin().getOrCreateScope("environmentScope", named("Environment")).get<PicassoLoader>()
    }
    /**
     * Created on first use, in showDamage, and attached to the RecyclerView as a side effect, so
     * the list has no adapter until then.
     */
    private val damageAdapter by lazy {
        DamagePhotoAdapter(viewBinding.root.context, picassoLoader).also {
            viewBinding.damages.adapter = it
        }
    }

    init {
        // Any toolbar menu item counts as cancel; returning true marks the click handled.
        viewBinding.toolbar.setOnMenuItemClickListener {
            presenter?.cancelNewDamage()
            true
        }
        viewBinding.validateButton.setOnClickListener { presenter?.validateNewDamage() }
        viewBinding.cancelButton.setOnClickListener { presenter?.cancelNewDamage() }

        val padding = context.resources.getDimensionPixelSize(R.dimen.ten_dip)
        viewBinding.damages.addItemDecoration(HorizontalListItemDecorator(padding, 0))
    }

    fun showDamage(damage: TorreTixViewModel.DisplayableDamage) {
        // The plural form is chosen by the count of validated damages, which is also the format
        // argument; for example, 1 validated damage gives the singular title.
        viewBinding.title.text = resources.getQuantityString(
            R.plurals.damages_review_duplicates_title,
            damage.validatedDamages.size,
            damage.validatedDamages.size
        )

        val allDamages = listOf(damage.damage) + damage.validatedDamages
        with(damageAdapter) {
            // Contents are replaced, not appended, so another showDamage call shows only the
            // newest set; for example, one new plus two validated damages gives three items.
            this.damages.clear()
            this.damages.addAll(allDamages)
            notifyDataSetChanged()
        }
    }

    class DamagePhotoAdapter(context: Context, private val picassoLoader: PicassoLoader) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val layoutInflater = LayoutInflater.from(context)
        val damages = mutableListOf<Damage>()

        override fun getItemCount(): Int = damages.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only builds DamageViewHolder.
            val viewHolder = holder as DamageViewHolder
            val damage = damages[position]

            with(viewHolder.viewBinding.damageIndicator) {
                // The indicator is shown only for damages whose isValidated is false.
                this.visibility = if (!damage.isValidated) View.VISIBLE else View.GONE
            }

            with(picassoLoader) {
                load(
                    damage.imageUrl,
                    object: ImageViewResizerTarget {
                        override fun getImageView(): ImageView = viewHolder.viewBinding.damagePhoto
                        override fun getPlaceholderResId(): Int = R.drawable.ic_damage_placeholder
                        override fun getErrorResId(): Int = 0
                        // Photo width is the screen width minus the side margin on both sides; for
                        // example, a 1080 px screen with 16 px margins gives 1048 px.
                        override fun getTargetWidth(): Int {
                            val sideMargin = viewHolder.itemView.resources.getDimensionPixelSize(R.dimen.catalinaScreenMargin)
                            return AndroidUtil.getScreenWidth() - 2 * sideMargin
                        }
                    }
                )
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = DamageViewHolder(ItemDuplicateDamageBinding.inflate(layoutInflater, parent, false))
    }

    class DamageViewHolder(val viewBinding: ItemDuplicateDamageBinding) : RecyclerView.ViewHolder(viewBinding.root)

}

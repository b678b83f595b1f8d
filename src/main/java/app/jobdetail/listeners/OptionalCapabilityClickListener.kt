/*
 * Removes one found item's row from an optional capability card, updates which click zone and
 * container are shown, and then tells the presenter to drop that item.
 */
package app.jobdetail.listeners

import android.view.View
import com.briraren.app.core.model.FoundItem
import com.briraren.app.databinding.ItemJobOptionalCapabilityBinding
import com.briraren.app.databinding.ItemLostItemElementBinding
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailDef
import com.briraren.app.ui.presentation.screens.jobdetail.JobDetailViewProxy

class OptionalCapabilityClickListener(
    val optionalCapabilityBinding: ItemJobOptionalCapabilityBinding,
    val lostItemBinding: ItemLostItemElementBinding,
    val viewProxy: JobDetailViewProxy,
    val foundItem: FoundItem
): View.OnClickListener{
    override fun onClick(view: View?) {
        optionalCapabilityBinding.lostItemContainer.removeView(lostItemBinding.rootLayout)
        // Visibility follows the count after removal: with one row before the tap the count
        // becomes 0, so the container and the shown-container zone go GONE and the simple click
        // zone becomes VISIBLE.
        val isEmpty = optionalCapabilityBinding.lostItemContainer.childCount == 0
        val isNotEmpty = isEmpty.not()
        optionalCapabilityBinding.lostItemContainer.visibility = if(isNotEmpty) View.VISIBLE else View.GONE
        optionalCapabilityBinding.simpleClickZone.visibility = if(isEmpty) View.VISIBLE else View.GONE
        optionalCapabilityBinding.clickZoneWithShownContainer.visibility = if(isNotEmpty) View.VISIBLE else View.GONE

        (viewProxy.presenter as JobDetailDef.IPresenter).removeFoundItem(foundItem)
    }
}

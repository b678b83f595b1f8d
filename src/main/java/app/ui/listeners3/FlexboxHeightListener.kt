/*
 * Sizes a RecyclerView to fit the lines a FlexboxLayoutManager has laid out, but only once the
 * manager reports the expected item count. The height is one fixed item height per non-empty line
 * plus a margin dimension.
 */
package app.ui.listeners3

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.virtuo.preparators.R

class FlexboxHeightListener(
    private val recyclerView: RecyclerView,
    private val flexItemCount: Int,
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        (recyclerView.layoutManager as? FlexboxLayoutManager)?.takeIf { layoutManager ->
            layoutManager.flexItemCount == flexItemCount
        }?.let { layoutManager ->
            // Only lines that actually hold items count towards the height
            layoutManager.flexLinesInternal.mapNotNull { f ->
                f.takeIf { it.itemCount != 0 }
            }.takeIf { it.isNotEmpty() }?.let { lines ->
                recyclerView.layoutParams.let { lp ->
                    val margins = recyclerView.resources.getDimensionPixelSize(R.dimen.catalinaScreenMargin)
                    val height = recyclerView.resources.getDimensionPixelSize(R.dimen.item_small_damage_picture_height)
                    // Example: a 32 px margin and a 100 px item height with three non-empty lines
                    // give 332 px. If the manager is not flexbox, the counts differ or no line
                    // holds items, the height is left unchanged.
                    lp.height = margins + height * lines.size
                    // Reassigning layoutParams makes the view request a new layout with the
                    // changed height.
                    recyclerView.layoutParams = lp
                }
            }
        }
    }
}

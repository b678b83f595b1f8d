/*
 * Turns a tap on the damage review screen into a back press, or a confirmation or dismissal of the
 * damage at the view's current index.
 */
package privadex

import android.view.View
import com.briraren.app.ui.presentation.screens.damage.reviewface.PrivaDexDef
import com.briraren.app.ui.presentation.screens.damage.reviewface.PrivaDexViewProxy

/**
 * Selector 0 goes back, 1 confirms, and any other value dismisses the current
 * damage.
 */
class PrivaDexClickListener(val viewProxy: PrivaDexViewProxy, val selector: Int): View.OnClickListener{

    override fun onClick(view: View?) {
        when(selector){
            0 ->
                (viewProxy.presenter as PrivaDexDef.IPresenter).activity?.onBackPressed()
            1 ->
                viewProxy.damages.getOrNull(viewProxy.currentDamageIndex)?.damage?.let {
                    viewProxy.presenter.confirmDamage(it.id)
                }
            else ->
                viewProxy.damages.getOrNull(viewProxy.currentDamageIndex)?.damage?.let {
                    viewProxy.presenter.dismissDamage(it.id)
                }
        }
    }

}

/*
 * A tap on the duplicate damage review screen either cancels or validates the new damage,
 * depending on the selector.
 */
package zalritra

import android.view.View
import com.briraren.app.ui.presentation.screens.damage.reviewduplicate.ZalriTraDef
import com.briraren.app.ui.presentation.screens.damage.reviewduplicate.ZalriTraViewProxy

class ZalriTraClickListener(val viewProxy: ZalriTraViewProxy, val selector: Int): View.OnClickListener{
    override fun onClick(view: View?) {
        // Only 0 cancels; every other value, negative ones included, validates.
        when(selector){
            0 ->
                (viewProxy.presenter as ZalriTraDef.IPresenter).cancelNewDamage()
            else ->
                (viewProxy.presenter as ZalriTraDef.IPresenter).validateNewDamage()
        }
    }
}

/*
 * Maps taps on a damage report screen to presenter calls: selectors 0 to 3 each pick one global
 * damage zone, and any other selector validates the report.
 */
package torretix

import android.view.View
import com.briraren.app.core.model.server.DamageZone
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixDef
import com.briraren.app.ui.presentation.screens.damage.report.TorreTixViewProxy

class TorreTixClickListener(val viewProxy: TorreTixViewProxy, val selector: Int): View.OnClickListener{
    override fun onClick(view: View?) {
        when(selector){
          // The presenter must be a TorreTixDef.IPresenter, or the cast throws.
          0 ->
              (viewProxy.presenter as TorreTixDef.IPresenter).onZoneSelected(DamageZone.DamageGlobalZone.Left)
          1 ->
              (viewProxy.presenter as TorreTixDef.IPresenter).onZoneSelected(DamageZone.DamageGlobalZone.Right)
          2 ->
              (viewProxy.presenter as TorreTixDef.IPresenter).onZoneSelected(DamageZone.DamageGlobalZone.Front)
          // Values above 3 or below 0, such as 4 or -1, fall to the validate branch instead of
          // choosing a zone.
          3 ->
              (viewProxy.presenter as TorreTixDef.IPresenter).onZoneSelected(DamageZone.DamageGlobalZone.Rear)
          else ->
              (viewProxy.presenter as TorreTixDef.IPresenter).onValidate()
        }
    }
}

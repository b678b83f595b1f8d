/*
 * Sends clicks on the lost-item note screen to its presenter, with the action chosen by the
 * selector fixed at construction.
 */
package lostitem.note.click

import android.view.View
import com.briraren.app.ui.presentation.screens.lostitem.note.LostItemNoteDef
import com.briraren.app.ui.presentation.screens.lostitem.note.LostItemNoteViewProxy

class LostItemNoteClickListener(val proxy : LostItemNoteViewProxy, val selector : Int) :
    View.OnClickListener {
  override fun onClick(view: View) {
    when (selector) {
      // Selector 0 saves the note field's text, passing null when the text is null; any other
      // value opens the picture step.
      0 -> proxy.presenter.saveNote(proxy.binding.note.text?.toString())
      else -> (proxy.presenter as LostItemNoteDef.IPresenter).goToTakePicture()
    }
  }
}

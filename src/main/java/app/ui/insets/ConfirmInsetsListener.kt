/*
 * Global layout listener that keeps the note-to-ops screen's confirm button above the on-screen
 * keyboard by shifting it up by the IME inset height. The public constructor fixes type to 3 and
 * stores the proxy as target, and onGlobalLayout casts target back to that proxy type.
 */
package app.ui.insets

import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.presentation.screens.notetoops.NoteToOpsViewProxy

class ConfirmInsetsListener private constructor(
    private val type: Int,
    private val target: Any,
) : ViewTreeObserver.OnGlobalLayoutListener {

    constructor(proxy: NoteToOpsViewProxy) : this(
        type = 3,
        target = proxy,
    )

    /**
     * Runs on every layout pass and lifts the confirm button above the keyboard.
     */
    override fun onGlobalLayout() {
        // Only the note-to-ops arm (type 3) is handled.
        run {
            val proxy = target as NoteToOpsViewProxy
            // Example: with an IME bottom inset of 800 px, a 40 px bottom margin and 15 dp at
            // density 2 (30 px), the result is 730. With no insets or a zero bottom inset it is 0,
            // which puts the button back where it started.
            val newTranslationY = ViewCompat.getRootWindowInsets(proxy.binding.root)?.getInsets(WindowInsetsCompat.Type.ime())?.let { imeInsets ->
                imeInsets.bottom.takeIf { it > 0 }?.let { imeHeight ->
                    imeHeight - ((proxy.binding.confirm.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) - AndroidUtil.dpToPx(15)
                }
            } ?: 0
            VLog.d("confirmParkingLocation new translationY=$newTranslationY")
            // Negated because a negative translationY moves the view upward.
            proxy.binding.confirm.translationY = -newTranslationY.toFloat()
        }
    }
}

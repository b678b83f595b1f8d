package app.ui.insets

import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.briraren.app.core.util.AndroidUtil
import com.briraren.app.core.util.VLog
import com.briraren.app.ui.presentation.screens.carlocation.deliverynote.CarLocationDeliveryNoteViewProxy
import com.briraren.app.ui.presentation.screens.carlocation.parking.CarLocationParkingViewProxy
import com.briraren.app.ui.presentation.screens.lostitem.note.LostItemNoteViewProxy
import com.briraren.app.ui.presentation.screens.notetoops.NoteToOpsViewProxy

/**
 * Pairs each supported view proxy with a type code. The constructor is private, so the cast in
 * each onGlobalLayout branch always matches the target's class.
 */
class ConfirmInsetsListener private constructor(
    private val type: Int,
    private val target: Any,
) : ViewTreeObserver.OnGlobalLayoutListener {

    constructor(proxy: CarLocationDeliveryNoteViewProxy) : this(
        type = 0,
        target = proxy,
    )

    constructor(proxy: CarLocationParkingViewProxy) : this(
        type = 1,
        target = proxy,
    )

    constructor(proxy: LostItemNoteViewProxy) : this(
        type = 2,
        target = proxy,
    )

    constructor(proxy: NoteToOpsViewProxy) : this(
        type = 3,
        target = proxy,
    )

    /**
     * Runs on every layout pass and lifts the confirm button above the keyboard. Types 0 to 2 are
     * tested explicitly; everything else is read as type 3.
     */
    override fun onGlobalLayout() {
        if (type == 0) {
            val proxy = target as CarLocationDeliveryNoteViewProxy
            // IME bottom inset minus the button's bottom margin minus dpToPx(15). For example, 800
            // - 40 - 45 gives 715. With no root insets, or a zero inset when the keyboard is
            // hidden, the result is 0, which resets the button. A non-margin layout counts as a 0
            // margin.
            val newTranslationY = ViewCompat.getRootWindowInsets(proxy.binding.root)?.getInsets(WindowInsetsCompat.Type.ime())?.let { imeInsets ->
                imeInsets.bottom.takeIf { it > 0 }?.let { imeHeight ->
                    imeHeight - ((proxy.binding.confirm.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) - AndroidUtil.instance.dpToPx(15)
                }
            } ?: 0
            VLog.d("confirmParkingLocation new translationY=$newTranslationY")
            // The value is negated so the button moves up. If the inset is smaller than the margin
            // plus the offset, the result is negative and the button moves down.
            proxy.binding.confirm.translationY = -newTranslationY.toFloat()
        }
        else if (type == 1) {
            val proxy = target as CarLocationParkingViewProxy
            val newTranslationY = ViewCompat.getRootWindowInsets(proxy.binding.root)?.getInsets(WindowInsetsCompat.Type.ime())?.let { imeInsets ->
                imeInsets.bottom.takeIf { it > 0 }?.let { imeHeight ->
                    imeHeight - ((proxy.binding.confirmParkingLocation.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) - AndroidUtil.instance.dpToPx(15)
                }
            } ?: 0
            VLog.d("confirmParkingLocation new translationY=$newTranslationY")
            proxy.binding.confirmParkingLocation.translationY = -newTranslationY.toFloat()
        }
        else if (type == 2) {
            val proxy = target as LostItemNoteViewProxy
            val newTranslationY = ViewCompat.getRootWindowInsets(proxy.binding.root)?.getInsets(WindowInsetsCompat.Type.ime())?.let { imeInsets ->
                imeInsets.bottom.takeIf { it > 0 }?.let { imeHeight ->
                    imeHeight - ((proxy.binding.confirm.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) - AndroidUtil.instance.dpToPx(15)
                }
            } ?: 0
            VLog.d("confirmParkingLocation new translationY=$newTranslationY")
            proxy.binding.confirm.translationY = -newTranslationY.toFloat()
        }
        else {
            val proxy = target as NoteToOpsViewProxy
            val newTranslationY = ViewCompat.getRootWindowInsets(proxy.binding.root)?.getInsets(WindowInsetsCompat.Type.ime())?.let { imeInsets ->
                imeInsets.bottom.takeIf { it > 0 }?.let { imeHeight ->
                    imeHeight - ((proxy.binding.confirm.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) - AndroidUtil.instance.dpToPx(15)
                }
            } ?: 0
            VLog.d("confirmParkingLocation new translationY=$newTranslationY")
            proxy.binding.confirm.translationY = -newTranslationY.toFloat()
        }
    }
}

package app.util.adapters

import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.PostProcessor
import coil.transform.AnimatedTransformation
import kotlin.NoWhenBranchMatchedException

/**
 * A [PostProcessor] that applies an [AnimatedTransformation] and reports the resulting pixel format.
 */
class AnimatedPostProcessor(
    val transformation: AnimatedTransformation
) : PostProcessor {

    /**
     * Reordering the opacity enum's constants changes this mapping, and a fourth constant throws
     * NoWhenBranchMatchedException.
     */
    override fun onPostProcess(canvas: Canvas): Int {
        val opacity = transformation.transform(canvas)
        // Maps the pixel opacity (by ordinal) to the matching PixelFormat value.
        return when (opacity.ordinal) {
            0 -> PixelFormat.UNKNOWN
            1 -> PixelFormat.TRANSLUCENT
            2 -> PixelFormat.OPAQUE
            else -> throw NoWhenBranchMatchedException()
        }
    }
}

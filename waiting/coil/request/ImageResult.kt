package coil.request

import android.graphics.drawable.Drawable
import coil.decode.DataSource
import coil.memory.MemoryCache

/**
 * The result of an [ImageRequest].
 */
sealed class ImageResult {

    /**
     * The image request that produced this result.
     */
    abstract val request: ImageRequest

    /**
     * The result image, if any.
     */
    abstract val drawable: Drawable?

    /**
     * Metadata about the image request's execution.
     */
    data class Metadata(
        /**
         * The memory cache key of the result image, if any.
         */
        val memoryCacheKey: MemoryCache.Key?,

        /**
         * Whether the result image was sampled.
         */
        val isSampled: Boolean,

        /**
         * The origin of the loaded image.
         */
        val dataSource: DataSource,

        /**
         * Whether a placeholder memory cache key was present.
         */
        val isPlaceholderMemoryCacheKeyPresent: Boolean
    )
}

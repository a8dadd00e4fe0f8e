package clock.face

import android.content.res.Resources

/**
 * Density comes from system resources, not from any particular context.
 */
object DrawUtils {
    // Density-independent pixels to pixels
    fun dpToPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

    // The colour with its alpha (0..255) replaced
    fun withAlpha(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or (alpha shl 24)
}

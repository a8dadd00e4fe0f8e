package b

import android.content.res.Resources

object b_2 {
    // Density-independent pixels to pixels
    fun a(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

    // The colour with its alpha (0..255) replaced
    fun c(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or (alpha shl 24)
}

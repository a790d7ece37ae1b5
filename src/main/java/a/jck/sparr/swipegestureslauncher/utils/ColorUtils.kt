/*
 * Picks black or white as the contrast for a color by the plain average of its RGB parts.
 */
package a.jck.sparr.swipegestureslauncher.utils

import android.graphics.Color

object ColorUtils {
    fun getContrastColor(color: Int): Int {
        val y: Int = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3
        // Example: (200,100,30) averages 110, which is below 127, so WHITE is returned; averages
        // of 127 and above give BLACK.
        return if (y < 127) Color.WHITE else Color.BLACK
    }
}

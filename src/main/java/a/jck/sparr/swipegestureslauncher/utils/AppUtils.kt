/*
 * Helpers that size layouts to the screen area below the status bar.
 */
package a.jck.sparr.swipegestureslauncher.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Point
import android.view.WindowManager

fun Application.getStatusBarHeight(): Int {
    var result = 0

    // Looks up the platform status bar dimension by name; getIdentifier returns 0 when it is
    // absent, which leaves the height at 0.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = resources.getDimensionPixelSize(resourceId)
    }
    return result
}

fun Application.getScreenSize(): Point {
    val size = Point()
    val windowManager: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    windowManager.defaultDisplay.getSize(size)
    // Example: a 1080x1920 display with a 63 px status bar yields 1080x1857.
    size.y -= (applicationContext as Application).getStatusBarHeight()
    return size
}

fun Activity.getScreenSize(): Point = application.getScreenSize()

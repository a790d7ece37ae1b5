/*
 * Describes a repeated multi-finger tap. The rating accepts only 2 or 3 fingers, while the key,
 * icon and description are built from fingers and taps as given.
 */
package a.jck.sparr.swipegestureslauncher.data.trigger

import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Two or three fingers were tapped several times.
 */
class TapTrigger(var fingers: Int, var taps: Int) : Trigger() {
    override val rating: Int
        get() {
            // Any other finger count throws IllegalArgumentException on every read of rating, and
            // therefore in equals and hashCode too.
            val fingersRate = when (fingers) {
                2 -> 70
                3 -> 80
                else -> throw IllegalArgumentException(fingers.toString() + " fingers for TapTrigger")
            }
            // Taps are added as units: 2 fingers and 3 taps give 73, and 3 fingers and 2 taps give
            // 82. Ten or more taps reach the next band, so 2 fingers and 10 taps give 80.
            return fingersRate + taps
        }

    override fun iconHelper(manager: TriggersManager): Drawable? {
        return null
    }

    override fun toString(): String {
        // For example, 2 fingers and 3 taps give "tap2_3".
        return "tap" + fingers + "_" + taps
    }

    override fun iconMain(manager: TriggersManager): Drawable {
        return manager.getIconTap(fingers, taps)
    }

    override fun description(context: Context): String {
        return context.resources.getString(R.string.trigdesc_tap) + " " + fingers +
               " " + context.resources.getString(R.string.trigdesc_fingers) +
               " " + taps + " " + context.resources.getString(R.string.trigdesc_times)
    }
}

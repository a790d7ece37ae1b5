/*
 * Describes a multi-finger swipe in one direction. The finger count and the direction together
 * give its key, rating, icon and localized description.
 */
package a.jck.sparr.swipegestureslauncher.data.trigger

import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.Directions
import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Several fingers were swiped in one direction.
 */
class SwipeTrigger(var fingers: Int, var direction: Directions) : Trigger() {
    /**
     * The finger count is scaled by tens before the direction's rating is added: 2 fingers give 50
     * and 3 give 60, plus direction.getRating().
     */
    override val rating: Int
        get() = (fingers + 3) * 10 + direction.getRating()

    override fun iconHelper(manager: TriggersManager): Drawable? {
        return null
    }

    override fun toString(): String {
        // For example, 2 fingers give "swipe2_" followed by the direction.
        return "swipe" + fingers + "_" + direction
    }

    override fun iconMain(manager: TriggersManager): Drawable {
        // Only a main icon is drawn for this trigger; iconHelper stays null.
        return manager.getIconSwipe23Fingers(direction, fingers)
    }

    override fun description(context: Context): String {
        return context.resources.getString(R.string.trigdesc_swipe) + " " + direction.toString(context) + " " + fingers + " " + context.resources.getString(R.string.trigdesc_fingers)
    }
}

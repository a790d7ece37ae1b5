/*
 * Describes a swipe on one of the edge panels by combining a PanelNames value with a Directions
 * value. The panel supplies the main icon and the direction supplies the one-finger helper icon.
 */
package a.jck.sparr.swipegestureslauncher.data.trigger

import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.Directions
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.PanelNames
import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Panel was swiped.
 */
class SwipePaneTrigger(var pane: PanelNames, var direction: Directions) : Trigger() {
    /**
     * Sum of the panel and direction ratings, which Trigger uses for both equals and hashCode.
     */
    override val rating: Int
        get() = pane.getRating() + direction.getRating()

    override fun iconHelper(manager: TriggersManager): Drawable? {
        return manager.getIconSwipeOneFinger(direction)
    }

    override fun toString(): String {
        // The key is "swipepanel", the panel, "_" and the direction.
        return "swipepanel" + pane + "_" + direction
    }

    override fun iconMain(manager: TriggersManager): Drawable {
        return manager.getIcon(pane)
    }

    override fun description(context: Context): String {
        // Reads as the localized panel name, the swiped label and the localized direction,
        // separated by spaces.
        return pane.toString(context) + " " + context.resources.getString(R.string.trigdesc_paneSwiped) + " " + direction.toString(context)
    }
}

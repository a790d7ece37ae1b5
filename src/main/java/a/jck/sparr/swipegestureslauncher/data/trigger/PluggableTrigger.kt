/*
 * Describes a plug or unplug event for a device. A PlugAction and a Devices value together feed
 * its key, rating, icon and localized description.
 */
package a.jck.sparr.swipegestureslauncher.data.trigger

import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.Devices
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.PlugAction
import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * A device was plugged or unplugged.
 */
class PluggableTrigger(var action: PlugAction, var device: Devices) : Trigger() {
    /**
     * Sum of the two enum ratings; since Trigger equality compares ratings, two action and device
     * pairs with equal sums compare equal.
     */
    override val rating: Int
        get() = action.getRating() + device.getRating()

    override fun iconHelper(manager: TriggersManager): Drawable? {
        return null
    }

    override fun toString(): String {
        // The key is "plug", the action, "_" and the device, each taken from its no-argument
        // toString.
        return "plug" + action + "_" + device
    }

    override fun iconMain(manager: TriggersManager): Drawable {
        return manager.getTwoStateIcon(action, device)
    }

    override fun description(context: Context): String {
        // Joins the localized plug label, the localized action and the localized device with
        // single spaces.
        return context.resources.getString(R.string.trigdesc_Plug) + " " + action.toString(context) + " " + device.toString(context)
    }
}

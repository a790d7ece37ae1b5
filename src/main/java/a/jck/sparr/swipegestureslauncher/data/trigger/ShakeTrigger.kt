/*
 * Describes the shake gesture with constant values: the key "shake", rating 90, no helper icon,
 * the manager's shake icon and a localized label.
 */
package a.jck.sparr.swipegestureslauncher.data.trigger

import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Shake device.
 */
class ShakeTrigger : Trigger() {

    /**
     * Fixed at 90, which TapTrigger also reaches with 3 fingers and 10 taps, so the two are equal
     * under Trigger.equals.
     */
    override val rating: Int
        get() = 90

    override fun iconHelper(manager: TriggersManager): Drawable? {
        return null
    }

    override fun toString(): String = "shake"

    override fun iconMain(manager: TriggersManager): Drawable {
        return manager.getShakeIcon()
    }

    override fun description(context: Context): String {
        return context.resources.getString(R.string.trigdesc_ShakeDevice)
    }
}

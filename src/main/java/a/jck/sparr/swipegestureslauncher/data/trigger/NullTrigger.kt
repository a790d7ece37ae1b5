/*
 * Gives a nonexisting trigger fixed values: the key "null", rating -1, no helper icon, and the
 * manager's shake icon as its main icon.
 */
package a.jck.sparr.swipegestureslauncher.data.trigger

import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * It's used to represent a nonexisting trigger.
 */
class NullTrigger : Trigger() {
    override fun toString(): String = "null"

    override fun description(context: Context): String = "null trigger"

    override fun iconHelper(manager: TriggersManager): Drawable? = null

    override fun iconMain(manager: TriggersManager): Drawable = manager.getShakeIcon()

    /**
     * Because Trigger equality compares ratings, any trigger rated -1 equals this one.
     */
    override val rating: Int
        get() = -1
}

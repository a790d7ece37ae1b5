/*
 * Defines what every trigger supplies: a numeric rating, a string key, a main icon, an optional
 * helper icon and a localized description. Equality and hashing both rest on the rating alone.
 */
package a.jck.sparr.swipegestureslauncher.data.trigger

import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Describes the triggers, at the moment one of:
 *
 * [NullTrigger], [PluggableTrigger], [ShakeTrigger], [SwipePaneTrigger],
 * [SwipeTrigger], [TapTrigger]
 */
abstract class Trigger {

    abstract val rating: Int

    abstract fun iconHelper(manager: TriggersManager): Drawable?

    override abstract fun toString(): String

    abstract fun iconMain(manager: TriggersManager): Drawable

    abstract fun description(context: Context): String

    override fun equals(other: Any?): Boolean {
        // The other object must be a Trigger; null or any other type makes the cast throw.
        return rating == (other as Trigger).rating
    }

    /**
     * Agrees with equals, since equal ratings give equal hash codes.
     */
    override fun hashCode(): Int = rating
}

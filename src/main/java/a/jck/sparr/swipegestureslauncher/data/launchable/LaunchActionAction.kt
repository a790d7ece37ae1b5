/*
 * A Launchable that runs one built-in ActionsManager action through LaunchManager.runAction,
 * taking its label from actionsManager and its icon from the model's action manager.
 */
package a.jck.sparr.swipegestureslauncher.data.launchable

import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.data.manager.ActionsManager

import android.content.Context
import android.graphics.drawable.Drawable

import io.reactivex.Single

class LaunchActionAction(var actionsManager: ActionsManager? = null, val action: ActionsManager.Companion.Action) : Launchable {

    override fun idString(): String {
        // The id is the prefix plus the enum constant's name, e.g. "act_EMPTY" for Action.EMPTY.
        return "act_" + action.name
    }

    override fun description(context: Context): String {
        // Yields "" while actionsManager is null, which the constructor allows by default.
        return actionsManager?.getLabel(action) ?: ""
    }

    override fun getIcon(model: Model, color: Int) : Single<Drawable>{
        return Single.fromCallable { model.actionManager!!.getIcon(action, color) }
    }

    override fun execute(manager: LaunchManager) {
        manager.runAction(action)
    }
}

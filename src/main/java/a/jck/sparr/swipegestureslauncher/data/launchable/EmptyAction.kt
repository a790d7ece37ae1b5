/*
 * A Launchable placeholder whose execute does nothing, with the id "e", a fixed English
 * description and the EMPTY action icon.
 */
package a.jck.sparr.swipegestureslauncher.data.launchable

import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.data.manager.ActionsManager

import android.content.Context
import android.graphics.drawable.Drawable

import io.reactivex.Single

class EmptyAction : Launchable {

    override fun idString(): String {
        return "e"
    }

    override fun description(context: Context): String {
        return "empty action"
    }

    override fun getIcon(model: Model, color: Int) : Single<Drawable>{
        // fromCallable defers the lookup to subscription, so a null model.actionManager fails
        // through the Single's error path rather than at the call.
        return Single.fromCallable{model.actionManager!!.getIcon(ActionsManager.Companion.Action.EMPTY, 0, false)}
    }


    /**
     * Leaves manager untouched.
     */
    override fun execute(manager: LaunchManager) {

    }
}

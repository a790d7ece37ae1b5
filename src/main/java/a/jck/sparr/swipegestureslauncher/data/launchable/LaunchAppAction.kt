/*
 * A Launchable that opens an installed app (a Pac) through LaunchManager.runApplication, described
 * by a localized prefix plus the app label.
 */
package a.jck.sparr.swipegestureslauncher.data.launchable

import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.data.Pac
import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.graphics.drawable.Drawable

import io.reactivex.Single

class LaunchAppAction(var pac : Pac) : Launchable {

    override fun idString(): String {
        // The id is keyed on the package name, e.g. "app_" followed by pac.packName.
        return "app_" + pac.packName
    }

    override fun description(context: Context): String {
        return context.resources.getString(R.string.trigdesc_Open) + " " + pac.label
    }

    override fun getIcon(model: Model, color: Int) : Single<Drawable>{
        // Returns the manager's Single directly, so a null applicationsManager throws here at call
        // time, not inside the Single, and color is ignored.
        return model.applicationsManager!!.getIcon(pac.packName)
    }

    override fun execute(manager: LaunchManager) {
        manager.runApplication(pac)
    }
}

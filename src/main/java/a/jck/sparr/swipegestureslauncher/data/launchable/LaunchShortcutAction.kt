/*
 * A Launchable that starts a Shortcut through LaunchManager.launchShortcut, described by the
 * localized open text, the label and a localized shortcut suffix.
 */
package a.jck.sparr.swipegestureslauncher.data.launchable

import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.data.Shortcut
import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.graphics.drawable.Drawable

import io.reactivex.Single

class LaunchShortcutAction(val shortcut: Shortcut) : Launchable {

    override fun idString(): String {
        // The id uses className, not packName, so shortcuts that share a package still get
        // distinct ids.
        return "shortcut_" + shortcut.className
    }

    override fun description(context: Context): String {
        return context.resources.getString(R.string.trigdesc_Open) + " " + shortcut.label + " " + context.resources.getString(R.string.trigdesc_shortcut)
    }

    override fun getIcon(model: Model, color: Int) : Single<Drawable>{
        // The icon comes from the shortcut's package, so it matches the owning app's icon, and
        // color is ignored.
        return model.applicationsManager!!.getIcon(shortcut.packName)
    }

    override fun execute(manager: LaunchManager) {
        manager.launchShortcut(shortcut)
    }
}

/*
 * A Launchable that opens a Launcher through LaunchManager.openLauncher, with the launcher's name
 * as description.
 */
package a.jck.sparr.swipegestureslauncher.data.launchable

import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.data.launcher.Launcher
import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.graphics.drawable.Drawable

import io.reactivex.Single

class LaunchLauncherAction(var launcher : Launcher) : Launchable {

    override fun idString(): String {
        // The id is built from launcher.id with the "launcher_" prefix.
        return "launcher_" + launcher.id
    }

    override fun description(context: Context): String {
        return launcher.name
    }

    override fun getIcon(model: Model, color: Int) : Single<Drawable>{
        // The icon is always the app's own launcher mipmap, regardless of which launcher this is
        // or the color passed in.
        return Single.fromCallable { model.applicationsManager!!.getDrawable(R.mipmap.ic_launcher) }
    }

    override fun execute(manager: LaunchManager) {
        manager.openLauncher(launcher)
    }
}

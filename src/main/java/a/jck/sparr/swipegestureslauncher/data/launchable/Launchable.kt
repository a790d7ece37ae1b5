/*
 * The contract for anything a gesture can trigger: a type-prefixed id, a description, an icon
 * loaded as a Single and an execute that delegates to a LaunchManager.
 */
package a.jck.sparr.swipegestureslauncher.data.launchable

import a.jck.sparr.swipegestureslauncher.data.Model

import android.content.Context
import android.graphics.drawable.Drawable

import io.reactivex.Single

interface Launchable {

    fun idString() : String

    fun description(context: Context) : String

    fun getIcon(model : Model, color : Int) : Single<Drawable>

    fun execute(manager: LaunchManager)
}

/*
 * Starts the app through its launcher entry on a 411 by 891 dp screen, then starts the overlay
 * service that launch requested. It prints the title, each command row as trigger and action, the
 * service state text and the window placement of five overlay panels. The activity must be set up
 * first, because the service is built from the start it requested.
 */
package a.jck.sparr.swipegestureslauncher

import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.service.OverlayAreasService
import android.Manifest
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.WindowManager
import android.widget.TextView
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Starts the app as Android would, with Robolectric as the host, and prints what a user sees:
 * `mvn -B test -Dtest=StartApp`.
 */
@Config(qualifiers = "w411dp-h891dp")
class StartApp : AppTest() {
    @Test
    fun start() {
        // the user has let the app draw over other apps
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The entry class comes from the name in the launch intent, so the test follows whatever
        // launcher activity the manifest declares.
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        settle()
        // This pops the earliest service start the shadow app recorded; null means the activity
        // requested none, and the assert turns that into a failure.
        val serviceIntent = shadowOf(app).nextStartedService
        assertNotNull("App started no service", serviceIntent)
        val service = Robolectric.buildService(OverlayAreasService::class.java, serviceIntent).create()
                .startCommand(0, 1).get()
        settle()

        println("== ${activity.title}")
        val rows = activity.findViewById<RecyclerView>(R.id.rvCommands)
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            val trigger = row.findViewById<TextView>(a.jck.sparr.swipegestureslauncher.R.id.v_trigger).text
            val action = row.findViewById<TextView>(a.jck.sparr.swipegestureslauncher.R.id.v_action).text
            println("   $trigger  ->  $action")
        }
        println("== ${activity.findViewById<TextView>(R.id.serviceStateText).text}")
        val panels = service.model.panelsManager
        for (panel in listOf(panels.topLeft, panels.topRight, panels.bottomLeft, panels.bottomRight, panels.bottom)) {
            // A panel with no view, or a view with no layout params, is skipped by continue;
            // params of any other class would throw at this cast.
            val params = panel.view?.layoutParams as WindowManager.LayoutParams? ?: continue
            println("   pane ${panel.name}: gravity=${params.gravity} x=${params.x} y=${params.y} ${params.width}x${params.height}")
        }
    }
}

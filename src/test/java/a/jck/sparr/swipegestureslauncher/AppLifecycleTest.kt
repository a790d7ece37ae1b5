/*
 * Checks how App ties the model to storage and to the overlay service. It covers saving when a
 * screen pauses, reloading with loadModel, and turning model events and the boot and screen
 * broadcasts into service starts and stops. Starts and stops are popped from the app's queues, so
 * each assertNull shows that nothing further was queued.
 */
package a.jck.sparr.swipegestureslauncher

import a.jck.sparr.swipegestureslauncher.activities.PermissionsActivivty
import a.jck.sparr.swipegestureslauncher.service.OverlayAreasService
import a.jck.sparr.swipegestureslauncher.service.ScreenStateReceiver
import android.content.ComponentName
import android.content.Intent
import io.paperdb.Paper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AppLifecycleTest : AppTest() {
    private val overlay get() = ComponentName(app, OverlayAreasService::class.java)
    /**
     * nextStartedService and nextStoppedService each remove the entry they return, and give null
     * when their queue is empty.
     */
    private fun started() = shadowOf(app).nextStartedService?.component
    private fun stopped() = shadowOf(app).nextStoppedService?.component

    private fun broadcast(action: String) {
        // The broadcast goes to receivers registered at runtime; settle lets the main looper run
        // them.
        app.sendBroadcast(Intent(action))
        settle()
    }

    @Test
    fun pausedScreenSavesTheModelAndTheNextLoadRestoresIt() {
        val screen = Robolectric.buildActivity(PermissionsActivivty::class.java).setup()
        // Gives the stored model something to tell it apart from a fresh one: a new launcher and
        // startOnBoot turned off.
        val id = app.model.launchersManager.add("Mine")
        app.model.startOnBoot = false
        // the save runs on the io scheduler; run it in place so the test need not wait for it
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            screen.pause()
        } finally {
            // RxJavaPlugins handlers are static, so the real io scheduler is restored for later
            // tests.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        val before = app.model
        app.loadModel()
        // loadModel builds a new instance from storage rather than keeping the old one.
        assertNotSame(before, app.model)
        assertEquals("Mine", app.model.launchersManager.getNameById(id))
        assertFalse(app.model.startOnBoot)
        // the loaded model's events still reach the App
        app.model.startService()
        assertEquals(overlay, started())
    }

    @Test
    fun storedValueThatIsNoModelGivesAFreshModel() {
        // A stored String where a model is expected makes loadModel fall back to defaults:
        // startOnBoot on and 4 launchers.
        Paper.book().write(app.keyModel, "not a model")
        app.loadModel()
        assertTrue(app.model.startOnBoot)
        assertEquals(4, app.model.launchersManager.list.size)
        app.model.startService()
        assertEquals(overlay, started())
    }

    @Test
    fun modelEventsStartAndStopTheService() {
        val model = app.model
        // Turning serviceEnabled off queues a stop at once.
        model.serviceEnabled = false
        assertEquals(overlay, stopped())
        // a start request for a disabled service stops it
        model.startService()
        assertEquals(overlay, stopped())
        assertNull(started())
        model.serviceEnabled = true
        assertEquals(overlay, started())
        // stopService(true) stops the service without queuing any start.
        model.stopService(true)
        assertEquals(overlay, stopped())
        assertNull(started())
    }

    @Test
    fun screenOnRestartsTheEnabledServiceScreenOffDoesNot() {
        // ScreenStateReceiver must be among the receivers registered at runtime.
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is ScreenStateReceiver })
        broadcast(Intent.ACTION_SCREEN_OFF)
        assertNull(started())
        assertNull(stopped())
        broadcast(Intent.ACTION_SCREEN_ON)
        assertEquals(overlay, started())
        app.model.serviceEnabled = false
        // Drains the stop that disabling queued.
        stopped()
        // With the service disabled, the receiver's startService call starts nothing.
        broadcast(Intent.ACTION_SCREEN_ON)
        assertNull(started())
    }

    @Test
    fun bootStartsTheServiceOnlyWithStartOnBoot() {
        broadcast(Intent.ACTION_BOOT_COMPLETED)
        assertEquals(overlay, started())
        // BootReceiver then skips startService, so neither queue gets an entry.
        app.model.startOnBoot = false
        broadcast(Intent.ACTION_BOOT_COMPLETED)
        assertNull(started())
        assertNull(stopped())
    }
}

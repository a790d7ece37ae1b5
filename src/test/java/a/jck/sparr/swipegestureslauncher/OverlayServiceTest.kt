/*
 * Robolectric tests that drive OverlayAreasService through its overlay windows, simulated touches,
 * system broadcasts, sensor readings and accessibility events, then check what it shows, launches
 * or performs. start must run before any helper that touches svc, since it fills the lateinit
 * controller from the intent the model's startService fired. The other helpers only read state
 * back through shadows: window-manager views, vibration time, started activities and performed
 * global actions. Several assertions compare whole window lists, so the order in which the service
 * adds its views matters.
 */
package a.jck.sparr.swipegestureslauncher

import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.LauncherDefinedActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.LaunchersForServiceRvAdapter
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchActionAction
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchAppAction
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchShortcutAction
import a.jck.sparr.swipegestureslauncher.data.launcher.Launcher
import a.jck.sparr.swipegestureslauncher.data.launcher.MostUsedLauncher
import a.jck.sparr.swipegestureslauncher.data.launcher.RecentsLauncher
import a.jck.sparr.swipegestureslauncher.data.manager.ActionsManager.Companion.Action
import a.jck.sparr.swipegestureslauncher.data.Shortcut
import a.jck.sparr.swipegestureslauncher.data.panel.abstr.Panel
import a.jck.sparr.swipegestureslauncher.data.trigger.ShakeTrigger
import a.jck.sparr.swipegestureslauncher.service.ChargePlugReceiver
import a.jck.sparr.swipegestureslauncher.service.OverlayAreasService
import a.jck.sparr.swipegestureslauncher.widgets.HeaderDescriptionButton
import a.jck.sparr.swipegestureslauncher.free.R as FR
import android.Manifest
import android.accessibilityservice.AccessibilityService.*
import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Process
import android.os.SystemClock
import android.os.Vibrator
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import org.robolectric.shadows.ShadowWindowManagerImpl

class OverlayServiceTest : AppTest() {
    /**
     * Set only by start; reading svc, windows or anything built on them before start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: ServiceController<OverlayAreasService>
    private val svc get() = controller.get()
    private val panes get() = app.model.panelsManager
    /**
     * toList copies the shadow's view list, so a value read here does not change when the service
     * later adds or removes windows.
     */
    private val windows get() = Shadow.extract<ShadowWindowManagerImpl>(svc.wm).views.toList()
    /**
     * Panes with no view are dropped, so comparing windows with this list checks that only pane
     * windows are left and every popup or prompt has gone.
     */
    private val paneViews get() = panes.run { listOf(topLeft, topRight, bottomLeft, bottomRight, bottom) }.mapNotNull { it.view }

    private fun start() {
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW)
        app.model.startService()
        // The service is built from the intent the model actually started, so it is created with
        // whatever that intent carries, as on a device.
        controller = Robolectric.buildService(OverlayAreasService::class.java, shadowOf(app).nextStartedService).create()
        settle()
    }

    private fun accessibilityOn() {
        // Marks the service as an enabled accessibility service in secure settings; tests that
        // expect global actions call this first.
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.packageName + "/" + OverlayAreasService::class.java.canonicalName)
    }

    private fun usageAccess(mode: Int) = shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)

    /**
     * Sends DOWN, MOVE, MOVE, UP straight to the pane's touch listener at fractions 0, 0.3, 0.7
     * and 1 of (dx, dy) from (5, 80), 10 ms apart. With dx = 80 the x values are 5, 29, 61 and 85.
     */
    private fun fling(panel: Panel, dx: Float, dy: Float) {
        val v = panel.view!!
        val t = SystemClock.uptimeMillis()
        listOf(0f, 0.3f, 0.7f, 1f).forEachIndexed { i, f ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 3 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            shadowOf(v).onTouchListener.onTouch(v, MotionEvent.obtain(t, t + i * 10, action, 5 + dx * f, 80 + dy * f, 0))
        }
        settle()
    }

    /**
     * single throws unless exactly one RecyclerView window exists, so this also asserts that one
     * popup grid is showing.
     */
    private fun grid() = windows.filterIsInstance<RecyclerView>().single()
    private fun gridLauncher(): Launcher = (grid().adapter as LaunchersForServiceRvAdapter).launcher
    private fun prompt() = windows.filterIsInstance<HeaderDescriptionButton>().single()
    private fun promptHeader() = prompt().findViewById<TextView>(R.id.v_header).text.toString()
    private fun vibrated() = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds
    /**
     * Matches the window whose class is exactly View and not a subclass; the tests click it to
     * dismiss an open popup.
     */
    private fun background() = windows.single { it.javaClass == View::class.java }
    private fun globalActions() = shadowOf(svc).globalActionsPerformed
    private fun nextStartedPackage() = shadowOf(app).nextStartedActivity?.component?.packageName
    /**
     * Stands in for the system reporting that another app came to the foreground.
     */
    private fun windowStateChanged(pkg: String) = svc.onAccessibilityEvent(
            AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).also { it.packageName = pkg })

    @Test
    fun panesAreWindowsRemovedWhenHiddenDisabledOrServiceOff() {
        start()
        // By default only the two top panes are windows, in this order.
        assertEquals(listOf(panes.topLeft.view, panes.topRight.view), windows)
        panes.bottom.enabled = true
        assertEquals(listOf(panes.topLeft.view, panes.topRight.view, panes.bottom.view), windows)
        panes.topLeft.enabled = false
        assertEquals(listOf(panes.topRight.view, panes.bottom.view), windows)
        app.model.hideService = true
        assertEquals(emptyList<View>(), windows)
        app.model.hideService = false
        // After topLeft was disabled, the two windows that come back are topRight and bottom.
        assertEquals(2, windows.size)
        app.model.serviceEnabled = false
        assertEquals(emptyList<View>(), windows)
    }

    @Test
    fun rotationRedrawsPanesForTheNewScreen() {
        start()
        val before = panes.topLeft.view!!.layoutParams.height
        // Only the test's resources switch to landscape, so the configuration change is passed to
        // the service by hand.
        RuntimeEnvironment.setQualifiers("+land")
        svc.onConfigurationChanged(app.resources.configuration)
        val screen = Point().also { @Suppress("DEPRECATION") svc.wm.defaultDisplay.getSize(it) }
        assertTrue(screen.x > screen.y)
        // The pane is expected to be half the new, shorter screen height and smaller than in
        // portrait.
        assertEquals(screen.y / 2, panes.topLeft.view!!.layoutParams.height)
        assertTrue(before > screen.y / 2)
        assertEquals(2, windows.size)
    }

    @Test
    fun stopsOnRequestThenIgnoresEventsAndRestartsWhenEnabled() {
        start()
        app.model.serviceEnabled = false
        assertTrue(shadowOf(svc).isStoppedBySelf)
        assertEquals(OverlayAreasService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        controller.destroy()
        // Sent after destroy, this broadcast must not bring any window back.
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        settle()
        assertEquals(emptyList<View>(), windows)
        app.model.serviceEnabled = true
        assertNotNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun swipeOnPaneRunsItsCommandAndVibrates() {
        start()
        fling(panes.topLeft, 80f, 0f)
        assertTrue(gridLauncher() is RecentsLauncher)
        assertEquals(panes.topLeft.view, windows[0])
        assertEquals(panes.vibroDuration.toLong(), vibrated())
    }

    @Test
    fun headsetPlugRunsCommandOnceAlsoAfterReRegistering() {
        accessibilityOn()
        // A sticky broadcast is kept and replayed to receivers that register later, so the plug
        // sent before start reaches the service when it starts.
        fun headset(state: Int) { app.sendStickyBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state)); settle() }
        headset(1)
        start()
        // The replayed plug-in from before start must not run the command.
        assertEquals(emptyList<Int>(), globalActions())
        headset(0)
        headset(1)
        assertEquals(listOf(GLOBAL_ACTION_RECENTS), globalActions())
        // Starting again re-registers receivers; the next plug must still add exactly one action,
        // not two.
        app.model.startService()
        settle()
        headset(0)
        headset(1)
        assertEquals(listOf(GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_RECENTS), globalActions())
    }

    @Test
    fun chargerInOpensMostUsedAndChargerOutLaunchesChrome() {
        // Chrome has to be installed for the charger-out launch to resolve to its package.
        install("com.android.chrome", "Chrome")
        start()
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        settle()
        assertTrue(gridLauncher() is MostUsedLauncher)
        app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        settle()
        assertEquals("com.android.chrome", nextStartedPackage())
        // Closes the popup and restarts the service to check both charger handlers still work
        // afterwards.
        background().performClick()
        app.model.startService()
        settle()
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        settle()
        assertTrue(gridLauncher() is MostUsedLauncher)
        // With the service disabled, charger-out launches nothing, and after destroy no
        // ChargePlugReceiver is left registered.
        app.model.serviceEnabled = false
        app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        settle()
        assertNull(shadowOf(app).nextStartedActivity)
        controller.destroy()
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is ChargePlugReceiver })
    }

    @Test
    fun shakeAboveThresholdRunsTheShakeCommand() {
        accessibilityOn()
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        // The accelerometer is added before start so it exists when the service starts.
        val accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sensors.addSensor(accel)
        start()
        val commands = app.model.commandsManager
        commands.newCommand = true
        // The id is read after newCommand is set, and both setTrigger and setAction use that same
        // id.
        val id = commands.currentCommandId
        assertTrue(commands.setTrigger(id, ShakeTrigger()))
        commands.setAction(id, LaunchActionAction(app.model.actionManager, Action.HOME))
        fun sense(vararg v: Float) = sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(v).build())
        // This reading has length about 10.3, close to gravity alone, and runs nothing; the next
        // has length about 30.8 and runs HOME.
        sense(0f, 3f, 9.81f)
        assertEquals(emptyList<Int>(), globalActions())
        sense(25f, 15f, 9.81f)
        assertEquals(listOf(GLOBAL_ACTION_HOME), globalActions())
        assertEquals(app.model.shakeManager.shakeVibroTime.toLong(), vibrated())
    }

    @Test
    fun foregroundAppChangeHidesPanesForDisabledAppsAndClosesPopup() {
        install("com.alpha", "Alpha")
        install("com.beta", "Beta")
        app.model.disabledApps.disableApp("com.beta", true)
        start()
        // Two pane windows plus the popup's windows make the five counted below.
        fling(panes.topRight, -80f, 0f) // the A-Z popup loads the app list that getApp searches
        assertEquals(5, windows.size)
        // A change to an enabled app closes the popup and leaves only the pane windows.
        windowStateChanged("com.alpha")
        assertEquals(paneViews, windows)
        // com.beta was disabled above, so every pane window is removed while it is in front.
        windowStateChanged("com.beta")
        assertEquals(emptyList<View>(), windows)
        windowStateChanged("com.alpha")
        assertEquals(2, windows.size)
    }

    @Test
    fun systemActionNeedsAccessibilityElsePromptsForIt() {
        // Command 0 is the one the rightward swipe on topLeft runs in these tests, so it now needs
        // accessibility.
        app.model.commandsManager.setAction(0, LaunchActionAction(app.model.actionManager, Action.BACK))
        start()
        fling(panes.topLeft, 80f, 0f)
        assertEquals(emptyList<Int>(), globalActions())
        assertEquals(app.getString(FR.string.permAccessibilityHeader), promptHeader())
        // Clicking the prompt opens accessibility settings and removes the prompt window.
        prompt().performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertEquals(paneViews, windows)
        accessibilityOn()
        fling(panes.topLeft, 80f, 0f)
        assertEquals(listOf(GLOBAL_ACTION_BACK), globalActions())
    }

    @Test
    fun nextAppShowsAltTabAndLaunchesElsePromptsForUsageAccess() {
        accessibilityOn()
        install("com.alpha", "Alpha")
        install("com.beta", "Beta")
        val usm = shadowOf(app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager)
        val now = System.currentTimeMillis()
        // Alpha was used 1 s ago and beta 5 s ago within the last hour, so the app before the
        // current one is beta.
        listOf("com.alpha" to now - 1000, "com.beta" to now - 5000).forEach { (pkg, used) ->
            usm.addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                    .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now).setLastTimeUsed(used).build())
        }
        usageAccess(AppOpsManager.MODE_ALLOWED)
        start()
        // The bottom-right pane is off by default and must be enabled before it can be swiped.
        panes.bottomRight.enabled = true
        fling(panes.bottomRight, 0f, -80f)
        assertEquals("com.beta", nextStartedPackage())
        assertNotNull(svc.altTabContainer!!.findViewById<ImageView>(R.id.alttabCur))
        assertTrue(svc.altTabContainer in windows)
        // With usage access ignored, the downward swipe starts nothing and shows the usage-access
        // prompt instead.
        usageAccess(AppOpsManager.MODE_IGNORED)
        fling(panes.bottomRight, 0f, 80f)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(app.getString(FR.string.permUsAccHeader), promptHeader())
    }

    @Test
    fun shortcutActionStartsItsActivityFromTheService() {
        start()
        // The action runs directly against the service, with no pane or popup in between.
        LaunchShortcutAction(Shortcut("com.alpha", "com.alpha.NewNote")).execute(svc)
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.alpha.NewNote", started.component?.className)
        // A service can only start an activity in a new task.
        assertNotEquals(0, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun alphabeticPopupListsVisibleAppsLaunchesAndCloses() {
        install("com.alpha", "Alpha")
        install("com.beta", "Beta")
        app.model.hiddenApps.hideApp("com.beta", true)
        start()
        fling(panes.topRight, -80f, 0f)
        val launcher = gridLauncher()
        // The hidden com.beta is left out, and the app's own package is listed after com.alpha.
        assertEquals(listOf("com.alpha", app.packageName),
                (0 until launcher.getItemsSize()).map { (launcher.getItem(it) as LaunchAppAction).pac.packName })
        // Clicking the first row's icon launches that app and closes the popup.
        grid().getChildAt(0).findViewById<ImageView>(R.id.v_icon).performClick()
        settle()
        assertEquals("com.alpha", nextStartedPackage())
        assertEquals(paneViews, windows)
        fling(panes.topRight, -80f, 0f)
        background().performClick()
        assertEquals(paneViews, windows)
    }

    @Test
    fun popupSettingsGearOpensLauncherSettings() {
        start()
        // Covers both popups: the rightward swipe on topLeft and the leftward swipe on topRight.
        for ((panel, dx) in listOf(panes.topLeft to 80f, panes.topRight to -80f)) {
            fling(panel, dx, 0f)
            val id = gridLauncher().id
            // The settings gear is the only ImageView window that is not a pane.
            windows.filterIsInstance<ImageView>().single { it !in paneViews }.performClick()
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(LauncherDefinedActivity::class.java.name, intent.component!!.className)
            // The launcher id travels under keyLauncherId; the default -1 would show the extra is
            // missing.
            assertEquals(id, intent.getIntExtra(app.model.launchersManager.keyLauncherId, -1))
            assertEquals(paneViews, windows)
        }
    }
}

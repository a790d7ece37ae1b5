/*
 * Checks model rules without the UI: trigger ratings and the refusal of a trigger already in use,
 * adding and undoing commands with shake events, launcher grid limits, launcher id allocation,
 * filtering of app lists with hidden and disabled sets, cycling through recent apps, and saving
 * and loading the model through Paper. Every test works on app.model; the persistence tests
 * replace that model, so the model getter reads it again on each use. Those tests make the RxJava
 * IO scheduler a trampoline so that saving and loading finish before the assertions, and the
 * @After reset keeps that setting from leaking into other tests.
 */
package a.jck.sparr.swipegestureslauncher

import a.jck.sparr.swipegestureslauncher.data.Pac
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchAppAction
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchLauncherAction
import a.jck.sparr.swipegestureslauncher.data.launcher.Launcher
import a.jck.sparr.swipegestureslauncher.data.manager.AppUsageManager
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.Devices
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.Directions
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.PanelNames
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.PlugAction
import a.jck.sparr.swipegestureslauncher.data.trigger.NullTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.PluggableTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.ShakeTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.SwipePaneTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.SwipeTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.TapTrigger
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import io.paperdb.Paper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import java.io.File

class ModelRulesTest : AppTest() {
    /**
     * A getter, so after loadModel it returns the new instance rather than the old one.
     */
    private val model get() = app.model

    @After
    fun resetRx() = RxJavaPlugins.reset()

    private fun addShakeCommand(): Int {
        val c = model.commandsManager
        c.newCommand = true
        val id = c.currentCommandId
        c.setTrigger(id, ShakeTrigger())
        c.setAction(id, LaunchAppAction(Pac("com.alpha", "Alpha")))
        c.newCommand = false
        return id
    }

    @Test
    fun triggerRatingsAreDistinctAndCommandsRefuseATakenTrigger() {
        // Every trigger kind: each pane with each direction, swipes and taps for counts 2 and 3
        // (taps with a second argument of 1 and 2), each plug action with each device, then shake
        // and null.
        val all = PanelNames.values().flatMap { p -> Directions.values().map { SwipePaneTrigger(p, it) } } +
                listOf(2, 3).flatMap { f -> Directions.values().map { SwipeTrigger(f, it) } + listOf(1, 2).map { TapTrigger(f, it) } } +
                PlugAction.values().flatMap { a -> Devices.values().map { PluggableTrigger(a, it) } } + ShakeTrigger() + NullTrigger()
        // The set is as large as the list only if no two triggers share a rating.
        assertEquals(all.size, all.map { it.rating }.toSet().size)
        // A tap count of 4 is out of range, so reading its rating throws.
        assertThrows(IllegalArgumentException::class.java) { TapTrigger(4, 1).rating }

        val c = model.commandsManager
        val headsetIn = PluggableTrigger(PlugAction.IN, Devices.HEADSET)
        assertFalse(c.setTrigger(0, headsetIn))
        assertEquals(SwipePaneTrigger(PanelNames.TOP_LEFT, Directions.RIGHT), c.getItem(0).trigger)
        // Setting the trigger a command already has is accepted.
        assertTrue(c.setTrigger(0, SwipePaneTrigger(PanelNames.TOP_LEFT, Directions.RIGHT)))
        val headsetOut = PluggableTrigger(PlugAction.OUT, Devices.HEADSET)
        assertTrue(c.setTrigger(0, headsetOut))
        // After the change, the list stays ordered by trigger rating, so command 0 may have moved.
        assertEquals(c.list.map { it.trigger.rating }.sorted(), c.list.map { it.trigger.rating })
        // A new, equal trigger instance finds the action, so the lookup matches triggers by
        // equality.
        assertEquals(listOf(c.getItem(0).action), c.getActionsByTrigger(PluggableTrigger(PlugAction.OUT, Devices.HEADSET)))
        assertEquals(listOf(c.getItem(4).action), c.getActionsByTrigger(headsetIn))
    }

    @Test
    fun commandsAddRemoveUndoAndShakeEvents() {
        val c = model.commandsManager
        val shake = mutableListOf<Boolean>()
        c.onShakeStart().subscribe { shake.add(it) }
        c.newCommand = true
        // The default ids are 0 to 6, so the placeholder gets id 7 and the list briefly holds 8
        // commands.
        assertEquals(7, c.currentCommandId)
        assertEquals(8, c.size())
        // Clearing newCommand with nothing set drops the placeholder.
        c.newCommand = false
        assertEquals(7, c.size())
        assertFalse(c.hasShakeTrigger())

        val id = addShakeCommand()
        assertEquals(8, c.size())
        assertTrue(c.hasShakeTrigger())
        val pos = c.list.indexOfFirst { it.id == id }
        // removeAt takes a list position, not an id.
        c.removeAt(pos)
        assertFalse(c.hasShakeTrigger())
        // The first undo restores the command at its old position; the second one has nothing to
        // restore, so the size stays at 8.
        c.undoRemove()
        assertEquals(id, c.getId(pos))
        c.undoRemove()
        assertEquals(8, c.size())
        // The shake stream emits true when the shake command is added, false when it is removed
        // and true again when undo restores it.
        assertEquals(listOf(true, false, true), shake)
        assertThrows(IllegalArgumentException::class.java) { c.getItem(99) }
    }

    @Test
    fun launcherGridIsCappedByPremiumAndIconSizeByGrid() {
        val l = Launcher(1080, 60, "grid", appMan = model.applicationsManager)
        // Without premium the grid is capped at 2 × 2, so requests of 20 rows and 3 columns read
        // back as 2 and 2.
        l.initMaxVals(false)
        l.rows = 20
        l.cols = 3
        assertEquals(2, l.rows)
        assertEquals(2, l.cols)
        // With premium the same requests of 20 and 3 read back as 8 and 3.
        l.initMaxVals(true)
        assertEquals(8, l.rows)
        assertEquals(3, l.cols)
        // The icon size is the width divided by the larger side: 1080 / 8 = 135 here, and 1080 / 3
        // = 360 once rows drop to 1.
        assertEquals(1080 / 8, l.maxIconSize)
        assertEquals(1080 / 8, l.iconSize)
        // No spacing is left when the icons fill the grid cells.
        assertEquals(0, l.space)
        // A row count of 0 is raised to the minimum of 1.
        l.rows = 0
        assertEquals(1, l.rows)
        assertEquals(1080 / 3, l.maxIconSize)
    }

    @Test
    fun newLauncherIdsAndTheFreeCustomLauncherSlot() {
        val lm = model.launchersManager
        // The default launchers use ids 1, 2, 4 and 55, and with them the custom slot is taken.
        assertEquals(setOf(1, 2, 4, 55), lm.list.map { it.id }.toSet())
        assertFalse(model.canAddNewLauncher)
        // Removing 55 frees the custom slot, and the next launcher added gets id 41.
        lm.remove(55)
        assertTrue(model.canAddNewLauncher)
        assertEquals(41, lm.add("mine"))
        assertFalse(model.canAddNewLauncher)
        // After 55 is restored, the next id is 56, one past the largest id.
        lm.restoreRemoved()
        assertEquals(56, lm.add("more"))
        assertThrows(IllegalArgumentException::class.java) { lm.getLauncherById(99) }
    }

    @Test
    fun appListsLeaveOutNonLaunchableHiddenAndHomeApps() {
        install("com.beta", "Beta", Intent.CATEGORY_LAUNCHER)
        install("com.alpha", "Alpha", Intent.CATEGORY_LAUNCHER)
        install("com.home", "Home", Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_HOME)
        install("com.service", "Service", *emptyArray())
        val am = model.applicationsManager
        // The package without a launcher category is left out; the home app still appears in this
        // full list.
        assertEquals(listOf("com.alpha", "com.beta", app.packageName, "com.home"), am.getInstalledAppsX().map { it.packName })
        assertEquals("Beta", am.getApp("com.beta")!!.label)
        assertNull(am.getApp("com.service"))
        assertTrue(am.isMyApp(app.packageName))

        val hidden = model.hiddenApps
        hidden.hideApp("com.beta", true)
        val az = model.launchersManager.getLauncherById(model.launchersManager.lAlphabetic)
        az.openLauncher(hidden)
        // The alphabetic launcher leaves out the hidden beta and the home app, keeping only alpha
        // and this app.
        assertEquals(listOf("com.alpha", app.packageName), (0 until az.getItemsSize()).map { (az.getItem(it) as LaunchAppAction).pac.packName })
        // hideAllApps(true) hides every app, and hideAllApps(false) shows them all again.
        hidden.hideAllApps(true, am)
        assertTrue(hidden.isHidden("com.alpha"))
        hidden.hideAllApps(false, am)
        assertFalse(hidden.isHidden("com.beta"))

        val disabled = model.disabledApps
        disabled.disableAllApps(true, am)
        disabled.disableApp("com.alpha", false)
        // Enabling one app after disabling all of them leaves the others disabled.
        assertEquals(listOf(false, true), listOf("com.alpha", "com.beta").map { disabled.isDisabled(it) })
        disabled.disableAllApps(false, am)
        assertFalse(disabled.isDisabled("com.beta"))
    }

    @Test
    fun prevAndNextAppCycleThroughRecentAppsSkippingHidden() {
        val usm = shadowOf(app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager)
        val now = System.currentTimeMillis()
        // The three apps were last used 1, 2 and 3 seconds ago, all inside a one-hour window.
        listOf("com.alpha" to 1000L, "com.beta" to 2000L, "com.gamma" to 3000L).forEach { (pkg, ago) ->
            install(pkg, pkg, Intent.CATEGORY_LAUNCHER)
            usm.addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                    .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now).setLastTimeUsed(now - ago).build())
        }
        val hidden = model.hiddenApps
        hidden.hideApp("com.beta", true)
        val next = AppUsageManager(model.applicationsManager)
        // The next-app order skips the hidden beta: gamma, alpha, then this app.
        assertEquals(listOf("com.gamma", "com.alpha", app.packageName), (1..3).map { next.getNextInStack(hidden)!!.packName })
        // A separate instance is used because each manager keeps its own position in the stack.
        val prev = AppUsageManager(model.applicationsManager)
        assertEquals(listOf("com.gamma", app.packageName, "com.alpha"), (1..3).map { prev.getPrevInStack(hidden)!!.packName })
    }

    @Test
    fun savedModelLoadsBackWithCommandsLaunchersAndPanes() {
        // The trampoline runs IO work on the calling thread, so saveModel and loadModel are done
        // before the next line.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val saved = model
        val id = addShakeCommand()
        val launcherId = saved.launchersManager.add("mine")
        saved.panelsManager.bottom.enabled = true
        saved.panelsManager.topLeft.opacity = 128
        saved.panelsManager.topLeft.width = 27
        saved.isFirstTimeLaunched = false
        app.saveModel()
        app.loadModel()

        val loaded = app.model
        assertNotSame(saved, loaded)
        assertFalse(loaded.isFirstTimeLaunched)
        assertEquals(saved.commandsManager.list.map { it.id to it.trigger.rating }, loaded.commandsManager.list.map { it.id to it.trigger.rating })
        assertEquals("app_com.alpha", loaded.commandsManager.getItem(id).action.idString())
        // After loading, the launcher action points to the same launcher object that
        // launchersManager holds, not to a separate copy.
        assertSame(loaded.launchersManager.getLauncherById(1), (loaded.commandsManager.getItem(0).action as LaunchLauncherAction).launcher)
        assertEquals("mine", loaded.launchersManager.getNameById(launcherId))
        assertEquals("act_HOME", loaded.launchersManager.getLauncherById(55).getItem(0).idString())
        assertTrue(loaded.panelsManager.bottom.enabled)
        assertEquals(128, loaded.panelsManager.topLeft.opacity)
        assertEquals(27, loaded.panelsManager.topLeft.width)
        assertTrue(loaded.commandsManager.hasShakeTrigger())
    }

    @Test
    fun absentOrCorruptSavedModelGivesANewModel() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // With the stored model deleted, loading must give a first-launch model.
        Paper.book().delete(app.keyModel)
        app.loadModel()
        assertTrue(app.model.isFirstTimeLaunched)
        app.model.isFirstTimeLaunched = false
        app.saveModel()
        // The stored file is overwritten with text that cannot be read as a model, so loading
        // falls back to a new model with the default commands 0 to 6.
        File(Paper.book().getPath(app.keyModel)).writeText("not a model")
        app.loadModel()
        assertTrue(app.model.isFirstTimeLaunched)
        assertEquals((0..6).toList(), app.model.commandsManager.list.map { it.id })
    }
}

/*
 * Drives the action picker through the real screens under Robolectric. A command row in
 * MainActivity, a slot in the custom launcher editor or MainActivity's add button opens
 * ActionsActivity. The tests pick an app, a system action or a launcher from its tabs and read the
 * choice back from the model's managers. The helpers pop each started intent to check its target
 * and build the next activity from it, so starts must be consumed in order. Lists are read from
 * the laid-out RecyclerView children, and settle follows each step whose result comes through Rx
 * work.
 */
package a.jck.sparr.swipegestureslauncher

import a.jck.sparr.swipegestureslauncher.activities.TriggersActivity
import a.jck.sparr.swipegestureslauncher.activities.UpgradeToPremiumActivity
import a.jck.sparr.swipegestureslauncher.activities.actions.ActionsActivity
import a.jck.sparr.swipegestureslauncher.activities.main.MainActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.LauncherCustomActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.LauncherDefinedActivity
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchActionAction
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchAppAction
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchLauncherAction
import a.jck.sparr.swipegestureslauncher.data.manager.ActionsManager.Companion.Action
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.widgets.LabelButtonSnackbar
import a.jck.sparr.swipegestureslauncher.widgets.SearchView
import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import io.paperdb.Paper
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Fixes the screen size the lists lay out in; rows and labels see only the RecyclerView children
 * that got laid out.
 */
@Config(qualifiers = "w411dp-h891dp")
class ActionsScreenTest : AppTest() {
    /**
     * This is a getter rather than a stored value because restartWith and loadModel replace
     * app.model, and a stored manager would belong to the old model.
     */
    private val commands get() = app.model.commandsManager

    /**
     * Takes the next start off the app's queue, so each start can be checked only once; a start of
     * another class fails the test here.
     */
    private fun opened(cls: Class<*>): Intent = shadowOf(app).nextStartedActivity.also {
        assertEquals(cls.name, it.component!!.className)
    }

    /**
     * setup runs create, start and resume; settle then lets the screen's async loading fill its
     * lists.
     */
    private fun <T : Activity> next(cls: Class<T>): T =
            Robolectric.buildActivity(cls, opened(cls)).setup().get().also { settle() }

    /** Taps the action of command [id] in the main list, as the user does to change it. */
    private fun actionsForCommand(id: Int): ActionsActivity {
        // The command row is found by its tag, which holds the command id, and the v_action view
        // inside that row is clicked.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        main.get().findViewById<RecyclerView>(R.id.rvCommands).findViewWithTag<View>(id)
                .findViewById<View>(a.jck.sparr.swipegestureslauncher.R.id.v_action).performClick()
        // Moves main out of the foreground, as the newly started screen would.
        main.pause().stop()
        return next(ActionsActivity::class.java)
    }

    /**
     * Tab positions used by these tests: 0 is apps, 1 is system actions, 2 is launchers.
     */
    private fun tab(act: Activity, pos: Int) {
        act.findViewById<TabLayout>(R.id.tabs).getTabAt(pos)!!.select()
        settle()
    }

    private fun rows(act: Activity, rvId: Int): List<View> =
            act.findViewById<RecyclerView>(rvId).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun labels(act: Activity, rvId: Int, labelId: Int) =
            rows(act, rvId).map { it.findViewById<TextView>(labelId).text.toString() }

    /**
     * first throws when no laid-out row has that text, which fails the test.
     */
    private fun row(act: Activity, rvId: Int, labelId: Int, text: String) =
            rows(act, rvId).first { it.findViewById<TextView>(labelId).text.toString() == text }

    /** The apps list is read when the model loads, so the app process starts again with them installed. */
    private fun restartWith(vararg apps: Pair<String, String>) {
        // Installing alone does not change the app list of the model already loaded; loadModel
        // replaces app.model, so later reads go through the commands getter.
        apps.forEach { install(it.first, it.second) }
        app.loadModel()
        settle()
    }

    /**
     * App rows and system action rows carry their text in v_label; launcher rows use v_labelLeft
     * and have v_labelRight as their settings button.
     */
    private val appLabel = a.jck.sparr.swipegestureslauncher.R.id.v_label
    private val launcherLabel = a.jck.sparr.swipegestureslauncher.R.id.v_labelLeft

    @Test
    fun installedAppIsListedAndSetOnCommand() {
        // Command 2 exists in the fresh model; its action becomes a LaunchAppAction holding the
        // tapped package, and the picker closes.
        restartWith("com.example.notes" to "Notes")
        val act = actionsForCommand(2)
        assertTrue("Notes" in labels(act, R.id.rvApps, appLabel))
        row(act, R.id.rvApps, appLabel, "Notes").performClick()
        settle()
        assertEquals("com.example.notes", (commands.getItem(2).action as LaunchAppAction).pac.packName)
        assertTrue(act.isFinishing)
    }

    @Test
    fun searchFiltersAppsAndNoMatchShowsNone() {
        restartWith("com.example.notes" to "Notes", "com.example.camera" to "Photo Camera")
        val act = actionsForCommand(2)
        val search = act.findViewById<SearchView>(R.id.appsSearch)
        val all = labels(act, R.id.rvApps, appLabel)
        assertTrue(all.containsAll(listOf("Notes", "Photo Camera")))
        // CAM matching Photo Camera shows that the filter ignores case and matches inside the
        // label; Notes drops out.
        search.editText!!.setText("CAM")
        settle()
        assertEquals(listOf("Photo Camera"), labels(act, R.id.rvApps, appLabel))
        search.editText!!.setText("zzz")
        settle()
        // With no match there are no children to read, so the adapter's count is checked instead.
        assertEquals(0, act.findViewById<RecyclerView>(R.id.rvApps).adapter.itemCount)
        // The delete button clears the text, and the full list comes back in its first order.
        search.delete!!.performClick()
        settle()
        assertEquals("", search.editText!!.text.toString())
        assertEquals(all, labels(act, R.id.rvApps, appLabel))
    }

    @Test
    fun systemActionIsSetOnCommand() {
        val act = actionsForCommand(2)
        // Tab 1 lists system actions; tapping Home stores a LaunchActionAction with Action.HOME.
        tab(act, 1)
        row(act, R.id.rvActions, appLabel, app.getString(R.string.action_Home)).performClick()
        settle()
        assertEquals(Action.HOME, (commands.getItem(2).action as LaunchActionAction).action)
        assertTrue(act.isFinishing)
    }

    @Test
    fun launcherPopupIsSetOnCommandProLauncherNeedsPremium() {
        val act = actionsForCommand(2)
        tab(act, 2)
        // Most used needs premium, so the tap opens the upgrade screen (consumed by opened) and
        // the picker stays open.
        row(act, R.id.rvLaunchers, launcherLabel, app.getString(R.string.launcher_MostUsed)).performClick()
        opened(UpgradeToPremiumActivity::class.java)
        assertFalse(act.isFinishing)
        // Recent needs no premium; the stored launcher's id equals lRecent.
        row(act, R.id.rvLaunchers, launcherLabel, app.getString(R.string.launcher_Recent)).performClick()
        settle()
        val set = commands.getItem(2).action as LaunchLauncherAction
        assertEquals(app.model.launchersManager.lRecent, set.launcher.id)
        assertTrue(act.isFinishing)
    }

    @Test
    fun launcherSettingsOpenFromList() {
        val act = actionsForCommand(2)
        tab(act, 2)
        val settings = a.jck.sparr.swipegestureslauncher.R.id.v_labelRight
        // Tapping a row's v_labelRight opens that launcher's editor instead of picking it. Recent
        // opens LauncherDefinedActivity with id 1, and the custom launcher opens
        // LauncherCustomActivity with id 55, both under keyLauncherId. getIntExtra defaults to 0,
        // so a missing extra fails the check.
        row(act, R.id.rvLaunchers, launcherLabel, app.getString(R.string.launcher_Recent)).findViewById<View>(settings).performClick()
        assertEquals(1, opened(LauncherDefinedActivity::class.java).getIntExtra(app.model.launchersManager.keyLauncherId, 0))
        row(act, R.id.rvLaunchers, launcherLabel, app.getString(R.string.launcher_custom)).findViewById<View>(settings).performClick()
        assertEquals(55, opened(LauncherCustomActivity::class.java).getIntExtra(app.model.launchersManager.keyLauncherId, 0))
    }

    @Test
    fun addLauncherNeedsPremiumWhileCustomOneExists() {
        val act = actionsForCommand(2)
        tab(act, 2)
        // While the custom launcher exists, the add button opens the upgrade screen first.
        act.findViewById<View>(R.id.lfFab).performClick()
        val upgrade = Robolectric.buildActivity(UpgradeToPremiumActivity::class.java, opened(UpgradeToPremiumActivity::class.java))
        // The purchase is reported to the upgrade screen directly; the screen is then torn down so
        // the picker is the live activity again.
        upgrade.setup().get().onPurchaseFinished(KinAppPurchaseResult.SUCCESS, KinAppPurchase("premium"))
        upgrade.pause().stop().destroy()
        settle()

        act.findViewById<View>(R.id.lfFab).performClick()
        // The second tap shows a MaterialDialog asking for a name; Work must then reach both the
        // manager and the launchers tab.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.inputEditText!!.setText("Work")
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        settle()
        assertTrue(app.model.launchersManager.list.any { it.name == "Work" })
        assertTrue("Work" in labels(act, R.id.rvLaunchers, launcherLabel))
    }

    /**
     * Opens the editor of custom launcher 55 straight from an intent, skipping the lists.
     */
    private fun customLauncherSettings() = Robolectric.buildActivity(LauncherCustomActivity::class.java,
            Intent(app, LauncherCustomActivity::class.java).putExtra(app.model.launchersManager.keyLauncherId, 55)).setup()
            .also { settle() }

    @Test
    fun actionForLauncherSlotRefusesDuplicate() {
        val slots = customLauncherSettings()
        // Tapping slot 0 of launcher 55 opens the action picker for that slot.
        rows(slots.get(), R.id.launcherGrid)[0].performClick()
        slots.pause().stop()
        val act = next(ActionsActivity::class.java)
        tab(act, 1)
        // Slot 0 already holds Home (see customLauncherSlotsShowAfterRestart), so picking Home
        // again is refused: a snackbar names the action and the picker stays open.
        row(act, R.id.rvActions, appLabel, app.getString(R.string.action_Home)).performClick()
        settle()
        val snack = act.findViewById<TextView>(android.support.design.R.id.snackbar_text)
        assertNotNull(snack)
        assertTrue(snack.text.contains(app.getString(R.string.action_Home)))
        assertFalse(act.isFinishing)

        // Back is not yet in this launcher, so it is stored in slot 0 and the picker closes.
        row(act, R.id.rvActions, appLabel, app.getString(R.string.action_Back)).performClick()
        settle()
        val launcher = app.model.launchersManager.getLauncherById(55)
        assertEquals(Action.BACK, (launcher.getItem(0) as LaunchActionAction).action)
        assertTrue(act.isFinishing)
    }

    @Test
    fun customLauncherSlotsShowAfterRestart() {
        // Pausing MainActivity starts the save of the model; the loop settles until the model key
        // is written, at most 20 times.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause()
        repeat(20) { if (!Paper.book().contains(app.keyModel)) settle() }
        // Loads the model back from storage, so slot 0 is read from what was saved.
        app.loadModel()
        val slots = customLauncherSettings().get()
        // description needs a Context to turn the action into its text; here slot 0 reads as Home.
        assertEquals(app.getString(R.string.action_Home), app.model.launchersManager.getLauncherById(55).getItem(0).description(slots))
    }

    @Test
    fun backDropsPendingNewCommand() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        // The add button leads to TriggersActivity; picking swipe and confirming in its snackbar
        // opens the picker.
        main.get().findViewById<View>(R.id.fab).performClick()
        main.pause().stop()
        val t = next(TriggersActivity::class.java)
        t.findViewById<View>(R.id.tSwipe).performClick()
        t.findViewById<LabelButtonSnackbar>(R.id.tSnackbar).button!!.performClick()
        val act = next(ActionsActivity::class.java)
        // The fresh model holds 7 commands; the pending new command is added before any action is
        // chosen.
        assertEquals(8, commands.size())
        // Back from the picker removes the command that got no action and sets currentCommandId to
        // -1.
        act.onBackPressed()
        assertEquals(7, commands.size())
        assertEquals(-1, commands.currentCommandId)
        assertTrue(act.isFinishing)
    }
}

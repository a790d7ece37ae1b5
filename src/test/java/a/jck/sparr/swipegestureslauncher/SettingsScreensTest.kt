/*
 * Robolectric tests for the general, shake, disabled-apps and hidden-apps settings screens, each
 * reached from the main activity's drawer and used as a user would, then checked against the model
 * and the shared preferences behind it. installApps adds two launchable apps and reloads the
 * model, so app lists have three rows: the two apps and this app. The list helpers read only the
 * RecyclerView's attached children, so they see what is on screen rather than every adapter item.
 */
package a.jck.sparr.swipegestureslauncher

import a.jck.sparr.swipegestureslauncher.activities.hidden.HiddenAppsActivity
import a.jck.sparr.swipegestureslauncher.activities.main.MainActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.SettingsActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.ShakeSettingsActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.disabled.DisabledAppsActivity
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.widgets.LabelCheckboxItem
import a.jck.sparr.swipegestureslauncher.widgets.LabelSeek
import a.jck.sparr.swipegestureslauncher.widgets.LabelSwitch
import a.jck.sparr.swipegestureslauncher.widgets.SearchView
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.CheckBox
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.getkeepsafe.taptargetview.TapTargetView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SettingsScreensTest : AppTest() {
    private val model get() = app.model
    /**
     * The model's settings live in the shared preferences file named by modelFileName.
     */
    private val prefs get() = app.getSharedPreferences(app.modelFileName, Context.MODE_PRIVATE)

    /**
     * Builds the main activity from the launcher intent, picks a drawer item, checks which
     * activity it started and builds that activity with the same intent.
     */
    private fun <T : Activity> open(item: Int, cls: Class<T>): T {
        val main = Robolectric.buildActivity(MainActivity::class.java,
                app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(item))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { settle() }
    }

    private fun userSets(seek: LabelSeek, value: Int) = seek.seek!!.performAccessibilityAction(
            AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS.id,
            Bundle().apply { putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, value.toFloat()) })

    /** Installs two launchable apps, then loads the model as a fresh start of the app does. */
    private fun installApps() {
        settle()
        // The labels sort in the reverse order of the package names, so the lists are expected to
        // show notes before maps.
        for ((pkg, label) in listOf("com.example.maps" to "Beta Maps", "com.example.notes" to "Alpha Notes")) install(pkg, label)
        // The model is loaded again after installing, so it sees the new apps.
        app.loadModel()
        settle()
    }

    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }
    private fun labels(rv: RecyclerView) = rows(rv).map { it.findViewById<TextView>(R.id.v_label).text.toString() }
    private fun checked(rv: RecyclerView) = rows(rv).map { it.findViewById<CheckBox>(R.id.v_checkbox).isChecked }
    private fun menuCheckbox(a: Activity) = a.findViewById<CheckBox>(R.id.menuCheckbox)

    private fun search(view: SearchView, text: String) {
        view.editText!!.setText(text)
        settle()
    }

    @Test
    fun generalSettingsRowsWriteModel() {
        val screen = open(R.id.nav_settings_other, SettingsActivity::class.java)
        // Each tap toggles the row, so the returned state is the opposite of what the setting held
        // before.
        fun tap(id: Int) = screen.findViewById<LabelCheckboxItem>(id).also { it.performClick() }.checkbox!!.isChecked
        assertFalse(tap(R.id.settingsStartOnBoot))
        assertFalse(model.startOnBoot)
        assertFalse(tap(R.id.settingsHideLaunchers))
        // The default of true passed here makes a false result prove that false was written.
        assertFalse(prefs.getBoolean("keyHideLaunchers", true))
        assertTrue(tap(R.id.settingsAnimateAppSwitches))
        assertTrue(model.animateAppSwitches)
        assertTrue(tap(R.id.settingsTapTargets))
        assertTrue(model.tapTargets.enabled())
        assertFalse(tap(R.id.settingsOrientationChanges))
        assertFalse(model.keepConfiguration)
        // With orientation changes off, the screen's current orientation is stored as the default.
        assertEquals(screen.resources.configuration.orientation, model.defaultConfiguration)
    }

    @Test
    fun coachMarkShowsOnResumeAndATapOnItsTargetDismissesIt() {
        val screen = open(R.id.nav_settings_other, SettingsActivity::class.java)
        screen.findViewById<LabelCheckboxItem>(R.id.settingsTapTargets).performClick()
        // A new instance of the screen is built with the same intent, so the coach mark shows on
        // its resume.
        Robolectric.buildActivity(SettingsActivity::class.java, screen.intent).setup().get().let { again ->
            val decor = again.window.decorView as ViewGroup
            fun marks() = (0 until decor.childCount).map { decor.getChildAt(it) }.filter { it is TapTargetView }
            // the walkthrough starts 800 ms after resume
            repeat(30) { if (marks().isEmpty()) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) } }
            val mark = marks().single()
            val target = again.findViewById<View>(R.id.settingsDurationContainer)
            // The tap goes to the centre of the target in screen coordinates, where the mark
            // highlights it.
            val at = IntArray(2).also { target.getLocationOnScreen(it) }
            val x = at[0] + target.width / 2f
            val y = at[1] + target.height / 2f
            mark.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
            mark.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // Tapping the target clears that walkthrough flag and removes the mark.
            assertFalse(model.tapTargets.appSwitchDuration)
            assertTrue(marks().isEmpty())
        }
    }

    @Test
    fun altTabDurationSnapsUserChangesTo50ms() {
        val screen = open(R.id.nav_settings_other, SettingsActivity::class.java)
        val duration = screen.findViewById<LabelSeek>(R.id.settingsAlttabDuration)
        assertEquals("700 ms", duration.textView!!.text)
        // A user change of 1234 is stored and shown as 1200.
        userSets(duration, 1234)
        assertEquals(1200, model.alttabDuration)
        assertEquals("1200 ms", duration.textView!!.text)
        // Progress set in code is not a user change, so the stored value stays 1200.
        duration.seek!!.progress = 3000
        assertEquals(1200, model.alttabDuration)
    }

    @Test
    fun shakeSettingsAreStoredAndShownAgain() {
        val screen = open(R.id.nav_settings_shake, ShakeSettingsActivity::class.java)
        userSets(screen.findViewById(R.id.ssShakeThreshHigh), 30)
        userSets(screen.findViewById(R.id.ssShakeThreshLow), 5)
        userSets(screen.findViewById(R.id.ssVibroDuration), 120)
        screen.findViewById<LabelSwitch>(R.id.ssVibrateOnShake).switch!!.performClick()
        val shake = model.shakeManager
        assertEquals(listOf(30f, 5f), listOf(shake.shakeThreshHigh, shake.shakeThreshLow))
        // The high threshold is also written to the preferences as a float under shakeThreshHigh.
        assertEquals(30f, prefs.getFloat("shakeThreshHigh", 0f))
        assertEquals(120, shake.shakeVibroTime)
        assertFalse(shake.vibrateOnShake)

        // A second screen reads the stored values back into its controls.
        val again = open(R.id.nav_settings_shake, ShakeSettingsActivity::class.java)
        assertEquals(30, again.findViewById<LabelSeek>(R.id.ssShakeThreshHigh).seek!!.progress)
        assertFalse(again.findViewById<LabelSwitch>(R.id.ssVibrateOnShake).switch!!.isChecked)
    }

    @Test
    fun disabledAppsCheckRowAndAll() {
        installApps()
        val screen = open(R.id.nav_settings_disabled, DisabledAppsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvDisabledApps)
        assertEquals(listOf("Alpha Notes", "Beta Maps", "Edge Panes"), labels(list))
        // Both the checkbox and the row itself toggle; row 0 is notes and row 1 is maps.
        rows(list)[0].findViewById<View>(R.id.v_checkbox).performClick()
        rows(list)[1].performClick()
        assertTrue(model.disabledApps.isDisabled("com.example.notes"))
        assertTrue(model.disabledApps.isDisabled("com.example.maps"))
        rows(list)[0].performClick()
        assertFalse(model.disabledApps.isDisabled("com.example.notes"))

        // The menu checkbox checks every row, this app included; a second click unchecks them all.
        menuCheckbox(screen).performClick()
        settle()
        assertEquals(listOf(true, true, true), checked(list))
        assertTrue(model.disabledApps.isDisabled(app.packageName))
        menuCheckbox(screen).performClick()
        settle()
        assertEquals(listOf(false, false, false), checked(list))
        assertFalse(model.disabledApps.isDisabled("com.example.maps"))
    }

    @Test
    fun disabledAppsSearch() {
        installApps()
        val screen = open(R.id.nav_settings_disabled, DisabledAppsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvDisabledApps)
        val search = screen.findViewById<SearchView>(R.id.disabledSearch)
        // Upper-case MAP still matches Beta Maps.
        search(search, "MAP")
        assertEquals(listOf("Beta Maps"), labels(list))
        search(search, "nothing like it")
        assertEquals(0, list.childCount)
        // The delete button clears the search and all three rows come back.
        search.delete!!.performClick()
        settle()
        assertEquals(3, list.childCount)
    }

    @Test
    fun hiddenAppsSearchTypedBeforeTheListLoads() {
        installApps()
        // The activity is resumed but not yet visible, so the search text is typed before the list
        // has loaded.
        val controller = Robolectric.buildActivity(HiddenAppsActivity::class.java).create().start().resume()
        val search = controller.get().findViewById<SearchView>(R.id.hiddenSearch)
        search.editText!!.setText("note")
        val screen = controller.visible().get()
        settle()
        // The query typed later must still filter the list once it has loaded.
        search(search, "notes")
        assertEquals(listOf("Alpha Notes"), labels(screen.findViewById(R.id.rvHiddenApps)))
    }

    @Test
    fun hiddenAppsCheckAllAndSearch() {
        installApps()
        val screen = open(R.id.nav_settings_hidden, HiddenAppsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvHiddenApps)
        // Here the checkbox is clicked on row 1, maps, and the whole row on row 0, notes.
        rows(list)[1].findViewById<View>(R.id.v_checkbox).performClick()
        rows(list)[0].performClick()
        assertTrue(model.hiddenApps.isHidden("com.example.maps"))
        assertTrue(model.hiddenApps.isHidden("com.example.notes"))
        rows(list)[1].performClick()
        assertFalse(model.hiddenApps.isHidden("com.example.maps"))

        menuCheckbox(screen).performClick()
        settle()
        assertEquals(listOf(true, true, true), checked(list))
        menuCheckbox(screen).performClick()
        settle()
        assertEquals(listOf(false, false, false), checked(list))
        assertFalse(model.hiddenApps.isHidden("com.example.notes"))

        val search = screen.findViewById<SearchView>(R.id.hiddenSearch)
        search(search, "notes")
        assertEquals(listOf("Alpha Notes"), labels(list))
        search(search, "xyz")
        assertEquals(0, list.childCount)
    }
}

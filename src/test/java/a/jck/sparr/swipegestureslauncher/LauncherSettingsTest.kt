/*
 * Tests the launchers list and the two launcher editors as a user reaches them. The drawer opens
 * LaunchersActivity, a row there opens LauncherDefinedActivity or LauncherCustomActivity, and the
 * editors' seek bars, colour picker, name field and scroll row write into the launcher object that
 * the screen exposes. The fresh model has Alphabetic, Recent, Most used and the custom My launcher
 * with id 55. Input is made to look like the user's own, because the defined editor is checked to
 * ignore seek changes made in code.
 */
package a.jck.sparr.swipegestureslauncher

import a.jck.sparr.swipegestureslauncher.activities.UpgradeToPremiumActivity
import a.jck.sparr.swipegestureslauncher.activities.actions.ActionsActivity
import a.jck.sparr.swipegestureslauncher.activities.main.MainActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.LauncherCustomActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.LauncherDefinedActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.LaunchersActivity
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.widgets.LabelCheckboxItem
import a.jck.sparr.swipegestureslauncher.widgets.LabelColor
import a.jck.sparr.swipegestureslauncher.widgets.LabelEdittext
import a.jck.sparr.swipegestureslauncher.widgets.LabelSeek
import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class LauncherSettingsTest : AppTest() {
    private val launchers get() = app.model.launchersManager

    /**
     * Pops the next start from the app's queue, checks its class, builds the activity and settles.
     */
    private fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { settle() }
    }

    private fun openLaunchers(): LaunchersActivity {
        // Starts MainActivity with the app's own launch intent, as from the home screen, then
        // picks the launchers item in the drawer.
        val main = Robolectric.buildActivity(MainActivity::class.java,
                app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_settings_launchers))
        return next(LaunchersActivity::class.java)
    }

    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.rvLaunchers)

    /**
     * Reads the v_label text of each laid-out row.
     */
    private fun texts(a: Activity) = rows(a).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.v_label).text.toString() }
    }

    private fun <T : Activity> openSettings(pos: Int, cls: Class<T>): T {
        // Each call opens a new launchers screen and taps row pos.
        rows(openLaunchers()).getChildAt(pos).performClick()
        return next(cls)
    }

    /**
     * Sends a left drag across the row's middle. The down is at 0.9 of the list's width, then ten
     * moves 10 ms apart each go 0.08 further left, and the up lands at 0.1, 100 ms after the down.
     * On a list 1000 px wide, x runs 900, 820, and so on down to 100.
     */
    private fun swipeLeft(rv: RecyclerView, row: View) {
        val y = row.top + row.height / 2f
        val w = rv.width.toFloat()
        val t0 = SystemClock.uptimeMillis()
        fun ev(action: Int, i: Int) = rv.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + i * 10, action, w * (0.9f - i * 0.08f), y, 0))
        ev(MotionEvent.ACTION_DOWN, 0)
        for (i in 1..10) ev(MotionEvent.ACTION_MOVE, i)
        ev(MotionEvent.ACTION_UP, 10)
        // Runs the main looper 2 s ahead so the swipe animation and the deletion or snap-back
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /**
     * SeekBar treats ACTION_SET_PROGRESS as a change from the user, unlike setting the progress in
     * code.
     */
    private fun userSets(seek: LabelSeek, value: Int) = seek.seek!!.performAccessibilityAction(
            AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS.id,
            Bundle().apply { putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, value.toFloat()) })

    /** Taps swatch [swatch] in the colour picker, then the given button; returns the swatch colour. */
    private fun pickColour(swatch: Int, button: Int): Int {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Child 1 of the dialog's view is the swatch grid; the colour is read from the tapped
        // swatch's ColorDrawable.
        val grid = (shadowOf(dialog).view as ViewGroup).getChildAt(1) as ViewGroup
        grid.getChildAt(swatch).performClick()
        dialog.getButton(button).performClick()
        settle()
        return (grid.getChildAt(swatch).background as ColorDrawable).color
    }

    @Test
    fun listsLaunchersWithProSuffixAndRowOpensItsSettings() {
        // Most used carries the (PRO) suffix before any purchase; row 1 opens the defined editor
        // for lRecent, and row 3 opens the custom one for id 55.
        assertEquals(listOf("Alphabetic", "Recent", "Most used (PRO)", "My launcher"), texts(openLaunchers()))
        val defined = openSettings(1, LauncherDefinedActivity::class.java)
        assertEquals(launchers.lRecent, defined.launcherId)
        assertEquals("Recent", defined.title)
        assertEquals(55, openSettings(3, LauncherCustomActivity::class.java).launcherId)
    }

    @Test
    fun swipeDeletesOnlyCustomLauncherAndUndoRestoresIt() {
        val screen = openLaunchers()
        // Recent is a defined launcher, so swiping it leaves all 4.
        swipeLeft(rows(screen), rows(screen).getChildAt(1))
        assertEquals(4, launchers.list.size)
        // The custom launcher is deleted and a snackbar names it; the snackbar's action undoes the
        // deletion and brings id 55 back at the end of the list.
        swipeLeft(rows(screen), rows(screen).getChildAt(3))
        settle()
        assertEquals(listOf("Alphabetic", "Recent", "Most used (PRO)"), texts(screen))
        assertEquals("My launcher deleted", screen.findViewById<TextView>(android.support.design.R.id.snackbar_text).text)
        screen.findViewById<View>(android.support.design.R.id.snackbar_action).performClick()
        settle()
        assertEquals(listOf("Alphabetic", "Recent", "Most used (PRO)", "My launcher"), texts(screen))
        assertEquals("My launcher", launchers.getNameById(55))
    }

    @Test
    fun addLauncherNeedsPremiumThenNameDialogAddsIt() {
        val screen = openLaunchers()
        screen.findViewById<View>(R.id.lsFab).performClick()
        // The first tap opens the upgrade screen; a purchase reported there lets the second tap
        // show the name dialog.
        next(UpgradeToPremiumActivity::class.java).onPurchaseFinished(KinAppPurchaseResult.SUCCESS, KinAppPurchase("premium_edition"))
        screen.findViewById<View>(R.id.lsFab).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The dialog comes prefilled with Launcher 3.
        assertEquals("Launcher 3", dialog.inputEditText!!.text.toString())
        dialog.inputEditText!!.setText("Work")
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        settle()
        // After the purchase the (PRO) suffix is gone, and Work is appended with id 56, one above
        // My launcher's 55.
        assertEquals(listOf("Alphabetic", "Recent", "Most used", "My launcher", "Work"), texts(screen))
        assertEquals(56, launchers.list.last().id)
    }

    @Test
    fun customLauncherRenameSeekBarsColourAndScroll() {
        val screen = openSettings(3, LauncherCustomActivity::class.java)
        val launcher = screen.launcher
        val name = screen.findViewById<LabelEdittext>(R.id.lscName).edittext!!
        // The trailing newline is dropped from the field, and the name reaches both the launcher
        // and the screen title.
        name.setText("Games\n")
        assertEquals("Games", name.text.toString())
        assertEquals("Games", launcher.name)
        assertEquals("Games", screen.title)

        val rowsSeek = screen.findViewById<LabelSeek>(R.id.lscRows)
        val colsSeek = screen.findViewById<LabelSeek>(R.id.lscCols)
        // Each seek at its maximum gives 2 rows and 2 columns, so the grid shows 2 × 2 = 4 slots.
        userSets(rowsSeek, rowsSeek.seek!!.max)
        userSets(colsSeek, colsSeek.seek!!.max)
        settle()
        assertEquals(2, launcher.rows)
        assertEquals(2, launcher.cols)
        assertEquals(4, screen.findViewById<RecyclerView>(R.id.launcherGrid).adapter!!.itemCount)
        // Icon size and padding take the seek value unchanged: 90 and 20.
        userSets(screen.findViewById(R.id.lscIconsize), 90)
        userSets(screen.findViewById(R.id.lscPadding), 20)
        assertEquals(90, launcher.iconSize)
        assertEquals(20, launcher.space)

        val before = launcher.background
        screen.findViewById<View>(R.id.lscColor).performClick()
        // The negative button leaves the background as it was.
        pickColour(3, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(before, launcher.background)
        screen.findViewById<View>(R.id.lscColor).performClick()
        // The positive button stores the swatch colour in the launcher, in the colour row and in
        // the grid container's background.
        val colour = pickColour(3, DialogInterface.BUTTON_POSITIVE)
        assertEquals(colour, launcher.background)
        assertEquals(colour, screen.findViewById<LabelColor>(R.id.lscColor).color)
        assertEquals(colour, (screen.findViewById<View>(R.id.gridContainer).background as ColorDrawable).color)

        // One tap on the scroll row leaves scrollable on and the box checked.
        screen.findViewById<View>(R.id.lscScroll).performClick()
        assertTrue(launcher.scrollable)
        assertTrue(screen.findViewById<LabelCheckboxItem>(R.id.lscScroll).checkbox!!.isChecked)
    }

    @Test
    fun customLauncherSlotTapOpensActionsAndLongPressVibrates() {
        val screen = openSettings(3, LauncherCustomActivity::class.java)
        val grid = screen.findViewById<RecyclerView>(R.id.launcherGrid)
        // A long press on a slot vibrates for 20 ms.
        grid.getChildAt(0).performLongClick()
        assertEquals(20L, shadowOf(screen.getSystemService(Vibrator::class.java)).milliseconds)
        // A tap opens ActionsActivity, carrying the launcher id under the literal key
        // keyLauncherId.
        grid.getChildAt(0).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ActionsActivity::class.java.name, intent.component!!.className)
        assertEquals(55, intent.getIntExtra("keyLauncherId", 0))
    }

    @Test
    fun customLauncherGridKeepsItsSizeWhenScreenResumes() {
        rows(openLaunchers()).getChildAt(3).performClick()
        val intent = shadowOf(app).nextStartedActivity
        val controller = Robolectric.buildActivity(LauncherCustomActivity::class.java, intent).setup()
        settle()
        val launcher = controller.get().launcher
        // A rows progress of 1 gives 2 rows; pause and resume must keep 2 rows and 1 column.
        userSets(controller.get().findViewById(R.id.lscRows), 1)
        controller.pause().resume()
        settle()
        assertEquals(listOf(2, 1), listOf(launcher.rows, launcher.cols))
    }

    @Test
    fun definedLauncherSeekBarsTakeOnlyUserChanges() {
        val screen = openSettings(1, LauncherDefinedActivity::class.java)
        val launcher = screen.launcher
        val rowsSeek = screen.findViewById<LabelSeek>(R.id.lsdRows)
        // A user progress of 1 gives 2 rows.
        userSets(rowsSeek, 1)
        assertEquals(2, launcher.rows)
        // A progress set in code is not taken, so rows is still 2 in the final check.
        rowsSeek.seek!!.progress = 0
        userSets(screen.findViewById(R.id.lsdCols), 1)
        userSets(screen.findViewById(R.id.lsdIconsize), 60)
        userSets(screen.findViewById(R.id.lsdPadding), 10)
        settle()
        // Cols takes 2 from progress 1, icon size and padding take 60 and 10 unchanged, and the
        // grid shows 2 × 2 slots.
        assertEquals(listOf(2, 2, 60, 10), listOf(launcher.rows, launcher.cols, launcher.iconSize, launcher.space))
        assertEquals(4, screen.findViewById<RecyclerView>(R.id.launcherGrid).adapter!!.itemCount)
    }

    @Test
    fun definedLauncherColourAndScroll() {
        val screen = openSettings(1, LauncherDefinedActivity::class.java)
        screen.findViewById<View>(R.id.lsdColor).performClick()
        assertEquals(pickColour(6, DialogInterface.BUTTON_POSITIVE), screen.launcher.background)
        // The same tap that turns scrolling on in the custom editor leaves it off here.
        screen.findViewById<View>(R.id.lsdScroll).performClick()
        assertFalse(screen.launcher.scrollable)
    }
}

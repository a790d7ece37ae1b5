/*
 * Robolectric tests of the panes settings screen, opened through the main activity's drawer while
 * OverlayAreasService runs, so each control is checked both in panelsManager and in the service's
 * pane windows. openPanes fills the service field that windows reads, so it must run first.
 * userSets moves a seek bar through its accessibility action, the path that reports a user change,
 * and pickColour answers the colour dialog that a colour control opens. params reads a pane's
 * window layout parameters, which hold the size, position and gravity the settings write.
 */
package a.jck.sparr.swipegestureslauncher

import a.jck.sparr.swipegestureslauncher.activities.UpgradeToPremiumActivity
import a.jck.sparr.swipegestureslauncher.activities.main.MainActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.panes.PanesActivity
import a.jck.sparr.swipegestureslauncher.data.panel.abstr.Panel
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.service.OverlayAreasService
import a.jck.sparr.swipegestureslauncher.widgets.LabelColor
import a.jck.sparr.swipegestureslauncher.widgets.LabelSeek
import a.jck.sparr.swipegestureslauncher.widgets.PaneSettings
import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

class PanesSettingsTest : AppTest() {
    private lateinit var service: OverlayAreasService
    private val panels get() = app.model.panelsManager

    /** Starts the app with overlay permission, the service as App starts it, and opens the panes screen from the drawer. */
    private fun openPanes(): PanesActivity {
        // Overlay permission is granted before the main activity starts, and the service is built
        // only after settle, from the intent that start produced.
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW)
        val main = Robolectric.buildActivity(MainActivity::class.java,
                app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        settle()
        service = Robolectric.buildService(OverlayAreasService::class.java, shadowOf(app).nextStartedService).create().get()
        // The drawer starts the panes screen by intent; the screen is then built with that same
        // intent.
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_settings_panels))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PanesActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PanesActivity::class.java, intent).setup().get().also { settle() }
    }

    private fun windows() = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE)).views

    private fun params(panel: Panel) = panel.view!!.layoutParams as WindowManager.LayoutParams

    /**
     * ACTION_SET_PROGRESS makes SeekBar report the change as coming from the user, unlike setting
     * progress in code.
     */
    private fun userSets(seek: LabelSeek, value: Int) = seek.seek!!.performAccessibilityAction(
            AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS.id,
            Bundle().apply { putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, value.toFloat()) })

    /**
     * Expects the dialog's second child to be the swatch grid; clicks one swatch, confirms with
     * the positive button and returns that swatch's colour.
     */
    private fun pickColour(swatch: Int): Int {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val grid = (shadowOf(dialog).view as ViewGroup).getChildAt(1) as ViewGroup
        grid.getChildAt(swatch).performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        return (grid.getChildAt(swatch).background as ColorDrawable).color
    }

    @Test
    fun switchEnablesAndDisablesPaneWindow() {
        val screen = openPanes()
        // The bottom pane starts disabled, so it has no view until the switch is turned on.
        assertNull(panels.bottom.view)
        val bottom = screen.findViewById<PaneSettings>(R.id.psBottom)
        bottom.header!!.switch!!.performClick()
        assertTrue(panels.bottom.enabled)
        assertTrue(windows().contains(panels.bottom.view))
        assertEquals("Enabled", bottom.header!!.status!!.text)

        // The view is kept because disabling the pane sets panels.topLeft.view to null.
        val topLeftView = panels.topLeft.view
        assertTrue(windows().contains(topLeftView))
        screen.findViewById<PaneSettings>(R.id.psTopLeft).header!!.switch!!.performClick()
        assertFalse(panels.topLeft.enabled)
        assertFalse(windows().contains(topLeftView))
        assertNull(panels.topLeft.view)
    }

    @Test
    fun paneColourOpacitySizePositionAndVibration() {
        val pane = openPanes().findViewById<PaneSettings>(R.id.psTopLeft)
        val topLeft = panels.topLeft
        pane.color!!.colorView!!.performClick()
        val colour = pickColour(0)
        assertEquals(colour, topLeft.color)
        assertEquals(colour, pane.color!!.color)

        userSets(pane.opacity!!, 120)
        userSets(pane.width!!, 20)
        userSets(pane.height!!, 150)
        userSets(pane.position!!, 50)
        // Opacity 120 sets both the pane image's alpha and the alpha channel of the colour
        // preview.
        assertEquals(120, topLeft.view!!.imageAlpha)
        assertEquals(120, android.graphics.Color.alpha(pane.color!!.color))
        // Width, height and position go to the window's width, height and y.
        assertEquals(listOf(20, 150, 50), params(topLeft).let { listOf(it.width, it.height, it.y) })

        assertTrue(topLeft.vibro)
        pane.vibration!!.switch!!.performClick()
        assertFalse(topLeft.vibro)
    }

    @Test
    fun gravityDialogAnchorsPane() {
        val screen = openPanes()
        val topLeft = screen.findViewById<PaneSettings>(R.id.psTopLeft)
        topLeft.gravity!!.performClick()
        var dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Picking bottom changes only the vertical part, giving BOTTOM or LEFT, and closes the
        // dialog.
        dialog.customView!!.findViewById<View>(R.id.grvBottom).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(Gravity.BOTTOM or Gravity.LEFT, params(panels.topLeft).gravity)
        assertEquals("bottom", topLeft.gravity!!.settings)

        screen.findViewById<PaneSettings>(R.id.psBottom).gravity!!.performClick()
        dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The bottom pane's dialog offers horizontal choices, stored as the gravity name.
        dialog.customView!!.findViewById<View>(R.id.grhRight).performClick()
        assertEquals("right", panels.bottom.gravityName)
    }

    @Test
    fun allPanesControlsWriteEveryPane() {
        val screen = openPanes()
        val corners = listOf(panels.topLeft, panels.topRight, panels.bottomLeft, panels.bottomRight)
        // The shared width and height controls write all four corner panes at once.
        userSets(screen.findViewById(R.id.psAllWidth), 20)
        userSets(screen.findViewById(R.id.psAllHeight), 150)
        userSets(screen.findViewById(R.id.psOpacity), 90)
        assertEquals(List(4) { 20 }, corners.map { it.width })
        assertEquals(List(4) { 150 }, corners.map { it.height })
        // The bottom pane gets the two values swapped: height 20 and width 150.
        assertEquals(listOf(20, 150), listOf(panels.bottom.height, panels.bottom.width))
        assertEquals(List(5) { 90 }, (corners + panels.bottom).map { it.opacity })
        // The individual pane controls are updated to show the shared value.
        assertEquals(90, screen.findViewById<PaneSettings>(R.id.psBottomRight).opacity!!.seek!!.progress)
        assertEquals(20, params(panels.topRight).width)

        screen.findViewById<View>(R.id.psColor).performClick()
        val colour = pickColour(7)
        assertEquals(List(5) { colour }, (corners + panels.bottom).map { it.color })
        assertEquals(colour, screen.findViewById<PaneSettings>(R.id.psBottom).color!!.color)
        assertEquals(colour, screen.findViewById<LabelColor>(R.id.psColor).color)

        // The shared vibration duration is a single value on panelsManager, not per pane.
        userSets(screen.findViewById(R.id.psVibroDuration), 30)
        assertEquals(30, panels.vibroDuration)
    }

    @Test
    fun appearanceDialogGatesProStylesAndRedrawsPanes() {
        val screen = openPanes()
        val drawn = panels.topLeft.view!!.drawable
        screen.findViewById<View>(R.id.psPaneView).performClick()
        settle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val list = dialog.customView!!.findViewById<RecyclerView>(R.id.rvPaneViews)
        fun row(pos: Int) = list.findViewHolderForAdapterPosition(pos)!!.itemView
        // Row 3 carries the pro tag and row 2 does not.
        assertEquals(View.VISIBLE, row(3).findViewById<TextView>(R.id.v_pro).visibility)
        assertEquals(View.GONE, row(2).findViewById<TextView>(R.id.v_pro).visibility)
        // Choosing a pro style opens the upgrade screen and leaves the style at pan13.
        row(3).performClick()
        settle()
        assertEquals(UpgradeToPremiumActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(R.drawable.pan13, panels.views.paneViewId)

        // A free style is applied, closes the dialog and gives the pane a new drawable.
        row(2).performClick()
        settle()
        assertEquals(R.drawable.pan1, panels.views.paneViewId)
        assertFalse(dialog.isShowing)
        assertNotSame(drawn, panels.topLeft.view!!.drawable)
    }
}

/*
 * Drives the trigger-picking screen through Robolectric as a user would: it opens the screen for a
 * new or an existing command, clicks trigger options and dialog entries, and submits. It then
 * checks the trigger stored in the app's commands manager and which screen opened next. The
 * helpers share mainCtl, which openMain sets, and the shadow app's queue of started activities:
 * opened pops the next start and checks its class, and next builds that activity from the popped
 * intent.
 */
package a.jck.sparr.swipegestureslauncher

import a.jck.sparr.swipegestureslauncher.activities.TriggersActivity
import a.jck.sparr.swipegestureslauncher.activities.UpgradeToPremiumActivity
import a.jck.sparr.swipegestureslauncher.activities.actions.ActionsActivity
import a.jck.sparr.swipegestureslauncher.activities.main.MainActivity
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.Directions
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.PanelNames
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.PlugAction
import a.jck.sparr.swipegestureslauncher.data.trigger.PluggableTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.ShakeTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.SwipePaneTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.SwipeTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.TapTrigger
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.widgets.LabelButtonSnackbar
import a.jck.sparr.swipegestureslauncher.widgets.LabelHeaderSwitch
import a.jck.sparr.swipegestureslauncher.widgets.LabelLabelSubmenu
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@Config(qualifiers = "w411dp-h891dp")
class TriggersScreenTest : AppTest() {
    private lateinit var mainCtl: ActivityController<MainActivity>
    /**
     * This is read through the controller each time, so it works only after openMain; earlier use
     * throws for the uninitialised lateinit.
     */
    private val main get() = mainCtl.get()

    private fun openMain() {
        mainCtl = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
    }

    /**
     * When nothing was started the queue gives null and it.component throws, so every call must
     * match a real start.
     */
    private fun opened(cls: Class<*>): Intent = shadowOf(app).nextStartedActivity.also {
        assertEquals(cls.name, it.component!!.className)
    }

    /**
     * The screen is built from the intent it was actually started with, so any extras the caller
     * put in reach it.
     */
    private fun <T : Activity> next(cls: Class<T>): T =
            Robolectric.buildActivity(cls, opened(cls)).setup().get().also { settle() }

    /**
     * The floating button on main creates the pending command, whose id the tests read from
     * currentCommandId. Pausing and stopping main puts it in the background before the next screen
     * is built.
     */
    private fun newCommand(): TriggersActivity {
        openMain()
        main.findViewById<View>(R.id.fab).performClick()
        mainCtl.pause().stop()
        return next(TriggersActivity::class.java)
    }

    /**
     * This fails if the newest dialog is not a MaterialDialog or has no custom view.
     */
    private fun pick(id: Int) {
        (ShadowDialog.getLatestDialog() as MaterialDialog).customView!!.findViewById<View>(id).performClick()
        settle()
    }

    private fun submit(t: TriggersActivity) {
        t.findViewById<LabelButtonSnackbar>(R.id.tSnackbar).button!!.performClick()
        settle()
    }

    private fun submenu(t: TriggersActivity, id: Int) = t.findViewById<LabelLabelSubmenu>(id).findViewById<TextView>(
            a.jck.sparr.swipegestureslauncher.R.id.v_labelRight).text.toString()

    private fun message(d: AlertDialog) = d.findViewById<TextView>(android.R.id.message)!!.text.toString()

    private val commands get() = app.model.commandsManager

    private fun assertNoScreen() = assertNull(shadowOf(app).nextStartedActivity)

    @Test
    fun paneSwipeForNewCommandIsSavedAndGoesToActions() {
        val t = newCommand()
        val id = commands.currentCommandId
        t.findViewById<View>(R.id.tPaneSwipe).performClick()
        assertEquals(SwipePaneTrigger(PanelNames.TOP_RIGHT, Directions.LEFT).description(app),
                t.findViewById<LabelButtonSnackbar>(R.id.tSnackbar).text)
        t.findViewById<View>(R.id.tPaneSwipePane).performClick()
        pick(R.id.dpBL)
        t.findViewById<View>(R.id.tPaneSwipeDirection).performClick()
        pick(R.id.ddUp)
        assertEquals(app.getString(R.string.bottom_left), submenu(t, R.id.tPaneSwipePane))
        assertEquals(app.getString(R.string.up), submenu(t, R.id.tPaneSwipeDirection))

        submit(t)
        // getItem(id) reads back the record that was current when the screen opened, so the check
        // covers what was stored, not what the screen shows.
        val saved = commands.getItem(id).trigger as SwipePaneTrigger
        assertEquals(PanelNames.BOTTOM_LEFT to Directions.UP, saved.pane to saved.direction)
        assertTrue(t.isFinishing)
        next(ActionsActivity::class.java)
    }

    @Test
    fun twoFingerSwipeNeedsPremiumThreeIsFree() {
        val t = newCommand()
        val id = commands.currentCommandId
        t.findViewById<View>(R.id.tSwipeFingers).performClick()
        pick(R.id.dfc2)
        // Two fingers opens the upgrade screen instead of being taken. The row still reads 3, and
        // three fingers is then picked without any screen opening.
        opened(UpgradeToPremiumActivity::class.java)
        assertEquals("3", submenu(t, R.id.tSwipeFingers))
        pick(R.id.dfc3)
        t.findViewById<View>(R.id.tSwipeDirection).performClick()
        pick(R.id.ddRight)
        submit(t)
        val saved = commands.getItem(id).trigger as SwipeTrigger
        assertEquals(3 to Directions.RIGHT, saved.fingers to saved.direction)
    }

    @Test
    fun tapFingersAndOneTapNeedPremiumThenOpen() {
        val t = newCommand()
        t.findViewById<View>(R.id.tTapFingers).performClick()
        pick(R.id.dfc2)
        opened(UpgradeToPremiumActivity::class.java)
        t.findViewById<View>(R.id.tTapCount).performClick()
        pick(R.id.dtc1)
        // This pops the second upgrade start, the one caused by the one-tap choice. The activity
        // is only built here and set up later, after the tap count is confirmed to be still 2.
        val upgrade = Robolectric.buildActivity(UpgradeToPremiumActivity::class.java, opened(UpgradeToPremiumActivity::class.java))
        assertEquals("2", submenu(t, R.id.tTapCount))
        pick(R.id.dtc2)
        // The stub billing manager can only end a purchase as CANCEL, so success is delivered by
        // calling the upgrade screen's callback directly.
        upgrade.setup().get().onPurchaseFinished(KinAppPurchaseResult.SUCCESS, KinAppPurchase("premium"))
        upgrade.pause().stop().destroy()
        settle()
        t.findViewById<View>(R.id.tTapFingers).performClick()
        pick(R.id.dfc2)
        t.findViewById<View>(R.id.tTapCount).performClick()
        pick(R.id.dtc1)
        // After the purchase, neither two fingers nor one tap opens a screen.
        assertNoScreen()
        val id = commands.currentCommandId
        submit(t)
        val saved = commands.getItem(id).trigger as TapTrigger
        assertEquals(2 to 1, saved.fingers to saved.taps)
    }

    @Test
    fun shakeWarnsOfBatteryAndStartsShakeListening() {
        val t = newCommand()
        val id = commands.currentCommandId
        // The test observer subscribes before the click so any shake-start emission during the
        // flow is recorded; assertValue then requires exactly one value, true.
        val shakeStarts = commands.onShakeStart().test()
        t.findViewById<View>(R.id.tShake).performClick()
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.message_shake_trigger_consumption), message(warning))
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertFalse(warning.isShowing)
        submit(t)
        assertTrue(commands.getItem(id).trigger is ShakeTrigger)
        shakeStarts.assertValue(true)
    }

    @Test
    fun headphonesOutReplacesTriggerOfEditedCommand() {
        openMain()
        // Tapping the trigger cell of the row tagged 4 opens the screen to edit command 4 rather
        // than create a new one.
        main.findViewById<RecyclerView>(R.id.rvCommands).findViewWithTag<View>(4)
                .findViewById<View>(a.jck.sparr.swipegestureslauncher.R.id.v_trigger).performClick()
        mainCtl.pause().stop()
        val t = next(TriggersActivity::class.java)
        t.findViewById<View>(R.id.tHeadphones).performClick()
        submit(t)
        val saved = commands.getItem(4).trigger as PluggableTrigger
        assertEquals(PlugAction.OUT, saved.action)
        // Unlike a new command, the edit clears the current id back to -1 and leads to no actions
        // screen.
        assertEquals(-1, commands.currentCommandId)
        assertTrue(t.isFinishing)
        assertNoScreen()
    }

    @Test
    fun chargerCollisionLetsUserChooseAgainOrCancel() {
        val t = newCommand()
        val size = commands.size()
        val charge = t.findViewById<LabelHeaderSwitch>(R.id.tCharge)
        charge.switch!!.performClick()
        assertEquals(app.getString(R.string.triggers_stateIn), charge.textState!!.text.toString())
        // The charger trigger collides with an existing command, so submit shows the collision
        // dialog instead of saving.
        submit(t)
        val first = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.triggerCollisionExplanation), message(first))
        // The positive answer lets the user choose again: the chosen trigger is cleared and the
        // screen stays open.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertNull(app.model.triggerChooser.currentTrigger)
        assertFalse(t.isFinishing)

        charge.switch!!.performClick()
        submit(t)
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        // A repeated collision must raise a fresh dialog, not reuse the first one.
        assertTrue(second !== first)
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertTrue(t.isFinishing)
        // size was read after newCommand had added the pending command, so one fewer means the
        // negative answer removed it.
        assertEquals(size - 1, commands.size())
        assertTrue(commands.list.none { it.fake })
        assertNoScreen()
    }

    @Test
    fun backDropsPendingNewCommand() {
        val t = newCommand()
        // The list holds eight entries once newCommand has added the pending one; backing out
        // removes it, leaving seven.
        assertEquals(8, commands.size())
        t.findViewById<View>(R.id.tPaneSwipe).performClick()
        t.onBackPressed()
        assertEquals(7, commands.size())
        assertEquals(-1, commands.currentCommandId)
        assertNull(app.model.triggerChooser.currentTrigger)
        assertTrue(t.isFinishing)
    }
}

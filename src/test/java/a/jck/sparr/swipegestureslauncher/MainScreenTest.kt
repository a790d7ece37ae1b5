/*
 * Drives MainActivity under Robolectric and checks what the user sees and what each tap starts:
 * the command list, swipe-to-delete with undo, the service switch, permission rows, drawer items,
 * the rating prompt, the landscape layout and the premium badge. Each test creates the screen with
 * open() and then reads started activities and services from the application shadow with next()
 * and nextService(). Each of those calls removes one queued entry, so a test must read intents in
 * the order the screen starts them. An intent that leads to another screen is passed to build() to
 * show that the target activity can be created from it. Command state lives in app.model, so tests
 * check it through cm as well as through views.
 */
package a.jck.sparr.swipegestureslauncher

import a.jck.sparr.swipegestureslauncher.activities.BillingActivity
import a.jck.sparr.swipegestureslauncher.activities.main.MainActivity
import a.jck.sparr.swipegestureslauncher.data.launchable.EmptyAction
import a.jck.sparr.swipegestureslauncher.data.trigger.NullTrigger
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.service.OverlayAreasService
import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.os.Process
import android.provider.Settings
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.*
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.codemybrainsout.ratingdialog.RatingDialog
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowDialog.getShownDialogs

/**
 * A tall portrait screen, so the tests that read rows by adapter position find every row laid out;
 * tests that need another shape override this on the method.
 */
@Config(qualifiers = "w411dp-h891dp")
class MainScreenTest : AppTest() {
    private val play get() = str(R.string.app_in_google_play)
    private val service = OverlayAreasService::class.java.name
    /**
     * A getter, so each use reads the commands manager of whatever model app holds at that moment.
     */
    private val cm get() = app.model.commandsManager

    /**
     * setup() takes the activity through create, start, resume and visible, and settle() runs
     * before the controller is returned; tests keep the controller so pause().resume() can
     * simulate coming back to the screen.
     */
    private fun open(): ActivityController<MainActivity> =
            Robolectric.buildActivity(MainActivity::class.java).setup().also { settle() }

    // as on a fresh install (Robolectric allows every app op by default)
    private fun notAllowed(vararg ops: String) = ops.forEach {
        // The mode is set only for this app's uid and package, so other packages keep their own
        // modes.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(it, Process.myUid(), app.packageName, AppOpsManager.MODE_DEFAULT)
    }

    /**
     * Generic so the caller names the view type at the call site, as in
     * v<RecyclerView>(R.id.rvCommands).
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * The !! fails the test if the row at pos has no view holder, for example when it is scrolled
     * off screen.
     */
    private fun MainActivity.row(pos: Int, id: Int): View =
            v<RecyclerView>(R.id.rvCommands).findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(id)
    private fun MainActivity.text(pos: Int, id: Int) = (row(pos, id) as TextView).text.toString()
    private fun MainActivity.visibility(id: Int) = v<View>(id).visibility
    private fun MainActivity.item(id: Int) = v<NavigationView>(R.id.nav_view).menu.findItem(id)
    private fun MainActivity.select(id: Int) = assertTrue(onNavigationItemSelected(item(id)))
    private fun str(id: Int) = app.getString(id)
    /**
     * Returns the next queued activity intent, or null when none is left.
     */
    private fun next() = shadowOf(app).nextStartedActivity
    /**
     * Reduced to the service's class name; null when no service start is queued.
     */
    private fun nextService() = shadowOf(app).nextStartedService?.component?.className
    /**
     * Compares only the simple name after the last dot, so "x.y.TriggersActivity" matches
     * "TriggersActivity" without spelling out the package.
     */
    private fun started(screen: String): Intent = next().also { assertEquals(screen, it.component?.className?.substringAfterLast('.')) }
    @Suppress("UNCHECKED_CAST")
    private fun build(i: Intent) = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()

    @Test
    fun listShowsEveryCommandThenABlankRow() {
        val a = open().get()
        // Trigger and action labels of the seven default commands, in list order.
        val expected = listOf("Top left pane swiped right" to "Recent", "Top right pane swiped left" to "Alphabetic",
                "Bottom right pane swiped up" to "Next app", "Bottom right pane swiped down" to "Previous app",
                "Plugged in headphones" to "Recent apps", "Plugged in charger" to "Most used", "Plugged out charger" to "Open Chrome")
        // The adapter has one item past the commands, so 7 commands give 8 items.
        assertEquals(expected.size + 1, a.v<RecyclerView>(R.id.rvCommands).adapter.itemCount)
        expected.forEachIndexed { p, pair ->
            assertEquals(pair, a.text(p, R.id.v_trigger) to a.text(p, R.id.v_action))
            assertNotNull((a.row(p, R.id.v_icon) as ImageView).drawable)
        }
        // The trailing row hides its text with INVISIBLE, which keeps the row's space, rather than
        // removing it with GONE.
        assertEquals(View.INVISIBLE, a.row(expected.size, R.id.v_trigger).visibility)
    }

    @Test
    @Config(qualifiers = "w411dp-h480dp")
    fun rowsScrolledIntoViewShowNoOtherCommandsHelperIcon() {
        val rv = open().get().v<RecyclerView>(R.id.rvCommands)
        // 40 steps of 20 px scroll 800 px in total.
        repeat(40) { rv.scrollBy(0, 20) }
        settle()
        // mapNotNull keeps only the positions that are laid out after the scroll; the next
        // assertion requires at least one of them.
        val plugged = (4..6).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
        assertTrue(plugged.isNotEmpty())
        plugged.forEach { assertNull(it.findViewById<ImageView>(R.id.v_iconTriggerHelper).drawable) }
    }

    @Test
    fun rowTapsOpenTheTriggerOrActionScreen() {
        val a = open().get()
        // Each triple gives a row position, the view tapped in it and the expected screen:
        // trigger-side views open TriggersActivity, and action-side views open ActionsActivity.
        for ((pos, view, cls) in listOf(Triple(0, R.id.v_trigger, "TriggersActivity"),
                Triple(4, R.id.v_iconTriggerMain, "TriggersActivity"),
                Triple(1, R.id.v_action, "ActionsActivity"), Triple(3, R.id.v_icon, "ActionsActivity"))) {
            a.row(pos, view).performClick()
            val i = started(cls)
            // The tap must record the tapped row's command id as current before the next screen
            // reads it.
            assertEquals(cm.getId(pos), cm.currentCommandId)
            // Only action screens must get key_LauncherTab set to true; the default of false makes
            // a missing extra fail the check.
            if (cls == "ActionsActivity") assertTrue(i.getBooleanExtra(app.model.key_LauncherTab, false))
            build(i)
        }
        // cm.size() is the position of the blank row after the commands, and tapping it must start
        // nothing.
        a.row(cm.size(), R.id.v_trigger).performClick()
        assertNull(next())
    }

    @Test
    fun fabAddsANewCommandDroppedIfLeftUnfinished() {
        val c = open()
        val before = cm.size()
        c.get().v<View>(R.id.fab).performClick()
        val i = started("TriggersActivity")
        val fake = cm.getItem(cm.currentCommandId)
        // While newCommand is true, the current command is a placeholder marked fake, holding
        // NullTrigger and EmptyAction.
        assertTrue(cm.newCommand && fake.fake && fake.trigger is NullTrigger && fake.action is EmptyAction)
        build(i)
        // Returning to the main screen without choosing a trigger must bring the count back to
        // what it was, so the placeholder is dropped.
        c.pause().resume()
        assertEquals(before, cm.size())
    }

    @Test
    fun swipeLeftDeletesACommandAndUndoRestoresIt() {
        val a = open().get()
        val rv = a.v<RecyclerView>(R.id.rvCommands)
        // Reads ItemTouchHelper's private mCallback field from the list's first item decoration,
        // so the swipe callback can be called directly instead of faking a drag gesture.
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
                .get(rv.getItemDecorationAt(0)) as ItemTouchHelper.Callback
        // Zero movement flags on the blank row mean it can never be swiped.
        assertEquals(0, swipe.getMovementFlags(rv, rv.findViewHolderForAdapterPosition(cm.size())!!))
        val size = cm.size()
        val removed = cm.list[2]
        swipe.onSwiped(rv.findViewHolderForAdapterPosition(2)!!, ItemTouchHelper.LEFT)
        settle()
        assertEquals(size - 1, cm.size())
        assertEquals("Command deleted", a.v<TextView>(android.support.design.R.id.snackbar_text).text.toString())
        a.v<View>(android.support.design.R.id.snackbar_action).performClick()
        settle()
        // assertSame shows that undo puts back the same object at its old index, not a copy.
        assertSame(removed, cm.list[2])
        assertEquals("Bottom right pane swiped up", a.text(2, R.id.v_trigger))
    }

    @Test
    fun switchTurnsTheServiceOffAndOnAndResumeKeepsItOn() {
        val c = open()
        val status = c.get().v<TextView>(R.id.serviceStateText)
        val running = str(R.string.service_is_running)
        // With the service enabled, opening the screen starts the overlay service.
        assertEquals(service, nextService())
        val sw = c.get().sw!!
        assertTrue(sw.isChecked && status.text == running)
        sw.performClick()
        assertEquals(str(R.string.service_is_disabled), status.text)
        assertFalse(app.model.serviceEnabled)
        assertEquals(service, shadowOf(app).nextStoppedService.component?.className)
        c.pause().resume()
        // While the switch is off, resuming must not start the service again.
        assertNull(nextService())
        sw.performClick()
        assertEquals(running, status.text)
        assertEquals(service, nextService())
        c.pause().resume()
        // Every resume while the switch is on queues a new start, so the queue holds a fresh entry
        // here.
        assertEquals(service, nextService())
    }

    @Test
    fun withoutOverlayPermissionTheSwitchFlipsBack() {
        notAllowed(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW)
        val a = open().get()
        // Without the overlay permission, opening the screen starts no service and leaves the
        // switch off.
        assertNull(nextService())
        val sw = a.sw!!
        assertFalse(sw.isChecked)
        sw.performClick()
        // The tap tries to turn the switch on, but it flips back and the model flag stays false.
        assertFalse(sw.isChecked || app.model.serviceEnabled)
        assertEquals(str(R.string.service_is_disabled), a.v<TextView>(R.id.serviceStateText).text)
        // Exactly one dialog is shown, and it must be the overlay rationale.
        assertEquals(1, getShownDialogs().size)
        val dialog = getLatestDialog() as MaterialDialog
        assertEquals(str(R.string.systemOverlay_setRationaleTitle), dialog.titleView.text)
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        // The positive button opens overlay settings for this package, with data "package:<name>".
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION to "package:${app.packageName}", next().let { it.action to it.dataString })
    }

    @Test
    fun missingPermissionRowsOpenSettingsUntilGranted() {
        notAllowed(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.OPSTR_GET_USAGE_STATS)
        val c = open()
        val a = c.get()
        // Each row and the settings screen its tap must open; the accessibility row shows as well,
        // because no accessibility service is enabled yet.
        val rows = listOf(R.id.permsUsageAccess to Settings.ACTION_USAGE_ACCESS_SETTINGS,
                R.id.permsOverlay to Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                R.id.permsAccessibility to Settings.ACTION_ACCESSIBILITY_SETTINGS)
        for ((id, action) in rows) {
            assertEquals(View.VISIBLE, a.visibility(id))
            // The click is made on the hdbRoot view inside each row.
            a.v<View>(id).findViewById<View>(R.id.hdbRoot).performClick()
            assertEquals(action, next().action)
        }
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.PACKAGE_USAGE_STATS)
        c.pause().resume()
        // After both permissions are granted and the screen resumes, the usage and overlay rows
        // hide, while the accessibility row and the list holding it stay visible.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE),
                (rows.map { it.first } + R.id.permissionsListScroller).map { a.visibility(it) })
        // Both the global flag and an entry in the "package/ServiceClass" form are needed before
        // the app counts its accessibility service as enabled; after that the last row and the
        // whole list hide.
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "${app.packageName}/$service")
        c.pause().resume()
        assertEquals(View.GONE to View.GONE, a.visibility(R.id.permsAccessibility) to a.visibility(R.id.permissionsListScroller))
    }

    @Test
    fun drawerItemsOpenTheirScreensAndBundledPages() {
        val a = open().get()
        for ((id, cls) in listOf(R.id.nav_settings_launchers to "LaunchersActivity",
                R.id.nav_settings_other to "SettingsActivity", R.id.nav_settings_disabled to "DisabledAppsActivity",
                R.id.nav_settings_hidden to "HiddenAppsActivity", R.id.nav_settings_shake to "ShakeSettingsActivity",
                R.id.nav_settings_permissions to "PermissionsActivivty", R.id.nav_settings_panels to "PanesActivity")) {
            a.select(id)
            build(started(cls))
        }
        for ((id, title, page) in listOf(Triple(R.id.nav_privacy, R.string.privacy, "privacy.html"),
                Triple(R.id.nav_userguide, R.string.userguide, "userguide.html"),
                Triple(R.id.nav_license, R.string.license, "licenses.html"))) {
            a.select(id)
            val web = build(started("WebViewActivity"))
            assertEquals(str(title), web.title)
            assertEquals("file:///android_asset/$page", shadowOf(web.v<WebView>(R.id.webview)).lastLoadedUrl)
            // Opening the asset throws if the page is not packaged, so this also checks that the
            // file exists.
            app.assets.open(page).close()
        }
    }

    @Test
    fun drawerShareContactAndVersionIntents() {
        val a = open().get()
        a.select(R.id.nav_share)
        val share = next()
        assertEquals(Intent.ACTION_SEND to "text/plain", share.action to share.type)
        assertEquals("Check out ${str(R.string.app_name)}: $play", share.getStringExtra(Intent.EXTRA_TEXT))
        a.select(R.id.nav_contact)
        // Contact wraps a mail SEND intent inside a chooser, and the inner intent is read from
        // EXTRA_INTENT.
        val mail = next().also { assertEquals(Intent.ACTION_CHOOSER, it.action) }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        assertEquals(Intent.ACTION_SEND to "message/rfc822", mail.action to mail.type)
        assertArrayEquals(arrayOf(str(R.string.my_email)), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        // The drawer title is built from the versionName that the package manager reports.
        assertEquals("Version $version", a.item(R.id.nav_version).title)
        a.select(R.id.nav_version)
        assertEquals(Intent.ACTION_VIEW to play, next().let { it.action to it.dataString })
    }

    @Test
    fun rateFromDrawerOrPromptAfter30SessionsOr3DaysTillFiveStars() {
        val c = open()
        val model = app.model
        // A fresh open shows no rating prompt.
        assertTrue(getShownDialogs().isEmpty())
        c.get().select(R.id.nav_rate)
        val dialog = getLatestDialog() as RatingDialog
        // A 3-star rating leads to the feedback form, and submitting it mails "Rating: N" followed
        // by the feedback text.
        dialog.ratingBarView.rating = 3f
        dialog.findViewById<EditText>(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)!!.setText("More panes")
        dialog.formSumbitTextView.performClick()
        val mail = next()
        assertEquals(Intent.ACTION_SENDTO to "mailto:", mail.action to mail.dataString)
        assertEquals("Rating: 3\nMore panes", mail.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(model.hasFiveStars)
        // A session count of 30 makes the next resume show the prompt, which makes 2 dialogs shown
        // in total.
        model.session = 30
        c.pause().resume()
        // Once the prompt has been dismissed, the following resume does not show it again, so the
        // total stays at 2.
        getLatestDialog().dismiss()
        c.pause().resume()
        assertEquals(2, getShownDialogs().size)
        // 4 × 86 400 000 ms is four days, more than the three days named in the test, so the
        // prompt returns as the third dialog.
        model.lastTimeRated = System.currentTimeMillis() - 4 * 86400000L
        c.pause().resume()
        assertEquals(3, getShownDialogs().size)
        (getLatestDialog() as RatingDialog).ratingBarView.rating = 5f
        // Setting 5 stars opens the store link at once, with no submit, and records hasFiveStars.
        assertEquals(play, next().dataString)
        assertTrue(model.hasFiveStars)
        // Once five stars are recorded, no prompt is shown even with an old rating time.
        model.lastTimeRated = 0
        c.pause().resume()
        assertEquals(3, getShownDialogs().size)
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    fun landscapeLocksTheDrawerOpen() {
        val a = open().get()
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, a.v<DrawerLayout>(R.id.drawer_layout).getDrawerLockMode(Gravity.START))
        val toolbar = a.v<Toolbar>(R.id.toolbar)
        val bar = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
        // The toolbar's navigation ImageButton is hidden while the title TextView stays visible.
        assertEquals(View.GONE, bar.single { it is ImageButton }.visibility)
        assertEquals(View.VISIBLE, bar.single { it is TextView && it.text == a.title }.visibility)
        val pad = a.v<View>(R.id.mainappbarContainer).paddingLeft
        // The app bar container is padded on the left by the drawer's width, so the content sits
        // beside the locked drawer.
        assertTrue(pad > 0 && pad == a.v<View>(R.id.nav_view).width)
    }

    @Test
    fun paidPurchaseShowsTheBadgeAndDropsTheUpgradeItem() {
        val c = open()
        val a = c.get()
        assertEquals(View.GONE, a.visibility(R.id.textViewPremium))
        a.select(R.id.nav_settings_upgrade)
        // The main screen is paused before the upgrade screen runs, as in real navigation, so the
        // later resume reads the new premium state.
        c.pause()
        val up = build(started("UpgradeToPremiumActivity")) as BillingActivity
        // A successful purchase of the premium key makes the upgrade screen finish itself.
        up.onPurchaseFinished(KinAppPurchaseResult.SUCCESS, KinAppPurchase(up.getKeyPremium()))
        assertTrue(up.isFinishing)
        c.resume()
        settle()
        assertNull(a.item(R.id.nav_settings_upgrade))
        assertEquals(View.VISIBLE to View.VISIBLE, a.visibility(R.id.textViewPremium) to a.visibility(R.id.imageViewPremium))
    }
}

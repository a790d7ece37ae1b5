/*
 * Covers MainActivity's drawer and the screens it opens: the upgrade screen and its purchase
 * results, the launcher editors, the permissions screen and the web pages, plus the feedback mail.
 * Each screen is built from the intent MainActivity started, after its component is checked, so
 * the tests follow the same path as a tap in the drawer. Dialog titles are read from the latest
 * MaterialDialog, and toasts from ShadowToast.
 */
package a.jck.sparr.swipegestureslauncher

import a.jck.sparr.swipegestureslauncher.activities.PermissionsActivivty
import a.jck.sparr.swipegestureslauncher.activities.UpgradeToPremiumActivity
import a.jck.sparr.swipegestureslauncher.activities.WebViewActivity
import a.jck.sparr.swipegestureslauncher.activities.main.MainActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.LauncherCustomActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.LauncherDefinedActivity
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.service.OverlayAreasService
import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.support.design.widget.NavigationView
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class BillingScreensTest : AppTest() {
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun drawer(main: MainActivity) = main.findViewById<NavigationView>(R.id.nav_view).menu

    /**
     * Calls the drawer handler directly with the menu item and returns the start it made, taken
     * from the main activity's own shadow rather than the app's.
     */
    private fun fromDrawer(main: MainActivity, item: Int): Intent {
        main.onNavigationItemSelected(drawer(main).findItem(item))
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Fails when the intent targets another class; setup runs create, start and resume.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        assertEquals(ComponentName(app, cls), intent.component)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun upgrade() = open(UpgradeToPremiumActivity::class.java, fromDrawer(main().get(), R.id.nav_settings_upgrade))

    private fun dialogTitle() = (ShadowDialog.getLatestDialog() as MaterialDialog).titleView.text.toString()

    @Test
    fun proRequestOpensTheUpgradeScreenOnlyWhileResumed() {
        // Pausing and then resuming puts main through a full return to the foreground before the
        // request.
        val main = main().pause().resume()
        app.model.showProDialog("")
        assertEquals(ComponentName(app, UpgradeToPremiumActivity::class.java), shadowOf(main.get()).nextStartedActivity.component)
        // A request makes only one start.
        assertNull(shadowOf(main.get()).nextStartedActivity)
        main.pause()
        // While main is paused, the request opens nothing.
        app.model.showProDialog("")
        assertNull(shadowOf(main.get()).nextStartedActivity)
    }

    @Test
    fun launcherSettingsOpenTheDefinedOrCustomEditor() {
        val main = main().get()
        val launchers = app.model.launchersManager
        // openSettings starts the editor from the current main activity; the defined Recent
        // launcher gets LauncherDefinedActivity, titled with its name.
        launchers.openSettings(launchers.lRecent)
        val defined = open(LauncherDefinedActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals(launchers.getNameById(launchers.lRecent), defined.title)
        val id = launchers.add("Mine")
        // A launcher created with add is custom, so it opens in LauncherCustomActivity titled
        // Mine.
        launchers.openSettings(id)
        assertEquals("Mine", open(LauncherCustomActivity::class.java, shadowOf(main).nextStartedActivity).title)
    }

    @Test
    fun upgradeScreenRestoresNothingAndABuyEndsCancelled() {
        val screen = upgrade()
        // settle lets the screen's start-up work finish; pe stays false and no dialog shows.
        settle()
        assertFalse(app.model.pe)
        assertNull(ShadowDialog.getLatestDialog())
        // Under Robolectric the buy tap ends in the cancel dialog; pe stays false and the screen
        // stays open.
        screen.findViewById<Button>(R.id.aupPurchasePremiumButton).performClick()
        assertEquals("Purchase canceled", dialogTitle())
        assertFalse(app.model.pe)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun onlyAReportedPaidPurchaseMakesThePremium() {
        val screen = upgrade()
        val purchase = KinAppPurchase(screen.getKeyPremium())
        // INVALID_PURCHASE shows the error dialog.
        screen.onPurchaseFinished(KinAppPurchaseResult.INVALID_PURCHASE, purchase)
        assertEquals("Error while buying item", dialogTitle())
        // SUCCESS without a purchase changes nothing and keeps the screen open.
        screen.onPurchaseFinished(KinAppPurchaseResult.SUCCESS, null)
        assertFalse(app.model.pe)
        assertFalse(screen.isFinishing)
        // Only SUCCESS with the purchase for getKeyPremium sets pe, closes the screen and shows
        // the toast.
        screen.onPurchaseFinished(KinAppPurchaseResult.SUCCESS, purchase)
        assertTrue(app.model.pe)
        assertTrue(screen.isFinishing)
        assertEquals("Product successfully bought", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun premiumIsResetOnEachMainStart() {
        val first = main().get()
        val screen = open(UpgradeToPremiumActivity::class.java, fromDrawer(first, R.id.nav_settings_upgrade))
        // pe is true right after the purchase.
        screen.onPurchaseFinished(KinAppPurchaseResult.SUCCESS, KinAppPurchase(screen.getKeyPremium()))
        assertTrue(app.model.pe)
        // A second MainActivity start sets pe back to false after settle, and the upgrade item is
        // still in its drawer.
        val next = main().get()
        settle()
        assertFalse(app.model.pe)
        assertNotNull(drawer(next).findItem(R.id.nav_settings_upgrade))
    }

    @Test
    fun upFromTheUpgradeScreenGoesBack() {
        val screen = upgrade()
        // android.R.id.home is the up button; selecting it finishes the screen.
        screen.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun feedbackMailGoesToTheDevelopers() {
        val main = main().get()
        // sendMail builds an ACTION_SENDTO mailto: intent, with recipients from my_email, the
        // subject Rate report and the given text as the body.
        main.sendMail("Rating: 3")
        val mail = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertArrayEquals(arrayOf(main.getString(R.string.my_email)), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Rate report", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Rating: 3", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun permissionRowsShowTheirStateAndOpenTheirSettings() {
        val appOps = shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
        // With both ops in MODE_DEFAULT, the permissions granted further down decide these two
        // rows.
        for (op in listOf(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.OPSTR_GET_USAGE_STATS))
            appOps.setMode(op, Process.myUid(), app.packageName, AppOpsManager.MODE_DEFAULT)
        val main = main().get()
        val controller = Robolectric.buildActivity(PermissionsActivivty::class.java,
                fromDrawer(main, R.id.nav_settings_permissions)).setup()
        val screen = controller.get()
        fun button(row: Int) = screen.findViewById<View>(row).findViewById<TextView>(R.id.v_button).text.toString()
        val rows = listOf(R.id.permsStngsUsageAccess, R.id.permsStngsBattery, R.id.permsStngsOverlay,
                R.id.permsStngsAccessibility)
        // All four rows start with the grant label.
        assertEquals(rows.map { screen.getString(R.string.grant) }, rows.map { button(it) })

        // Each row's check is met in its own way: overlay and usage access by permissions,
        // accessibility by secure settings listing OverlayAreasService as an enabled service, and
        // battery by the power manager's ignore list.
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.PACKAGE_USAGE_STATS)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                ComponentName(app, OverlayAreasService::class.java).flattenToString())
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager)
                .setIgnoringBatteryOptimizations(app.packageName, true)
        // After the screen resumes, the rows show their new state.
        controller.pause().resume()
        assertEquals(rows.map { screen.getString(R.string.granted) }, rows.map { button(it) })

        // Each row opens its settings screen by action; only the overlay screen also gets this
        // package as a package: URI.
        val screens = mapOf(
                R.id.permsStngsUsageAccess to Settings.ACTION_USAGE_ACCESS_SETTINGS,
                R.id.permsStngsBattery to Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                R.id.permsStngsOverlay to Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                R.id.permsStngsAccessibility to Settings.ACTION_ACCESSIBILITY_SETTINGS)
        for ((row, action) in screens) {
            screen.findViewById<View>(row).performClick()
            val opened = shadowOf(screen).nextStartedActivity
            assertEquals(action, opened.action)
            if (row == R.id.permsStngsOverlay) assertEquals(Uri.parse("package:${app.packageName}"), opened.data)
        }
    }

    @Test
    fun webPagesShowTheirAssetWithTheirTitle() {
        val main = main().get()
        val pages = mapOf(R.id.nav_privacy to R.string.privacy, R.id.nav_userguide to R.string.userguide,
                R.id.nav_license to R.string.license)
        for ((item, title) in pages) {
            val page = open(WebViewActivity::class.java, fromDrawer(main, item))
            assertEquals(main.getString(title), page.title)
            val url = shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl
            app.assets.open(url.removePrefix("file:///android_asset/")).close()
        }
        val page = open(WebViewActivity::class.java, fromDrawer(main, R.id.nav_privacy))
        val web = page.findViewById<WebView>(R.id.webview)
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).lastLoadedUrl)
        val bar = page.findViewById<ProgressBar>(R.id.wvProgressBar)
        // Progress 100 hides the bar; a lower value shows it with that progress, here 30.
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.GONE, bar.visibility)
        shadowOf(web).webChromeClient.onProgressChanged(web, 30)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(30, bar.progress)
    }
}

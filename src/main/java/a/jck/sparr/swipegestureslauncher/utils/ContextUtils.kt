/*
 * Measures the usable screen, draws vector drawables into bitmaps and rotates or mirrors them,
 * checks the battery-optimization, accessibility, usage-access and overlay permissions, opens the
 * matching system settings screens, and shows short-lived overlay prompts. The app-op-based checks
 * all go through hasSpecialPermission, and every settings launcher adds FLAG_ACTIVITY_NEW_TASK so
 * it works from a non-activity Context. The two prompt functions build their windows from
 * getLayoutParams, getLayoutFlag and getScreenSize. Adding those overlay windows needs the
 * permission that systemOverlayPermissionGranted checks.
 */
package a.jck.sparr.swipegestureslauncher.utils

import a.jck.sparr.swipegestureslauncher.App
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.service.OverlayAreasService
import a.jck.sparr.swipegestureslauncher.widgets.HeaderDescriptionButton

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.WindowManager

import io.reactivex.Single

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * The height is reduced by the status-bar height that App reports, so y is the display height
 * below the status bar. For example, 1920 with a 72 status bar gives 1848.
 */
fun Context.getScreenSize() : Point {
    val p = Point()
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    wm.defaultDisplay.getSize(p)
    p.y -= (applicationContext as App).getStatusBarHeight()
    return p
}

/**
 * flipX and flipY are used as scale factors, so -1 mirrors that axis and 1 leaves it alone. The
 * rotation is applied before the scale, so an image rotated 90 degrees with flipX -1 is mirrored
 * after it is turned.
 */
fun Context.getRotatedDrawable(id: Int, angleDegrees: Int, flipX: Int, flipY: Int, w: Int=0, h: Int=0) : Drawable {

    val bitmap = getBitmapFromVectorDrawable(id, w, h)
    val matrix = Matrix().also {
        it.postRotate(angleDegrees.toFloat())
        it.postScale(flipX.toFloat(), flipY.toFloat())
    }
    // createBitmap sizes the result to fit the transformed image, and the true flag filters the
    // pixels while it scales and rotates.
    return BitmapDrawable(resources, Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true))

}

/**
 * A w or h of 0 falls back to the drawable's intrinsic size, so passing (0, 0) renders at the size
 * the resource declares. If the drawable cannot be loaded, the !! calls throw.
 */
fun Context.getBitmapFromVectorDrawable(drawableId: Int, w: Int, h: Int): Bitmap {
    var drawable = ContextCompat.getDrawable(this, drawableId)

    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        // mutate gives the wrapped drawable its own state, so changes made through it do not reach
        // other users of the same resource.
        drawable = DrawableCompat.wrap(drawable!!).mutate()
    }

    val width = if(w != 0) w else drawable!!.intrinsicWidth
    val height = if(h != 0) h else drawable!!.intrinsicHeight

    // ARGB_4444 stores two bytes per pixel, which gives lower colour precision than ARGB_8888.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
    val canvas = Canvas(bitmap)
    drawable!!.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)

    return bitmap
}

fun Context.isBatteryOptimized() : Boolean {
    val pwrManager = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
    val packageName = applicationContext.packageName
    // The per-app battery-optimization check only exists from API 23, so older versions always
    // report false.
    val isOptimized = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        !(pwrManager.isIgnoringBatteryOptimizations(packageName))
    else
        false
    return isOptimized
}

/**
 * This returns true only when accessibility is switched on globally and one of the colon-separated
 * entries in ENABLED_ACCESSIBILITY_SERVICES equals "packageName/canonicalClassName", ignoring
 * case.
 */
fun Context.isAccessibilityOverlayAreasServiceOn() : Boolean {
    val service = applicationContext.packageName + "/" + OverlayAreasService::class.java.canonicalName
    var accessibilityEnabled = 0
    try {
        // A missing setting leaves accessibilityEnabled at 0, so the service is then reported as
        // off.
        accessibilityEnabled = Settings.Secure.getInt(applicationContext.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED)
    } catch (e: Settings.SettingNotFoundException) {
        Timber.e("jsp error finding accessibility service")
    }

    if (accessibilityEnabled == 1) {
        Timber.d("jsp accessibility enabled")
        val foundService = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
        if (foundService != null) {
            val stringColonSplitter = TextUtils.SimpleStringSplitter(':')
            stringColonSplitter.setString(foundService)
            while (stringColonSplitter.hasNext()) {
                val componentName = stringColonSplitter.next()

                Timber.d("jsp foundservice= $componentName")
                Timber.d("jsp myservice=    $service")

                if (componentName.equals(service, ignoreCase = true)){
                    return true
                }
            }
        }
    } else {
        Timber.d("jsp accessibility disabled")
    }
    Timber.d("jsp not found service")
    return false
}

/**
 * The app-op mode decides the result. For MODE_DEFAULT, the result falls back to the ordinary
 * permission check. For any other mode, only MODE_ALLOWED counts as granted, so ignored or errored
 * modes return false.
 */
fun Context.hasSpecialPermission(permission: String, permissionAppOpsManager: String): Boolean {
    val appOps = applicationContext.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    val mode = appOps.checkOpNoThrow(permissionAppOpsManager, android.os.Process.myUid(), applicationContext.packageName)
    return if (mode == AppOpsManager.MODE_DEFAULT)
        applicationContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    else
        mode == AppOpsManager.MODE_ALLOWED
}

fun Context.usageAccessPermissionGranted() = hasSpecialPermission(Manifest.permission.PACKAGE_USAGE_STATS, AppOpsManager.OPSTR_GET_USAGE_STATS)

fun Context.hasStoragePermission() = true

/**
 * Below API 23 the overlay permission is granted at install time, so it is reported as granted
 * without a check.
 */
fun Context.systemOverlayPermissionGranted() = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) hasSpecialPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW) else true

fun Context.showAccessibilitySettings() {
    Timber.d("jsp show accessibility dialog")
    val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

fun Context.showOverlayPermissionSettings() {
    Timber.d("jsp show overlay dialog")
    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // The package URI opens the overlay settings for this app directly, not the list of all apps.
    intent.data = Uri.fromParts("package", packageName, null)
    startActivity(intent)
}

fun Context.showUsageAccessPermissionSettings() {
    val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/**
 * The return value tells the caller whether a settings screen was launched. It is false below API
 * 23, where this screen does not exist.
 */
fun Context.showBatteryOptimizationSettings() : Boolean {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        return true
    }
    return false
}

/**
 * Shows a full-width button at the bottom of the screen as an overlay window. Tapping it removes
 * the button and opens the usage-access settings. Otherwise the timer removes it after five
 * seconds.
 */
fun Context.showUsageAccessDialog() {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    var permUsageView: HeaderDescriptionButton? = HeaderDescriptionButton(applicationContext).also {
        it.setHeader(resources.getString(R.string.permUsAccHeader))
        it.setDesc(resources.getString(R.string.permUsAccDesc))
        it.setImage(R.drawable.perm_usage_access)
    }

    val params = getLayoutParams(LayoutConstants.LAYOUT_PARAMS_ITEM).also {
        it.width = getScreenSize().x
        it.height = permUsageView!!.getH()
        it.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
    }
    // The variable is set to null after removal, so whichever of the tap and the timer runs first
    // removes the view, and the other skips the removal.
    permUsageView!!.setOnClickListener {
        if(permUsageView != null) {
            wm.removeViewImmediate(permUsageView)
            permUsageView = null
        }
        showUsageAccessPermissionSettings()
    }
    wm.addView(permUsageView, params)
    val obsTimer = Single.timer(5000, TimeUnit.MILLISECONDS)

    // Hide the prompt automatically after five seconds
    obsTimer.onIO().subscribe { _ ->
        if(permUsageView != null) {
            wm.removeViewImmediate(permUsageView)
            permUsageView = null
        }
    }
}

/**
 * This works like showUsageAccessDialog, but it shows the accessibility texts and image and opens
 * the accessibility settings when tapped.
 */
fun Context.showAccessibilityDialog() {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    var accessibView: HeaderDescriptionButton? = HeaderDescriptionButton(applicationContext).also {
        it.setHeader(resources.getString(R.string.permAccessibilityHeader))
        it.setDesc(resources.getString(R.string.permAccessibilityDesc))
        it.setImage(R.drawable.perm_accessibility)
    }

    val params = getLayoutParams(LayoutConstants.LAYOUT_PARAMS_ITEM).also {
        it.width = getScreenSize().x
        it.height = accessibView!!.getH()
        it.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
    }
    accessibView!!.setOnClickListener {
        if(accessibView != null) {
            wm.removeViewImmediate(accessibView)
            accessibView = null
        }
        showAccessibilitySettings()
    }
    wm.addView(accessibView, params)
    val obsTimer = Single.timer(5000, TimeUnit.MILLISECONDS)

    // Hide the prompt automatically after five seconds
    obsTimer.onIO().subscribe { _ ->
        if(accessibView != null) {
            wm.removeViewImmediate(accessibView)
            accessibView = null
        }
    }
}

/**
 * Both layouts use FLAG_NOT_TOUCH_MODAL and FLAG_NOT_FOCUSABLE, so touches outside the window
 * reach the windows below it and the window never takes key focus. BACKGROUND is a fixed 1024×1024
 * laid out against the whole screen, and ITEM wraps its content. Any other target throws.
 */
fun getLayoutParams(target: Int) : WindowManager.LayoutParams =
        when(target) {
            LayoutConstants.LAYOUT_PARAMS_BACKGROUND -> WindowManager.LayoutParams(
                    1024,
                    1024,
                    getLayoutFlag(),
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT)
            LayoutConstants.LAYOUT_PARAMS_ITEM -> WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    getLayoutFlag(),
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT)
            else -> throw IllegalArgumentException("Target must be one of constants: LAYOUT_PARAMS_BACKGROUND or LAYOUT_PARAMS_ITEM")
        }


/**
 * From API 26, apps must use TYPE_APPLICATION_OVERLAY for overlay windows, and older versions use
 * TYPE_SYSTEM_ALERT.
 */
private fun getLayoutFlag() = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT

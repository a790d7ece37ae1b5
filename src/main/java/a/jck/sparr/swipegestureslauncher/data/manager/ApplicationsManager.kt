/*
 * Gathers installed apps, launcher packages, shortcuts, usage stats and icons from PackageManager
 * and UsageStatsManager. getInstalledAppsX fills the apps cache with launchable apps sorted by
 * label. getUsageStats reloads that cache and pairs each app with its usage over the last day.
 * getApp and getCopyOfApps read the cache. hideLaunchers is kept in the SharedPreferences file
 * named by App's modelFileName.
 */
package a.jck.sparr.swipegestureslauncher.data.manager

import a.jck.sparr.swipegestureslauncher.App
import a.jck.sparr.swipegestureslauncher.data.IconsManager
import a.jck.sparr.swipegestureslauncher.data.Pac
import a.jck.sparr.swipegestureslauncher.data.Shortcut
import a.jck.sparr.swipegestureslauncher.data.UsagePac

import android.annotation.SuppressLint
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.RequiresApi

import io.reactivex.Single

import timber.log.Timber

class ApplicationsManager(@Transient var context: Context) {

    @Transient
    var prefs = context.getSharedPreferences((context.applicationContext as App).modelFileName, Context.MODE_PRIVATE)

    @Transient
    var iconsManager = IconsManager(context)

    @Transient
    var keyHideLaunchers = "keyHideLaunchers"

    /**
     * The getter always reads the preference, default true, so the value survives restarts. The
     * setter writes it asynchronously with apply().
     */
    var hideLaunchers: Boolean = true
        get() = prefs.getBoolean(keyHideLaunchers, true)
        set(value) {
            field = value
            prefs.edit().putBoolean(keyHideLaunchers, value).apply()
        }

    @Transient
    private var infosInstalled = mutableListOf<ApplicationInfo>()
    @Transient
    private var apps = mutableListOf<Pac>()

    /**
     * 1000 ms × 60 s × 24 × 60 = 86,400,000 ms, one day of usage history.
     */
    @Transient
    private var usageInterval: Int = 1000 * 60 * 24 * 60

    var stackSize: Int = 5

    @SuppressLint("NewApi")
    fun getUsageStats(): MutableList<UsagePac> {
        val list = mutableListOf<UsagePac>()


        val usm = (context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager)
        val endTime = System.currentTimeMillis()
        // Returns a map keyed by package name with usage summed over the window. Apps missing from
        // it get null stats, which AppUsageManager puts last.
        val statistics = usm.queryAndAggregateUsageStats(endTime - usageInterval, endTime)

        // Reloads apps on every call, so each UsagePac wraps the cached Pac objects themselves,
        // not copies.
        getInstalledAppsX()

        apps.forEach {
            list.add(UsagePac(it, statistics[it.packName]))
        }


        Timber.d("\n\njsp before filtering")
        list.forEachIndexed { i, it ->
            Timber.d("jsp $i : ${it.pac.label}")
        }

        return list.toMutableList()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getStatsForPack(stats: MutableList<UsageStats>, pack: Pac): UsageStats? {
        val list = stats.filter { it.packageName == pack.packName }
        if(list.isEmpty()) {
            return null
        }
        return list[0]
    }

    fun getInstalledApps(refresh: Boolean=false): Single<List<Pac>> {
        // This runs on subscribe. Once apps is filled it is reloaded here only on refresh, else copied.
        return Single.fromCallable {
            if(apps.isEmpty() || refresh) {
                getInstalledAppsX()
            } else {
                getCopyOfApps()
            }
        }
    }

    fun getInstalledAppsX(): MutableList<Pac> {

        try {
            val list = mutableListOf<Pac>()

            // Keeps only installed applications that also have an ACTION_MAIN/CATEGORY_LAUNCHER
            // activity. A package with several such activities still yields one Pac.
            val installedInfos = getInstalledInfos()
            val mainAppPackages = getMainEntries(context.packageManager)
            installedInfos.forEach {
                if (!mainAppPackages.contains(it.packageName)) {
                    return@forEach
                }

                val label = it.loadLabel(context.packageManager).toString()
                list.add(Pac(it.packageName, label, it))
            }

            if (list.size > 1) {
                // Plain String order compares labels case-sensitively, so uppercase initials sort
                // before lowercase ones.
                list.sortBy { it.label }
            }

            apps = list
        } catch (e: Exception) {
            Timber.e("jsp getInstalledAppsX:")
            e.printStackTrace()
        } finally {
            return getCopyOfApps()
        }
    }

    /**
     * Gives callers their own list, so adding, removing or reordering entries leaves the apps
     * cache unchanged.
     */
    private fun getCopyOfApps(): MutableList<Pac> {
        val copy = mutableListOf<Pac>()
        apps.forEach {
            copy.add(it.copy())
        }
        return copy
    }

    fun getIcon(packName: String): Single<Drawable> {
        return Single.fromCallable { iconsManager.getIconNotCorrected(packName)}
    }

    fun clear() {
        iconsManager.clear()
    }


    fun getInstalledShortcuts(): Single<List<Shortcut>> {
        return Single.fromCallable {
            // Lists activities that answer ACTION_CREATE_SHORTCUT, one Shortcut each, so a package
            // can appear more than once.
            val shortcutIntent = Intent(Intent.ACTION_CREATE_SHORTCUT)
            val pm = context.packageManager
            val activities = pm.queryIntentActivities(shortcutIntent, 0)

            val list = mutableListOf<Shortcut>()
            activities.forEach {
                val pack = it.activityInfo.packageName
                val activity = it.activityInfo.name
                val label = it.loadLabel(pm).toString()
                list.add(Shortcut(pack, activity, label))
            }

            list
        }
    }

    fun getApp(packName: String): Pac? {
        // Searches the cached apps, not a copy. Returns null until apps is filled or when no
        // package matches.
        val list = apps.filter { it.packName == packName }
        if(list.isEmpty()) {
            return null
        }
        return list[0]
    }

    @Transient
    var launchers: List<String>? = null

    fun getLaunchersList(): List<String> {
        // The first query's result is cached in launchers and reused until that property is reset.
        if(launchers != null) {
            return launchers!!
        }

        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.addCategory(Intent.CATEGORY_HOME)


        // Excluding com.android.settings makes isLauncher false for it, so hideLaunchers does not
        // hide it.
        return context.packageManager
            .queryIntentActivities(homeIntent, 0)
            .map { it.activityInfo.packageName }
            .filter { it != "com.android.settings" }.apply { launchers = this }
    }

    fun isLauncher(name: String): Boolean {
        return getLaunchersList().contains(name)
    }

    /**
     * True only when name equals this app's own package name.
     */
    fun isMyApp(name: String): Boolean {
        val application = context.applicationContext
        val appPackage = application.packageName
        return appPackage == name
    }

    private fun getInstalledInfos(): List<ApplicationInfo> {
        infosInstalled = context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        return infosInstalled
    }

    private fun getMainEntries(pm: PackageManager): List<String> {
        val mainIntent = Intent(Intent.ACTION_MAIN)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        return pm.queryIntentActivities(mainIntent, 0)
            .map { it.activityInfo.packageName }
    }


    fun getDrawable(id: Int): Drawable {
        // From API 21 the theme-aware overload is used with a null theme. Older versions use the
        // single-argument call.
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            context.resources.getDrawable(id, null)
        } else {
            //noinspection deprecation
            context.resources.getDrawable(id)
        }
    }

    fun getEmptyDrawable(): Drawable {
        // A 1×1 bitmap gives a minimal non-null Drawable without loading any resource.
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444)
        return BitmapDrawable(context.resources, bitmap)
    }

    private fun printApps() {}


}

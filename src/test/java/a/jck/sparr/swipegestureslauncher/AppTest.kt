package a.jck.sparr.swipegestureslauncher

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.squareup.leakcanary.internal.LeakCanaryInternals
import io.paperdb.Paper
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the tests: Robolectric creates the App from the manifest before each test. LeakCanary's installed watcher,
 * Paper's open books (bound to one test's files folder) and the snackbar queue (whose timeouts die with each test's
 * looper) are static and outlive each test's App in Robolectric's sandbox, so all three are cleared after every test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @After
    fun resetStatics() {
        LeakCanaryInternals.installedRefWatcher = null
        (Paper::class.java.getDeclaredField("mBookMap").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager").apply { isAccessible = true }.set(null, null)
    }

    /** Installs an app with a MAIN activity in the given categories (a launchable app by default). */
    fun install(pkg: String, label: String, vararg categories: String = arrayOf(Intent.CATEGORY_LAUNCHER)) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().also { it.packageName = pkg; it.applicationInfo = ApplicationInfo().also { a -> a.packageName = pkg; a.nonLocalizedLabel = label } })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        categories.forEach { pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).also { f -> f.addCategory(it) }) }
    }

    /** Lets work on the Rx io threads finish and runs what they hand to the main looper. */
    fun settle() {
        repeat(10) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

package a.jck.sparr.swipegestureslauncher

import android.os.Looper
import com.squareup.leakcanary.internal.LeakCanaryInternals
import io.paperdb.Paper
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the tests: Robolectric creates the App from the manifest before each test. LeakCanary's installed watcher
 * and Paper's open books (bound to one test's files folder) are static and outlive each test's App in Robolectric's
 * sandbox, so both are cleared after every test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @After
    fun resetStatics() {
        LeakCanaryInternals.installedRefWatcher = null
        (Paper::class.java.getDeclaredField("mBookMap").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Lets work on the Rx io threads finish and runs what they hand to the main looper. */
    fun settle() {
        repeat(10) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

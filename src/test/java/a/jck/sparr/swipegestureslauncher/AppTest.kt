package a.jck.sparr.swipegestureslauncher

import android.os.Looper
import com.squareup.leakcanary.internal.LeakCanaryInternals
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the tests: Robolectric creates the App from the manifest before each test. LeakCanary keeps its installed
 * watcher in a static field that outlives each test's App in Robolectric's sandbox, so it is cleared after every test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @After
    fun resetLeakCanary() {
        LeakCanaryInternals.installedRefWatcher = null
    }

    /** Lets work on the Rx io threads finish and runs what they hand to the main looper. */
    fun settle() {
        repeat(10) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

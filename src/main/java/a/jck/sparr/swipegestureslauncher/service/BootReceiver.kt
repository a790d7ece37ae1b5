/*
 * Handles broadcasts sent to this receiver but acts only on ACTION_BOOT_COMPLETED, and then only
 * through the model that the App holds, so the application context must be an App.
 */
package a.jck.sparr.swipegestureslauncher.service

import a.jck.sparr.swipegestureslauncher.App
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import timber.log.Timber

/**
 * Starts the overlay service after boot when startOnBoot is set.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("jsp BootReceiver " + intent.action)
        // Any other action is only logged; AppLifecycleTest expects a boot with startOnBoot off to
        // start and stop nothing.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            // The cast throws ClassCastException if the application object is not an App.
            val model = (context.applicationContext as App).model
            if (model.startOnBoot) model.startService()
        }
    }
}

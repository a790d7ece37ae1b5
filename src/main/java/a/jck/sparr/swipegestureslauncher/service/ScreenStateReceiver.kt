package a.jck.sparr.swipegestureslauncher.service

import a.jck.sparr.swipegestureslauncher.App
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import timber.log.Timber

/**
 * Restarts the overlay service when the screen turns on; screen off does nothing.
 */
class ScreenStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("jsp ScreenStateReceiver " + intent.action)
        if (intent.action == Intent.ACTION_SCREEN_ON) {
            (context.applicationContext as App).model.startService()
        }
    }
}

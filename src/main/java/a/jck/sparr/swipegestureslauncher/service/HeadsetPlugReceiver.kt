/*
 * Reports headset plug changes to the model and drops the first broadcast it gets.
 * ACTION_HEADSET_PLUG is sticky, so registering replays the current state at once, and skipping
 * that replay keeps only real changes.
 */
package a.jck.sparr.swipegestureslauncher.service

import a.jck.sparr.swipegestureslauncher.data.Model
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import timber.log.Timber

class HeadsetPlugReceiver(
        private val model: Model
): BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        Timber.d("jsp headset received event")
        if (intent.action != Intent.ACTION_HEADSET_PLUG) {
            Timber.e("jsp HeadsetPlugReceiver recieved " + intent.action + " event")
            return
        }
        if (first)
            first = false
        else {
            // A state of 1 means plugged; a missing extra defaults to 0 and counts as unplugged.
            val state = intent.getIntExtra("state", 0)
            if (model.debug)
                Toast.makeText(context, "Headset " + if (state == 1) "in" else "out", Toast.LENGTH_SHORT).show();
            model.headsetPlug(state == 1)
        }
    }

    private var first = true
}

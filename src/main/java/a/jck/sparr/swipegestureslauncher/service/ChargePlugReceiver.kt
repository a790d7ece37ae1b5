package a.jck.sparr.swipegestureslauncher.service

import a.jck.sparr.swipegestureslauncher.data.Model
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import timber.log.Timber

/**
 * The first power event this instance receives is swallowed and never reaches the model.
 */
class ChargePlugReceiver(
        private val model: Model
): BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("jsp ChargePlugReceiver " + intent.action)
        // Other actions are ignored and do not use up the first-event skip.
        when (intent.action) {
            Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED -> {
                // The skip applies to whichever action comes first; only later connects or
                // disconnects call chargePlug.
                if (first)
                    first = false
                else {
                    when (intent.action) {
                        Intent.ACTION_POWER_CONNECTED -> {
                            if (model.debug) {
                                // The counters advance only while debug is on, so they count shown
                                // toasts, not all events.
                                counterIn++;
                                Timber.d("jsp Power connected " + counterIn)
                                Toast.makeText(context, "Power connected $counterIn", Toast.LENGTH_SHORT).show();
                            }
                            model.chargePlug(true)
                        }
                        Intent.ACTION_POWER_DISCONNECTED -> {
                            if (model.debug) {
                                counterOut++;
                                Timber.d("jsp Power disconnected " + counterOut)
                                Toast.makeText(context,
                                        "Power disconnected ${counterOut}", Toast.LENGTH_SHORT).show();
                            }
                            model.chargePlug(false)
                        }
                    }
                }
            }
        }
    }

    private var first = true;
    private var counterIn = 0;
    private var counterOut = 0;
}

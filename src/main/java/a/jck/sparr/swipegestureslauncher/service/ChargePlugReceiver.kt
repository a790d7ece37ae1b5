/*
 * Forwards power connect and disconnect broadcasts to the model as a plugged or unplugged flag and
 * ignores every other action. The `first` flag can drop one event, but it starts false and is
 * never set true, so every power event reaches the model. When the model's debug flag is on, each
 * event also raises its own counter and shows a short toast with the running count.
 */
package a.jck.sparr.swipegestureslauncher.service

import a.jck.sparr.swipegestureslauncher.data.Model
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import timber.log.Timber

class ChargePlugReceiver(
        private val model: Model
): BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("jsp ChargePlugReceiver " + intent.action)
        when (intent.action) {
            Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED -> {
                // Power events are not sticky, so registering delivers none and nothing is skipped.
                if (first)
                    first = false
                else {
                    when (intent.action) {
                        Intent.ACTION_POWER_CONNECTED -> {
                            if (model.debug) {
                                counterIn++;
                                Timber.d("jsp Power connected " + counterIn)
                                Toast.makeText(context, "Power connected $counterIn", Toast.LENGTH_SHORT).show();
                            }
                            // The model is notified after any debug output, so it gets the event
                            // whether or not debug is on.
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

    private var first = false;
    /**
     * The counters belong to this receiver instance and only change in debug mode; they feed logs
     * and toasts, nothing else.
     */
    private var counterIn = 0;
    private var counterOut = 0;
}

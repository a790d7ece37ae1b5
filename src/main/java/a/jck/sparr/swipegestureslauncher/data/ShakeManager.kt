/*
 * Exposes shake-detection settings backed by a private SharedPreferences file named by the App's
 * modelFileName. Each getter reads preferences on every access and ignores the backing field, so
 * values written by other instances show up at once. Each setter writes the field and queues an
 * asynchronous apply(). The max values are plain in-memory numbers and are never stored.
 */
package a.jck.sparr.swipegestureslauncher.data

import a.jck.sparr.swipegestureslauncher.App

import android.content.Context
import android.content.SharedPreferences

class ShakeManager(@Transient val context: Context) {


    @Transient
    private val keyvibrateOnShake = "vibrateOnShake"


    @Transient
    private val keyshakeTimeThresh = "shakeTimeThresh"
    @Transient
    private val keyshakeThreshLow = "shakeThreshLow"
    @Transient
    private val keyshakeThreshHigh = "shakeThreshHigh"
    @Transient
    private val keyshakeVibroTime = "shakeVibroTime"

    /**
     * The read defaults (true, 0, 60, 2f, 27f) apply whenever a key has never been written.
     */
    var vibrateOnShake: Boolean = true
        get() = prefs.getBoolean(keyvibrateOnShake, true)
        set(value) {
            field = value
            prefs.edit().putBoolean(keyvibrateOnShake, value).apply()
        }

    var shakeTimeThresh: Long = 0
        get() = prefs.getLong(keyshakeTimeThresh, 0)
        set(value) {
            field = value
            prefs.edit().putLong(keyshakeTimeThresh, value).apply()
        }

    @Transient
    var maxshakeTimeThresh: Long = 6000

    @Transient
    var maxshakeVibroTime: Long = 200
    var shakeVibroTime: Int = 60
        get() = prefs.getInt(keyshakeVibroTime, 60)
        set(value) {
            field = value
            prefs.edit().putInt(keyshakeVibroTime, value).apply()
        }


    var shakeThreshLow: Float = 2f //range of acceleration for shake detection ( low and high )
        get() = prefs.getFloat(keyshakeThreshLow, 2f)
        set(value) {
            field = value
            prefs.edit().putFloat(keyshakeThreshLow, value).apply()
        }

    var shakeThreshHigh: Float = 27f //range of acceleration for shake detection ( low and high )
        get() = prefs.getFloat(keyshakeThreshHigh, 27f)
        set(value) {
            field = value
            prefs.edit().putFloat(keyshakeThreshHigh, value).apply()
        }


    @Transient
    var maxshakeThreshLow: Float = 9f
    @Transient
    var maxshakeThreshHigh: Float = 40f


    /**
     * Requires the application context to be an App, otherwise the cast throws. It is initialized
     * after the other properties, but their getters only run once construction has finished.
     */
    @Transient
    val prefs: SharedPreferences =
        context.getSharedPreferences((context.applicationContext as App).modelFileName, Context.MODE_PRIVATE)

}

/*
 * Small helpers over system services and activity starts; each extension has a plain-function twin
 * under its own JVM name, so Java callers get a separate static name for each.
 */
package a.jck.sparr.swipegestureslauncher.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Vibrator
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard shown for the window of the given view.
 */
fun Activity.hideKeyboard(view: View?) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view?.windowToken, 0)
}

/**
 * Without the JvmName, this twin would clash with the extension, which also compiles to a static
 * method taking (Activity, View).
 */
@JvmName("hideKeyboardOf")
fun hideKeyboard(activity: Activity, view: View?) = activity.hideKeyboard(view)

fun Context.startMyActivity(cls: Class<*>) {
    startActivity(Intent(this, cls))
}

@JvmName("startMyActivityFrom")
fun startMyActivity(context: Context, cls: Class<*>) = context.startMyActivity(cls)

/**
 * Widens ms to the Long that Vibrator.vibrate takes.
 */
fun vibrate(context: Context, ms: Int) {
    (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(ms.toLong())
}

/*
 * Holds an installed app's package name, label and optional application info.
 */
package a.jck.sparr.swipegestureslauncher.data

import android.content.pm.ApplicationInfo

data class Pac(var packName: String = "none", var label: String = "nolabel",
               @Transient var info: ApplicationInfo? = null)

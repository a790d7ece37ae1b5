/*
 * Pairs an app with optional usage stats; equality and hashing use only the package name.
 */
package a.jck.sparr.swipegestureslauncher.data

import android.app.usage.UsageStats

class UsagePac(val pac: Pac, @Transient val stats: UsageStats?) {
    override operator fun equals(other: Any?): Boolean =
        other is UsagePac && pac.packName == other.pac.packName

    override fun hashCode(): Int = pac.packName.hashCode()
}

/*
 * Keeps hidden apps as a set of package names and logs each change; hideAllApps adds every
 * installed package or clears all, and hideApp toggles a single name.
 */
package a.jck.sparr.swipegestureslauncher.data.manager

import timber.log.Timber

class HiddenApps {

    private val hiddenApps = HashSet<String>()

    fun hideAllApps(hide: Boolean, applicationsManager: ApplicationsManager) {
        Timber.d("jsp hide all apps " + hide)
        if (hide)
            applicationsManager.getInstalledAppsX().forEach {
                hiddenApps.add(it.packName)
            }
        else
            hiddenApps.clear()
    }

    fun isHidden(packName: String): Boolean {
        return hiddenApps.contains(packName)
    }

    fun hideApp(packName: String, hide: Boolean) {
        Timber.d("jsp hide $packName $hide")
        // Re-hiding a hidden name or showing one never hidden changes nothing.
        if (hide)
            hiddenApps.add(packName)
        else
            hiddenApps.remove(packName)
    }
}

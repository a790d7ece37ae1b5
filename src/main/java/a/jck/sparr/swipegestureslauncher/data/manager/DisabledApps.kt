/*
 * Keeps disabled apps as a set of package names; disableApp toggles one name, and disableAllApps
 * either adds every installed package or empties the set.
 */
package a.jck.sparr.swipegestureslauncher.data.manager

class DisabledApps {

    private val disabledApps = HashSet<String>()

    fun disableAllApps(disable: Boolean, applicationsManager: ApplicationsManager) {
        if (disable)
            // Existing names stay, and duplicates are absorbed by the set.
            applicationsManager.getInstalledAppsX().forEach {
                disabledApps.add(it.packName)
            }
        else
            disabledApps.clear()
    }



    fun disableApp(packName: String, disable: Boolean) {
        if (disable)
            disabledApps.add(packName)
        else
            disabledApps.remove(packName)
    }

    fun isDisabled(packName: String): Boolean {
        return disabledApps.contains(packName)
    }
}

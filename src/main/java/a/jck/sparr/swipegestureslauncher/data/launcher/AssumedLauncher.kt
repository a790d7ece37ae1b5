/*
 * Ranks apps by total foreground time, most used first. It does this by overriding the sort hook
 * that HistoryLauncher.openLauncher applies to apps with usage stats; fetching, filtering and
 * lookup are inherited.
 */
package a.jck.sparr.swipegestureslauncher.data.launcher

import a.jck.sparr.swipegestureslauncher.data.UsagePac
import a.jck.sparr.swipegestureslauncher.data.launchable.Launchable
import a.jck.sparr.swipegestureslauncher.data.manager.ApplicationsManager

class AssumedLauncher(
                      screenMinWidth: Int,
                      id: Int = 1,
                      _name: String = "empty",
                      _rows: Int = 3,
                      _cols: Int = 3,
                      _iconSize: Int = screenMinWidth / _cols - _cols * 60,
                      _space: Int = 50,
                      pro: Boolean = false,
                      _items: MutableList<Launchable> = mutableListOf(),
                      scrollable: Boolean = false,
                      applicationsManager: ApplicationsManager) :
        HistoryLauncher(screenMinWidth, id, _name, _rows, _cols, _iconSize, _space, pro, _items, scrollable, applicationsManager) {

    override fun sortList(stats: MutableList<UsagePac>) {
        if (stats.size > 1)
            // The !! holds because HistoryLauncher passes only entries whose stats are non-null.
            // Lists of zero or one entry are left unsorted.
            stats.sortByDescending { it.stats!!.totalTimeInForeground }
    }
}

/*
 * Orders a history launcher's usage entries by total time in the foreground, longest first, and
 * passes every layout and item setting straight to HistoryLauncher.
 */
package a.jck.sparr.swipegestureslauncher.data.launcher

import a.jck.sparr.swipegestureslauncher.data.UsagePac
import a.jck.sparr.swipegestureslauncher.data.launchable.Launchable
import a.jck.sparr.swipegestureslauncher.data.manager.ApplicationsManager

/**
 * With the default 3 columns on a 1080-pixel-wide screen, the icon size defaults to 1080 / 3 - 3 *
 * 60 = 180, using integer division.
 */
class MostUsedLauncher(screenMinWidth: Int,
                       id: Int = 1,
                       _name: String = "empty",
                       _rows: Int = 3,
                       _cols: Int = 3,
                       _iconSize: Int = screenMinWidth / _cols - ((_cols) * 60),
                       _space: Int = 50,
                       pro: Boolean = false,
                       _items: MutableList<Launchable> = mutableListOf(),
                       scrollable: Boolean = false,
                       applicationsManager: ApplicationsManager
) : HistoryLauncher(screenMinWidth, id, _name, _rows, _cols, _iconSize, _space, pro, _items, scrollable, applicationsManager) {

    override fun sortList(stats: MutableList<UsagePac>) {
        if(stats.size > 1) {
            // Sorts the caller's list in place; an entry whose stats is null throws through !!.
            stats.sortByDescending { it.stats!!.totalTimeInForeground }
        }
    }
}

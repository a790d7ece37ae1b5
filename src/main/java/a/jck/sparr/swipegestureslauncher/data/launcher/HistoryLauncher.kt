/*
 * Builds the app list from appMan.getUsageStats, dropping hidden packages and, when
 * appMan.hideLaunchers is set, other launchers. openLauncher splits the entries by whether they
 * have usage stats and lets sortList order the first group. It stores the joined result in
 * listPrev, which getItem and getItemsSize read by position. Subclasses change only the ordering,
 * by overriding sortList.
 */
package a.jck.sparr.swipegestureslauncher.data.launcher

import a.jck.sparr.swipegestureslauncher.data.UsagePac
import a.jck.sparr.swipegestureslauncher.data.launchable.EmptyAction
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchAppAction
import a.jck.sparr.swipegestureslauncher.data.launchable.Launchable
import a.jck.sparr.swipegestureslauncher.data.manager.ApplicationsManager
import a.jck.sparr.swipegestureslauncher.data.manager.HiddenApps

import android.util.TimingLogger

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

open class HistoryLauncher(screenMinWidth: Int,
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
        Launcher(screenMinWidth, id, _name, _rows, _cols, _iconSize, _space, pro, _items, scrollable, applicationsManager) {

    /**
     * Excluded from serialization. While it is null, getItem throws and getItemsSize reports 0.
     */
    @Transient
    private var listPrev: MutableList<UsagePac>? = mutableListOf()

    override val isCustom = false

    override fun openLauncher(hiddenApps: HiddenApps) {
        val single = Single.fromCallable {
            Timber.d("jsp open ${javaClass.simpleName} launcher")
            val tl = TimingLogger("sj", "methodA")
            val hideLaunchers = appMan.hideLaunchers
            val list = appMan.getUsageStats()
                    .filter { !hiddenApps.isHidden(it.pac.packName) }
                    .filter { !hideLaunchers || !appMan.isLauncher(it.pac.packName) }
                    .toMutableList()
            // Apps with usage stats are sorted and placed before those without
            val stats = mutableListOf<UsagePac>()
            // Entries without stats keep their getUsageStats order after the sorted group. For A
            // (stats), B (none) and C (stats), the result is A and C in sortList's order, then B.
            val miss = mutableListOf<UsagePac>()
            list.forEach { if (it.stats != null) stats.add(it) else miss.add(it) }
            sortList(stats)
            list.clear()
            list.addAll(stats)
            list.addAll(miss)
            // list is a fresh local list, so readers stay on the old list until the new one is
            // complete.
            listPrev = list
            tl.addSplit("get stats")
            tl.dumpToLog()
        }
        if (listPrev.isNullOrEmpty()) {
            Timber.d("jsp sync update ${javaClass.simpleName} list")
            // The first open runs on the calling thread, so listPrev is filled before openLauncher
            // returns.
            single.subscribe()
        } else {
            Timber.d("jsp async update ${javaClass.simpleName} list")
            single.subscribeOn(Schedulers.io()).subscribe()
        }
    }

    override fun getItem(position: Int): Launchable {
        val listPrev = listPrev
        return if (listPrev != null) {
            if (position < listPrev.size) {
                LaunchAppAction(listPrev[position].pac)
            } else EmptyAction()
        } else
            throw IllegalStateException("getItem called before list initialization")
    }

    override fun getItemsSize(): Int {
        return listPrev?.size ?: 0
    }

    /**
     * Leaves stats in getUsageStats order; overrides may reorder it in place.
     */
    open fun sortList(stats: MutableList<UsagePac>) {}
}

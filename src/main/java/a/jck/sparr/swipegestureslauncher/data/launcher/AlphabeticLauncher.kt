/*
 * Lists installed apps in the order getInstalledAppsX returns them. It drops hidden packages and,
 * when appMan.hideLaunchers is set, other launchers. openLauncher rebuilds the list, and getItem
 * and getItemsSize read it by position, so openLauncher must run before items are shown. Positions
 * past the end yield EmptyAction.
 */
package a.jck.sparr.swipegestureslauncher.data.launcher

import a.jck.sparr.swipegestureslauncher.data.Pac
import a.jck.sparr.swipegestureslauncher.data.launchable.EmptyAction
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchAppAction
import a.jck.sparr.swipegestureslauncher.data.launchable.Launchable
import a.jck.sparr.swipegestureslauncher.data.manager.ApplicationsManager
import a.jck.sparr.swipegestureslauncher.data.manager.HiddenApps

import android.util.TimingLogger

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

/**
 * With the defaults, a screen width of 1080 gives an icon size of 1080 / 3 - 3 * 60 = 180.
 */
class AlphabeticLauncher(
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
        am: ApplicationsManager) : Launcher(screenMinWidth, id, _name, _rows, _cols, _iconSize, _space, pro, _items, scrollable, am) {
    /**
     * Excluded from serialization; it holds only the result of the last openLauncher call.
     */
    @Transient
    private var list: MutableList<Pac> = mutableListOf()

    override val isCustom = false

    override fun openLauncher(hiddenApps: HiddenApps) {
        val single = Single.fromCallable {
            Timber.d("jsp open recents launcher")
            val tl = TimingLogger("sj", "methodA")
            val hideLaunchers = appMan.hideLaunchers
            // The filtered list is built first and assigned afterwards, so readers keep the old
            // list until filtering finishes.
            list = appMan.getInstalledAppsX()
                    .filter { !hiddenApps.isHidden(it.packName) }
                    .filter { !hideLaunchers || !appMan.isLauncher(it.packName) }
                    .toMutableList()
            tl.addSplit("get installed")
            tl.dumpToLog()
        }
        // Refresh in the background once a list is already shown, otherwise load it synchronously
        if (list.isNotEmpty()) {
            single.subscribeOn(Schedulers.io()).subscribe()
        } else {
            // Without subscribeOn, the callable runs on the calling thread, so the list is filled
            // before openLauncher returns.
            single.subscribe()
        }
    }

    override fun getItem(position: Int): Launchable {
        // The local copy keeps the bounds check and the index on the same list even if
        // openLauncher swaps it meanwhile.
        val list = list
        return if (position < list.size) {
            LaunchAppAction(list[position])
        } else EmptyAction()
    }

    override fun getItemsSize(): Int {
        return list.size
    }
}

/*
 * Holds the installed shortcuts for a shortcut picker, mirroring the app picker. The constructor
 * subscribes to getInstalledShortcuts, appends the result to shortcuts and sorts it by label.
 * searchShortcuts passes the request to shortcutsSearchManager.filterList and emits the filtered
 * list to onSearchShortcuts observers. chosen forwards the picked Shortcut to onChosen observers.
 */
package a.jck.sparr.swipegestureslauncher.data.actionchooser

import a.jck.sparr.swipegestureslauncher.data.Shortcut
import a.jck.sparr.swipegestureslauncher.data.manager.ApplicationsManager
import a.jck.sparr.swipegestureslauncher.data.manager.ShortcutsSearchManager
import a.jck.sparr.swipegestureslauncher.utils.onIO

import android.graphics.drawable.Drawable

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import timber.log.Timber

class ShortcutChooser(val applicationsManager: ApplicationsManager) {
    val shortcuts : MutableList<Shortcut> = mutableListOf()
    private val shortcutsSearchManager = ShortcutsSearchManager(shortcuts)

    init {
        // The list fills only when this emission arrives, so size() reports 0 until the shortcuts
        // are loaded.
        applicationsManager.getInstalledShortcuts().onIO()
                .subscribe({ it ->
                    shortcuts.addAll(it)
                    if (shortcuts.size > 1)
                        shortcuts.sortBy { it.label }
                })
    }

    /**
     * Both subjects replay nothing, so a subscriber added after an emission never sees it.
     */
    private val evSearchShortcuts = PublishSubject.create<List<Shortcut>>()
    private val evChosen = PublishSubject.create<Shortcut>()


    fun getIcon(name : String) : Single<Drawable>{
        return applicationsManager.getIcon(name)
    }

    fun size() : Int{
        return shortcuts.size
    }

    fun onSearchShortcuts() : Observable<List<Shortcut>>{
        return evSearchShortcuts
    }

    fun searchShortcuts(searchRequest : String){
        Timber.d("jsp searching app with " + searchRequest)

        val list : List<Shortcut> = shortcutsSearchManager.filterList(searchRequest)
        evSearchShortcuts.onNext(list)
    }

    fun onChosen() : Observable<Shortcut>{
        return evChosen
    }

    fun chosen(shortcut: Shortcut){
        evChosen.onNext(shortcut)
    }
}

/*
 * Holds the ordered list of launchers, gives new ones ids, and broadcasts removal, restore,
 * settings and selection events through RxJava PublishSubjects. The constructor runs initX, which
 * binds context, width and ApplicationsManager to every launcher and builds fresh subjects, so
 * subscriptions made through the on-methods only see events emitted afterwards. remove keeps the
 * last removed launcher so restoreRemoved can undo one removal.
 */
package a.jck.sparr.swipegestureslauncher.data.manager

import a.jck.sparr.swipegestureslauncher.data.launcher.Launcher

import android.content.Context

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import timber.log.Timber

class LaunchersManager(
   @Transient var  context: Context,
   @Transient var applicationsManager: ApplicationsManager
)  {
    /**
     * getLauncherByPos indexes this list by position; ids stay fixed while positions shift on
     * remove and restore.
     */
    val list: MutableList<Launcher> = ArrayList()

    @Transient var screenMinWidth: Int = 500
    @Transient private lateinit var evLauncherRemoved: PublishSubject<Int>
    @Transient private lateinit var evLauncherRestored: PublishSubject<Int>
    @Transient private lateinit var evOpenSettings: PublishSubject<Int>
    @Transient private lateinit var evChosen: PublishSubject<Launcher>
    @Transient var removedLauncher: Launcher? = null
    @Transient var keyLauncherId: String = ""
    @Transient var lMostused: Int = 0
    @Transient var lRecent: Int = 0
    @Transient var lAlphabetic: Int = 0
    @Transient var definedLaunchers: Int = 0

    /**
     * Runs after the property initializers above, so list is still empty here and only the
     * subjects and defaults take effect.
     */
    init {
        initX(context, screenMinWidth, applicationsManager)
    }



    // Highest id in use, never below 40
    private val nextId: Int
        get() {
            val ids = list.map { launcher ->
                launcher.id
            }
            // Needs at least one launcher: on an empty list max() returns null and the !! throws.
            val maxId = ids.max()!!
            return if (maxId <= 40) 40 else maxId
        }

    fun getNameById(id: Int): String {
        return getLauncherById(id).name
    }

    fun getLauncherById(id: Int): Launcher {
        // Zero or a negative id fails at once; no match and a duplicated id also throw.
        if (id <= 0) throw IllegalArgumentException("getNameById no such id!")
        val matches = list.filter { launcher -> launcher.id == id }
        if (matches.isEmpty()) throw IllegalArgumentException("getNameById no such id!")
        if (matches.size > 1) throw IllegalStateException("getNameById " + matches.size + " _items have one id!")
        return matches[0]
    }

    fun add(name: String): Int {
        // Ids 1, 2, 3 give 40 from nextId, so the new launcher gets 41; a highest id of 45 gives
        // 46.
        val newId = nextId + 1
        val launcher = Launcher(screenMinWidth, newId, name, appMan = applicationsManager)
        list.add(launcher)
        return newId
    }

    fun getLauncherByPos(pos: Int): Launcher {
        return list[pos]
    }

    fun getCustom(): List<Launcher> {
        return list.filter { launcher ->
            launcher.isCustom
        }
    }

    fun nextCustomLauncherNumber(): Int {
        // With 5 launchers and definedLaunchers 3, this gives 4.
        return list.size - definedLaunchers + 2
    }

    fun getLaunchersList(): List<Launcher> {
        return list
    }

    fun remove(id: Int) {
        removedLauncher = getLauncherById(id)
        Timber.v("jsp before remove")
        list.forEach {
            Timber.v("jsp ${it.id}: ${it.name}")
        }
        // Only the latest removal is kept; a second remove overwrites removedLauncher, so the
        // earlier one can no longer be restored.
        list.remove(removedLauncher!!)
        Timber.v("jsp after remove")
        list.forEach {
            Timber.v("jsp ${it.id}: ${it.name}")
        }
        Timber.v("jsp removed=${removedLauncher}")
        // Emitted after the list changes, so subscribers already see the launcher gone.
        launcherRemoved(id)
    }

    fun onLauncherRemoved(): Observable<Int> {
        return evLauncherRemoved
    }

    private fun launcherRemoved(id: Int) {
        evLauncherRemoved.onNext(id)
    }

    fun restoreRemoved() {
        Timber.d("jsp restore removed")
        if (removedLauncher != null) {
            // Re-added at the end of the list, not at its old position.
            list.add(removedLauncher!!)
            launcherRestored(removedLauncher!!.id)
            removedLauncher = null
        }
    }

    fun onLauncherRestored(): Observable<Int> {
        return evLauncherRestored
    }

    private fun launcherRestored(id: Int) {
        evLauncherRestored.onNext(id)
    }

    fun onOpenSettings(): Observable<Int> {
        return evOpenSettings
    }

    fun openSettings(id: Int) {
        Timber.d("jsp open settings of launcher#" + id + " event")
        evOpenSettings.onNext(id)
    }

    fun onChosen(): Observable<Launcher> {
        return evChosen
    }

    fun chosen(launcher: Launcher) {
        evChosen.onNext(launcher)
    }


    /**
     * Calling this again replaces the subjects, so earlier subscribers stop receiving events and
     * must subscribe again.
     */
    fun initX(context: Context, screenWidth: Int, applicationsManager: ApplicationsManager) {
        this.context = context
        this.screenMinWidth = screenWidth
        this.applicationsManager = applicationsManager
        list.forEach {
            it.initX(applicationsManager)
            it.screenMinWidth = screenWidth
        }
        keyLauncherId = "keyLauncherId"
        lAlphabetic = 4
        lRecent = 1
        lMostused = 2
        definedLaunchers = 3
        removedLauncher = null
        evLauncherRemoved = PublishSubject.create<Int>()
        evLauncherRestored = PublishSubject.create<Int>()
        evOpenSettings = PublishSubject.create<Int>()
        evChosen = PublishSubject.create<Launcher>()
    }

    fun setDefaultIconSize(size: Int) {
        Timber.d("jsp setting icon size $size px")
        list.forEach {
            it.iconSize = size
        }
    }
}

/*
 * Builds a recency-ordered list of apps and walks a cyclic stack over it to pick the next or
 * previous app. Each walk first rebuilds the list through getApps. getApps takes usage data from
 * ApplicationsManager and drops hidden apps, plus launchers when hideLaunchers is on. nextApp and
 * prevApp are set as side effects of the walk, alongside the returned app.
 */
package a.jck.sparr.swipegestureslauncher.data.manager

import a.jck.sparr.swipegestureslauncher.data.Pac
import a.jck.sparr.swipegestureslauncher.data.UsagePac
import a.jck.sparr.swipegestureslauncher.utils.CyclicStack

import android.os.Build
import android.support.annotation.RequiresApi

class AppUsageManager(@Transient val applicationsManager: ApplicationsManager) {

    @Transient
    var nextApp: Pac? = null
    @Transient
    var prevApp: Pac? = null

    @Transient
    private val appStack: CyclicStack<UsagePac> = CyclicStack()
    @Transient
    private var list = mutableListOf<UsagePac>()

    // Peeks at the neighbours of the returned app, then moves the stack back onto it
    fun getNextInStack(hidden: HiddenApps): Pac? {
        val apps = getApps(hidden)
        // The walk makes five calls, three prevVal and two nextVal. next is kept from the first
        // call; the others only fill nextApp and prevApp.
        val next = appStack.prevVal(apps)?.pac
        nextApp = appStack.prevVal(apps)?.pac
        appStack.nextVal(apps)?.pac

        prevApp = appStack.nextVal(apps)?.pac
        appStack.prevVal(apps)?.pac

        return next
    }

    fun getPrevInStack(hidden: HiddenApps): Pac? {
        val apps = getApps(hidden)
        // Mirrors getNextInStack with nextVal and prevVal swapped, so here nextApp comes from
        // nextVal.
        val prev = appStack.nextVal(apps)?.pac
        nextApp = appStack.nextVal(apps)?.pac
        appStack.prevVal(apps)?.pac

        prevApp = appStack.prevVal(apps)?.pac
        appStack.nextVal(apps)?.pac

        return prev
    }

    // Most recently used apps first, then up to stackSize apps without usage data
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getApps(hidden: HiddenApps): MutableList<UsagePac> {
        val hideL = applicationsManager.hideLaunchers
        applicationsManager.getUsageStats()
                .filter { ! hidden.isHidden(it.pac.packName) }
                .filter { ! (hideL && applicationsManager.isLauncher(it.pac.packName)) }
                .run { list = this.toMutableList() }

        val stats = mutableListOf<UsagePac>()
        val noStats = mutableListOf<UsagePac>()
        list.forEach {
            if(it.stats != null) {
                stats.add(it)
            } else {
                noStats.add(it)
            }
        }

        if(stats.size > 1) {
            stats.sortByDescending { it.stats!!.lastTimeUsed }
        }


        // Example: three apps with stats, eight without and stackSize 5 give the three newest by
        // lastTimeUsed, then the first five without stats, in ApplicationsManager's label order.
        list = stats
        list.addAll(noStats.take(applicationsManager.stackSize))

        return list.toMutableList()
    }
}

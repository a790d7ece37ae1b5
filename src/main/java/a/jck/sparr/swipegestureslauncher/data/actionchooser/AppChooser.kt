/*
 * Holds the installed apps for an app picker and relays search results and the user's pick as
 * RxJava events. The constructor loads and label-sorts the apps. searchApps filters them through
 * appsSearchManager and emits the result to onSearchApps observers. chosen forwards a Pac to
 * onChosen observers.
 */
package a.jck.sparr.swipegestureslauncher.data.actionchooser

import a.jck.sparr.swipegestureslauncher.data.Pac
import a.jck.sparr.swipegestureslauncher.data.manager.ApplicationsManager
import a.jck.sparr.swipegestureslauncher.data.manager.AppsSearchManager
import a.jck.sparr.swipegestureslauncher.utils.onIO

import android.graphics.drawable.Drawable

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import timber.log.Timber

class AppChooser(val applicationsManager: ApplicationsManager) {
    val apps = mutableListOf<Pac>()
    private val appsSearchManager = AppsSearchManager(apps)

    init {
        // The list fills only when this emission arrives, so until then apps is empty and size()
        // returns 0.
        applicationsManager.getInstalledApps()
                .onIO()
                .subscribe({ it ->
                    apps.addAll(it)
                    if (apps.size > 1) {
                        apps.sortBy { it.label }
                    }
                })
    }

    /**
     * A PublishSubject delivers only items emitted after subscription, so observers must subscribe
     * before searchApps or chosen is called, or they miss that event.
     */
    private val evSearchApps = PublishSubject.create<List<Pac>>()
    private val evChosen = PublishSubject.create<Pac>()


    fun getIcon(name : String) : Single<Drawable>{
        return applicationsManager.getIcon(name)
    }

    fun size() : Int{
        return apps.size
    }

    fun onSearchApps() : Observable<List<Pac>>{
        return evSearchApps
    }

    fun searchApps(searchRequest : String){
        Timber.d("jsp searching app with " + searchRequest)

        val list : List<Pac> = appsSearchManager.filterList(searchRequest)
        evSearchApps.onNext(list)
    }

    fun onChosen() : Observable<Pac>{
        return evChosen
    }

    fun chosen(pac : Pac){
        Timber.d("jsp app chosen " + pac)
        evChosen.onNext(pac)
    }

}

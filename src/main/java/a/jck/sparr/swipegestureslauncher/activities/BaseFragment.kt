/*
 * Base fragment that takes the shared Model from App in onCreate and collects Rx subscriptions
 * from subclasses through add. Those subscriptions are cleared both when the view is destroyed and
 * when the fragment is destroyed, and the destroyed fragment is then handed to LeakCanary's
 * RefWatcher.
 */
package a.jck.sparr.swipegestureslauncher.activities

import a.jck.sparr.swipegestureslauncher.App
import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.utils.clearUi

import android.os.Bundle
import android.support.v4.app.Fragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import timber.log.Timber

open class BaseFragment : Fragment() {
    lateinit var model: Model
    /**
     * Only clear() is called on this container, never dispose(), so it stays usable and
     * subscriptions added after a recreated view are still tracked.
     */
    private val _compositeDisposable = CompositeDisposable()

    fun add(disposable: Disposable) {
        _compositeDisposable.add(disposable)
        Timber.v("jsp ${javaClass.simpleName} subscription added")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.v("jsp ${javaClass.simpleName} onCreate")
        // The fragment is attached during onCreate; if activity were null here, the !! would
        // throw.
        model = (activity!!.applicationContext as App).model
    }

    override fun onPause() {
        super.onPause()
        Timber.v("jsp ${javaClass.simpleName} onPause")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.v("jsp ${javaClass.simpleName} onDestroy")
        _compositeDisposable.clear()
        clearUi()
        Timber.d("jsp ${javaClass.simpleName} subscriptions cleared")
        val activity = activity
        // The fragment may already be detached, and then no leak watch is registered.
        if (activity != null) {
            App.getRefWatcher(activity).watch(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.v("jsp ${javaClass.simpleName} onDestroyView")
        _compositeDisposable.clear()
        clearUi()
    }

    override fun onResume() {
        super.onResume()
        Timber.v("jsp ${javaClass.simpleName} onResume")

    }

}

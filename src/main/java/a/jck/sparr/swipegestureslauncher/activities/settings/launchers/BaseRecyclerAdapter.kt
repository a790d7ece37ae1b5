/*
 * Base adapter that remembers the RecyclerView it is attached to and collects Rx disposables, so
 * that both are released together on detach. Subclasses register subscriptions through add and may
 * read recycler, which is null before the first attach and again after each detach.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings.launchers

import a.jck.sparr.swipegestureslauncher.utils.clearView
import android.support.v7.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseRecyclerAdapter<T : RecyclerView.ViewHolder> : RecyclerView.Adapter<T>() {

    /**
     * Disposables cleared when the adapter is detached from its RecyclerView
     */
    private val disposables = CompositeDisposable()

    protected var recycler: RecyclerView? = null
        private set


    /**
     * Adds a disposable to be cleared on detach
     */
    fun add(disp: Disposable): Boolean = disposables.add(disp)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recycler = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        disposables.clear()
        // Uses the stored reference rather than the parameter, so nothing is cleared if the
        // adapter was never attached.
        recycler?.clearView()
        recycler = null
    }
}

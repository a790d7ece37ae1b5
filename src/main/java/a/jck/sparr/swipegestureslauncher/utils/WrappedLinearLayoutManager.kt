/*
 * Subclasses LinearLayoutManager so that an IndexOutOfBoundsException thrown while laying out
 * children is logged and swallowed rather than propagated.
 */
package a.jck.sparr.swipegestureslauncher.utils

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log

/** Wrapper for LinearLayoutManager for avoid IndexOutOfBounds*/
class WrappedLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context) : super(context)
    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            // When caught, this layout pass ends partway, and only the log entry records it; other
            // exception types still propagate.
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("jsp", "meet a IOOBE in RecyclerView")
        }

    }
}

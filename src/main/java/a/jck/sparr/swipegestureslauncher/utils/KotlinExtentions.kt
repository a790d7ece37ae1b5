package a.jck.sparr.swipegestureslauncher.utils

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun View.clearView() {
    // The first matching branch wins, so each view gets only one type-specific cleanup before its
    // listeners are removed; a Toolbar is a ViewGroup, so it is matched first and clears both.
    when (this) {
        is Toolbar -> {
            clear()
            setNavigationOnClickListener(null)
        }
        is ViewGroup -> clear()
        is ImageView -> clearDrawables()
        is TextView -> {
            text = null
        }
    }

    clearListeners()
}

fun ViewGroup.clear() {
    // Recurses depth-first, so every descendant is cleared before this group's own listeners are
    // removed.
    for (i in 0 until this.childCount) {
        this.getChildAt(i).clearView()
    }
}

fun ImageView.clearDrawables() {
    setImageDrawable(null)
    setImageResource(0)
    setImageURI(null)
}

fun View.clearListeners() {
    setOnLongClickListener(null)
    setOnTouchListener(null)
    setOnClickListener(null)
    setOnKeyListener(null)
    setOnDragListener(null)
}

fun Fragment.clearUi() {
    view?.clearView()
}

fun Activity.clearUi() {
    findViewById<View>(android.R.id.content)?.clearView()
}

/**
 * Subscription work runs on the IO scheduler and results arrive on the main thread, so subscribers
 * may touch views.
 */
fun <T> Single<T>.onIO(): Single<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/*
 * Turns a view's touch stream into an Observable of swipe directions. Each touch event goes to a
 * GestureDetector, and its GestureListener pushes directions onto a PublishSubject, so subscribers
 * see only swipes made after they subscribe.
 */
package a.jck.sparr.swipegestureslauncher.service

import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    fun onSwipe(): Observable<TriggersManager.Companion.Directions> {
        return evSwipe
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }
    @Transient private val evSwipe: PublishSubject<TriggersManager.Companion.Directions> = PublishSubject.create()
    private val gestureDetector: GestureDetector

    companion object {
        /**
         * The distance is in pixels and the velocity in pixels per second, kept small so short
         * flicks count.
         */
        val SWIPE_DISTANCE_THRESHOLD = 3
        val SWIPE_VELOCITY_THRESHOLD = 3
    }

    /**
     * This block runs after evSwipe is set because Kotlin initialises in declaration order; moving
     * it above that field would hand GestureListener a null subject.
     */
    init {
        gestureDetector = GestureDetector(context, GestureListener(evSwipe))
    }
}

/*
 * Turns a finished fling into a swipe direction and pushes it onto the subject that
 * OnSwipeTouchListener shares. The dominant axis picks the direction, and the fling must pass both
 * the distance and the velocity threshold on that axis.
 */
package a.jck.sparr.swipegestureslauncher.service

import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import a.jck.sparr.swipegestureslauncher.service.OnSwipeTouchListener.Companion.SWIPE_DISTANCE_THRESHOLD
import a.jck.sparr.swipegestureslauncher.service.OnSwipeTouchListener.Companion.SWIPE_VELOCITY_THRESHOLD
import android.view.GestureDetector
import android.view.MotionEvent
import io.reactivex.subjects.PublishSubject

class GestureListener(
        private val evSwipe: PublishSubject<TriggersManager.Companion.Directions>
): GestureDetector.SimpleOnGestureListener() {

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val distanceX = e2.x - e1.x
        val distanceY = e2.y - e1.y
        // Example: a move from x=100,y=200 to x=150,y=190 gives distanceX 50 and distanceY -10, so
        // with velocityX above 3 it emits RIGHT. Equal absolute distances match neither branch and
        // return false.
        if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
            if (distanceX > 0)
                evSwipe.onNext(TriggersManager.Companion.Directions.RIGHT)
            else
                evSwipe.onNext(TriggersManager.Companion.Directions.LEFT)
            return true
        }
        else if (Math.abs(distanceY) > Math.abs(distanceX) && Math.abs(distanceY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
            // Screen y grows downward, so a positive distanceY is a downward swipe.
            if (distanceY > 0)
                evSwipe.onNext(TriggersManager.Companion.Directions.DOWN)
            else
                evSwipe.onNext(TriggersManager.Companion.Directions.UP)
            return true
        }
        return false
    }

    /**
     * Claiming the down event makes onTouch return true for it, so the view keeps receiving the
     * rest of the gesture and onFling can fire.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }
}

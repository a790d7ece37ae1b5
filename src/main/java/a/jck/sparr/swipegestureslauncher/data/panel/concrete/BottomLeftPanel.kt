/*
 * Describes the bottom-left swipe panel: a fixed panel name, a scaleX of -1, and a gravity that
 * always keeps the LEFT flag. Each gravity change is pushed through evGravityChanged.
 */
package a.jck.sparr.swipegestureslauncher.data.panel.concrete

import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import a.jck.sparr.swipegestureslauncher.data.panel.abstr.VerticalPanel
import android.view.Gravity

class BottomLeftPanel(_color: String, _opacity: Int, _width: Int, _height: Int, _vibro: Boolean, _enabled: Boolean) :
        VerticalPanel(_color, _opacity, _width, _height, _vibro, _enabled) {
    override val scaleX: Int
        get() = -1

    override var name: TriggersManager.Companion.PanelNames = TriggersManager.Companion.PanelNames.BOTTOM_LEFT

    override var gravity: Int = Gravity.BOTTOM or Gravity.LEFT
        set(value) {
            // Assigning Gravity.TOP stores TOP or LEFT, which gravityName reports as "top".
            field = value or Gravity.LEFT
            evGravityChanged.onNext(gravity)
        }

    override var gravityName: String
        get() = when(gravity) {
                    Gravity.BOTTOM or Gravity.LEFT -> "bottom"
                    Gravity.CENTER_VERTICAL or Gravity.LEFT -> "center"
                    Gravity.TOP or Gravity.LEFT -> "top"
                    else -> "error"
        }
        set(value) {}
}

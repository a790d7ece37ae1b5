/*
 * Describes the top-right swipe panel: scaleX 1, a default gravity of TOP or RIGHT, and a setter
 * that keeps the RIGHT flag and emits each change on evGravityChanged.
 */
package a.jck.sparr.swipegestureslauncher.data.panel.concrete

import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import a.jck.sparr.swipegestureslauncher.data.panel.abstr.VerticalPanel
import android.view.Gravity

class TopRightPanel(_color: String, _opacity: Int, _width: Int, _height: Int, _vibro: Boolean, _enabled: Boolean) :
        VerticalPanel(_color, _opacity, _width, _height, _vibro, _enabled) {
    override val scaleX: Int
        get() = 1

    override var name: TriggersManager.Companion.PanelNames = TriggersManager.Companion.PanelNames.TOP_RIGHT

    override var gravity: Int = Gravity.TOP or Gravity.RIGHT
        set(value) {
            // Assigning Gravity.TOP stores TOP or RIGHT, read as "top"; assigning LEFT stores LEFT
            // or RIGHT, which matches no branch of gravityName.
            field = value or Gravity.RIGHT
            evGravityChanged.onNext(gravity)
        }

    override var gravityName: String
        get() = when(gravity){
                    Gravity.BOTTOM or Gravity.RIGHT -> "bottom"
                    Gravity.CENTER_VERTICAL or Gravity.RIGHT -> "center"
                    Gravity.TOP or Gravity.RIGHT -> "top"
                    else -> ""
        }
        set(value){}
}

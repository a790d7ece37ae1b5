/*
 * Describes the bottom-right swipe panel: scaleX 1, a fixed panel name, and a gravity that always
 * keeps the RIGHT flag. Each change is emitted on evGravityChanged.
 */
package a.jck.sparr.swipegestureslauncher.data.panel.concrete

import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import a.jck.sparr.swipegestureslauncher.data.panel.abstr.VerticalPanel
import android.view.Gravity

class BottomRightPanel(_color: String, _opacity: Int, _width: Int, _height: Int, _vibro: Boolean, _enabled: Boolean) :
        VerticalPanel(_color, _opacity, _width, _height, _vibro, _enabled) {
    override val scaleX: Int
        get() = 1

    override var name: TriggersManager.Companion.PanelNames = TriggersManager.Companion.PanelNames.BOTTOM_RIGHT

    override var gravity: Int = Gravity.BOTTOM or Gravity.RIGHT
        set(value) {
            // Assigning Gravity.CENTER_VERTICAL stores CENTER_VERTICAL or RIGHT, which gravityName
            // reads as "center"; the emitted value is this stored one, not the argument.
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

/*
 * Describes the top-left swipe panel: scaleX -1, a default gravity of TOP or LEFT, and a setter
 * that keeps the LEFT flag and emits each change on evGravityChanged.
 */
package a.jck.sparr.swipegestureslauncher.data.panel.concrete

import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import a.jck.sparr.swipegestureslauncher.data.panel.abstr.VerticalPanel
import android.view.Gravity

class TopLeftPanel(_color: String, _opacity: Int, _width: Int, _height: Int, _vibro: Boolean, _enabled: Boolean) :
        VerticalPanel(_color, _opacity, _width, _height, _vibro, _enabled) {
    override val scaleX: Int
        get() = -1

    override var gravity: Int = Gravity.TOP or Gravity.LEFT
        set(value) {
            // Assigning Gravity.BOTTOM stores BOTTOM or LEFT, which gravityName reports as
            // "bottom".
            field = value or Gravity.LEFT
            evGravityChanged.onNext(gravity)
        }

    override var gravityName: String
        get() = when(gravity){
                    Gravity.BOTTOM or Gravity.LEFT -> "bottom"
                    Gravity.CENTER_VERTICAL or Gravity.LEFT -> "center"
                    Gravity.TOP or Gravity.LEFT -> "top"
                    else -> ""
        }
        set(value){}

    override var name: TriggersManager.Companion.PanelNames = TriggersManager.Companion.PanelNames.TOP_LEFT
}

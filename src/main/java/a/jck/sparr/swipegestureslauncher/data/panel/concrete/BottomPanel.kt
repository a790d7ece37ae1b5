/*
 * Describes the bottom swipe panel: rotation 90, scaleX 1, and a gravity that always keeps the
 * BOTTOM flag, so only its horizontal placement varies. Each gravity assignment is emitted on
 * evGravityChanged after the flag is added.
 */
package a.jck.sparr.swipegestureslauncher.data.panel.concrete

import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import a.jck.sparr.swipegestureslauncher.data.panel.abstr.HorizontalPanel
import android.view.Gravity

class BottomPanel(_color: String, _opacity: Int, _width: Int, _height: Int, _vibro: Boolean, _enabled: Boolean) :
        HorizontalPanel(_color, _opacity, _width, _height, _vibro, _enabled) {
    override val rotation: Int
        get() = 90

    override val scaleX: Int
        get() = 1

    override var name: TriggersManager.Companion.PanelNames = TriggersManager.Companion.PanelNames.BOTTOM

    override var gravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        set(value) {
            // Assigning Gravity.LEFT stores LEFT or BOTTOM, which gravityName reads as "left".
            field = value or Gravity.BOTTOM
            evGravityChanged.onNext(gravity)
        }

    override var gravityName: String
        get() = when(gravity){
                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL -> "center"
                    Gravity.LEFT or Gravity.BOTTOM -> "left"
                    Gravity.BOTTOM or Gravity.RIGHT -> "right"
                    else-> ""
                }
        set(value) {}
}

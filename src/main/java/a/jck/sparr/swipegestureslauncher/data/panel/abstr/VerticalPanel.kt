/*
 * Panel placed along the y axis: pos reads and writes posY, only posY changes reach onPosChanged,
 * and rotation is fixed at 0.
 */
package a.jck.sparr.swipegestureslauncher.data.panel.abstr

abstract class VerticalPanel(_color: String, _opacity: Int, _width: Int, _height: Int, _vibro: Boolean, _enabled: Boolean) : Panel(_color, _opacity, _width, _height, _vibro, _enabled) {
	override var posX: Int = 0
	override var posY: Int = 0
		set(y) {
			field = y
			evPosChanged.onNext(y)
		}
	override var pos: Int = 0
		get() = posY
		set(y) {
			field = y
			posY = y
		}
	override val rotation: Int = 0
}

/*
 * Panel placed along the x axis: pos reads and writes posX, and only posX changes are pushed to
 * onPosChanged, while posY is a plain field.
 */
package a.jck.sparr.swipegestureslauncher.data.panel.abstr

abstract class HorizontalPanel(_color: String, _opacity: Int, _width: Int, _height: Int, _vibro: Boolean, _enabled: Boolean) : Panel(_color, _opacity, _width, _height, _vibro, _enabled) {
	override var posX: Int = 0
		set(x) {
			field = x
			evPosChanged.onNext(x)
		}
	override var posY: Int = 0
	override var pos: Int = 0
		get() = posX
		set(x) {
			field = x
			posX = x
		}
}

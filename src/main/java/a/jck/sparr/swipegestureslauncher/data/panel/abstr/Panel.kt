/*
 * Base state for an on-screen panel: colour, opacity, size, vibration and enabled flags, each kept
 * in a private backing field. Each is exposed through a property whose setter stores the value and
 * then pushes it to a matching PublishSubject. Subclasses supply position, gravity, name and
 * orientation. initX builds the subjects during construction. Calling initX again swaps in fresh
 * subjects, so observables handed out earlier stop receiving events.
 */
package a.jck.sparr.swipegestureslauncher.data.panel.abstr

import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import android.graphics.Color
import android.widget.ImageView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

abstract class Panel(
		_color: String = "fa0000",
		_opacity: Int = 255,
		_width: Int = 10,
		_height: Int = 10,
		_vibro: Boolean = true,
		_enabled: Boolean = false,
		@Transient var view: ImageView? = null) {

	/**
	 * Six hex RGB digits without '#'. Alpha lives separately in _opacity, and the color getter
	 * glues the two together.
	 */
	var _color: String = _color
	private var _opacity: Int = _opacity
	/**
	 * Caps applied by the width getter. The stored _width may exceed it, and initX resets the cap
	 * to 100.
	 */
	@Transient var maxWidth: Int = 100
	private var _width: Int = _width
	@Transient var maxHeight: Int = 100
	private var _height: Int = _height
	private var _vibro: Boolean = _vibro
	private var _enabled: Boolean = _enabled

	abstract var pos: Int
	abstract var posX: Int
	abstract var posY: Int
	abstract var gravity: Int
	abstract var gravityName: String

	abstract var name: TriggersManager.Companion.PanelNames
	abstract val rotation: Int
	abstract val scaleX: Int

	/**
	 * initX has to run here because every setter below emits on a lateinit subject.
	 */
	init {
		Timber.v("jsp panel inited")
		initX()
	}

	@Suppress("MemberVisibilityCanBePrivate")
	fun initX() {
		maxWidth = 100
		maxHeight = 100
		evGravityChanged = PublishSubject.create()
		evPosChanged = PublishSubject.create()

		evEnable = PublishSubject.create()

		evVibrationChanged = PublishSubject.create()

		evHeightChanged = PublishSubject.create()
		evWidthChanged = PublishSubject.create()

		evOpacityChanged = PublishSubject.create()
		evColorChanged = PublishSubject.create()
	}

	/**
	 * Nothing in Panel itself emits on this subject.
	 */
	@Transient lateinit var evGravityChanged: PublishSubject<Int>

	fun onGravityChanged(): Observable<Int> = evGravityChanged


	var color: Int
		get() {
			// Builds #AARRGGBB from the two parts. For example, opacity 5 gives "5", padded to
			// "05", so with the default colour the result is "#05fa0000".
			var tmp = Integer.toHexString(_opacity)
			// pad the alpha to two hex digits
			for (i in tmp.length..1) tmp = "0$tmp"
			return Color.parseColor("#$tmp$_color")
		}
		set(x: Int) {
			// Splits an ARGB int back into its parts. For example, 0x0AFF0000 gives "aff0000",
			// padded to "0aff0000", so opacity becomes 10 and _color becomes "ff0000".
			var h: String = Integer.toHexString(x)
			// pad to eight hex digits (alpha + rgb)
			for (i in h.length..7) h = "0$h"
			_opacity = Integer.valueOf(h.substring(0, 2), 16)
			_color = h.substring(2)
			// Colour subscribers receive 0 and read color themselves. Opacity is announced too
			// because the alpha byte was overwritten.
			evColorChanged.onNext(0)
			evOpacityChanged.onNext(opacity)

		}
	/**
	 * Six-digit form, so parseColor treats the result as fully opaque.
	 */
	val pureColor: Int
		get() = Color.parseColor("#$_color")

	@Transient private lateinit var evColorChanged: PublishSubject<Int>


	fun onColorChanged(): Observable<Int> = evColorChanged

	@Transient private lateinit var evOpacityChanged: PublishSubject<Int>
	fun onOpacityChanged(): Observable<Int> = evOpacityChanged
	var opacity: Int
		get() = _opacity
		set(x) {
			_opacity = x
			evOpacityChanged.onNext(opacity)
		}

	@Transient private lateinit var evWidthChanged: PublishSubject<Int>
	fun onWidthChanged(): Observable<Int> = evWidthChanged
	var width: Int
		get() = if (_width > maxWidth) maxWidth else _width
		set(x) {
			// The raw value is kept, but the event carries the clamped width. For example, setting
			// 150 with maxWidth 100 emits 100.
			_width = x
			evWidthChanged.onNext(width)
		}

	@Transient private lateinit var evHeightChanged: PublishSubject<Int>
	fun onHeightChanged(): Observable<Int> = evHeightChanged
	var height: Int
		get() = if (_height > maxHeight) maxHeight else _height
		set(x) {
			// Emits the height clamped to maxHeight, as width does.
			_height = x
			evHeightChanged.onNext(height)
		}

	@Transient private lateinit var evVibrationChanged: PublishSubject<Boolean>
	fun onVibrationChanged(): Observable<Boolean> = evVibrationChanged
	var vibro: Boolean
		get() = _vibro
		set(x) {
			_vibro = x
			evVibrationChanged.onNext(vibro)
		}

	@Transient private lateinit var evEnable: PublishSubject<Boolean>
	fun onEnable(): Observable<Boolean> = evEnable
	var enabled: Boolean
		get() = _enabled
		set(x) {
			_enabled = x
			evEnable.onNext(enabled)
		}

	/**
	 * Left non-private so subclass position setters can emit on it.
	 */
	@Transient lateinit var evPosChanged: PublishSubject<Int>

	fun onPosChanged(): Observable<Int> = evPosChanged

}

/*
 * Builds a header widget with a label, a switch and a state text, all inflated from one layout and
 * exposed as view references. initLayout caches the three views; the text and state setters store
 * their value and write it through to the matching view, loadAttrs feeds the XML label into text,
 * and the color overrides tint both text views and the root background. Detaching clears all three
 * references.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.R

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Switch
import android.widget.TextView

class LabelHeaderSwitch : CompoundView, ColorizableBackground {
	override val label: String
	get() = textView!!.text as String
	var text: String = ""
	set(value) {
		field = value
		textView!!.text = value
	}
	var switch: Switch? = null
	/**
	 * The getter only returns the field; the setter writes through textState, so it throws if
	 * called before initLayout or after detach.
	 */
	var state: String = ""
	get() = field
	set(value) {
		field = value
		textState!!.text = value
	}
	var textState: TextView? = null
	var textView: TextView? = null

	constructor(context: Context) : super(context) {
	}


	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
	}

	constructor(context: Context,
	            attrs: AttributeSet,
	            defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
	}

	override fun initLayout() {
		val inflater: LayoutInflater = context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		inflater.inflate(a.jck.sparr.swipegestureslauncher.free.R.layout.w_label_header_switch, this)
		textView = findViewById(R.id.v_label) as TextView
		switch = findViewById<Switch>(R.id.v_switch)
		textState = findViewById(R.id.v_state)
	}

	override fun loadAttrs(attrs: AttributeSet) {
		val array = context.obtainStyledAttributes(attrs, R.styleable.Label, 0, 0)

		val labelText = array.getString(R.styleable.Label_label)
		if (labelText != null) {
			text = labelText
		}

		array.recycle()
	}

	override fun setTextColor(color: Int) {
		textView?.setTextColor(color)
		textState?.setTextColor(color)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		textState = null
		textView = null
		switch = null
	}

	override fun setBackground(color: Int) {
		findViewById<ConstraintLayout>(R.id.lhsRoot).setBackgroundColor(color)
	}
}

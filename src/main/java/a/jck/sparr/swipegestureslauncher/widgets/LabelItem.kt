/*
 * Builds a text item widget from an inflated layout, with its text set from the XML label
 * attribute or the text property and a border view looked up from the same layout. The text setter
 * writes through the view cached by initLayout, which detaching clears.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.R

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

class LabelItem : CompoundView {
	var text: String = ""
	set(value) {
		field = value
		textView!!.text = value
	}
	var border: View? = null
		get() = findViewById(R.id.v_border)
	private var textView: TextView? = null

	constructor(context: Context) : super(context)


	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
	}

	constructor(context: Context,
							attrs: AttributeSet,
							defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
	}

	override fun initLayout() {
		val inflater: LayoutInflater = context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		inflater.inflate(a.jck.sparr.swipegestureslauncher.free.R.layout.w_label, this)
		textView = findViewById(R.id.v_label) as TextView
	}

	override fun loadAttrs(attrs: AttributeSet) {
		val array = context.obtainStyledAttributes(attrs, R.styleable.Label, 0, 0)

		val labelText = array.getString(R.styleable.Label_label)
		if (labelText != null) {
			text = labelText
		}

		array.recycle()
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		textView = null
	}
}

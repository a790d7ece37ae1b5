/*
 * Builds a list item widget whose single text view comes from an inflated layout and is set from
 * the XML label attribute or the text property. initLayout must run before text is set, since the
 * setter writes through the cached view, and detaching clears that reference.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

class LabelIconItem : CompoundView {
	var text: String = ""
	set(value) {
		field = value
		textView!!.text = value
	}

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
		inflater.inflate(R.layout.w_label_icon_item, this)
		textView = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_label) as TextView
	}

	override fun loadAttrs(attrs: AttributeSet) {
		val array = context.obtainStyledAttributes(attrs, a.jck.sparr.swipegestureslauncher.R.styleable.Label, 0, 0)

		val labelText = array.getString(a.jck.sparr.swipegestureslauncher.R.styleable.Label_label)
		// With no label attribute, text keeps its empty default and the layout's text view is left
		// as inflated.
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

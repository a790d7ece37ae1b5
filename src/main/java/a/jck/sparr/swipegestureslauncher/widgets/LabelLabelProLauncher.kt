/*
 * Builds a row widget with a left label, a right settings text and a pro marker, all inflated from
 * one layout. initLayout caches the three text views; each property setter stores its value and
 * writes it straight into its view, and loadAttrs feeds the labelLeft and labelRight XML
 * attributes into label and settings. loadAttrs reads no attribute for the pro marker, which is
 * set through the pro property, and detaching clears all three view references.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

class LabelLabelProLauncher : CompoundView {
	var label: String = ""
	set(value) {
		field = value
		textLabel!!.text = value
	}
	var settings: String = ""
	get() = field
	set(value) {
		field = value
		textSettings!!.text = value
	}
	var pro: Boolean = false
	set(value) {
		field = value
		// true shows the pro string resource, false empties the marker; either way proLabel must
		// still be set, or the !! throws.
		if (value) {
			proLabel!!.text = resources.getString(R.string.pro)
		} else {
			proLabel!!.text = ""
		}
	}

	var textLabel: TextView? = null
	var textSettings: TextView? = null
	var proLabel: TextView? = null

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
		inflater.inflate(R.layout.w_label_label_pro_launcher, this)
		textLabel = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_labelLeft) as TextView
		textSettings = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_labelRight) as TextView
		proLabel = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_pro)
	}

	override fun loadAttrs(attrs: AttributeSet) {
		val array = context.obtainStyledAttributes(attrs, a.jck.sparr.swipegestureslauncher.R.styleable.LabelLabel, 0, 0)

		val labelText = array.getString(a.jck.sparr.swipegestureslauncher.R.styleable.LabelLabel_labelLeft)
		if (labelText != null) {
			label = labelText
		}
		// A missing labelRight leaves settings at its empty default.
		val labelRight = array.getString(a.jck.sparr.swipegestureslauncher.R.styleable.LabelLabel_labelRight)
		if (labelRight != null) {
			settings = labelRight
		}


		array.recycle()
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		textLabel = null
		textSettings = null
		proLabel = null
	}
}

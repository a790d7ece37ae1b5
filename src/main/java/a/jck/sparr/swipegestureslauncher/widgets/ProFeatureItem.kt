/*
 * Shows a header and a description text pair for one item: initLayout inflates the item layout,
 * and loadAttrs or callers set the two properties, whose setters push the text straight into the
 * inflated TextViews.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.R

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

class ProFeatureItem : CompoundView {

	// region *** CONSTRUCTOR ***
	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	/**
	 * The setter writes into v_header, so initLayout must have inflated the layout first, or the
	 * cast of a null view throws.
	 */
	var header: String = ""
		set(value) {
			field = value
			(findViewById(R.id.v_header) as TextView).text = field
		}
	var description: String = ""
		set(value) {
			field = value
			(findViewById(R.id.v_description) as TextView?)!!.text = field
		}


	override fun initLayout() {
		(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(a.jck.sparr.swipegestureslauncher.free.R.layout.w_pro_feature_item, this)
	}

	override fun loadAttrs(attrs: AttributeSet) {
		// labelLeft fills header and labelRight fills description. Absent attributes leave both empty.
		context.obtainStyledAttributes(attrs, R.styleable.LabelLabel, 0, 0)
		.apply {
			getString(R.styleable.LabelLabel_labelLeft)?.let{ header=it}
			getString(R.styleable.LabelLabel_labelRight)?.let{ description=it }

			recycle()
		}
	}

	// endregion
}

/*
 * Builds a label row for a submenu entry: the left TextView names the entry and the right one
 * shows the chosen value, both taken from a layout inflated into this view. Values come from the
 * LabelLabel attributes in XML or from the label and settings setters. Because loadAttrs calls
 * those setters, the TextViews found in initLayout must exist before attributes load.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.view.LayoutInflater
import android.util.AttributeSet
import android.widget.TextView

class LabelLabelSubmenu : CompoundView {
    private var textLabel: TextView? = null
    private var textChosen: TextView? = null

    var label: String = ""
        set(label) {
            field = label
            textLabel!!.text = label
        }

    var settings: String = ""
        set(value) {
            field = value
            // Writes into textChosen, so it only works between initLayout and
            // onDetachedFromWindow; outside that span the !! throws.
            textChosen!!.text = value
        }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        textChosen = null
        textLabel = null
    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun initLayout() {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.w_label_label_submenu, this)
        textLabel = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_labelLeft) as TextView
        textChosen = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_labelRight) as TextView
    }

    override fun loadAttrs(attrs: AttributeSet) {
        // Passing 0 for both default style arguments means only the XML attributes and the theme
        // supply values.
        val array = context.obtainStyledAttributes(
                attrs, a.jck.sparr.swipegestureslauncher.R.styleable.LabelLabel, 0, 0)
        // Null means the attribute was not set.
        val label = array.getString(a.jck.sparr.swipegestureslauncher.R.styleable.LabelLabel_labelLeft)
        if (label != null) {
            this.label = label
        }
        val labelRight = array.getString(a.jck.sparr.swipegestureslauncher.R.styleable.LabelLabel_labelRight)
        if (labelRight != null) {
            settings = labelRight
        }
        array.recycle()
    }
}

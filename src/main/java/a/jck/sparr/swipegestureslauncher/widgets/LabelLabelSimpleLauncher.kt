/*
 * Shows a row of two texts, a label on the left and a settings value on the right, inflated from a
 * layout into this view. Text arrives either from XML attributes in loadAttrs or from code through
 * the label and settings setters. Both routes write through the TextView references that
 * initLayout fills, so initLayout must run before either.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.view.LayoutInflater
import android.util.AttributeSet
import android.widget.TextView

class LabelLabelSimpleLauncher : CompoundView {
    private var textLabel: TextView? = null
    private var textSettings: TextView? = null

    var label: String = ""
        set(label) {
            field = label
            // Throws NullPointerException if initLayout has not run or the view has been detached,
            // since textLabel is null before initLayout and after onDetachedFromWindow.
            textLabel!!.text = label
        }

    var settings: String = ""
        set(value) {
            field = value
            textSettings!!.text = value
        }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        textLabel = null
        textSettings = null
    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun initLayout() {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.w_label_label_simple_launcher, this)
        textLabel = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_labelLeft) as TextView
        textSettings = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_labelRight) as TextView
    }

    override fun loadAttrs(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(
                attrs, a.jck.sparr.swipegestureslauncher.R.styleable.LabelLabel, 0, 0)
        val label = array.getString(a.jck.sparr.swipegestureslauncher.R.styleable.LabelLabel_labelLeft)
        if (label != null) {
            this.label = label
        }
        val labelRight = array.getString(a.jck.sparr.swipegestureslauncher.R.styleable.LabelLabel_labelRight)
        if (labelRight != null) {
            settings = labelRight
        }
        // Recycled only after both reads, because the TypedArray must not be used afterwards.
        array.recycle()
    }
}

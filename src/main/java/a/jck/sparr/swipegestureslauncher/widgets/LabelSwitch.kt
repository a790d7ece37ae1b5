/*
 * Pairs a text label with a Switch, both inflated from a layout into this view. The label can be
 * set from the Label XML attribute through loadAttrs or later through the text property. The
 * Switch is exposed as is, for callers to read or change.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.view.LayoutInflater
import android.util.AttributeSet
import android.widget.Switch
import android.widget.TextView

class LabelSwitch : CompoundView {
    var textView: TextView? = null
    var switch: Switch? = null

    var text: String = ""
        set(text) {
            field = text
            // Needs textView from initLayout; before initLayout or after onDetachedFromWindow the
            // !! throws NullPointerException.
            textView!!.text = text
        }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        textView = null
        switch = null
    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun initLayout() {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.w_label_switch, this)
        textView = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_label) as TextView
        switch = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_switch)
    }

    override fun loadAttrs(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(
                attrs,
                a.jck.sparr.swipegestureslauncher.R.styleable.Label, 0, 0)
        // A null result leaves text as the empty default, so the setter is skipped.
        val text = array.getString(a.jck.sparr.swipegestureslauncher.R.styleable.Label_label)
        if (text != null) {
            this.text = text
        }
        // Recycling comes last so the TypedArray is returned only after the label is read.
        array.recycle()
    }
}

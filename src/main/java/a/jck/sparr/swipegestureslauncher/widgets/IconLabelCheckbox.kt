/*
 * Inflates a row with a label, an icon and a checkbox, keeps references to all three from
 * initLayout, and fills the label and icon from the IconLabel attributes. loadAttrs dereferences
 * these references with !!, so it depends on initLayout having run first.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

class IconLabelCheckbox : CompoundView {

    private var textView:TextView? = null
    private var icon:ImageView? = null
    private var checkbox: CheckBox? = null

    /**
     * The references are dropped here, and nothing in this class restores them on reattach, so any
     * later use of them through !! would throw.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        textView = null
        icon = null
        checkbox = null
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr:Int) : super(context, attrs, defStyleAttr)

    override fun initLayout() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(a.jck.sparr.swipegestureslauncher.free.R.layout.w_icon_label_checkbox, this)
        textView = findViewById<View>(R.id.v_label) as TextView
        icon = findViewById(R.id.v_icon)
        checkbox = findViewById(R.id.v_checkbox)
    }

    /**
     * A null string or drawable means the attribute was not set, so the layout's own text or icon
     * stays.
     */
    override fun loadAttrs(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.IconLabel, 0, 0)
        val value = array.getString(R.styleable.IconLabel_label)
        if (value != null) {
            textView!!.text = value
        }

        val drawable = array.getDrawable(R.styleable.IconLabel_icon)
        if (drawable != null) {
            icon!!.setImageDrawable(drawable)
        }
        array.recycle()
    }
}

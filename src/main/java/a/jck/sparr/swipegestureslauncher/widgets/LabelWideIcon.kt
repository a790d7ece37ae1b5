/*
 * Shows a text label next to an image, both inflated from a layout into this view. loadAttrs reads
 * the label and the icon from the IconLabel attributes and writes each straight into its view
 * without storing it. Both views from initLayout must therefore already be present.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.view.LayoutInflater
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

class LabelWideIcon : CompoundView {
    var textView: TextView? = null
    var paneView: ImageView? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        textView = null
        paneView = null
    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun initLayout() {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.w_label_wide_icon_item, this)
        textView = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_label) as TextView
        // Both casts throw ClassCastException if the layout puts these ids on a different view
        // type.
        paneView = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_panetypeicon) as ImageView
    }

    override fun loadAttrs(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(
                attrs, a.jck.sparr.swipegestureslauncher.R.styleable.IconLabel, 0, 0)
        val label = array.getString(a.jck.sparr.swipegestureslauncher.R.styleable.IconLabel_label)
        if (label != null) {
            textView!!.text = label
        }

        val icon = array.getDrawable(a.jck.sparr.swipegestureslauncher.R.styleable.IconLabel_icon)
        // A missing icon attribute gives null, which leaves whatever image the inflated layout
        // already set.
        if (icon != null) {
            paneView!!.setImageDrawable(icon)
        }
        array.recycle()

    }
}

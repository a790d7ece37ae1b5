/*
 * Inflates a label with a color swatch beside it and exposes text and color properties. Each
 * property stores its value and pushes it to its view when that view exists. loadAttrs sets only
 * the label from the Label attribute, and the swatch color comes only from the color property.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.R
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

class LabelColor : CompoundView {

    var textView: TextView? = null
    var colorView: View? = null

    /**
     * Once these are null, the text and color setters still store their values but no longer
     * update any view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        textView = null
        colorView = null
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr:Int) : super(context, attrs, defStyleAttr)

    override fun initLayout() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(a.jck.sparr.swipegestureslauncher.free.R.layout.w_label_color, this)
        textView = findViewById<View>(R.id.v_label) as TextView
        colorView = findViewById(R.id.v_color)
    }

    override fun loadAttrs(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.Label, 0, 0)
        val value = array.getString(R.styleable.Label_label)
        if (value != null) {
            text = value
        }
        array.recycle()
    }

    var text: String = ""
        set(value) {
            field = value
            if (textView != null) {
                textView!!.setText(field)
            }
        }

    /**
     * This initial value is only stored. A property initializer skips the custom setter, so the
     * swatch shows a color only after the setter is called.
     */
    var color: Int = Color.parseColor("#007818")
        set(value) {
            field = value
            if (colorView != null) {
                colorView!!.setBackgroundColor(field)
            }
        }
}

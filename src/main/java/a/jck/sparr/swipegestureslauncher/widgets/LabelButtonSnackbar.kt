/*
 * Inflates a label beside an image button and sets the label from the Label attribute or from the
 * text property. The views are never cached, so textView and button always reflect the current
 * hierarchy.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

class LabelButtonSnackbar : CompoundView {

    // Both views are looked up in the layout on every read
    var textView: TextView? = null
        get() = findViewById(R.id.v_label)
    /**
     * Like textView, this returns null when no view with that id is present, and any value
     * assigned to it is never read back.
     */
    var button: ImageView? = null
        get() = findViewById(R.id.v_button)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr:Int) : super(context, attrs, defStyleAttr)

    override fun initLayout() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(a.jck.sparr.swipegestureslauncher.free.R.layout.w_label_button_snackbar, this)
    }

    override fun loadAttrs(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.Label, 0, 0)
        val value = array.getString(R.styleable.Label_label)
        if (value != null) {
            text = value
        }
        array.recycle()
    }

    /**
     * Reads return the last string set here, starting empty, not the label's current text. A write
     * throws if v_label cannot be found.
     */
    var text: String = ""
    set(value) {
        field = value
        textView!!.setText(field)
    }
}

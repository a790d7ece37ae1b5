/*
 * Inflates a label and a checkbox, keeps public references to both, and sets the label from the
 * Label attribute through the text property. initLayout fills the references and detach clears
 * them, so text can be written only while textView is set.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

class LabelCheckboxItem : CompoundView {

    var textView: TextView? = null
    var checkbox: CheckBox? = null

    /**
     * Nothing here looks the views up again on reattach, so callers holding textView or checkbox
     * see null from this point on.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        textView = null
        checkbox = null
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr:Int) : super(context, attrs, defStyleAttr)

    override fun initLayout() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(a.jck.sparr.swipegestureslauncher.free.R.layout.w_label_checkbox_item, this)
        textView = findViewById<View>(R.id.v_label) as TextView
        checkbox = findViewById(R.id.v_checkbox)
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
     * The stored value starts empty, and reads return it no matter what the label view currently
     * shows.
     */
    var text: String = ""
        set(value) {
            field = value
            textView!!.setText(field)
        }
}

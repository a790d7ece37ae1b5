/*
 * Pairs a text label with a SeekBar, both inflated from a layout into this view and exposed as
 * public, nullable properties. The label text is read from the Label attribute set in XML, and
 * nothing here configures the SeekBar from attributes.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.view.LayoutInflater
import android.util.AttributeSet
import android.widget.SeekBar
import android.widget.TextView

class LabelSeek : CompoundView {
    var textView: TextView? = null
    var seek: SeekBar? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        textView = null
        seek = null
    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun initLayout() {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.w_label_seek, this)
        textView = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_label) as TextView
        // No cast is needed here, because the type parameter of findViewById is inferred as
        // SeekBar from the property.
        seek = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_seek)
    }

    override fun loadAttrs(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(
                attrs,
                a.jck.sparr.swipegestureslauncher.R.styleable.Label, 0, 0)
        val text = array.getString(a.jck.sparr.swipegestureslauncher.R.styleable.Label_label)
        if (text != null) {
            // The text is not kept in a field, and the safe call drops it silently if textView is
            // still null.
            textView?.text = text
        }
        array.recycle()
    }
}

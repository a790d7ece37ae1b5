/*
 * Wraps an inflated layout holding a header, a description, a button label and an image on a root
 * ConstraintLayout, and fills these from XML attributes or from setters. initLayout must run
 * before loadAttrs or any setter, because every method finds its child view by id instead of
 * keeping a reference. Each setter changes one view, except setTextColor, which recolors all three
 * text views.
 */
package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.R
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

class HeaderDescriptionButton : CompoundView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr:Int) : super(context, attrs, defStyleAttr)

    override fun initLayout() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(a.jck.sparr.swipegestureslauncher.free.R.layout.w_header_desc_button, this)
    }

    /**
     * Each attribute is applied only when the XML sets it. An absent header, desc, button or image
     * leaves whatever the layout file itself shows.
     */
    override fun loadAttrs(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.HeaderDescriptionButton, 0, 0)
        var value: String? = array.getString(R.styleable.HeaderDescriptionButton_header)
        if (value != null) {
            val hv = findViewById<TextView>(R.id.v_header)
            hv.text = value
        }

        value = array.getString(R.styleable.HeaderDescriptionButton_desc)
        if (value != null) {
            val descView = findViewById<TextView>(R.id.v_description)
            descView.text = value
        }

        value = array.getString(R.styleable.HeaderDescriptionButton_button)
        if (value != null) {
            val buttonView = findViewById<TextView>(R.id.v_button)
            buttonView.text = value
        }

        // Without a bck attribute the layout's background is kept; any set color, white too, is used.
        val color = array.getColor(R.styleable.HeaderDescriptionButton_bck, -1)
        if (array.hasValue(R.styleable.HeaderDescriptionButton_bck)) {
            findViewById<ConstraintLayout>(R.id.hdbRoot).setBackgroundColor(color)
        }

        val drawable = array.getDrawable(R.styleable.HeaderDescriptionButton_image)
        if (drawable != null) {
            val iv = findViewById<ImageView>(R.id.hdImage)
            iv.setImageDrawable(drawable)
        }
        // Recycling hands the TypedArray back for reuse, so it must come after the last read, and
        // nothing may read from the array afterwards.
        array.recycle()
    }

    fun setHeader(header: String) {
        val hv = findViewById<TextView>(R.id.v_header)
        hv.setText(header)
    }

    fun setDesc(desc: String) {
        val descView = findViewById<TextView>(R.id.v_description)
        descView.setText(desc)
    }

    /**
     * Replaces both the layout's background and any bck attribute. The color is an ARGB int, so 0
     * makes the root fully transparent.
     */
    fun setBck(color: Int) {
        findViewById<ConstraintLayout>(R.id.hdbRoot).setBackgroundColor(color)
    }

    /**
     * Takes a drawable resource id, while the image attribute arrives as an already loaded
     * Drawable.
     */
    fun setImage(i: Int) {
        val iv = findViewById<ImageView>(R.id.hdImage)
        iv.setImageResource(i)
    }

    fun setButton(text: String) {
        val buttonView = findViewById<TextView>(R.id.v_button)
        buttonView.setText(text)
    }

    /**
     * Sets only a lower bound on the root's height, so taller content still makes it grow. getH
     * reads back this bound, not the measured height.
     */
    fun setH(h: Int) {
        val root = findViewById<ConstraintLayout>(R.id.hdbRoot)
        root.minHeight = h
    }

    fun getH(): Int {
        val root = findViewById<ConstraintLayout>(R.id.hdbRoot)
        return root.minHeight
    }

    fun setTextColor(color: Int) {
        val buttonView = findViewById<TextView>(R.id.v_button)
        buttonView.setTextColor(color)
        val hv = findViewById<TextView>(R.id.v_header)
        hv.setTextColor(color)
        val descView = findViewById<TextView>(R.id.v_description)
        descView.setTextColor(color)
    }
}

package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.free.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * <p>
 * View for items representing applications
 * <p>
 * Including icon of the app and it's title
 */
class AppItem : CompoundView {

    /**
     * These are null until initLayout runs and again after detach; the !! reads below need an
     * inflated layout.
     */
    private var textView: TextView? = null
    private var icon: ImageView? = null

    /**
     * Constructor for creation by java code
     *
     * @param context
     */
    constructor(context: Context) : super(context)

    /**
     * Constructor for creation by xml layout
     *
     * @param context
     * @param attrs
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Constructor for creation by xml layout with defaultStyle
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Clears widget
     *
     * equals onDestroy for create and destroy
     */
    override fun onDetachedFromWindow() {
        // Once detached, these handles stay null unless initLayout runs again.
        super.onDetachedFromWindow()
        textView = null
        icon = null
    }

    override fun initLayout() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.w_app_item, this)
        // The inflated layout must contain v_label as a TextView, or this cast throws.
        textView = findViewById<View>(a.jck.sparr.swipegestureslauncher.R.id.v_label) as TextView
        icon = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_icon)
    }

    override fun loadAttrs(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, a.jck.sparr.swipegestureslauncher.R.styleable.IconLabel, 0, 0)
        // An absent attribute keeps the view's current content.
        typedArray.getString(a.jck.sparr.swipegestureslauncher.R.styleable.IconLabel_label)?.let { textLabel -> textView!!.text = textLabel }
        typedArray.getDrawable(a.jck.sparr.swipegestureslauncher.R.styleable.IconLabel_icon)?.let { iconRes -> icon!!.setImageDrawable(iconRes) }
        // The array must not be read after it is recycled.
        typedArray.recycle()
    }
}

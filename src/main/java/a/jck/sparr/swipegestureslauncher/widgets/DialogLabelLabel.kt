package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.free.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

/**
 * Two views with labels
 * <p>
 * First is serves just as simple and free view
 * Second is replacer for pro-only version
 */
class DialogLabelLabel : CompoundView {
    private var textLabel: TextView? = null
    /**
     * This is public so callers can set the right-hand text directly; it becomes null after
     * detach until the widget is attached again.
     */
    var proLabel: TextView? = null
    /** Simple [TextView.getText]`s wrapper */
    var label: String = ""
        set(label) {
            // Assigning before initLayout or while detached throws on the null view.
            field = label
            textLabel!!.text = label
        }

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
        super.onDetachedFromWindow()
        proLabel = null
        textLabel = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        textLabel = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_labelLeft)
        proLabel = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_labelRight)
    }

    override fun initLayout() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.w_dialog_label_label, this)
        textLabel = findViewById<View>(a.jck.sparr.swipegestureslauncher.R.id.v_labelLeft) as TextView
        // The layout must hold v_labelLeft and v_labelRight as TextViews, or these casts throw.
        proLabel = findViewById<View>(a.jck.sparr.swipegestureslauncher.R.id.v_labelRight) as TextView
    }

    override fun loadAttrs(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, a.jck.sparr.swipegestureslauncher.R.styleable.Label, 0, 0)
        // Only the label is read, so proLabel gets no text from attributes.
        typedArray.getString(a.jck.sparr.swipegestureslauncher.R.styleable.Label_label)?.let { label -> this.label = label }
        // The array must not be read after it is recycled.
        typedArray.recycle()

    }
}

package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.free.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

/**
 * <p>
 * View for items representing commands
 * <p>
 * Including a label with the trigger and a label with the action
 */
class CommandItem : CompoundView {
    /** Trigger as string*/
    var trigger: String = ""
        set(trigger) {
            // The setter pushes the text to the view, so assigning before initLayout or while
            // detached throws on the null view.
            field = trigger
            textViewTrigger!!.text = trigger
        }
    /** Action as string */
    var action: String = ""
        set(action) {
            field = action
            textViewAction!!.text = action
        }
    /**
     * These are set by initLayout and on attach and cleared on detach; both setters above depend
     * on them.
     */
    private var textViewTrigger: TextView? = null
    private var textViewAction: TextView? = null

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
        // After detach, assigning trigger or action throws until the item is attached again.
        textViewAction = null
        textViewTrigger = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        textViewTrigger = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_trigger)
        textViewAction = findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_action)
    }

    override fun initLayout() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.w_command_item, this)
        // The layout must hold both v_trigger and v_action as TextViews, or these casts throw.
        textViewTrigger = findViewById<View>(a.jck.sparr.swipegestureslauncher.R.id.v_trigger) as TextView
        textViewAction = findViewById<View>(a.jck.sparr.swipegestureslauncher.R.id.v_action) as TextView
    }

    override fun loadAttrs(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, a.jck.sparr.swipegestureslauncher.R.styleable.LabelLabel, 0, 0)
        // labelLeft is the trigger and labelRight the action; assigning through the properties updates both
        // the field and the view.
        typedArray.getString(a.jck.sparr.swipegestureslauncher.R.styleable.LabelLabel_labelLeft)?.let { trigger -> this.trigger = trigger }
        typedArray.getString(a.jck.sparr.swipegestureslauncher.R.styleable.LabelLabel_labelRight)?.let { action -> this.action = action }
        // The array must not be read after it is recycled.
        typedArray.recycle()
    }
}

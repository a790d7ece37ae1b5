package a.jck.sparr.swipegestureslauncher.widgets

import a.jck.sparr.swipegestureslauncher.R
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

class IconLabelSwitch : CompoundView {

    /**
     * These are public so callers can reach the inner views. All four become null on detach and
     * are looked up again on attach.
     */
    var label:TextView? = null
    var icon:ImageView? = null
    var switch: Switch? = null
    var status: TextView? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        label = null
        icon = null
        switch = null
        status = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        label = findViewById(R.id.v_label)
        icon = findViewById(R.id.v_icon)
        switch = findViewById(R.id.v_switch)
        status = findViewById(R.id.v_state)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr:Int) : super(context, attrs, defStyleAttr)

    /**
     * The click listener reads switch when tapped, so a tap while detached throws. Setting isChecked
     * fires the Switch's change listener just as a direct tap would.
     */
    override fun initLayout() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(a.jck.sparr.swipegestureslauncher.free.R.layout.w_icon_label_switch, this)
        label = findViewById<View>(R.id.v_label) as TextView
        icon = findViewById(R.id.v_icon)
        switch = findViewById(R.id.v_switch)
        status = findViewById(R.id.v_state)
        // Tapping anywhere on the row toggles the switch
        findViewById<ConstraintLayout>(R.id.iconLabelSwitchRoot).setOnClickListener{switch!!.isChecked = !switch!!.isChecked}
    }

    /**
     * The same rules apply as in IconLabelCheckbox. initLayout must run first, and absent
     * attributes keep the layout's defaults.
     */
    override fun loadAttrs(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.IconLabel, 0, 0)
        val value = array.getString(R.styleable.IconLabel_label)
        if (value != null) {
            label!!.text = value
        }

        val drawable = array.getDrawable(R.styleable.IconLabel_icon)
        if (drawable != null) {
            icon!!.setImageDrawable(drawable)
        }
        array.recycle()
    }
}

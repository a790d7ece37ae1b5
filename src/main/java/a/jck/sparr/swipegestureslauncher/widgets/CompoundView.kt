package a.jck.sparr.swipegestureslauncher.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Base of the widgets: every constructor inflates the layout through initLayout, and the ones
 * given attrs then apply them through loadAttrs, so loadAttrs may use the inflated views.
 */
abstract class CompoundView : FrameLayout {

    constructor(context: Context) : super(context) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initLayout()
        loadAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayout()
        loadAttrs(attrs)
    }

    abstract fun initLayout()

    abstract fun loadAttrs(attrs: AttributeSet)
}

package a.jck.sparr.swipegestureslauncher.widgets

import android.support.annotation.ColorInt

/**
 * Collection of functions, which can modify colors of underlying component
 */
interface ColorizableBackground {
    /**
     * Text of the component's label
     */
    val label: String

    /**
     * Sets background of the component
     *
     * @param color    color
     */
    fun setBackground(@ColorInt color: Int)

    /**
     * Sets text color of the component
     *
     * @param color color
     */
    fun setTextColor(@ColorInt color: Int)
}

package a.jck.sparr.swipegestureslauncher.utils

/**
 * Constants for layout params
 */
object LayoutConstants{
    /** Constant for background layout params*/
    val LAYOUT_PARAMS_BACKGROUND = 100
    /** Constant for item layout params*/
    val LAYOUT_PARAMS_ITEM = 101
}

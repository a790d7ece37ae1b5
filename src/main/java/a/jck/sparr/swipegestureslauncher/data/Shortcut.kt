/*
 * Names an app activity by package and class, with a display label.
 */
package a.jck.sparr.swipegestureslauncher.data

data class Shortcut(var packName: String = "none", var className: String = "activity",
                    var label: String = "label")

/*
 * Holds the state of one drag: the dragged image, its Launchable, its start position, and prevPos,
 * which starts equal to position.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings.launchers

import a.jck.sparr.swipegestureslauncher.data.launchable.Launchable
import android.widget.ImageView

data class DragData(val view: ImageView,
                    val position: Int,
                    val item: Launchable,
                    var lastEnteredWasApp: Boolean = false,
                    var prevPos: Int = position)

package a.jck.sparr.swipegestureslauncher.wrappers

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView

/**
 * A tap target and the listener shown with it.
 */
class TapAct(val target: TapTarget, val listener: TapTargetView.Listener)

/*
 * Holds the currently selected trigger plus one preset instance of each trigger kind, each built
 * with fixed arguments when the object is created. Every field is marked transient, so serializers
 * that honour transient fields store nothing from it. Because it is a data class, its equals,
 * hashCode and copy consider only currentTrigger.
 */
package a.jck.sparr.swipegestureslauncher.data.manager

import a.jck.sparr.swipegestureslauncher.data.trigger.PluggableTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.ShakeTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.SwipePaneTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.SwipeTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.TapTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.Trigger

data class TriggerChooser(@Transient var currentTrigger: Trigger? = null) {
	@Transient var swipePane = SwipePaneTrigger(TriggersManager.Companion.PanelNames.TOP_RIGHT, TriggersManager.Companion.Directions.LEFT)
	@Transient var swipe = SwipeTrigger(3, TriggersManager.Companion.Directions.DOWN)
	@Transient var tap = TapTrigger(3,2)
	@Transient var shake = ShakeTrigger()
	@Transient var headphones = PluggableTrigger(TriggersManager.Companion.PlugAction.OUT, TriggersManager.Companion.Devices.HEADSET)
	@Transient var charging = PluggableTrigger(TriggersManager.Companion.PlugAction.OUT, TriggersManager.Companion.Devices.CHARGE)
}

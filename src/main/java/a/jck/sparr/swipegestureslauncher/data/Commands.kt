/*
 * Keeps the ordered list of trigger-to-action commands and the editing state around it. The list
 * is resorted by trigger rating whenever a trigger changes, and setTrigger refuses a rating
 * another command already uses. Setting newCommand to true appends a fake placeholder whose id
 * becomes currentCommandId; setAction fills it and clears the mark, and setting newCommand to
 * false drops any entries still fake. Changes are reported through three PublishSubjects, for set
 * actions, undone removals and shake start or stop, which exist only after initX has run, as it
 * does from init.
 */
package a.jck.sparr.swipegestureslauncher.data

import a.jck.sparr.swipegestureslauncher.data.launchable.EmptyAction
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchActionAction
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchLauncherAction
import a.jck.sparr.swipegestureslauncher.data.launchable.Launchable
import a.jck.sparr.swipegestureslauncher.data.manager.ActionsManager
import a.jck.sparr.swipegestureslauncher.data.manager.LaunchersManager
import a.jck.sparr.swipegestureslauncher.data.trigger.NullTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.ShakeTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.Trigger

import android.content.Context

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import timber.log.Timber

/**
 * The context and managers are transient and are rebound by initX instead of being kept with the
 * list.
 */
class Commands(@Transient var context: Context, @Transient var launchersManager: LaunchersManager, @Transient var actionsManager: ActionsManager) {
    var list: MutableList<Command> = mutableListOf()
    /**
     * Id of the placeholder being edited, or -1 when there is none; setAction treats -1 as no
     * command.
     */
    @Transient
    var currentCommandId: Int = -1

    /**
     * Position and command from the last removeAt, kept for a single-step undo; a second removal
     * overwrites them.
     */
    @Transient
    var removedPosition: Int = -1
    @Transient
    var removedCommand: Command? = null

    @Transient
    private lateinit var evActionSet: PublishSubject<Int>
    @Transient
    private lateinit var evUndoRemove: PublishSubject<Int>
    @Transient
    private lateinit var evShakeStart: PublishSubject<Boolean>

    /**
     * The list is always freshly empty here, so the sort and the rebinding loop in initX have
     * nothing to do; initX is still needed to create the subjects.
     */
    init {
        if (list.size > 1) list.sortBy { it.trigger.rating }
        initX(context, launchersManager, actionsManager)
    }

    @Transient
    var newCommand: Boolean = false
        set(value) {
            Timber.d("jsp newCommand set to $value")
            field = value
            // True appends a fake placeholder and sets currentCommandId; false removes every fake
            // entry and resets the id to -1.
            if (field) addNewItem() else  removeFakeItems()
            Timber.i("jsp new command id=$currentCommandId")
        }

    fun size(): Int {
        return list.size
    }

    fun getId(position: Int): Int {
        return list[position].id
    }

    fun action(position: Int): Launchable {
        return list[position].action
    }

    fun trigger(position: Int): Trigger {
        return list[position].trigger
    }

    fun getActionsByTrigger(trigger: Trigger): List<Launchable> {
        val rating: Int = trigger.rating
        return list.filter { it.trigger.rating == rating }.map { it.action }
    }

    fun getPanelsCommands(): List<Command> {
        // Only commands whose trigger rating is below 50.
        return list.filter { it.trigger.rating < 50 }
    }

    fun setTrigger(id: Int, trigger: Trigger): Boolean {
        Timber.v("jsp set trigger " + getItem(id).trigger.description(context) + " ===> " + trigger.description(context))
        list.forEach { Timber.v("jsp set trigger ==== " + it.trigger.description(context)) }
        val item = getItem(id)
        // An equal trigger needs no change and counts as success.
        if (item.trigger == trigger) return true
        // Any command, this one included, holding the same rating blocks the change, so a
        // different trigger with this command's own rating is rejected.
        if (isListHasSameTrigger(trigger)) {
            Timber.d("jsp list has same trigger")
            return false
        }
        // Shake listening is stopped when a shake trigger is replaced and started when one is set.
        if (item.trigger is ShakeTrigger) shakeStart(false)
        item.trigger = trigger
        // Keeps the order by rating, e.g. ratings 30 then 10 become 10 then 30.
        if (list.size > 1) list.sortBy { it.trigger.rating }
        if (trigger is ShakeTrigger) shakeStart(true)
        Timber.d("jsp trigger is set")
        return true
    }

    fun hasShakeTrigger(): Boolean {
        return list.map { it.trigger }.any { it is ShakeTrigger }
    }

    private fun isListHasSameTrigger(trigger: Trigger): Boolean {
        return list.map { it.trigger }.any { it.rating == trigger.rating }
    }

    fun setAction(id: Int, action: Launchable) {
        Timber.d("jsp set action $action to c#$id")
        // -1 is the reset value of currentCommandId.
        if (id == -1) {
            Timber.e("jsp model.commandsManager.currentCommandId=-1 : setting action for empty command")
            return
        }
        val item: Command = getItem(id)
        item.action = action
        // With an action set, the placeholder is no longer fake and survives removeFakeItems.
        item.fake = false
        actionSet(id)
    }

    /**
     * Throws IllegalArgumentException when no command, or more than one, has the id.
     */
    fun getItem(id: Int): Command {
        val list: List<Command> = list.filter { it.id == id }
        if (list.isEmpty()) throw IllegalArgumentException("no such id")
        else if (list.size > 1) {
            list.forEach {
                Timber.e("jsp " + it.toString())
            }
            throw IllegalArgumentException("many commandsManager with one id")
        } else return list[0]
    }

    private fun addNewItem() {
        currentCommandId = getNextId()
        list.add(Command(trigger = NullTrigger(), action = EmptyAction(), id = currentCommandId, fake = true))
    }

    private fun removeFakeItems() {
        Timber.d("jsp removeFakeItems before: size=${list.size}")
        // Filtering first gives a separate list, so nothing is removed from list while it is being
        // iterated.
        list.filter { it.fake }.forEach { list.remove(it) }
        currentCommandId = -1
        Timber.d("jsp removeFakeItems after: size=${list.size}")
    }

    private fun getNextId(): Int {
        // The next id is one above the largest, e.g. ids 1 and 4 give 5; an empty list starts at
        // 1.
        return if (list.isEmpty()) {
            1
        } else list.map{it.id}.maxOrNull()!!+ 1
    }

    fun removeAt(pos: Int) {
        removedPosition = pos
        removedCommand = list.removeAt(pos)
        // Removing a shake-triggered command stops shake listening.
        if (removedCommand?.trigger is ShakeTrigger) shakeStart(false)
    }

    fun undoRemove() {
        if (removedCommand != null) {
            // Reinserted at its old position without resorting; the value emitted is that
            // position, not the command id.
            list.add(removedPosition, removedCommand!!)
            undoRemove(removedPosition)

            if (removedCommand?.trigger is ShakeTrigger) shakeStart(true)
            removedCommand = null
        }
    }

    fun onActionSet(): Observable<Int> {
        return evActionSet
    }

    private fun actionSet(id: Int) {
        evActionSet.onNext(id)
    }

    fun onUndoRemove(): Observable<Int> {
        return evUndoRemove
    }

    private fun undoRemove(id: Int) {
        evUndoRemove.onNext(id)
    }

    fun onShakeStart(): Observable<Boolean> {
        return evShakeStart
    }

    private fun shakeStart(start: Boolean) {
        Timber.d("jsp set shake trigger")
        evShakeStart.onNext(start)
    }

    /**
     * Rebinds the transient dependencies, resets editing state and replaces all three subjects, so
     * subscriptions taken before a later call stop receiving events.
     */
    fun initX(context: Context, launchersManager: LaunchersManager, actionsManager: ActionsManager) {
        this.context = context
        this.launchersManager = launchersManager

        // Goes through the setter, so any fake placeholders are removed.
        newCommand = false
        currentCommandId = -1
        removedCommand = null
        removedPosition = -1

        list.forEach {
            val action = it.action
            if (action is LaunchLauncherAction) {
                // Replaces each launcher with the manager's instance of the same id.
                action.launcher = launchersManager.getLauncherById(action.launcher.id)
            }
            if (action is LaunchActionAction) {
                action.actionsManager = actionsManager
            }
        }

        evActionSet = PublishSubject.create()
        evUndoRemove = PublishSubject.create()
        evShakeStart = PublishSubject.create()
    }

    /**
     * fake marks a placeholder that has not yet been given an action.
     */
    data class Command(
            var trigger: Trigger,
            var action: Launchable,
            val id: Int = 0,
            var fake: Boolean = true
    )
}

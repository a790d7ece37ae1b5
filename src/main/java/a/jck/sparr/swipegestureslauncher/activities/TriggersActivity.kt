/*
 * Lets the user pick the trigger for the command being edited in the shared model and then submit
 * it. The trigger can be a pane swipe, a multi-finger swipe, a tap, a shake, a headphone plug or a
 * charger plug. onCreate installs a fresh TriggerChooser, builds two ConstraintSets for the hidden
 * and shown snackbar, and wires every listener. Clicking a header collapses all expandable
 * sections, expands its own, stores that trigger as currentTrigger, highlights the header and
 * shows the snackbar with the trigger's description. Submenu dialogs write the picked value into
 * the chooser's trigger object and refresh the label. Submitting passes currentTrigger to
 * commandsManager.setTrigger, which either moves on or raises a collision dialog.
 */
package a.jck.sparr.swipegestureslauncher.activities

import a.jck.sparr.swipegestureslauncher.activities.actions.ActionsActivity
import a.jck.sparr.swipegestureslauncher.data.manager.TriggerChooser
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import a.jck.sparr.swipegestureslauncher.data.trigger.Trigger
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.widgets.ActionItem
import a.jck.sparr.swipegestureslauncher.widgets.ColorizableBackground
import a.jck.sparr.swipegestureslauncher.widgets.DialogLabelLabel
import a.jck.sparr.swipegestureslauncher.widgets.LabelButtonSnackbar
import a.jck.sparr.swipegestureslauncher.widgets.LabelHeader
import a.jck.sparr.swipegestureslauncher.widgets.LabelHeaderSwitch
import a.jck.sparr.swipegestureslauncher.widgets.LabelItem
import a.jck.sparr.swipegestureslauncher.widgets.LabelLabelSubmenu
import a.jck.sparr.swipegestureslauncher.wrappers.TapAct
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import com.afollestad.materialdialogs.MaterialDialog
import com.getkeepsafe.taptargetview.TapTarget
import timber.log.Timber

class TriggersActivity : BaseRxActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_triggers)
        // A new chooser is installed on every creation, so earlier choices are not carried into
        // this screen. It must be set before initViews, which reads its fields.
        model.triggerChooser = TriggerChooser()
        // Must run after setContentView, because it looks up the snackbar and its root by id to
        // build the constraint sets.
        initAnimations()
        initViews()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Clears the new-command flag and the chosen trigger before leaving, so no half-made choice
     * stays in the shared model.
     */
    override fun onBackPressed() {
        cleanUpModel()
        super.onBackPressed()
    }

    /**
     * Resets all six headers first, then highlights only the clicked one, so exactly one header
     * looks selected. Callers assign currentTrigger before calling this, because the snackbar text
     * is read from it here.
     */
    private fun paneClicked(view: ColorizableBackground) {
        setViewsUnselected()
        val color = ContextCompat.getColor(this, R.color.TriggersHeaderSelection)
        view.setBackground(color)
        view.setTextColor(resources.getColor(R.color.textLightColor))
        var trigger: Trigger? = model.triggerChooser.currentTrigger
        if (trigger != null) {
            // The description is built from the trigger's current settings at the moment of the
            // click.
            showSnackbar(true, trigger.description(this))
        }
        (findViewById<LabelButtonSnackbar>(R.id.tSnackbar).button)!!.setOnClickListener { submitAction() }
    }

    /**
     * Every trigger header must be listed in both blocks, or it stays highlighted after another
     * header is picked.
     */
    private fun setViewsUnselected() {
        val color = ContextCompat.getColor(this, R.color.TriggersHeader)

        findViewById<LabelHeader>(R.id.tPaneSwipe).setBackground(color)
        findViewById<LabelHeader>(R.id.tSwipe).setBackground(color)
        findViewById<LabelHeader>(R.id.tTap).setBackground(color)
        findViewById<LabelHeader>(R.id.tShake).setBackground(color)
        findViewById<LabelHeaderSwitch>(R.id.tHeadphones).setBackground(color)
        findViewById<LabelHeaderSwitch>(R.id.tCharge).setBackground(color)

        val textColor = resources.getColor(R.color.textColor)
        findViewById<LabelHeader>(R.id.tPaneSwipe).setTextColor(textColor)
        findViewById<LabelHeader>(R.id.tSwipe).setTextColor(textColor)
        findViewById<LabelHeader>(R.id.tTap).setTextColor(textColor)
        findViewById<LabelHeader>(R.id.tShake).setTextColor(textColor)
        findViewById<LabelHeaderSwitch>(R.id.tHeadphones).setTextColor(textColor)
        findViewById<LabelHeaderSwitch>(R.id.tCharge).setTextColor(textColor)
    }

    /**
     * Both sets and the transition stay null until initAnimations runs in onCreate, so
     * showSnackbar and extendSwipePane depend on that call having happened.
     */
    private var csNoSnackbar: ConstraintSet? = null
    private var csSnackbar: ConstraintSet? = null
    private var transition: AutoTransition? = null

    /**
     * Applies a whole constraint set to the snackbar's root, moving it between its layout-file
     * position and the bottom-pinned one. The label text is then replaced in either case.
     */
    private fun showSnackbar(show: Boolean, contentDescription: String) {
        if (show) {
            csSnackbar!!.applyTo(findViewById(R.id.acttrSnackbarRoot))
        } else {
            csNoSnackbar!!.applyTo(findViewById(R.id.acttrSnackbarRoot))
        }
        (findViewById<LabelButtonSnackbar>(R.id.tSnackbar)).text = contentDescription
    }

    /**
     * Fills each label from the chooser's values, then attaches listeners.
     */
    private fun initViews() {
        findViewById<LabelLabelSubmenu>(R.id.tPaneSwipePane).settings = model.triggerChooser.swipePane.pane.toString(this)
        findViewById<LabelLabelSubmenu>(R.id.tPaneSwipeDirection).settings = model.triggerChooser.swipePane.direction.toString(this)
        findViewById<LabelLabelSubmenu>(R.id.tSwipeFingers).settings = model.triggerChooser.swipe.fingers.toString()
        findViewById<LabelLabelSubmenu>(R.id.tSwipeDirection).settings = model.triggerChooser.swipe.direction.toString(this)
        findViewById<LabelLabelSubmenu>(R.id.tTapFingers).settings = model.triggerChooser.tap.fingers.toString()
        findViewById<LabelLabelSubmenu>(R.id.tTapCount).settings = model.triggerChooser.tap.taps.toString()
        findViewById<LabelHeaderSwitch>(R.id.tCharge).state = model.triggerChooser.charging.action.toString(this)
        findViewById<LabelHeaderSwitch>(R.id.tHeadphones).state = model.triggerChooser.headphones.action.toString(this)
        // The switches are set here, before their change listeners are attached further down.
        // Doing it in this order keeps the initial state from selecting the headphones or charging
        // trigger.
        findViewById<LabelHeaderSwitch>(R.id.tCharge).switch!!.isChecked = model.triggerChooser.charging.action == TriggersManager.Companion.PlugAction.IN
        findViewById<LabelHeaderSwitch>(R.id.tHeadphones).switch!!.isChecked = model.triggerChooser.headphones.action == TriggersManager.Companion.PlugAction.IN
        // Collapsing first keeps at most one section open. Expanding then stacks this header's two
        // submenus under it, and choosing selects and highlights the trigger.
        findViewById<LabelHeader>(R.id.tPaneSwipe).setOnClickListener(View.OnClickListener {
            collapseAll()
            extendSwipePane(findViewById<LabelHeader>(R.id.tPaneSwipe).id, findViewById<LabelLabelSubmenu>(R.id.tPaneSwipePane).id, findViewById<LabelLabelSubmenu>(R.id.tPaneSwipeDirection).id, false)
            chooseSwipePanes()
        })
        // Each submenu click opens a dialog, and that dialog's opener also selects the parent
        // trigger.
        findViewById<LabelLabelSubmenu>(R.id.tPaneSwipePane).setOnClickListener(View.OnClickListener { openPaneChooser() })
        findViewById<LabelLabelSubmenu>(R.id.tPaneSwipeDirection).setOnClickListener(View.OnClickListener { openSwipePaneDirChooser() })
        findViewById<LabelHeader>(R.id.tSwipe).setOnClickListener(View.OnClickListener {
            collapseAll()
            extendSwipePane(findViewById<LabelHeader>(R.id.tSwipe).id, findViewById<LabelLabelSubmenu>(R.id.tSwipeFingers).id, findViewById<LabelLabelSubmenu>(R.id.tSwipeDirection).id, false)
            chooseSwipe()
        })
        findViewById<LabelLabelSubmenu>(R.id.tSwipeFingers).setOnClickListener(View.OnClickListener { openSwipeFingersCountChooser() })
        findViewById<LabelLabelSubmenu>(R.id.tSwipeDirection).setOnClickListener(View.OnClickListener { openSwipeDirChooser() })
        findViewById<LabelHeader>(R.id.tTap).setOnClickListener(View.OnClickListener {
            collapseAll()
            extendSwipePane(findViewById<LabelHeader>(R.id.tTap).id, findViewById<LabelLabelSubmenu>(R.id.tTapFingers).id, findViewById<LabelLabelSubmenu>(R.id.tTapCount).id, false)
            chooseTap()
        })
        findViewById<LabelLabelSubmenu>(R.id.tTapFingers).setOnClickListener(View.OnClickListener { openTapFingersCountChooser() })
        findViewById<LabelLabelSubmenu>(R.id.tTapCount).setOnClickListener(View.OnClickListener { openTapsCountChooser() })
        // Shake has no submenus, so it only collapses the others before being chosen.
        findViewById<LabelHeader>(R.id.tShake).setOnClickListener(View.OnClickListener {
            collapseAll()
            chooseShake()
        })
        // The headphones and charging headers have no submenus either; their only option is the
        // switch on the header.
        findViewById<LabelHeaderSwitch>(R.id.tHeadphones).setOnClickListener(View.OnClickListener {
            collapseAll()
            chooseHeadphones()
        })
        // Flipping the switch maps checked to IN and unchecked to OUT, refreshes the state label
        // and also selects headphones as the current trigger.
        findViewById<LabelHeaderSwitch>(R.id.tHeadphones).switch!!.setOnCheckedChangeListener { compoundButton, b ->
            model.triggerChooser.headphones.action = if (b) TriggersManager.Companion.PlugAction.IN else TriggersManager.Companion.PlugAction.OUT
            findViewById<LabelHeaderSwitch>(R.id.tHeadphones).state = model.triggerChooser.headphones.action.toString(this)
            chooseHeadphones()
        }
        findViewById<LabelHeaderSwitch>(R.id.tCharge).setOnClickListener(View.OnClickListener {
            collapseAll()
            chooseCharging()
        })
        // Mirrors the headphones switch: checked means IN, and any flip also selects charging.
        findViewById<LabelHeaderSwitch>(R.id.tCharge).switch!!.setOnCheckedChangeListener { compoundButton, b ->
            model.triggerChooser.charging.action = if (b) TriggersManager.Companion.PlugAction.IN else TriggersManager.Companion.PlugAction.OUT
            findViewById<LabelHeaderSwitch>(R.id.tCharge).state = model.triggerChooser.charging.action.toString(this)
            chooseCharging()
        }
        // paneClicked binds the same submitAction listener again on every selection.
        findViewById<LabelButtonSnackbar>(R.id.tSnackbar).button!!.setOnClickListener(View.OnClickListener { submitAction() })
    }

    /**
     * Sets up a 250 ms linear AutoTransition, used by every section expand and collapse.
     */
    private fun initAnimations() {
        transition = AutoTransition()
        transition?.duration = 250
        transition?.interpolator = LinearInterpolator()
        csNoSnackbar = ConstraintSet()
        csSnackbar = ConstraintSet()
        // Both sets are cloned from the layout resource rather than the live views. Applying
        // csNoSnackbar therefore restores the snackbar's position as written in the layout file.
        csNoSnackbar!!.clone(this, R.layout.activity_triggers)
        csSnackbar!!.clone(this, R.layout.activity_triggers)
        // the visible variant pins the snackbar to the bottom of the root layout
        csSnackbar!!.clear(findViewById<LabelButtonSnackbar>(R.id.tSnackbar).id, ConstraintSet.TOP)
        // Clearing TOP first leaves BOTTOM as the only vertical anchor, so the snackbar's bottom
        // edge lines up with its root's bottom.
        csSnackbar!!.connect(findViewById<LabelButtonSnackbar>(R.id.tSnackbar).id, ConstraintSet.BOTTOM, findViewById<ConstraintLayout>(R.id.acttrSnackbarRoot).id, ConstraintSet.BOTTOM)
    }

    /**
     * Collapses all three expandable sections, each with its own animated transition. Shake,
     * headphones and charging have nothing to collapse.
     */
    private fun collapseAll() {
        extendSwipePane(findViewById<LabelHeader>(R.id.tPaneSwipe).id, findViewById<LabelLabelSubmenu>(R.id.tPaneSwipePane).id, findViewById<LabelLabelSubmenu>(R.id.tPaneSwipeDirection).id, true)
        extendSwipePane(findViewById<LabelHeader>(R.id.tSwipe).id, findViewById<LabelLabelSubmenu>(R.id.tSwipeFingers).id, findViewById<LabelLabelSubmenu>(R.id.tSwipeDirection).id, true)
        extendSwipePane(findViewById<LabelHeader>(R.id.tTap).id, findViewById<LabelLabelSubmenu>(R.id.tTapFingers).id, findViewById<LabelLabelSubmenu>(R.id.tTapCount).id, true)
    }

    // collapsing hides both submenus behind their header, expanding stacks them below it
    private fun extendSwipePane(idHeader: Int, idPane1: Int, idPane2: Int, collapse: Boolean) {
        // Clones the live triggersRoot, so changes made by earlier calls are kept and only the TOP
        // anchors of the two submenus change. For example, expanding tap puts tTapFingers' top at
        // tTap's bottom and tTapCount's top at tTapFingers' bottom. Collapsing instead puts both
        // tops at tTap's top.
        val set = ConstraintSet().apply {
            clone(findViewById<ConstraintLayout>(R.id.triggersRoot))
            if (collapse) {
                connectTop(this, idPane1, idHeader)
                connectTop(this, idPane2, idHeader)
            } else {
                connectTopToBottom(this, idPane1, idHeader)
                connectTopToBottom(this, idPane2, idPane1)
            }
        }

        // beginDelayedTransition must come before applyTo, so the constraint change is captured
        // and animated rather than applied instantly.
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.triggersRoot), transition)
        set.applyTo(findViewById<ConstraintLayout>(R.id.triggersRoot))
    }

    /**
     * Aligns the pane's top with the header's top, so the pane starts at the same height as the
     * header.
     */
    fun connectTop(cs: ConstraintSet, idPane: Int, idHeader: Int) {
        cs.connect(idPane, ConstraintSet.TOP, idHeader, ConstraintSet.TOP)
    }

    /**
     * Puts the first view's top at the second view's bottom, so idPaneBottom ends up directly
     * below idPaneTop.
     */
    fun connectTopToBottom(cs: ConstraintSet, idPaneBottom: Int, idPaneTop: Int) {
        cs.connect(idPaneBottom, ConstraintSet.TOP, idPaneTop, ConstraintSet.BOTTOM)
    }

    /**
     * Without a chosen trigger this returns silently. setTrigger returning false is treated as a
     * collision with an existing trigger.
     */
    private fun submitAction() {
        Timber.d("jsp submit action")
        val id = model.commandsManager.currentCommandId
        val trigger = model.triggerChooser.currentTrigger ?: return
        if (model.commandsManager.setTrigger(id, trigger)) {
            // For a new command the user continues to ActionsActivity, and newCommand is not
            // cleared on this path. For an edited command, currentCommandId is reset to -1. The
            // activity finishes in both cases.
            if (model.commandsManager.newCommand) {
                Intent(this, ActionsActivity::class.java).apply {
                    putExtra(model.key_LauncherTab, true)
                }.run { startActivity(this) }
            } else {
                model.commandsManager.currentCommandId = -1
            }
            finish()
        } else {
            showTriggerCollisionDialog()
        }
    }

    /**
     * The positive choice only clears currentTrigger, so the user stays here to pick another.
     * Cancel cleans up the model and leaves the screen.
     */
    fun showTriggerCollisionDialog() {
        AlertDialog.Builder(this, android.support.design.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(resources.getString(R.string.triggerCollision))
                .setMessage(resources.getString(R.string.triggerCollisionExplanation))
                .setPositiveButton(resources.getString(R.string.triggerCollisionPositive)) { _, _ -> model.triggerChooser.currentTrigger = null }
                .setNegativeButton(resources.getString(R.string.cancel)) { _, _ ->
                    cleanUpModel()
                    finish()
                }
                .show()
    }

    /**
     * Shared by the back press and the collision dialog's cancel path.
     */
    fun cleanUpModel() {
        model.commandsManager.newCommand = false
        model.triggerChooser.currentTrigger = null
    }

    /**
     * Each choose method stores one of the chooser's trigger objects as currentTrigger before
     * paneClicked. This order matters because paneClicked reads currentTrigger for the snackbar
     * text.
     */
    private fun chooseSwipePanes() {
        model.triggerChooser.currentTrigger = model.triggerChooser.swipePane
        paneClicked(findViewById<LabelHeader>(R.id.tPaneSwipe))
    }

    private fun chooseSwipe() {
        model.triggerChooser.currentTrigger = model.triggerChooser.swipe
        paneClicked(findViewById<LabelHeader>(R.id.tSwipe))
    }

    private fun chooseTap() {
        model.triggerChooser.currentTrigger = model.triggerChooser.tap
        paneClicked(findViewById<LabelHeader>(R.id.tTap))
    }

    /**
     * The shake notice appears every time shake is chosen, not only the first time.
     */
    private fun chooseShake() {
        model.triggerChooser.currentTrigger = model.triggerChooser.shake
        paneClicked(findViewById<LabelHeader>(R.id.tShake))
        showShakeTriggerMessage()
    }

    private fun chooseHeadphones() {
        model.triggerChooser.currentTrigger = model.triggerChooser.headphones
        paneClicked(findViewById<LabelHeaderSwitch>(R.id.tHeadphones))
    }

    private fun chooseCharging() {
        model.triggerChooser.currentTrigger = model.triggerChooser.charging
        paneClicked(findViewById<LabelHeaderSwitch>(R.id.tCharge))
    }

    /**
     * The OK handler is empty, so the button only closes the dialog.
     */
    private fun showShakeTriggerMessage() {
        AlertDialog.Builder(this, android.support.design.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(resources.getString(R.string.title_shake_trigger_consumption))
                .setMessage(resources.getString(R.string.message_shake_trigger_consumption))
                .setPositiveButton(resources.getString(R.string.ok)) { dialogInterface, i -> }
                .show()
    }

    /**
     * Selects and highlights tap first, so a value picked in the dialog belongs to the trigger
     * that is selected.
     */
    private fun openTapsCountChooser() {
        chooseTap()
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The snackbar root is passed only to resolve layout params; with attachToRoot false, the
        // view is shown solely inside the dialog.
        val v = inflater.inflate(R.layout.dialog_taps_count, findViewById(R.id.acttrSnackbarRoot), false)
        // Option one is gated on model.pe. When pe is set its pro label is hidden and the option
        // works. Otherwise tapping it opens the pro dialog and this dialog stays open.
        if (model.pe) (v.findViewById<DialogLabelLabel>(R.id.dtc1)).proLabel!!.visibility = View.INVISIBLE
        val dialog = MaterialDialog.Builder(this)
                .title(resources.getString(R.string.choose_taps_count))
                .customView(v, false)
                .positiveText(resources.getString(R.string.ok))
                .backgroundColorRes(R.color.background)
                .show()
        (v.findViewById<DialogLabelLabel>(R.id.dtc1)).setOnClickListener { v -> if (!model.pe) model.showProDialog("") else onTapsCountChooser(1, dialog) }
        (v.findViewById<LabelItem>(R.id.dtc2)).setOnClickListener { v -> onTapsCountChooser(2, dialog) }
    }

    /**
     * Closes the dialog, stores the count on the chooser's tap trigger and shows it on the submenu
     * label.
     */
    private fun onTapsCountChooser(taps: Int, dialog: MaterialDialog) {
        dialog.cancel()
        model.triggerChooser.tap.taps = taps
        findViewById<LabelLabelSubmenu>(R.id.tTapCount).settings = model.triggerChooser.tap.taps.toString()
    }

    /**
     * Uses the same fingers layout as the tap chooser. Two fingers is gated on model.pe and three
     * fingers is always allowed.
     */
    private fun openSwipeFingersCountChooser() {
        chooseSwipe()
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v: View = inflater.inflate(R.layout.dialog_fingers_count, findViewById(R.id.acttrSnackbarRoot), false)

        if (model.pe) (v.findViewById<DialogLabelLabel>(R.id.dfc2)).proLabel!!.visibility = View.INVISIBLE
        val dialog = MaterialDialog.Builder(this)
                .title(resources.getString(R.string.triggers_NOfFingers))
                .customView(v, false)
                .positiveText(resources.getString(R.string.ok))
                .backgroundColorRes(R.color.background)
                .show()
        (v.findViewById<DialogLabelLabel>(R.id.dfc2)).setOnClickListener { v -> if (!model.pe) model.showProDialog("") else onSwipeFingersCountChooser(2, dialog) }
        (v.findViewById<LabelItem>(R.id.dfc3)).setOnClickListener { v -> onSwipeFingersCountChooser(3, dialog) }
    }

    /**
     * Writes the finger count only into the swipe trigger; the tap trigger's count is left
     * untouched.
     */
    private fun onSwipeFingersCountChooser(fingers: Int, dialog: MaterialDialog) {
        dialog.cancel()
        model.triggerChooser.swipe.fingers = fingers
        findViewById<LabelLabelSubmenu>(R.id.tSwipeFingers).settings = model.triggerChooser.swipe.fingers.toString()
    }

    /**
     * Same dialog and gating as the swipe finger chooser, but the result goes to the tap trigger.
     */
    private fun openTapFingersCountChooser() {
        chooseTap()
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.dialog_fingers_count, findViewById(R.id.acttrSnackbarRoot), false)
        if (model.pe) (v.findViewById<DialogLabelLabel>(R.id.dfc2)).proLabel!!.visibility = View.INVISIBLE
        val dialog = MaterialDialog.Builder(this)
                .title(resources.getString(R.string.triggers_NOfFingers))
                .customView(v, false)
                .positiveText(resources.getString(R.string.ok))
                .backgroundColorRes(R.color.background)
                .show()
        (v.findViewById<DialogLabelLabel>(R.id.dfc2)).setOnClickListener { v -> if (!model.pe) model.showProDialog("") else onTapFingersCountChooser(2, dialog) }
        (v.findViewById<LabelItem>(R.id.dfc3)).setOnClickListener { v -> onTapFingersCountChooser(3, dialog) }
    }

    /**
     * Closes the dialog, then stores and displays the tap finger count.
     */
    private fun onTapFingersCountChooser(fingers: Int, dialog: MaterialDialog) {
        dialog.cancel()
        model.triggerChooser.tap.fingers = fingers
        findViewById<LabelLabelSubmenu>(R.id.tTapFingers).settings = model.triggerChooser.tap.fingers.toString()
    }

    /**
     * The directions layout is shared with the pane-swipe chooser; only the handler decides which
     * trigger gets the direction.
     */
    private fun openSwipeDirChooser() {
        chooseSwipe()
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.dialog_directions, findViewById(R.id.acttrSnackbarRoot), false)

        val dialog = MaterialDialog.Builder(this)
                .title(resources.getString(R.string.triggersmenu_swipedialog_ChooseDirection))
                .customView(v, false)
                .positiveText(resources.getString(R.string.ok))
                .backgroundColorRes(R.color.background)
                .show()
        (v.findViewById<ActionItem>(R.id.ddUp)).setOnClickListener { v -> onSwipeDirChosen(TriggersManager.Companion.Directions.UP, dialog) }
        (v.findViewById<ActionItem>(R.id.ddDown)).setOnClickListener { v -> onSwipeDirChosen(TriggersManager.Companion.Directions.DOWN, dialog) }
        (v.findViewById<ActionItem>(R.id.ddRight)).setOnClickListener { v -> onSwipeDirChosen(TriggersManager.Companion.Directions.RIGHT, dialog) }
        (v.findViewById<ActionItem>(R.id.ddLeft)).setOnClickListener { v -> onSwipeDirChosen(TriggersManager.Companion.Directions.LEFT, dialog) }
    }

    /**
     * The label text comes from the direction's own context-aware toString.
     */
    private fun onSwipeDirChosen(dir: TriggersManager.Companion.Directions, dialog: MaterialDialog) {
        dialog.cancel()
        model.triggerChooser.swipe.direction = dir
        findViewById<LabelLabelSubmenu>(R.id.tSwipeDirection).settings = model.triggerChooser.swipe.direction.toString(this)
    }

    /**
     * Selects the pane-swipe trigger first, then offers the same four directions.
     */
    private fun openSwipePaneDirChooser() {
        chooseSwipePanes()
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.dialog_directions, findViewById(R.id.acttrSnackbarRoot), false)

        val dialog = MaterialDialog.Builder(this)
                .title(resources.getString(R.string.triggersmenu_swipedialog_ChooseDirection))
                .customView(v, false)
                .positiveText(resources.getString(R.string.ok))
                .backgroundColorRes(R.color.background)
                .show()
        (v.findViewById<ActionItem>(R.id.ddUp)).setOnClickListener { v -> onSwipePaneDirChosen(TriggersManager.Companion.Directions.UP, dialog) }
        (v.findViewById<ActionItem>(R.id.ddDown)).setOnClickListener { v -> onSwipePaneDirChosen(TriggersManager.Companion.Directions.DOWN, dialog) }
        (v.findViewById<ActionItem>(R.id.ddRight)).setOnClickListener { v -> onSwipePaneDirChosen(TriggersManager.Companion.Directions.RIGHT, dialog) }
        (v.findViewById<ActionItem>(R.id.ddLeft)).setOnClickListener { v -> onSwipePaneDirChosen(TriggersManager.Companion.Directions.LEFT, dialog) }
    }

    /**
     * Stores the direction on the pane-swipe trigger only, leaving the plain swipe direction as it
     * was.
     */
    private fun onSwipePaneDirChosen(dir: TriggersManager.Companion.Directions, dialog: MaterialDialog) {
        dialog.cancel()

        model.triggerChooser.swipePane.direction = dir
        findViewById<LabelLabelSubmenu>(R.id.tPaneSwipeDirection).settings = model.triggerChooser.swipePane.direction.toString(this)
    }

    /**
     * Offers five panels: the four corners and the bottom.
     */
    private fun openPaneChooser() {
        chooseSwipePanes()
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.dialog_panels, findViewById(R.id.acttrSnackbarRoot), false)
        val dialog = MaterialDialog.Builder(this)
                .title(resources.getString(R.string.triggersmenu_swipedialog_ChoosePanel))
                .customView(v, false)
                .positiveText(resources.getString(R.string.ok))
                .backgroundColorRes(R.color.background)
                .show()
        (v.findViewById<ActionItem>(R.id.dpTL)).setOnClickListener { v -> onPaneChosen(TriggersManager.Companion.PanelNames.TOP_LEFT, dialog) }
        (v.findViewById<ActionItem>(R.id.dpTR)).setOnClickListener { v -> onPaneChosen(TriggersManager.Companion.PanelNames.TOP_RIGHT, dialog) }
        (v.findViewById<ActionItem>(R.id.dpBR)).setOnClickListener { v -> onPaneChosen(TriggersManager.Companion.PanelNames.BOTTOM_RIGHT, dialog) }
        (v.findViewById<ActionItem>(R.id.dpBL)).setOnClickListener { v -> onPaneChosen(TriggersManager.Companion.PanelNames.BOTTOM_LEFT, dialog) }
        (v.findViewById<ActionItem>(R.id.dpB)).setOnClickListener { v -> onPaneChosen(TriggersManager.Companion.PanelNames.BOTTOM, dialog) }
    }

    /**
     * Closes the dialog, stores the panel and refreshes the panel label.
     */
    private fun onPaneChosen(pane: TriggersManager.Companion.PanelNames, dialog: MaterialDialog) {
        dialog.cancel()
        model.triggerChooser.swipePane.pane = pane
        findViewById<LabelLabelSubmenu>(R.id.tPaneSwipePane).settings = model.triggerChooser.swipePane.pane.toString(this)
    }

    /**
     * Adds a guided tap target on the charging header only while the chooseChargingOut flag is set
     * and the header exists.
     */
    override fun initTargets() {
        super.initTargets()
        val t = model.tapTargets
        if (t.chooseChargingOut && null != findViewById<LabelHeaderSwitch>(R.id.tCharge)) {
            this.tapTargets.add(TapAct(
                    ttDefP(TapTarget.forView(findViewById<LabelHeaderSwitch>(R.id.tCharge),
                            resources.getString(R.string.ttchooseChargingOut_title),
                            resources.getString(R.string.ttchooseChargingOut_description)))
                            .targetRadius(resources.getDimension(R.dimen.tapAreaBig).toInt()),
                    getTapTarget {
                        // Clearing the flag when the target is dismissed keeps it from being
                        // queued again on later calls.
                        t.chooseChargingOut = false
                    }))
        }
    }
}

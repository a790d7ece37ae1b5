/*
 * Holds the launcher's settings and managers and acts as an event hub built on RxJava
 * PublishSubjects. Callers fire an event through a method such as shake, swipePane or chargePlug,
 * and UI or service code listens through the matching on… Observable. Trigger events are routed to
 * triggerCalled, which asks commandsManager for the actions bound to that trigger and re-emits
 * each one on the launch-action stream. Fields marked @Transient are left out of serialization,
 * and initX rebuilds them, so after the object is restored initX must run before any event method
 * or listener is used. The constructor sets up managers, subjects, default launchers, default
 * commands and panel positions, in that order.
 */
package a.jck.sparr.swipegestureslauncher.data

import a.jck.sparr.swipegestureslauncher.App
import a.jck.sparr.swipegestureslauncher.data.actionchooser.AppChooser
import a.jck.sparr.swipegestureslauncher.data.actionchooser.ShortcutChooser
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchActionAction
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchAppAction
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchLauncherAction
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchShortcutAction
import a.jck.sparr.swipegestureslauncher.data.launchable.Launchable
import a.jck.sparr.swipegestureslauncher.data.launcher.AlphabeticLauncher
import a.jck.sparr.swipegestureslauncher.data.launcher.Launcher
import a.jck.sparr.swipegestureslauncher.data.launcher.MostUsedLauncher
import a.jck.sparr.swipegestureslauncher.data.launcher.RecentsLauncher
import a.jck.sparr.swipegestureslauncher.data.manager.ActionsManager
import a.jck.sparr.swipegestureslauncher.data.manager.ActionsManager.Companion.Action
import a.jck.sparr.swipegestureslauncher.data.manager.AppUsageManager
import a.jck.sparr.swipegestureslauncher.data.manager.ApplicationsManager
import a.jck.sparr.swipegestureslauncher.data.manager.DisabledApps
import a.jck.sparr.swipegestureslauncher.data.manager.HiddenApps
import a.jck.sparr.swipegestureslauncher.data.manager.LaunchersManager
import a.jck.sparr.swipegestureslauncher.data.manager.PanelsManager
import a.jck.sparr.swipegestureslauncher.data.manager.TapTargetFlags
import a.jck.sparr.swipegestureslauncher.data.manager.TriggerChooser
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.Devices
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.Directions
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.PanelNames
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager.Companion.PlugAction
import a.jck.sparr.swipegestureslauncher.data.panel.abstr.Panel
import a.jck.sparr.swipegestureslauncher.data.trigger.PluggableTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.ShakeTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.SwipePaneTrigger
import a.jck.sparr.swipegestureslauncher.data.trigger.Trigger
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.utils.getScreenSize

import android.content.Context

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

import timber.log.Timber

class Model(context: Context) {

    /**
     * Each subject is lateinit and only created in initX, so emitting or subscribing before initX
     * has run throws UninitializedPropertyAccessException.
     */
    @Transient private lateinit var evServiceEnabled: PublishSubject<Boolean>
    @Transient private lateinit var evTriggerClicked: PublishSubject<Int>
    @Transient private lateinit var evActionClicked: PublishSubject<Int>
    @Transient private lateinit var evShake: PublishSubject<ShakeTrigger>
    @Transient private lateinit var evHeadsetPlug: PublishSubject<PluggableTrigger>
    @Transient private lateinit var evChargePlug: PublishSubject<PluggableTrigger>
    @Transient private lateinit var evSwipePane: PublishSubject<SwipePaneTrigger>
    @Transient private lateinit var evActionChoosen: PublishSubject<Launchable>
    @Transient private lateinit var evShowProDialog: PublishSubject<String>
    @Transient private lateinit var evVibrate: PublishSubject<Int>
    @Transient private lateinit var evInit: PublishSubject<Int>
    @Transient private lateinit var evLaunchAction: PublishSubject<Launchable>
    @Transient private lateinit var evStopService: PublishSubject<Boolean>
    @Transient private lateinit var evProPaid: PublishSubject<Boolean>
    @Transient private lateinit var evServiceHide: PublishSubject<Boolean>
    @Transient var context: Context
    /**
     * The setter emits on every assignment, even when the value does not change, so listeners can
     * be told the same state twice.
     */
    var hideService = false
        set(hideIt) {
            field = hideIt
            evServiceHide.onNext(field)
        }
    @Transient lateinit var applicationsManager: ApplicationsManager
    @Transient lateinit var actionManager: ActionsManager
    @Transient lateinit var triggerChooser: TriggerChooser
    @Transient lateinit var triggersManager: TriggersManager
    @Transient lateinit var shakeManager: ShakeManager
    @Transient lateinit var appChooser: AppChooser
    @Transient lateinit var shortcutChooser: ShortcutChooser
    @Transient lateinit var usageManager: AppUsageManager
    lateinit var panelsManager: PanelsManager
    lateinit var launchersManager: LaunchersManager
    lateinit var commandsManager: Commands
    lateinit var hiddenApps: HiddenApps
    lateinit var disabledApps: DisabledApps
    lateinit var tapTargets: TapTargetFlags
    var isFirstTimeLaunched = true
    var session = 0L
    var lastSessionRated = 0L
    var hasFiveStars = false
    var lastTimeRated = System.currentTimeMillis()
    /**
     * Reading this property has side effects. It returns true when more than rateDelay (30)
     * sessions have passed since the last prompt, or more than rateSessionTime() ms (259200000 ms
     * is 72 hours) have passed since it. It then resets both markers, so a second read right after
     * returns false. Example: session 45 and lastSessionRated 10 gives 35 > 30, so the result is
     * true and lastSessionRated becomes 45.
     */
    @Transient var toRateApp = false
        get() {
            if (hasFiveStars) {
                return false
            }
            Timber.d("jsp lsr:" + lastTimeRated + ", now:" + System.currentTimeMillis() + ",  delay=" + (System.currentTimeMillis() - lastTimeRated) + " ratetime=" + rateSessionTime() + "  session:" + session + ", lastSession:" + lastSessionRated)
            return if (session - lastSessionRated > rateDelay || System.currentTimeMillis() - lastTimeRated > rateSessionTime()) {
                Timber.d("jsp lsr toRateApp true")
                lastSessionRated = session
                lastTimeRated = System.currentTimeMillis()
                true
            } else {
                Timber.d("jsp lsr toRateApp false")
                false
            }
        }
    private var firstTimeLaunched = 0L
    /**
     * The getter ignores the backing field, so reads return false whatever was assigned.
     */
    @Transient var debug = false
        get() = false

    /**
     * Reads always return 30, because the getter does not use the stored value.
     */
    @Transient var rateDelay = 30
        get() = 30

    fun rateSessionTime(): Int {
        return 259200000
    }

    @Transient private var noAdsUsageTime = 0
    /**
     * Reads come from applicationsManager rather than the backing field. The setter writes both,
     * so the field only keeps a copy of the last value that was set.
     */
    var hideLaunchers = true
        get() = applicationsManager.hideLaunchers
        set(value) {
            field = value
            applicationsManager.hideLaunchers = value
        }
    var animateAppSwitches = false
    var startOnBoot = true

    var keepConfiguration = true
    var defaultConfiguration = 0
    var alttabDuration = 700
    @Transient var showAds = false
        get() = false
    /**
     * Assigning this emits the new value on the pro-paid stream through proPaid. A true value also
     * lifts the custom-launcher limit in canAddNewLauncher.
     */
    var pe = false
        set(value) {
            field = value
            proPaid(field)
        }
    @Transient var keyWebTitle = ""
        get() = "keyWebTitle"
    @Transient var keyWebContent = ""
        get() = "keyWebContent"
    @Transient var key_LauncherTab = ""
        get() = ":"

    @Transient var maxCustomLaunchers = 1
        get() = 1
    @Transient var SCROLL_THRESH = 4
        get() = 4
    /**
     * Without pe, the limit is the count of custom launchers against maxCustomLaunchers (1).
     * Example: with one custom launcher, 1 < 1 is false, so no more can be added.
     */
    @Transient var canAddNewLauncher = true
        get() {
            if (pe) return true
            return launchersManager.getCustom().size < maxCustomLaunchers
        }
    /**
     * Order matters here. applicationsManager must exist before the choosers and launchersManager
     * that take it. initX must create the subjects and listeners before anything emits.
     * initLaunchers must add the system launchers before initCommands looks them up by id.
     */
    init {
        this.context = context
        // Records the orientation at construction time as the default configuration.
        defaultConfiguration = context.getResources().configuration.orientation
        this.applicationsManager = ApplicationsManager(context)
        this.actionManager = ActionsManager(context)
        this.triggerChooser = TriggerChooser()
        this.triggersManager = TriggersManager(context)
        this.shakeManager = ShakeManager(context)
        this.appChooser = AppChooser(applicationsManager)
        this.shortcutChooser = ShortcutChooser(applicationsManager)
        this.usageManager = AppUsageManager(applicationsManager)
        this.panelsManager = PanelsManager(context)
        // launchersManager is built through a helper because it needs screenWidth, which reads the
        // screen size through the App application context.
        this.launchersManager = initLaunchersManager()
        this.commandsManager = Commands(context, launchersManager, actionManager)
        this.hiddenApps = HiddenApps()
        this.disabledApps = DisabledApps()
        this.tapTargets = TapTargetFlags()
        this.firstTimeLaunched = System.currentTimeMillis()
        Timber.d("jsp firstTimeLaunched=" + firstTimeLaunched)
        // initX builds a second set of the transient managers, replacing the ones created just
        // above. commandsManager is then given the new actionManager through its own initX.
        initX(context)
        initLaunchers()
        initCommands()
        initPanels()
        Timber.d("jsp model init")
    }

    fun onTriggerClicked(): Observable<Int> = evTriggerClicked

    /**
     * State is updated before emitting, so subscribers can read currentCommandId and the chooser's
     * currentTrigger straight away. newCommand false marks that an existing command is being
     * edited.
     */
    fun triggerClicked(commandId: Int) {
        Timber.d("jsp trigger " + commandId + " clicked")
        commandsManager.currentCommandId = commandId
        triggerChooser.currentTrigger = commandsManager.getItem(commandId).trigger
        commandsManager.newCommand = false
        evTriggerClicked.onNext(commandId)
    }

    fun onServiceEnabled(): Observable<Boolean> = evServiceEnabled
    /**
     * The early return stops duplicate events when the value is unchanged. On a change it
     * announces the new state and then requests a stop when disabled (stopService(true)) or a
     * start when enabled (false).
     */
    var serviceEnabled = true
        set(value) {
            if (field == value) return
            Timber.d("jsp serviceEnabled=" + value)
            field = value
            evServiceEnabled.onNext(field)
            stopService(!field)
        }

    fun onActionClicked(): Observable<Int> = evActionClicked

    /**
     * Unlike triggerClicked, this leaves triggerChooser untouched and only selects the command for
     * editing before notifying.
     */
    fun actionClicked(id: Int) {
        Timber.d("jsp action " + id + " clicked")
        commandsManager.currentCommandId = id
        commandsManager.newCommand = false
        evActionClicked.onNext(id)
    }

    fun onShowProDialog(): Observable<String> = evShowProDialog

    fun showProDialog(message: String) {
        Timber.d("jsp show pro dialog event m=" + message)
        evShowProDialog.onNext(message)
    }

    fun onVibrate(): Observable<Int> = evVibrate

    fun vibrate(ms: Int) {
        evVibrate.onNext(ms)
    }

    fun onActionChoosen(): Observable<Launchable> = evActionChoosen

    fun actionChoosen(action: Launchable) {
        evActionChoosen.onNext(action)
    }

    fun onInit(): Observable<Int> = evInit

    private fun init(ign: Int) {
        evInit.onNext(ign)
    }

    fun onShake(): Observable<ShakeTrigger> = evShake

    /**
     * acceleration is only logged. Vibration, when enabled, happens before the trigger is emitted,
     * and every shake emits a fresh ShakeTrigger.
     */
    fun shake(acceleration: Int) {
        Timber.d("jsp shaked with " + acceleration + "!")
        if (shakeManager.vibrateOnShake) {
            vibrate(shakeManager.shakeVibroTime)
        }
        evShake.onNext(ShakeTrigger())
    }

    fun onHeadsetPlug(): Observable<PluggableTrigger> = evHeadsetPlug

    /**
     * true maps to PlugAction.IN and false to OUT, tagged with the HEADSET device.
     */
    fun headsetPlug(state: Boolean) {
        Timber.d("jsp model headsets plugged " + state)
        val action = if (state) PlugAction.IN else PlugAction.OUT
        val trigger = PluggableTrigger(action, Devices.HEADSET)
        evHeadsetPlug.onNext(trigger)
    }

    fun onChargePlug(): Observable<PluggableTrigger> = evChargePlug

    fun chargePlug(state: Boolean) {
        Timber.d("jsp model charging plugged " + state)
        val action = if (state) PlugAction.IN else PlugAction.OUT
        val trigger = PluggableTrigger(action, Devices.CHARGE)
        evChargePlug.onNext(trigger)
    }

    fun onSwipePane(): Observable<SwipePaneTrigger> = evSwipePane

    /**
     * The trigger carries the panel's name and swipe direction. The vibration length comes from
     * panelsManager and is shared by all panels, while the on/off choice belongs to each panel.
     */
    fun swipePane(pane: Panel, dir: Directions) {
        val trigger = SwipePaneTrigger(pane.name, dir)
        Timber.v("jsp panel " + trigger.pane.name + " swiped " + trigger.direction)
        if (pane.vibro) {
            vibrate(panelsManager.vibroDuration)
        }
        evSwipePane.onNext(trigger)
    }

    fun onLaunchAction(): Observable<Launchable> = evLaunchAction

    /**
     * Only triggerCalled feeds this stream; listeners receive it through onLaunchAction.
     */
    private fun launchAction(action: Launchable) {
        evLaunchAction.onNext(action)
    }

    fun onStopService(): Observable<Boolean> = evStopService

    /**
     * true asks for a stop. startService sends false on the same subject, so subscribers tell the
     * two apart only by the value.
     */
    fun stopService(stop: Boolean) {
        evStopService.onNext(stop)
    }

    fun startService() {
        evStopService.onNext(false)
    }

    fun onProPaid(): Observable<Boolean> = evProPaid

    fun proPaid(pro: Boolean) {
        evProPaid.onNext(pro)
    }

    private fun getNoAdsUsageTime(): Int {
        return 86400000
    }

    private fun noAdsTimeElapsed(): Boolean {
        return true
    }

    fun onServiceHide(): Observable<Boolean> = evServiceHide

    /**
     * The manager gets the shorter screen side as its minimum width before it is stored.
     */
    private fun initLaunchersManager(): LaunchersManager {
        val manager = LaunchersManager(context, applicationsManager)
        manager.screenMinWidth = screenWidth
        return manager
    }

    /**
     * Taking the smaller dimension gives the same width in portrait and landscape. Example:
     * 1080x1920 or 1920x1080 both give 1080. The cast fails if the application context is not App.
     */
    val screenWidth: Int
        get() {
            val dim = (context.getApplicationContext() as App).getScreenSize()
            return Math.min(dim.x, dim.y)
        }

    /**
     * Every subject is recreated here, so subscriptions made on earlier subjects stop receiving
     * events, and listeners have to subscribe again after each call. The serialized managers
     * (panels, launchers, commands) are not replaced; their initX gets the fresh context and
     * transient helpers instead.
     */
    fun initX(context: Context) {
        this.context = context
        evTriggerClicked = PublishSubject.create<Int>()
        evServiceEnabled = PublishSubject.create<Boolean>()
        evActionClicked = PublishSubject.create<Int>()
        evShowProDialog = PublishSubject.create<String>()
        evVibrate = PublishSubject.create<Int>()
        evActionChoosen = PublishSubject.create<Launchable>()
        evInit = PublishSubject.create<Int>()
        evShake = PublishSubject.create<ShakeTrigger>()
        evHeadsetPlug = PublishSubject.create<PluggableTrigger>()
        evChargePlug = PublishSubject.create<PluggableTrigger>()
        evSwipePane = PublishSubject.create<SwipePaneTrigger>()
        evLaunchAction = PublishSubject.create<Launchable>()
        evStopService = PublishSubject.create<Boolean>()
        evProPaid = PublishSubject.create<Boolean>()
        evServiceHide = PublishSubject.create<Boolean>()
        this.applicationsManager = ApplicationsManager(context)
        this.actionManager = ActionsManager(context)
        this.triggerChooser = TriggerChooser()
        this.triggersManager = TriggersManager(context)
        this.shakeManager = ShakeManager(context)
        this.appChooser = AppChooser(applicationsManager)
        this.shortcutChooser = ShortcutChooser(applicationsManager)
        this.usageManager = AppUsageManager(applicationsManager)
        panelsManager.initX(context)
        launchersManager.initX(context, screenWidth, applicationsManager)
        // LaunchActionAction items stored in launchers are pointed at the newly created
        // ActionsManager, so they do not keep the one from before.
        launchersManager.list.forEach { l -> l._items.filterIsInstance<LaunchActionAction>().forEach { it.actionsManager = actionManager } }
        commandsManager.initX(context, launchersManager, actionManager)
        // The four chooser streams are merged into the single action-chosen stream, each choice
        // wrapped in its matching Launchable type.
        appChooser.onChosen()
            .subscribe(object : Consumer<Pac> {
                @Throws(Exception::class)
                override fun accept(pac: Pac) {
                    actionChoosen(LaunchAppAction(pac))
                }
            })
        shortcutChooser.onChosen()
            .subscribe(object : Consumer<Shortcut> {
                @Throws(Exception::class)
                override fun accept(shortcut: Shortcut) {
                    actionChoosen(LaunchShortcutAction(shortcut))
                }
            })
        actionManager.onChosen()
            .subscribe(object : Consumer<Action> {
                @Throws(Exception::class)
                override fun accept(action: Action) {
                    actionChoosen(LaunchActionAction(actionManager, action))
                }
            })
        launchersManager.onChosen()
            .subscribe(object : Consumer<Launcher> {
                @Throws(Exception::class)
                override fun accept(launcher: Launcher) {
                    actionChoosen(LaunchLauncherAction(launcher))
                }
            })
        // Must run after the subjects above are created, since it subscribes to them.
        setUpTriggers()
    }

    /**
     * Adds seven default commands with ids 0 to 6: two panel swipes that open the Recent and
     * Alphabetic launchers, two bottom-right swipes that switch apps, and three plug events. The
     * launchers are looked up by the ids that initLaunchers has just ensured exist. Entries are
     * appended with no check for existing ones.
     */
    private fun initCommands() {
        commandsManager.list.add(Commands.Command(SwipePaneTrigger(PanelNames.TOP_LEFT, Directions.RIGHT), LaunchLauncherAction(launchersManager.getLauncherById(launchersManager.lRecent)), 0, false))
        commandsManager.list.add(Commands.Command(SwipePaneTrigger(PanelNames.TOP_RIGHT, Directions.LEFT), LaunchLauncherAction(launchersManager.getLauncherById(launchersManager.lAlphabetic)), 1, false))
        commandsManager.list.add(Commands.Command(SwipePaneTrigger(PanelNames.BOTTOM_RIGHT, Directions.UP), LaunchActionAction(actionManager, Action.NEXT_APP), 2, false))
        commandsManager.list.add(Commands.Command(SwipePaneTrigger(PanelNames.BOTTOM_RIGHT, Directions.DOWN), LaunchActionAction(actionManager, Action.PREVIOUS_APP), 3, false))
        commandsManager.list.add(Commands.Command(PluggableTrigger(PlugAction.IN, Devices.HEADSET), LaunchActionAction(actionManager, Action.RECENT_APPS), 4, false))
        commandsManager.list.add(Commands.Command(PluggableTrigger(PlugAction.IN, Devices.CHARGE), LaunchLauncherAction(launchersManager.getLauncherById(launchersManager.lMostused)), 5, false))
        commandsManager.list.add(Commands.Command(PluggableTrigger(PlugAction.OUT, Devices.CHARGE), LaunchAppAction(Pac("com.android.chrome", "Chrome")), 6, false))
    }

    /**
     * Sets the position of both top panels to each panel's own height.
     */
    private fun initPanels() {
        panelsManager.topLeft.pos = panelsManager.topLeft.height
        panelsManager.topRight.pos = panelsManager.topRight.height
    }

    /**
     * The Recent launcher acts as the marker. If a launcher with its id is already in the list,
     * the system launchers are assumed present and nothing is added.
     */
    private fun initLaunchers() {
        val launchers = launchersManager.list

        // if Recent is not present - add system launchers
        if (launchers.find { l -> l.id == launchersManager.lRecent } != null) return

        var name: String
        name = context.resources.getString(R.string.launcher_alphabetical)
        launchers.add(AlphabeticLauncher(
            screenWidth, launchersManager.lAlphabetic, name,
            0, 0, 0, 0,
            false, mutableListOf(),
            true, applicationsManager
        ))
        name = context.resources.getString(R.string.launcher_Recent)
        launchers.add(RecentsLauncher(
            screenWidth, launchersManager.lRecent, name,
            0, 0, 0, 0,
            false, mutableListOf(),
            true, applicationsManager
        ))
        name = context.resources.getString(R.string.launcher_MostUsed)
        launchers.add(MostUsedLauncher(
            screenWidth, launchersManager.lMostused, name,
            0, 0, 0, 0,
            true, mutableListOf(),
            true, applicationsManager
        ))

        // The custom launcher uses the fixed id 55 and starts with a single HOME action. It passes
        // false where the three system launchers pass true.
        name = context.resources.getString(R.string.launcher_custom)
        val customLauncher = Launcher(screenWidth, 55, name,
            0, 0, 0, 0,
            false, mutableListOf(),
            false, applicationsManager
        )
        customLauncher._items.add(LaunchActionAction(actionManager, Action.HOME))
        launchers.add(customLauncher)
    }

    /**
     * Swipe, charge, headset and shake events all go to triggerCalled. PublishSubject delivers on
     * the emitting thread when no scheduler is set, so the matching actions are launched inside
     * the call that fired the trigger.
     */
    private fun setUpTriggers() {
        onSwipePane()
            .subscribe(object : Consumer<SwipePaneTrigger> {
                @Throws(Exception::class)
                override fun accept(trigger: SwipePaneTrigger) {
                    triggerCalled(trigger)
                }
            })
        onChargePlug()
            .subscribe(object : Consumer<PluggableTrigger> {
                @Throws(Exception::class)
                override fun accept(trigger: PluggableTrigger) {
                    triggerCalled(trigger)
                }
            })
        onHeadsetPlug()
            .subscribe(object : Consumer<PluggableTrigger> {
                @Throws(Exception::class)
                override fun accept(trigger: PluggableTrigger) {
                    triggerCalled(trigger)
                }
            })
        onShake()
            .subscribe(object : Consumer<ShakeTrigger> {
                @Throws(Exception::class)
                override fun accept(trigger: ShakeTrigger) {
                    triggerCalled(trigger)
                }
            })
    }

    /**
     * Each action bound to the trigger is emitted in the order commandsManager returns them. If
     * none match, nothing is launched.
     */
    private fun triggerCalled(trigger: Trigger) {
        Timber.d("jsp trigger " + trigger.description(context) + " called")
        for (action in commandsManager.getActionsByTrigger(trigger)) {
            launchAction(action)
        }
    }

    /**
     * A command counts for the panel when the last decimal digit of its trigger rating equals the
     * panel name's rating. Example: rating 23 gives 23 % 10 = 3, which matches a panel whose name
     * rates 3.
     */
    fun isPanelInCommands(pane: Panel): Boolean {
        val commands = commandsManager.getPanelsCommands()
        val filteredCommands = commands.filter { c -> c.trigger.rating % 10 == pane.name.getRating() }
        return filteredCommands.isNotEmpty()
    }
}

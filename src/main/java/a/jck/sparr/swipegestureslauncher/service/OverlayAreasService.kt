/*
 * Runs as an accessibility service that keeps edge swipe panels drawn as overlay windows through
 * the WindowManager, turns swipes, shakes and plug events into model events, and carries out the
 * resulting actions, app launches and launcher overlays. onCreate wires everything: it takes the
 * shared Model from App, sizes the panels, registers receivers and the accelerometer listener,
 * then subscribes to model and panel streams whose emissions call redrawPanel, runAction,
 * openLauncher and the other LaunchManager methods. Each panel view, alt-tab strip and launcher
 * window is held in a field and removed from wm before that field is nulled, so every show method
 * has a matching remove or hide method. Service-lifetime subscriptions go into compDisp, cleared
 * in onDestroy, while launcher-only ones go into launcherDisposable, cleared by hideLauncherView.
 */
package a.jck.sparr.swipegestureslauncher.service

import a.jck.sparr.swipegestureslauncher.App
import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.LauncherCustomActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.LauncherDefinedActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.LaunchersForServiceRvAdapter
import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.data.Pac
import a.jck.sparr.swipegestureslauncher.data.Shortcut
import a.jck.sparr.swipegestureslauncher.data.launchable.LaunchManager
import a.jck.sparr.swipegestureslauncher.data.launcher.Launcher
import a.jck.sparr.swipegestureslauncher.data.launcher.MostUsedLauncher
import a.jck.sparr.swipegestureslauncher.data.launcher.RecentsLauncher
import a.jck.sparr.swipegestureslauncher.data.manager.ActionsManager.Companion.Action
import a.jck.sparr.swipegestureslauncher.data.manager.PanelsManager
import a.jck.sparr.swipegestureslauncher.data.panel.abstr.Panel
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.utils.ColorUtils
import a.jck.sparr.swipegestureslauncher.utils.LayoutConstants.LAYOUT_PARAMS_BACKGROUND
import a.jck.sparr.swipegestureslauncher.utils.LayoutConstants.LAYOUT_PARAMS_ITEM
import a.jck.sparr.swipegestureslauncher.utils.clear
import a.jck.sparr.swipegestureslauncher.utils.clearView
import a.jck.sparr.swipegestureslauncher.utils.getLayoutParams
import a.jck.sparr.swipegestureslauncher.utils.getRotatedDrawable
import a.jck.sparr.swipegestureslauncher.utils.isAccessibilityOverlayAreasServiceOn
import a.jck.sparr.swipegestureslauncher.utils.showAccessibilityDialog
import a.jck.sparr.swipegestureslauncher.utils.showUsageAccessDialog
import a.jck.sparr.swipegestureslauncher.utils.showUsageAccessPermissionSettings
import a.jck.sparr.swipegestureslauncher.utils.systemOverlayPermissionGranted
import a.jck.sparr.swipegestureslauncher.utils.usageAccessPermissionGranted
import a.jck.sparr.swipegestureslauncher.widgets.HeaderDescriptionButton

import android.accessibilityservice.AccessibilityService
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Vibrator
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OVER_SCROLL_NEVER
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import timber.log.Timber

/**
 * Accessibility service that draws the swipe panels over other apps, runs actions
 * and shows launchers.
 */
class OverlayAreasService : AccessibilityService(), LaunchManager {

    /**
     * Taken from App in onCreate; every setting, panel, manager and event stream used here is
     * reached through it.
     */
    lateinit var model: Model
    /**
     * Same object as model.panelsManager; holds the five panels (topLeft, topRight, bottomLeft,
     * bottomRight, bottom) that each get their own overlay view.
     */
    private lateinit var panels: PanelsManager
    /**
     * Assigned first in onCreate because getScreenSize reads wm.defaultDisplay; every overlay
     * window here is added, updated and removed through it.
     */
    lateinit var wm: WindowManager

    /**
     * Collects the subscriptions made through add, which live as long as the service and are
     * cleared in onDestroy.
     */
    private var compDisp = CompositeDisposable()
    /** Fires for opened launcher only. To dispose it when [hideLauncherView] called */
    private val launcherDisposable = CompositeDisposable()

    // drawer stuff
    private var launcherGrid: RecyclerView? = null
    /**
     * The launcher windows below are non-null only while a launcher is open; hideLauncherView
     * removes each present one from wm and nulls it, and openLauncher uses a non-null launcherGrid
     * as the sign that one is already open.
     */
    private var launcherBackground: View? = null
    /**
     * Settings button added in the launcher's corner; tapping it closes the launcher and opens
     * that launcher's settings screen.
     */
    private var launcherSettingsButton: ImageView? = null
    /**
     * Usage access banner, shown only when a recents or most-used launcher is opened without that
     * permission.
     */
    private var permUsageView: HeaderDescriptionButton? = null
    /**
     * Banner ad window, created only when model.showAds is true and the launcher did not stop at
     * the permission banner.
     */
    private var adView: AdView? = null
    /**
     * Captured once in onCreate and used for the default icon size and the settings icon size;
     * setExtremeParams and the launcher background read the current size again instead.
     */
    private lateinit var screenSize: Point

    // receivers and managers
    private lateinit var headsetPlugReceiver: HeadsetPlugReceiver
    /**
     * Tracks registration so the old receiver is unregistered only when present;
     * unregisterReceiver throws for a receiver that is not registered.
     */
    private var headsetReceiverRegistered: Boolean = false
    private lateinit var chargeReceiver: ChargePlugReceiver
    /**
     * Same role as headsetReceiverRegistered, for the charge receiver.
     */
    private var chargeReceiverRegistered: Boolean = false

    // vibration
    private lateinit var vibrator: Vibrator

    // shake detector
    private var mSensorManager: SensorManager? = null
    /**
     * mAccelCurrent is the magnitude of the latest acceleration vector, mAccelLast the previous
     * one and mAccel the absolute change between them; registerReceivers seeds current and last
     * with gravity so the first reading gives a small change.
     */
    private var mAccel: Float = 0f
    private var mAccelCurrent: Float = 0f
    private var mAccelLast: Float = 0f
    /**
     * Fires model.shake when the magnitude rises above the high threshold and enough time has
     * passed since the last trigger, then stays disarmed until a reading changes by less than the
     * low threshold, so one long shake fires once.
     */
    private val mSensorListener = object : SensorEventListener {
        // timestamp
        private var prevTime: Long = 0
        // whether can trigger
        private var canTrigger = true

        // Example: with the last magnitude at 9.8 and a reading of (0, 0, 20), the magnitude is 20
        // and mAccel is 10.2; if 20 is above shakeThreshHigh and currTime - prevTime exceeds
        // shakeTimeThresh, model.shake(20) runs and triggering stops until a later change falls
        // below shakeThreshLow.
        override fun onSensorChanged(se: SensorEvent) {
            Timber.w("jsp shake service enabled!")
            // don't run if disabled
            if (!model.serviceEnabled) {
                Timber.d("jsp service disabled, shake will not run")
                return
            }
            // For the accelerometer, values 0 to 2 are the accelerations along the x, y and z axes
            // in m/s², gravity included.
            val x = se.values[0]
            val y = se.values[1]
            val z = se.values[2]
            mAccelLast = mAccelCurrent
            mAccelCurrent = Math.sqrt((x * x + y * y + z * z).toDouble()).toFloat()
            val delta = mAccelCurrent - mAccelLast
            mAccel = abs(delta)

            // prevTime starts at 0, so the first qualifying shake always passes the time check.
            val currTime = System.currentTimeMillis()
            // check if we can trigger
            if (canTrigger) {
                if (mAccelCurrent > model.shakeManager.shakeThreshHigh && currTime - prevTime > model.shakeManager.shakeTimeThresh) {
                    // The magnitude is truncated toward zero, so 20.7 is passed as 20.
                    model.shake(mAccelCurrent.toInt())
                    prevTime = currTime
                    canTrigger = false
                }
            }
            // check if we can turn on trigger
            if (mAccel < model.shakeManager.shakeThreshLow) {
                // The re-arm check runs after the trigger check, so an event that fires but
                // changes little from the previous one re-arms at once; the time threshold still
                // spaces such triggers apart.
                canTrigger = true
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            // nothing to do here
        }
    }

    /**
     * The alt-tab window currently attached to wm, or null; only this class replaces it, through
     * showAltTabDialog and removeAltTabDialog.
     */
    var altTabContainer: LinearLayout? = null
        private set

    /**
     * Order matters: wm must be set before getScreenSize, model before panels, and
     * setExtremeParams must give the panels their limits before startOverlay draws them;
     * isFirstTimeLaunched is read by the icon size default and setExtremeParams and only cleared
     * at the end.
     */
    override fun onCreate() {
        Timber.d("jsp overlay service onCreate ******************************")
        super.onCreate()

        // On API 26 and above the service is put in the foreground with its own notification
        // channel.
        if (sdk26()) {
            startForeground()
        }

        // init
        wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        model = (applicationContext as App).model
        panels = model.panelsManager
        screenSize = getScreenSize()

        // Each vibration request from the model carries a duration in milliseconds.
        model.onVibrate().subscribe { n -> vibrate(n) }.also { add(it) }

        // set default icon size
        if (model.isFirstTimeLaunched) {
            // Example: on a 1080 x 1920 screen the default icon size is 1080 / 7 = 154.
            model.launchersManager.setDefaultIconSize(min(screenSize.x, screenSize.y) / 7)
        }

        // register receivers, redraw panels
        registerReceivers()
        setExtremeParams()
        startOverlay()
        // Panel subscriptions are made after startOverlay, so the first draw comes from
        // startOverlay and later changes from these streams.
        subscribePanel(panels.topLeft)
        subscribePanel(panels.topRight)
        subscribePanel(panels.bottomLeft)
        subscribePanel(panels.bottomRight)
        subscribePanel(panels.bottom)

        vibrator = applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        // Launchables run with this service as their LaunchManager, so they call back into
        // runAction, runApplication, openLauncher or launchShortcut.
        model.onLaunchAction()
                .subscribe { launchable ->
                    Timber.d("jsp launching action ${launchable.description(model.context)}")
                    launchable.execute(this)
                }
                .also { add(it) }

        // subscribe for view changes
        model.panelsManager.views.onPaneViewChanged()
                .subscribe { drawViews() }
                .also { add(it) }

        // service can be stopped by user, stop all activities, receivers etc.
        model.onStopService()
                .subscribe { stop ->
                    if (stop) {
                        // A stop request unregisters everything and stops the service; any other
                        // value registers the receivers again, replacing existing ones.
                        unregisterReceivers()
                        stopSelf()
                    } else registerReceivers()
                }
                .also { add(it) }

        // Turning shake on registers all receivers again, which adds the sensor listener when a
        // shake trigger exists; turning it off removes only the sensor listener and ignores a
        // failure.
        model.commandsManager.onShakeStart().subscribe { start ->
            if (start) registerReceivers()
            else try {
                mSensorManager?.unregisterListener(mSensorListener)
            } catch (e: Exception) {
            }
        }.also { add(it) }

        // show or hide panes
        model.onServiceHide().subscribe { drawViews() }.also { add(it) }

        // Cleared only after every first-launch default above has been applied.
        model.isFirstTimeLaunched = false
    }

    private fun sdk26(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    @RequiresApi(Build.VERSION_CODES.O)
    private fun startForeground() {
        val channelId = createNotificationChannel()
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        val notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_service)
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build()
        startForeground(101, notification)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(): String {
        // The channel uses IMPORTANCE_NONE and private lockscreen visibility; the returned id is
        // what the notification builder is given.
        val channelId = "my_service"
        val channelName = "My Background Service"
        val chan = NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(chan)
        return channelId
    }

    override fun onServiceConnected() {
        Timber.d("jsp overlay service onServiceConnected ******************************")
        super.onServiceConnected()
    }

    /**
     * Safe to call more than once: each receiver is unregistered first when its flag is set, then
     * a new receiver built with the current model is registered and the flag set. The headset
     * block has no try, while a failure in the charge block is only logged and leaves its flag
     * unchanged.
     */
    fun registerReceivers() {
        Timber.d("jsp register receivers")

        // headset plug listener
        Timber.v("jsp set headset listener")
        if (headsetReceiverRegistered) unregisterReceiver(headsetPlugReceiver)
        headsetPlugReceiver = HeadsetPlugReceiver(model)
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG)
        registerReceiver(headsetPlugReceiver, intentFilter)
        headsetReceiverRegistered = true

        // charge plug listener
        Timber.v("jsp set charge listener")
        val chargeFilter = IntentFilter()
        chargeFilter.addAction(Intent.ACTION_POWER_CONNECTED)
        chargeFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        try {
            if (chargeReceiverRegistered) unregisterReceiver(chargeReceiver)
            chargeReceiver = ChargePlugReceiver(model)
            registerReceiver(chargeReceiver, chargeFilter)
            chargeReceiverRegistered = true
        } catch (e: Exception) {
            Timber.w("jsp receiver leaked")
        }

        // shake
        if (model.commandsManager.hasShakeTrigger()) {
            Timber.v("jsp set sensor manager")
            /* create listener */
            mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
            mSensorManager?.registerListener(mSensorListener, mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
            /* set unpressed values */
            mAccel = 0.00f
            // Seeding both magnitudes with standard gravity makes a phone at rest read a change
            // near zero, so the trigger starts armed.
            mAccelCurrent = SensorManager.GRAVITY_EARTH
            mAccelLast = SensorManager.GRAVITY_EARTH
            mSensorManager?.registerListener(mSensorListener, mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    /**
     * Each step has its own try, so a failure in one does not skip the others; a receiver's flag
     * is cleared only when its unregister does not throw.
     */
    fun unregisterReceivers() {
        Timber.d("jsp unregister receivers")
        // unregister sensor manager listener
        try {
            mSensorManager?.unregisterListener(mSensorListener)
        } catch (e: Exception) {
            Timber.e("jsp attempt to unregister unregistered mSensorListener")
        }
        // unregister headset plug receiver
        try {
            if (headsetReceiverRegistered) unregisterReceiver(headsetPlugReceiver)
            headsetReceiverRegistered = false
        } catch (e: Exception) {
            Timber.e("jsp attempt to unregister unregistered headsetPlugReceiver")
        }
        // unregister charge plug receiver
        try {
            if (chargeReceiverRegistered) unregisterReceiver(chargeReceiver)
            chargeReceiverRegistered = false
        } catch (e: Exception) {
            Timber.e("jsp attempt to unregister unregistered chargeReceiver")
        }
    }

    /**
     * After rotation or another configuration change the panel limits are recomputed for the new
     * screen size and all panels redrawn; existing views are resized through updateViewLayout in
     * redrawPanel.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        Timber.v("config changed in service")
        super.onConfigurationChanged(newConfig)
        setExtremeParams()
        redrawPanel(panels.bottom)
        redrawPanel(panels.topLeft)
        redrawPanel(panels.topRight)
        redrawPanel(panels.bottomLeft)
        redrawPanel(panels.bottomRight)
    }

    /**
     * Interrupts from the accessibility framework need no handling here.
     */
    override fun onInterrupt() {}

    /**
     * Subscriptions are cleared first so no panel or model event can add a window while the views
     * are being removed.
     */
    override fun onDestroy() {
        Timber.d("jsp overlay service onDestroy *********************************")
        compDisp.clear()
        hideLauncherView()
        removeAltTabDialog()
        destroyView(panels.topLeft)
        destroyView(panels.topRight)
        destroyView(panels.bottomLeft)
        destroyView(panels.bottomRight)
        destroyView(panels.bottom)
        unregisterReceivers()

        // Clears the applications manager held by the model, when it exists.
        model.applicationsManager?.clear()

        super.onDestroy()

        // Hands the destroyed service to the app's reference watcher.
        App.getRefWatcher(this).watch(this)
    }

    // set various params programmatically
    fun setExtremeParams() {
        // Example on a 1080 x 1920 portrait screen: h = 960, the bottom panel may be 1080 wide and
        // 96 high, each corner panel 960 high and 108 wide; on first launch corner panels get
        // height 768 and width 19, the bottom panel height 19 and width 768.
        val screenSize = getScreenSize()
        val h = screenSize.y / 2
        Timber.d("jsp screen params: h=$h, w=${screenSize.x}")
        panels.bottom.maxWidth = screenSize.x
        panels.bottom.maxHeight = (h * 0.1).toInt()
        panels.topLeft.maxHeight = h
        panels.topRight.maxHeight = h
        panels.bottomLeft.maxHeight = h
        panels.bottomRight.maxHeight = h
        panels.topLeft.maxWidth = (screenSize.x * 0.1).toInt()
        panels.topRight.maxWidth = (screenSize.x * 0.1).toInt()
        panels.bottomLeft.maxWidth = (screenSize.x * 0.1).toInt()
        panels.bottomRight.maxWidth = (screenSize.x * 0.1).toInt()
        // Default sizes are set only on first launch; later calls change only the limits and keep
        // the stored widths and heights.
        if (model.isFirstTimeLaunched) {
            panels.topLeft.height = (h * 0.8).toInt()
            panels.topRight.height = (h * 0.8).toInt()
            panels.bottomLeft.height = (h * 0.8).toInt()
            panels.bottomRight.height = (h * 0.8).toInt()
            // Panel thickness is taken from screenSize.y, so the corner panel width and the bottom
            // panel height get the same value.
            panels.topLeft.width = (screenSize.y * 0.01).toInt()
            panels.topRight.width = (screenSize.y * 0.01).toInt()
            panels.bottomLeft.width = (screenSize.y * 0.01).toInt()
            panels.bottomRight.width = (screenSize.y * 0.01).toInt()
            panels.bottom.height = (screenSize.y * 0.01).toInt()
            panels.bottom.width = (h * 0.8).toInt()
        }
    }

    /**
     * Does nothing when the panel has no view; otherwise removes the window and nulls the view, so
     * the next redrawPanel goes through the create branch.
     */
    fun destroyView(panel: Panel) {
        panel.view?.also {
            wm.removeView(it)
            it.clearView()
            panel.view = null
        }
    }

    /** Redraws the panel whenever one of its settings or the service state changes */
    fun subscribePanel(panel: Panel) {
        Timber.v("jsp subscribe panel")
        panel.onColorChanged().subscribe { redrawPanel(panel) }.also { add(it) }
        panel.onOpacityChanged().subscribe { redrawPanel(panel) }.also { add(it) }
        panel.onWidthChanged().subscribe { redrawPanel(panel) }.also { add(it) }
        panel.onHeightChanged().subscribe { redrawPanel(panel) }.also { add(it) }
        panel.onPosChanged().subscribe { redrawPanel(panel) }.also { add(it) }
        panel.onGravityChanged().subscribe { redrawPanel(panel) }.also { add(it) }
        panel.onEnable().subscribe { redrawPanel(panel) }.also { add(it) }
        model.onServiceEnabled().subscribe { redrawPanel(panel) }.also { add(it) }
    }

    /**
     * Redraws all five panels; each one is hidden, created or updated as redrawPanel decides.
     */
    private fun drawViews() {
        Timber.d("jsp draw views orientation=${resources.configuration.orientation}")
        redrawPanel(panels.topLeft)
        redrawPanel(panels.topRight)
        redrawPanel(panels.bottomLeft)
        redrawPanel(panels.bottomRight)
        redrawPanel(panels.bottom)
    }

    /** Sets panel swiper on panel view*/
    @SuppressLint("ClickableViewAccessibility")
    fun setSwiper(panel: Panel) {
        // A new listener and subscription are created on every call; redrawPanel calls this only
        // right after creating a new view.
        val gestureListener = OnSwipeTouchListener(this)
        gestureListener.onSwipe()
                .subscribe { directions -> model.swipePane(panel, directions) }
                .also { add(it) }
        panel.view?.setOnTouchListener(gestureListener)
    }

    /** Draws panel, also looks for enabled pref */
    fun redrawPanel(panel: Panel) {
        // A disabled or hidden panel loses its view. Without overlay permission nothing happens,
        // and a view that already exists is left as it is. A new view is created, given a swiper
        // and added; an existing one gets a fresh drawable, since its size may have changed, and
        // new layout params. Both paths then apply opacity and the colour filter.
        Timber.d("jsp hide service=${model.hideService}")
        // hide this view if service is disabled
        if (model.hideService || !model.serviceEnabled || !panel.enabled) {
            destroyView(panel)
            return
        }

        // look for overlay permission
        if (systemOverlayPermissionGranted()) {
            // get or create view
            if (panel.view == null) {
                instantiatePaneView(panel)
                setSwiper(panel)
                wm.addView(panel.view, getViewParams(panel))
            } else {
                setPaneDrawable(panel)
                wm.updateViewLayout(panel.view, getViewParams(panel))
            }
            // update the view
            panel.view!!.imageAlpha = panel.opacity
            // SRC_ATOP paints pureColor only over the drawable's non-transparent pixels, tinting
            // the shape while leaving its outline.
            panel.view!!.setColorFilter(panel.pureColor, PorterDuff.Mode.SRC_ATOP)
        }
    }

    /** Instantiate panel.view image view */
    fun instantiatePaneView(pane: Panel) {
        // The view is created only once; later calls only replace its drawable.
        if (pane.view == null) {
            pane.view = ImageView(this@OverlayAreasService)
            pane.view?.scaleType = ImageView.ScaleType.FIT_XY
        }
        setPaneDrawable(pane)
    }

    /** Sets panel.view image view drawable */
    fun setPaneDrawable(pane: Panel) {
        // Width and height are sorted so width is the smaller, e.g. a 19 x 768 panel and a 768 x
        // 19 panel both ask for a 19-wide, 768-high drawable, which is then rotated by
        // pane.rotation.
        val resId = model.panelsManager.views.paneViewId
        // fool check to adjust width and height
        val width = min(pane.width, pane.height)
        val height = max(pane.width, pane.height)
        // set vector drawable
        val dr = getRotatedDrawable(resId, pane.rotation, pane.scaleX, 1, width, height)
        pane.view!!.setImageDrawable(dr)
    }

    /**
     * Each call starts from the item layout params; posX and posY are offsets measured from the
     * edge the panel's gravity points to.
     */
    private fun getViewParams(panel: Panel): WindowManager.LayoutParams {
        val params = getLayoutParams(LAYOUT_PARAMS_ITEM)
        params.gravity = panel.gravity
        params.y = panel.posY
        params.x = panel.posX
        params.width = panel.width
        params.height = panel.height
        return params
    }

    /** Draws the panels if the overlay permission is granted */
    fun startOverlay() {
        Timber.d("jsp start overlay")
        // check overlay views permission
        if (systemOverlayPermissionGranted()) {
            Timber.d("jsp " + android.Manifest.permission.SYSTEM_ALERT_WINDOW + " is granted")
            drawViews()
        }
    }

    /** Called from accessibility service */
    override fun onAccessibilityEvent(e: AccessibilityEvent) {
        // When a window comes to the front, hideService is set from whether that app is disabled,
        // which redrawPanel reads on its next run. Any open launcher is closed when the package is
        // not this app. Exceptions, including a null applicationsManager, are logged and ignored.
        when (e.eventType) {
            TYPE_WINDOW_STATE_CHANGED -> {
                Timber.d("jsp acc TYPE_WINDOW_STATE_CHANGED ${e.packageName}")
                try {
                    val app = model.applicationsManager!!.getApp(e.packageName.toString())
                    if (app != null) model.hideService = model.disabledApps.isDisabled(app.packName)
                    if (!model.applicationsManager!!.isMyApp(e.packageName.toString())) hideLauncherView()

                } catch (cme: Exception) {
                    Timber.e("jsp CME")
                }
            }
            else -> {
            }
        }
    }

    /** Helper method to add disposables to clear at onDestroy */
    fun add(disp: Disposable) = compDisp.add(disp)

    @Suppress("DEPRECATION")
    private fun getScreenSize() = Point().also { wm.defaultDisplay.getSize(it) }

    /**
     * Every action needs the accessibility service to be on, otherwise a dialog is shown and
     * nothing runs. An alt-tab strip is removed first; EMPTY only logs, and values not listed do
     * nothing.
     */
    override fun runAction(action: Action) {
        Timber.d("jsp runAction $action")
        if (!applicationContext.isAccessibilityOverlayAreasServiceOn()) {
            applicationContext.showAccessibilityDialog()
            return
        }
        removeAltTabDialog()
        when (action) {
            Action.EMPTY -> Timber.e("jsp run empty action")
            Action.PREVIOUS_APP -> launchPrevApp()
            Action.NEXT_APP -> launchNextApp()
            Action.RECENT_APPS -> performGlobalAction(GLOBAL_ACTION_RECENTS)
            Action.SPLIT_SCREEN -> performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN)
            Action.HOME -> performGlobalAction(GLOBAL_ACTION_HOME)
            Action.BACK -> performGlobalAction(GLOBAL_ACTION_BACK)
            Action.NOTIFICATIONS -> performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS)
            Action.DEVICE_SETTINGS -> performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS)
            Action.POWER_MENU -> performGlobalAction(GLOBAL_ACTION_POWER_DIALOG)
            else -> {
            }
        }
    }

    /**
     * Apps without a launch activity give a null intent, which addFlagsAndStartActivity ignores.
     */
    override fun runApplication(pac: Pac) {
        Timber.d("jsp runApplication")
        val packName = pac.packName
        addFlagsAndStartActivity(packageManager.getLaunchIntentForPackage(packName))
    }

    /** Show alt tab dialog and launch prev app */
    @SuppressLint("NewApi")
    fun launchPrevApp() {
        // Needs usage access, otherwise a dialog is shown. Without subscribeOn, the Completable
        // runs on the calling thread as soon as it is subscribed. The loop asks the usage manager
        // for the previous app until one has a launch intent, at most 10 times, and stops early on
        // null.
        Timber.e("jsp launch previous app")

        if (!usageAccessPermissionGranted()) {
            showUsageAccessDialog()
            return
        }

        Completable.fromCallable {
            val t = System.currentTimeMillis()
            var intent: Intent? = null
            var pac: Pac? = null
            var i = 0
            // i++ < 10 compares before incrementing, so the body runs for i = 0 to 9, at most 10
            // times; when the limit ends the loop, i is 11 in the log below.
            while (intent == null && i++ < 10) {
                pac = model.usageManager.getPrevInStack(model.hiddenApps)
                if (pac == null) {
                    Timber.e("jsp no previous app")
                    break
                }
                // prevApp and nextApp are read after getPrevInStack, so the strip shows the
                // neighbours of the candidate just chosen.
                showAltTabDialog(model.usageManager.prevApp!!, pac, model.usageManager.nextApp!!)
                Timber.d("jsp got prev app ${pac.label}")
                intent = packageManager.getLaunchIntentForPackage(pac.packName)
            }
            if (null != intent) {
                Timber.d("jsp launching ${pac?.label}")
                addFlagsAndStartActivity(intent)
            } else Timber.e("jsp too many attempts to launch prev app")
            Timber.v("get prev in stack overall: ${System.currentTimeMillis() - t} ms, $i attempts")
        }.subscribe().also { add(it) }
    }

    @SuppressLint("NewApi")
    fun launchNextApp() {
        Timber.e("jsp launch next app")

        if (!usageAccessPermissionGranted()) {
            showUsageAccessDialog()
            return
        }

        Completable.fromCallable {
            val t = System.currentTimeMillis()
            var intent: Intent? = null
            var pac: Pac? = null
            var i = 0
            while (intent == null && i++ < 10) {
                pac = model.usageManager.getNextInStack(model.hiddenApps)
                if (pac == null) {
                    Timber.e("jsp no next app")
                    break
                }
                showAltTabDialog(model.usageManager.prevApp!!, pac, model.usageManager.nextApp!!)
                Timber.d("jsp got next app ${pac.label}")
                intent = packageManager.getLaunchIntentForPackage(pac.packName)
            }
            if (null != intent) {
                Timber.d("jsp launching ${pac?.label}")
                addFlagsAndStartActivity(intent)
            } else Timber.e("jsp too many attempts to launch next app")
            Timber.v("get next in stack overall: ${System.currentTimeMillis() - t} ms, $i attempts")
        }.subscribe().also { add(it) }
    }

    /**
     * The strip shows prev, cur and next icons in a centred window; each icon is set when its
     * getIcon subscription emits. A timer on the io scheduler, observed on the main thread, calls
     * removeAltTabDialog after model.alttabDuration milliseconds.
     */
    fun showAltTabDialog(prev: Pac, cur: Pac, next: Pac) {
        Timber.e("jsp ${prev.label} ===== ${cur.label}  =====  ${next.label}")
        val inflater = applicationContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Each call removes the shown container, then inflates a new one and stores it.
        removeAltTabDialog()
        altTabContainer = inflater.inflate(R.layout.alt_tab_dialog, null) as LinearLayout

        model.applicationsManager!!.getIcon(prev.packName).subscribe { drawable ->
            altTabContainer!!.findViewById<ImageView>(a.jck.sparr.swipegestureslauncher.R.id.alttabPrev).setImageDrawable(drawable)
        }
        model.applicationsManager!!.getIcon(cur.packName).subscribe { drawable ->
            altTabContainer!!.findViewById<ImageView>(a.jck.sparr.swipegestureslauncher.R.id.alttabCur).setImageDrawable(drawable)
        }
        model.applicationsManager!!.getIcon(next.packName).subscribe { drawable ->
            altTabContainer!!.findViewById<ImageView>(a.jck.sparr.swipegestureslauncher.R.id.alttabNext).setImageDrawable(drawable)
        }

        val params = getLayoutParams(LAYOUT_PARAMS_ITEM)
        params.gravity = Gravity.CENTER
        wm.addView(altTabContainer, params)

        Single.timer(model.alttabDuration.toLong(), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    removeAltTabDialog()
                }
    }

    /**
     * Safe to call when no strip is shown; the window is removed immediately rather than queued.
     */
    fun removeAltTabDialog() {
        if (altTabContainer != null) {
            altTabContainer?.also { it.clear() }
            wm.removeViewImmediate(altTabContainer)
        }
        altTabContainer = null
    }

    /**
     * A null intent is ignored. NO_ANIMATION is added only when app switch animations are off;
     * REORDER_TO_FRONT brings an existing instance of the activity forward instead of starting a
     * new one.
     */
    private fun addFlagsAndStartActivity(intent: Intent?) {
        if (intent == null) return
        if (!model.animateAppSwitches) intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
        startActivity(intent)
    }

    /** Size of the launcher settings icon */
    private fun getLauncherSettingsIconHeight(): Int {
        return min(screenSize.x, screenSize.y) / 6
    }

    /**
     * Returns at once while a launcher is open. Windows are added in the order background, grid,
     * settings icon, so a tap on the background outside the grid closes the launcher. Recents and
     * most-used launchers need usage access: without it the banner is shown and no ad is added.
     */
    override fun openLauncher(launcher: Launcher) {
        Timber.e("jsp openLauncher")

        // fool check
        if (launcherGrid != null) return

        // bParams goes to the background and later to the ad; params goes to the grid, settings
        // icon and banner in turn, each method setting its own width, height and gravity before
        // addView.
        val bParams = getLayoutParams(LAYOUT_PARAMS_BACKGROUND)
        val params = getLayoutParams(LAYOUT_PARAMS_ITEM)
        bParams.gravity = Gravity.CENTER
        params.gravity = Gravity.CENTER

        showLauncherBackground(bParams, launcher)
        showLauncherView(params, launcher)
        showSettingsIcon(params, launcher)

        if (launcher is RecentsLauncher || launcher is MostUsedLauncher) {
            if (!applicationContext.usageAccessPermissionGranted()) {
                showUsageAccessBanner(params)
                return
            }
        }

        if (model.showAds) showAdsView(bParams)
    }

    /**
     * The background covers the current full screen in the launcher's colour.
     */
    private fun showLauncherBackground(params: WindowManager.LayoutParams, launcher: Launcher) {
        launcherBackground = View(this)
        val screenSize = getScreenSize()
        params.width = screenSize.x
        params.height = screenSize.y
        launcherBackground!!.setBackgroundColor(launcher.background)
        launcherBackground!!.setOnClickListener { hideLauncherView() }
        wm.addView(launcherBackground, params)
    }

    /**
     * In landscape with ads on, the grid keeps its centring and adds TOP so it sits near the top
     * and the ad can go to the bottom corner. launcher.openLauncher runs before the adapter is
     * built.
     */
    private fun showLauncherView(params: WindowManager.LayoutParams, launcher: Launcher) {
        params.width = launcher.getWidth()
        params.height = launcher.getHeight()
        params.gravity = Gravity.CENTER
        if (resources.configuration.orientation == ORIENTATION_LANDSCAPE) {
            if (model.showAds) params.gravity = params.gravity or Gravity.TOP
        }
        launcher.openLauncher(model.hiddenApps)

        launcherGrid = RecyclerView(this@OverlayAreasService)
        launcherGrid!!.adapter = LaunchersForServiceRvAdapter(model, launcher, ColorUtils.getContrastColor(launcher.background))
        launcherGrid!!.layoutManager = GridLayoutManager(this@OverlayAreasService, launcher.cols, LinearLayoutManager.VERTICAL, false)
        launcherGrid!!.overScrollMode = OVER_SCROLL_NEVER
        wm.addView(launcherGrid, params)

        // Held in launcherDisposable so it lasts only while this launcher is open; the launcher is
        // closed before the launchable runs.
        launcherDisposable.add(
                launcher.onLaunchAction().subscribe { launchable ->
                    hideLauncherView()
                    launchable.execute(this)
                }
        )
    }

    /**
     * The icon goes to the bottom-left corner in portrait and the top-left in landscape, tinted
     * with a colour that contrasts with the launcher background.
     */
    private fun showSettingsIcon(params: WindowManager.LayoutParams, launcher: Launcher) {
        if (resources.configuration.orientation == ORIENTATION_PORTRAIT) {
            params.gravity = Gravity.BOTTOM or Gravity.LEFT
        } else {
            params.gravity = Gravity.TOP or Gravity.LEFT
        }
        params.width = getLauncherSettingsIconHeight()
        params.height = getLauncherSettingsIconHeight()
        val pad = getLauncherSettingsIconHeight() / 4

        launcherSettingsButton = ImageView(this)
        val drawable = model.actionManager.getIcon(Action.DEVICE_SETTINGS, ColorUtils.getContrastColor(launcher.background))
        launcherSettingsButton!!.setImageDrawable(drawable)
        launcherSettingsButton!!.setPadding(pad, pad, pad, pad)
        launcherSettingsButton!!.setOnClickListener {
            Timber.e("jsp open settings")
            hideLauncherView()
            // hideLauncherView runs first, so launcher.id is read from the launcher object this
            // closure captured, not from the cleared fields.
            openLauncherSettings(launcher.id)
        }

        wm.addView(launcherSettingsButton, params)
    }

    /**
     * The banner spans the current screen width at the top, with the height the banner view
     * reports; tapping it closes the launcher and opens the usage access settings.
     */
    fun showUsageAccessBanner(params: WindowManager.LayoutParams) {
        Timber.d("jsp open launcher and show permissions dialog")
        permUsageView = HeaderDescriptionButton(applicationContext)
        permUsageView!!.setHeader(resources.getString(R.string.permUsAccHeader))
        permUsageView!!.setDesc(resources.getString(R.string.permUsAccDesc))
        permUsageView!!.setImage(R.drawable.perm_usage_access)

        params.width = getScreenSize().x
        params.height = permUsageView!!.getH()
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL

        permUsageView!!.setOnClickListener {
            hideLauncherView()
            showUsageAccessPermissionSettings()
        }

        wm.addView(permUsageView, params)
    }

    /**
     * The smart banner spans the width with its own height, at the top in portrait and at the
     * bottom end in landscape, where the grid was moved up.
     */
    fun showAdsView(params: WindowManager.LayoutParams) {
        Timber.d("jsp showing ad at launcher")
        adView = AdView(applicationContext)
        adView!!.adSize = AdSize.SMART_BANNER
        adView!!.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)

        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT

        if (resources.configuration.orientation == ORIENTATION_PORTRAIT) {
            params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        } else {
            params.gravity = Gravity.END or Gravity.BOTTOM
        }
        wm.addView(adView, params)
    }

    /**
     * Safe to call when no launcher is open. Each window is removed only when present, launcher
     * subscriptions are cleared so an old launcher can no longer launch, and nulling the fields
     * lets openLauncher open the next one.
     */
    fun hideLauncherView() {
        if (launcherGrid != null) {
            launcherGrid?.also {
                it.clear()
                it.removeAllViews()
                it.removeAllViewsInLayout()
                it.adapter = null
            }
            wm.removeViewImmediate(launcherGrid)
        }
        if (launcherBackground != null) {
            launcherBackground?.also { it.clearView() }
            wm.removeViewImmediate(launcherBackground)
        }
        if (launcherSettingsButton != null) {
            launcherSettingsButton?.also { it.clearView() }
            wm.removeViewImmediate(launcherSettingsButton)
        }
        if (permUsageView != null) {
            permUsageView?.also { it.clearView() }
            wm.removeViewImmediate(permUsageView)
        }
        if (adView != null) {
            adView?.also { it.clear() }
            wm.removeViewImmediate(adView)
        }
        // clear launcher subscriptions
        launcherDisposable.clear()
        launcherGrid = null
        launcherBackground = null
        launcherSettingsButton = null
        permUsageView = null
        adView = null
    }

    /**
     * The shortcut's package and class name form an explicit component intent.
     */
    override fun launchShortcut(shortcut: Shortcut) {
        Timber.d("jsp launchShortcut")
        val intent = Intent()
        // Explicit component intent, started without the flags that addFlagsAndStartActivity adds,
        // but in a new task, as an activity started from this service must be.
        intent.setClassName(shortcut.packName, shortcut.className)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * The settings screen is chosen by whether the launcher is custom, and receives the launcher
     * id under keyLauncherId. NEW_TASK is needed to start an activity from a service;
     * addFlagsAndStartActivity then adds its own flags.
     */
    private fun openLauncherSettings(launcherId: Int) {
        Timber.d("jsp open settings for $launcherId")
        val intent = if (!model.launchersManager.getLauncherById(launcherId).isCustom)
            Intent(this@OverlayAreasService, LauncherDefinedActivity::class.java)
        else Intent(this@OverlayAreasService, LauncherCustomActivity::class.java)
        intent.putExtra(model.launchersManager.keyLauncherId, launcherId)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        addFlagsAndStartActivity(intent)
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return Service.START_STICKY
    }

    /**
     * ms comes from the model's vibrate events and is passed on as a long duration.
     */
    private fun vibrate(ms: Int) {
        vibrator.vibrate(ms.toLong())
    }
}

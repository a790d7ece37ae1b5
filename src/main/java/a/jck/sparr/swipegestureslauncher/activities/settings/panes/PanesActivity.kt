/*
 * Settings screen for five edge panes held by model.panelsManager: four vertical corner panes and
 * one horizontal bottom pane. Each resume reads the screen size, sets every pane's slider ranges,
 * binds each pane's widgets to its Panel, and then wires shared controls that write one value into
 * all five panels. Model changes come back through subscriptions passed to add, which move
 * per-pane sliders when shared controls change them. The gravity and appearance dialogs are kept
 * in dialog, so setGravity, the pane-view subscription and onPause can close them.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings.panes

import a.jck.sparr.swipegestureslauncher.App
import a.jck.sparr.swipegestureslauncher.R
import a.jck.sparr.swipegestureslauncher.free.R as FreeR
import a.jck.sparr.swipegestureslauncher.activities.BaseRxActivity
import a.jck.sparr.swipegestureslauncher.data.manager.TriggersManager
import a.jck.sparr.swipegestureslauncher.data.panel.abstr.Panel
import a.jck.sparr.swipegestureslauncher.utils.getRotatedDrawable
import a.jck.sparr.swipegestureslauncher.utils.getScreenSize
import a.jck.sparr.swipegestureslauncher.utils.setOnProgressListener
import a.jck.sparr.swipegestureslauncher.widgets.LabelColor
import a.jck.sparr.swipegestureslauncher.widgets.LabelItem
import a.jck.sparr.swipegestureslauncher.widgets.LabelSeek
import a.jck.sparr.swipegestureslauncher.widgets.LabelWideIcon
import a.jck.sparr.swipegestureslauncher.widgets.PaneSettings

import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ScrollView

import com.afollestad.materialdialogs.MaterialDialog
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerClickListener
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import timber.log.Timber

class PanesActivity : BaseRxActivity() {

    /**
     * Set in initViews and read by the max-value helpers, so those helpers must run after it is
     * assigned; reading it earlier throws because it is lateinit.
     */
    lateinit var screen: Point
    /**
     * Holds only the latest gravity or appearance dialog; the color picker dialogs are never
     * stored here, so closeDialog does not reach them.
     */
    private var dialog: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FreeR.layout.activity_settings_panes)
    }

    /**
     * Returns early when model.showAds is false; otherwise reveals the ad view and requests a
     * fresh ad on every resume.
     */
    fun showAds() {
        if (!model.showAds)
            return

        val adView = findViewById<AdView>(R.id.adPanes)
        adView.visibility = View.VISIBLE
        adView.loadAd(AdRequest.Builder().build())
    }

    override fun onResume() {
        super.onResume()
        // Views are rebuilt on each resume, so listeners are set again and each pass adds new
        // subscriptions through add.
        initViews()
        showAds()
    }

    override fun onPause() {
        super.onPause()

        // Dismisses an open gravity or appearance dialog when the screen leaves the foreground.
        closeDialog()
    }

    fun closeDialog() {
        // The safe call makes this a no-op when no dialog is open; clearing the field afterwards
        // makes repeated calls harmless.
        dialog?.cancel()

        dialog = null
    }

    private fun initViews() {
        screen = (applicationContext as App).getScreenSize()

        val panelsManager = model.panelsManager

        // Ranges are set before initPanel writes progress, because a SeekBar clamps progress to
        // its current max and an early write could be cut short.
        initPanelVerticalMaxVals(findViewById<PaneSettings>(R.id.psTopLeft), panelsManager.topLeft)
        initPanelVerticalMaxVals(findViewById<PaneSettings>(R.id.psTopRight), panelsManager.topRight)
        initPanelVerticalMaxVals(findViewById<PaneSettings>(R.id.psBottomLeft), panelsManager.bottomLeft)
        initPanelVerticalMaxVals(findViewById<PaneSettings>(R.id.psBottomRight), panelsManager.bottomRight)

        // The bottom pane runs along the screen's width, so it gets the horizontal ranges.
        initPanelHorizontalMaxVals(findViewById<PaneSettings>(R.id.psBottom), panelsManager.bottom)

        initPanel(findViewById<PaneSettings>(R.id.psTopLeft), panelsManager.topLeft)
        initPanel(findViewById<PaneSettings>(R.id.psTopRight), panelsManager.topRight)
        initPanel(findViewById<PaneSettings>(R.id.psBottomLeft), panelsManager.bottomLeft)
        initPanel(findViewById<PaneSettings>(R.id.psBottomRight), panelsManager.bottomRight)
        initPanel(findViewById<PaneSettings>(R.id.psBottom), panelsManager.bottom)

        // Shared controls are wired after the per-pane ones, so their changes reach panes whose
        // subscriptions already exist.
        initWidthAll()
        initHeightAll()

        initVibroAll()

        initColorAll()

        initOpacity()

        initAppearenceView()
    }

    private fun initAppearenceView(){
        findViewById<LabelWideIcon>(R.id.psPaneView).setOnClickListener {
            openAppearenceDialog()
        }

        setAppearencePanel()

        // Refreshes the icon whenever the selected pane view changes, including a choice made in
        // the appearance dialog.
        add(model.panelsManager.views.onPaneViewChanged().subscribe {
            setAppearencePanel()
        })
    }

    private fun setAppearencePanel(){
        val drawable = getRotatedDrawable(model.panelsManager.views.paneViewId, 90, 1, 1)
        findViewById<LabelWideIcon>(R.id.psPaneView).paneView!!.setImageDrawable(drawable)
    }

    private fun initWidthAll() {
        val panelsManager = model.panelsManager

        // The shared slider's range and start value come only from topLeft, so it shows topLeft's
        // width even when other panes differ.
        findViewById<LabelSeek>(R.id.psAllWidth).seek!!.max = panelsManager.topLeft.maxWidth
        findViewById<LabelSeek>(R.id.psAllWidth).seek!!.progress = panelsManager.topLeft.width

        // The bottom pane lies horizontally, so its height matches the side panes' width
        findViewById<LabelSeek>(R.id.psAllWidth).seek!!.setOnProgressListener { progress, fromUser ->
            if (fromUser) {
                // Only user drags reach here. Dragging to 40 sets bottom.height and the four side
                // widths to 40, and the per-pane sliders follow through their onWidthChanged
                // subscriptions.
                panelsManager.bottom.height = progress
                panelsManager.topLeft.width = progress
                panelsManager.topRight.width = progress
                panelsManager.bottomLeft.width = progress
                panelsManager.bottomRight.width = progress
            }
        }
    }

    private fun initHeightAll() {
        val panelsManager = model.panelsManager

        findViewById<LabelSeek>(R.id.psAllHeight).seek!!.max = panelsManager.topLeft.maxHeight
        findViewById<LabelSeek>(R.id.psAllHeight).seek!!.progress = panelsManager.topLeft.height

        // The bottom pane lies horizontally, so its width matches the side panes' height
        findViewById<LabelSeek>(R.id.psAllHeight).seek!!.setOnProgressListener { progress, fromUser ->
            if (fromUser) {
                // A drag to 300 sets bottom.width and all four side heights to 300.
                panelsManager.bottom.width = progress
                panelsManager.topLeft.height = progress
                panelsManager.topRight.height = progress
                panelsManager.bottomLeft.height = progress
                panelsManager.bottomRight.height = progress
            }
        }
    }

    private fun initOpacity() {
        val panelsManager = model.panelsManager
        // The shared color label starts from topLeft's color, because there is no combined value
        // for all panes.
        findViewById<LabelColor>(R.id.psColor).color = panelsManager.topLeft.color

        // Uses the same OPACITY_MAX cap as the per-pane opacity sliders in initPanel.
        findViewById<LabelSeek>(R.id.psOpacity).seek!!.max = panelsManager.OPACITY_MAX
        findViewById<LabelSeek>(R.id.psOpacity).seek!!.progress = panelsManager.topLeft.opacity

        findViewById<LabelSeek>(R.id.psOpacity).seek!!.setOnProgressListener { progress, fromUser ->
            if (fromUser) {
                panelsManager.bottom.opacity = progress
                panelsManager.topLeft.opacity = progress
                panelsManager.topRight.opacity = progress
                panelsManager.bottomLeft.opacity = progress
                panelsManager.bottomRight.opacity = progress

                // Re-reads topLeft.color after the opacity write, so the label shows whatever
                // color the Panel reports after the change.
                findViewById<LabelColor>(R.id.psColor).color = panelsManager.topLeft.color
            }
        }
    }

    private fun initColorAll() {
        findViewById<LabelColor>(R.id.psColor).setOnClickListener{ showColorpickerDialogForAllPanels() }
    }

    private fun initVibroAll() {
        val panelsManager = model.panelsManager

        findViewById<LabelSeek>(R.id.psVibroDuration).seek!!.max = panelsManager.maxVibroDuration
        findViewById<LabelSeek>(R.id.psVibroDuration).seek!!.progress = panelsManager.vibroDuration

        // There is no fromUser check here, so any progress change, programmatic or not, writes the
        // single manager-level vibroDuration.
        findViewById<LabelSeek>(R.id.psVibroDuration).seek!!.setOnProgressListener { progress, _ ->
            panelsManager.vibroDuration = progress
        }
    }

    /**
     * Binds one pane's widgets to its Panel: each control writes straight to the model, and
     * subscriptions push later model changes back into the sliders.
     */
    private fun initPanel(paneView: PaneSettings, paneModel: Panel) {
        paneView.enable(paneModel.enabled)

        // Toggling writes enabled and updates the pane's widgets together, so the model and the
        // view stay in step.
        paneView.header!!.switch!!.setOnCheckedChangeListener { _, isChecked ->
            paneModel.enabled = isChecked
            paneView.enable(isChecked)
        }

        // If colorView is null, no listener is set and the swatch cannot open the picker.
        paneView.color!!.colorView?.setOnClickListener { showColorpickerDialog(paneModel, paneView.color!!) }

        paneView.color!!.color = paneModel.color

        paneView.opacity!!.seek!!.max = model.panelsManager.OPACITY_MAX
        paneView.opacity!!.seek!!.progress = paneModel.opacity

        // Keeps this pane's slider in step when the shared opacity slider changes the model.
        add(paneModel.onOpacityChanged().subscribe {
            paneView.opacity!!.seek!!.progress = paneModel.opacity
        })

        paneView.opacity!!.seek!!.setOnProgressListener {
            progress ->
            paneModel.opacity = progress
            // The swatch is redrawn from paneModel.color after the opacity write, matching what
            // the shared slider does.
            paneView.color!!.color = paneModel.color
        }

        // The max was already set by initPanelVerticalMaxVals or initPanelHorizontalMaxVals, so
        // this value is clamped against the right range.
        paneView.width!!.seek!!.progress = paneModel.width
        paneView.width!!.seek!!.setOnProgressListener { progress -> paneModel.width = progress }

        add(paneModel.onWidthChanged().subscribe {
            paneView.width!!.seek!!.progress = paneModel.width
        })

        paneView.height!!.seek!!.progress = paneModel.height
        paneView.height!!.seek!!.setOnProgressListener { progress -> paneModel.height = progress }

        // Follows height changes made by the shared height slider.
        add(paneModel.onHeightChanged().subscribe {
            paneView.height!!.seek!!.progress = paneModel.height
        })

        // The position range was computed from the size at resume time, so it does not follow
        // later width or height changes until the next resume.
        paneView.position!!.seek!!.progress = paneModel.pos
        paneView.position!!.seek!!.setOnProgressListener { progress -> paneModel.pos = progress }

        paneView.vibration!!.switch!!.isChecked = paneModel.vibro
        paneView.vibration!!.switch!!.setOnCheckedChangeListener { _, isChecked -> paneModel.vibro = isChecked }

        paneView.gravity!!.setOnClickListener({ openGravityDialog(paneView, paneModel) })
        // Shows the gravity as the Panel's readable name, not as the raw Gravity constant.
        paneView.gravity!!.settings = paneModel.gravityName
    }

    private fun openGravityDialog(paneView: PaneSettings, pane: Panel) {
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view : View
        // BOTTOM gets the horizontal choices LEFT, CENTER and RIGHT; every other pane gets TOP,
        // CENTER and BOTTOM.
        if (pane.name == TriggersManager.Companion.PanelNames.BOTTOM) {
            // Passing spRoot with attachToRoot false gives the view layout params from the root
            // without adding it to the screen.
            view = inflater.inflate(FreeR.layout.dialog_gravity_horizontal, findViewById<ScrollView>(R.id.spRoot), false)
        } else {
            view = inflater.inflate(FreeR.layout.dialog_gravity_vertical, findViewById<ScrollView>(R.id.spRoot), false)
        }

        // Stored so that setGravity can close it once a choice is made.
        dialog = MaterialDialog.Builder(this)
                .title(resources.getString(FreeR.string.gravity))
                .customView(view, false)
                .positiveText(resources.getString(FreeR.string.ok))
                .backgroundColorRes(FreeR.color.background)
                .show()

        // Listeners are attached after show on the same inflated view, which the dialog already
        // displays.
        if (pane.name == TriggersManager.Companion.PanelNames.BOTTOM) {
            view.findViewById<LabelItem>(R.id.grhLeft).setOnClickListener { setGravity(paneView, pane, Gravity.LEFT) }
            view.findViewById<LabelItem>(R.id.grhCenter).setOnClickListener { setGravity(paneView, pane, Gravity.CENTER) }
            view.findViewById<LabelItem>(R.id.grhRight).setOnClickListener { setGravity(paneView, pane, Gravity.RIGHT) }
        } else {
            view.findViewById<LabelItem>(R.id.grvTop).setOnClickListener { setGravity(paneView, pane, Gravity.TOP) }
            view.findViewById<LabelItem>(R.id.grvCenter).setOnClickListener { setGravity(paneView, pane, Gravity.CENTER) }
            view.findViewById<LabelItem>(R.id.grvBottom).setOnClickListener { setGravity(paneView, pane, Gravity.BOTTOM) }
        }
    }


    private fun openAppearenceDialog() {
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(FreeR.layout.dialog_pane_appearence, findViewById<ScrollView>(R.id.spRoot), false)

        val rvPaneViews = view.findViewById<RecyclerView>(R.id.rvPaneViews)
        rvPaneViews.layoutManager = LinearLayoutManager(this)
        // The list is filled by PanesViewAdapter from the shared model, where a pick is expected
        // to change the pane view.
        rvPaneViews.adapter = PanesViewAdapter(model)


        dialog = MaterialDialog.Builder(this)
                .customView(view, false)
                .backgroundColorRes(FreeR.color.background)
                .show()

        // Closes the dialog as soon as the pane view changes. The subscription stays after the
        // dialog closes, and each opening adds another.
        add(model.panelsManager.views.onPaneViewChanged().subscribe({
            closeDialog()
        }))

    }

    /**
     * Writes the gravity, refreshes the label from gravityName and closes the gravity dialog in
     * one step.
     */
    private fun setGravity(view: PaneSettings, pane: Panel, gravity: Int) {
        pane.gravity = gravity

        view.gravity!!.settings = pane.gravityName
        closeDialog()
    }

    private fun initPanelHorizontalMaxVals(paneView: PaneSettings, pane: Panel) {
        // The bottom pane can span the full screen width. Its thickness (height) shares WIDTH_MAX
        // with the side panes' width, and its position range is screen.x minus its width: 1080 -
        // 200 gives 880, so the farthest position ends at the right edge.
        paneView.width!!.seek!!.max = screen.x
        paneView.height!!.seek!!.max = model.panelsManager.WIDTH_MAX
        paneView.position!!.seek!!.max = screen.x - pane.width
    }

    private fun initPanelVerticalMaxVals(paneView: PaneSettings, pane: Panel) {
        // Side panes are capped at half the screen height. Position runs up to screen.y minus
        // height: 1920 - 300 gives 1620.
        paneView.width!!.seek!!.max = model.panelsManager.WIDTH_MAX
        paneView.height!!.seek!!.max = screen.y / 2
        paneView.position!!.seek!!.max = screen.y - pane.height
    }

    private fun showColorpickerDialog(panel: Panel, colorView: LabelColor) {
        // Opens at the pane's current color. OK writes the pick and Cancel only logs.
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(panel.color)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(8)
                .setPositiveButton(getString(FreeR.string.ok), ColorPickerClickListener {
                    dialog, selectedColor, allColors ->
                    panel.color = selectedColor
                    // Reads back panel.color rather than selectedColor, so the swatch shows
                    // whatever the Panel stored.
                    colorView.color = panel.color
                })
                .setNegativeButton(getString(FreeR.string.cancel), DialogInterface.OnClickListener {
                    _, _ -> Timber.v("jsp cancel")
                })
                .build()
                .show()
    }


    private fun showColorpickerDialogForAllPanels() {
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(model.panelsManager.topLeft.color)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(8)
                .setPositiveButton(getString(FreeR.string.ok), ColorPickerClickListener {
                    dialog, selectedColor, allColors ->

                    val panelsManager = model.panelsManager
                    // Each pane's model and its own swatch are updated together through
                    // setColorPanel.
                    setColorPanel(panelsManager.topLeft, findViewById<PaneSettings>(R.id.psTopLeft), selectedColor)
                    setColorPanel(panelsManager.topRight, findViewById<PaneSettings>(R.id.psTopRight), selectedColor)
                    setColorPanel(panelsManager.bottomLeft, findViewById<PaneSettings>(R.id.psBottomLeft), selectedColor)
                    setColorPanel(panelsManager.bottomRight, findViewById<PaneSettings>(R.id.psBottomRight), selectedColor)
                    setColorPanel(panelsManager.bottom, findViewById<PaneSettings>(R.id.psBottom), selectedColor)


                    findViewById<LabelColor>(R.id.psColor).color = selectedColor
                    // Re-syncs the shared opacity slider with topLeft's opacity after the color
                    // writes.
                    findViewById<LabelSeek>(R.id.psOpacity).seek!!.setProgress(panelsManager.topLeft.opacity)
                })
                .setNegativeButton(getString(FreeR.string.cancel), DialogInterface.OnClickListener {
                    _, _ -> Timber.v("jsp cancel")
                })
                .build()
                .show()
    }

    /**
     * Like the single-pane picker, the swatch is set from the stored panel.color and not from the
     * passed argument.
     */
    private fun setColorPanel(panel: Panel, paneSettings: PaneSettings, color: Int){
        panel.color = color
        paneSettings.color!!.color = panel.color
    }

}

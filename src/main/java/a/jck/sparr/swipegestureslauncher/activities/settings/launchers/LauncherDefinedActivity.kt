/*
 * Shows a settings screen for one launcher, with seek bars for rows, columns, icon size and
 * spacing, a background color picker and a scroll checkbox, beside a scaled preview of its grid.
 * onResume binds the controls to the launcher's current values and listeners, then posts the grid
 * setup until the preview container has been laid out, because the preview scale depends on its
 * measured size. Launcher change streams then resize or rebuild the preview, and every
 * subscription is handed to add. Pressing the add action in the grid opens ActionsActivity for
 * this launcher.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings.launchers

import a.jck.sparr.swipegestureslauncher.R
import a.jck.sparr.swipegestureslauncher.activities.actions.ActionsActivity
import a.jck.sparr.swipegestureslauncher.data.launcher.Launcher
import a.jck.sparr.swipegestureslauncher.utils.getScreenSize
import a.jck.sparr.swipegestureslauncher.utils.setOnProgressListener
import a.jck.sparr.swipegestureslauncher.utils.vibrate

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager

import kotlinx.android.synthetic.main.activity_settings_launcher_defined.*

import timber.log.Timber

import kotlin.math.min

class LauncherDefinedActivity : LauncherBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(a.jck.sparr.swipegestureslauncher.free.R.layout.activity_settings_launcher_defined)

    }

    override fun onResume() {
        super.onResume()

        initViews()

        launcher.openLauncher(model.hiddenApps)

        // Posting defers initGrid until after layout; run directly, the container's width and
        // height could still be 0, making the scale 0.
        findViewById<ConstraintLayout>(R.id.gridContainer).post {
            initGrid()
        }

        //when add action was pressed
        add(launcher.onOpenActionChooser().subscribe { openChooser() })
    }

    /**
     * A new adapter and layout manager are built on each call, so the span count always follows
     * launcher.cols.
     */
    private fun setAdapter(launcher: Launcher, scale: Float) {
        Timber.v("jsp set adapter to grid")
        launcherGrid.adapter =
            LaunchersForSettingsRvAdapter(
                model,
                launcher,
                scale,
                borders = true,
                canChangeIcons = false,
                actionsColor = ContextCompat.getColor(this, R.color.iconLight)
            )
        launcherGrid.layoutManager = GridLayoutManager(this, launcher.cols, GridLayoutManager.VERTICAL, false)
    }


    private fun initViews() {
        // Must run before the max values below are read, since those come from the launcher's
        // maximum fields.
        launcher.initMaxVals(model.pe)

        lsdRows.seek!!.progress = launcher.rows - 1
        lsdCols.seek!!.progress = launcher.cols - 1
        lsdIconsize.seek!!.progress = launcher.iconSize
        lsdPadding.seek!!.progress = launcher.space

        lsdRows.seek!!.max = launcher.maxRows - 1
        lsdCols.seek!!.max = launcher.maxCols - 1
        lsdIconsize.seek!!.max = launcher.maxIconSize
        lsdPadding.seek!!.max = launcher.maxSpacing

        // rows and columns start at 1, the seek bars at 0
        lsdRows.seek!!.setOnProgressListener { i, b ->
            if (b) launcher.rows = i + 1
        }

        lsdCols.seek!!.setOnProgressListener { i, b ->
            if (b) launcher.cols = i + 1
        }

        // Icon size and spacing map to the seek bar one to one, unlike rows and columns.
        lsdIconsize.seek!!.setOnProgressListener { i, b ->
            if (b) launcher.iconSize = i
        }

        lsdPadding.seek!!.setOnProgressListener { i, b ->
            if (b) launcher.space = i
        }

        // The seek bar limits follow the maximums the launcher emits after setup.
        add(launcher.onMaxIconSizeChanged().subscribe {
            lsdIconsize.seek!!.max = it
        })

        add(launcher.onMaxSpacingChanged().subscribe {
            lsdPadding.seek!!.max = it
        })

        add(model.onVibrate().subscribe {
            vibrate(this, it)
        })

        //background color
        gridContainer.setBackgroundColor(launcher.background)
        lsdColor.color = launcher.background
        lsdColor.setOnClickListener {
            showColorpickerDialog(lsdColor, gridContainer)
        }

        // Clicking the whole row toggles the checkbox, whose listener then writes
        // launcher.scrollable.
        lsdScroll.setOnClickListener {
            lsdScroll.checkbox!!.isChecked = !lsdScroll.checkbox!!.isChecked
        }
        lsdScroll.checkbox!!.setOnCheckedChangeListener { _, isChecked ->
            launcher.scrollable = isChecked
        }
        lsdScroll.checkbox!!.isChecked = launcher.scrollable

        setSquarePreview()
    }

    private fun setSquarePreview() {
        val screenSize = getScreenSize()

        val set = ConstraintSet()
        set.clone(lsdRoot)

        // In landscape the preview is a fraction of the screen height, for example 1080 / 2.5 =
        // 432; in portrait it equals the screen width, giving a square area.
        val h: Int = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            (screenSize.y / 2.5).toInt()
        else
            screenSize.x

        Timber.d("jsp setSquarePreview h=$h")

        set.constrainMinHeight(gridContainer.id, h)
        set.constrainMaxHeight(gridContainer.id, h)
        set.constrainHeight(gridContainer.id, h)

        set.applyTo(lsdRoot)
    }

    private fun initGrid() {
        val screenSize = getScreenSize()
        val wGrid = screenSize.x.toFloat()
        val wPreview = gridContainer.width.toFloat()
        val hPreview = gridContainer.height.toFloat()

        // The smaller side limits the preview, for example a 1920 wide landscape screen with a
        // 1920 by 432 container gives 432 / 1920 = 0.225.
        val limitedDim = min(wPreview, hPreview)

        // preview size relative to the full screen width
        val scale = limitedDim / wGrid

        Timber.d("jsp scale=$scale")

        setAdapter(launcher, scale)

        setWidthHeightGrid(launcher, scale)

        // Rows and columns change the item count and span count, so the adapter is rebuilt; icon
        // size and spacing below only resize the grid.
        add(launcher.onRowsChanged().subscribe {
            setAdapter(launcher, scale)

            setWidthHeightGrid(launcher, scale)
        })

        add(launcher.onColumnsChanged().subscribe {
            setAdapter(launcher, scale)

            setWidthHeightGrid(launcher, scale)
        })

        add(launcher.onIconSizeChanged().subscribe {
            // Keeps the seek bar in step with the value the launcher emits.
            lsdIconsize.seek!!.progress = it
            setWidthHeightGrid(launcher, scale)
        })

        add(launcher.onSpaceChanged().subscribe {
            lsdPadding.seek!!.progress = it
            setWidthHeightGrid(launcher, scale)
        })
    }

    private fun setWidthHeightGrid(launcher: Launcher, scale: Float) {
        // The full-size grid is shrunk by the preview scale, for example 1080 at scale 0.5 gives
        // 540; toInt drops any fraction.
        val scaledWidth = (launcher.getWidth() * scale).toInt()
        val scaledHeight = (launcher.getHeight() * scale).toInt()

        val set = ConstraintSet()
        set.clone(gridContainer)
        set.constrainWidth(launcherGrid.id, scaledWidth)
        set.constrainHeight(launcherGrid.id, scaledHeight)
        set.applyTo(gridContainer)
    }

    private fun openChooser() {
        Timber.d("jsp open chooser")
        val intent = Intent(this, ActionsActivity::class.java)
        // Sends false under key_LauncherTab and this launcher's id, so the chooser works on this
        // launcher.
        intent.putExtra(model.key_LauncherTab, false)
        intent.putExtra(model.launchersManager.keyLauncherId, launcherId)
        startActivity(intent)
    }
}

/*
 * Base settings activity that loads a Launcher using the id passed in the starting intent and
 * exposes it to subclasses, along with a colour picker that applies the chosen colour. onCreate
 * must run before launcher is read, because it is lateinit.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings.launchers

import a.jck.sparr.swipegestureslauncher.activities.BaseRxActivity
import a.jck.sparr.swipegestureslauncher.data.launcher.Launcher
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.widgets.LabelColor
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import timber.log.Timber

/**
 * Base activity for editing a launcher, with a reference to the [launcher], its [launcherId] and helper functions
 */
open class LauncherBaseActivity : BaseRxActivity() {
    lateinit var launcher: Launcher

    /**
     * Stays -1 until onCreate reads it from the intent, and only this class can change it.
     */
    var launcherId = -1
        private set

    /**
     * Get the launcher object using its launcherId and set the title to the name of the launcher
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key comes from launchersManager, so the starting intent must put the id under that
        // same key.
        launcherId = intent.extras.getInt(model.launchersManager.keyLauncherId)
        launcher = model.launchersManager.getLauncherById(launcherId)
        title = model.launchersManager.getNameById(launcherId)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Choose a background colour for the launcher
     */
    fun showColorpickerDialog(colorView: LabelColor, gridContainer: ConstraintLayout) {
        // Picking a colour on the wheel only logs it, and cancel only logs too. Nothing changes
        // until the positive button is pressed.
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(colorView.color)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(8)
                .setOnColorSelectedListener { selectedColor -> Timber.v("jsp color selected: ${Integer.toHexString(selectedColor)}") }
                .setPositiveButton(getString(R.string.ok)) { dialog, selectedColor, allColors ->
                    launcher.background = selectedColor
                    // Keeps the swatch and the grid in step with the launcher, so the next dialog
                    // opens on this colour.
                    colorView.color = selectedColor
                    gridContainer.setBackgroundColor(selectedColor)
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, which ->
                    Timber.v("jsp cancel")
                }
                .build()
                .show()
    }
}

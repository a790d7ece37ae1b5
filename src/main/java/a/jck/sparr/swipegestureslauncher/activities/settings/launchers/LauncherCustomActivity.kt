/*
 * Lets the user edit one launcher's grid settings and shows a scaled live preview of that grid.
 * Seek bars, a colour picker, a scroll checkbox and a name field write straight into the launcher.
 * The launcher's change streams then rebuild the preview adapter or resize the preview. All wiring
 * is redone on every resume, and the subscriptions are handed to add. The preview is built in a
 * posted call, after the container has been laid out.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings.launchers

import a.jck.sparr.swipegestureslauncher.activities.actions.ActionsActivity
import a.jck.sparr.swipegestureslauncher.data.launcher.Launcher
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.utils.getScreenSize
import a.jck.sparr.swipegestureslauncher.utils.hideKeyboard
import a.jck.sparr.swipegestureslauncher.utils.setOnProgressListener
import a.jck.sparr.swipegestureslauncher.utils.vibrate
import a.jck.sparr.swipegestureslauncher.wrappers.TapAct

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.constraint.ConstraintSet
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher

import com.getkeepsafe.taptargetview.TapTarget

import kotlinx.android.synthetic.main.activity_settings_launcher_custom.*

import timber.log.Timber

class LauncherCustomActivity : LauncherBaseActivity() {
    /**
     * Kept between resumes so the watcher from the previous resume can be removed before a new one
     * is attached.
     */
    private var nameWatcher: TextWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_launcher_custom)
    }

    /**
     * Setup runs here rather than in onCreate, so it repeats each time the activity returns to the
     * foreground, such as after the action chooser it opens.
     */
    override fun onResume() {
        super.onResume()
        initViews()
        initEditName()
        lscRootContainer.requestFocus()
        launcher.openLauncher(model.hiddenApps)
        // Posted so gridContainer has a measured size; before layout its width and height are 0,
        // which would make the scale 0.
        gridContainer.post { initGrid() }
        add(launcher.onOpenActionChooser().subscribe { openChooser() })
        launcher.printItems()
    }

    internal fun launcherAdapter(): LaunchersForSettingsRvAdapter {
        // The cast only succeeds after setAdapter has run from the posted initGrid; before that
        // the adapter is null.
        return launcherGrid.adapter as LaunchersForSettingsRvAdapter
    }

    private fun setAdapter(launcher: Launcher, scale: Float) {
        Timber.v("jsp set adapter to grid")
        // A new adapter and GridLayoutManager are created together so the span count always equals
        // launcher.cols.
        launcherGrid.adapter = LaunchersForSettingsRvAdapter(model, launcher, scale, true, true, actionsColor = ContextCompat.getColor(this, R.color.iconLight))
        launcherGrid.layoutManager = GridLayoutManager(this, launcher.cols, GridLayoutManager.VERTICAL, false)
    }


    private fun initGrid() {
        val width = getScreenSize().x.toFloat()
        // Scale the full-screen launcher down so it fits into the preview container
        val scaleToFit = Math.min(gridContainer.width.toFloat(), gridContainer.height.toFloat()) / width
        setWidthHeightGrid(launcher, scaleToFit)
        setAdapter(launcher, scaleToFit)

        // Row and column changes alter the item count and the span, so the adapter is rebuilt;
        // icon size and spacing changes below only resize the preview.
        add(launcher.onRowsChanged().subscribe {
            setAdapter(launcher, scaleToFit)
            setWidthHeightGrid(launcher, scaleToFit)
        })

        add(launcher.onColumnsChanged().subscribe {
            setAdapter(launcher, scaleToFit)
            setWidthHeightGrid(launcher, scaleToFit)
        })

        add(launcher.onIconSizeChanged().subscribe {
            lscIconsize.seek!!.progress = it
            setWidthHeightGrid(launcher, scaleToFit)
        })

        add(launcher.onSpaceChanged().subscribe {
            lscPadding.seek!!.progress = it
            setWidthHeightGrid(launcher, scaleToFit)
        })

        // Posted so the view holder lookup runs after pending layout; positions whose holder is
        // not currently bound return null and are skipped.
        add(launcher.onReplaceItem().subscribe { pos ->
            launcherGrid.post {
                val viewHolder = launcherGrid.findViewHolderForAdapterPosition(pos)
                if (viewHolder != null) {
                    launcherAdapter().replaceItem(pos, viewHolder as LaunchersForSettingsRvAdapter.ViewHolder)
                }
            }
            // Makes the lambda yield Unit instead of the Boolean returned by post.
            Unit
        })
    }

    /**
     * The preview is the launcher's full size times the scale, e.g. 1080×1920 at 0.5 gives
     * 540×960.
     */
    private fun setWidthHeightGrid(launcher: Launcher, scaleToFit: Float) {
        val widthToSet = (launcher.getWidth() * scaleToFit).toInt()
        val heightToSet = (launcher.getHeight() * scaleToFit).toInt()
        val constraintSet = ConstraintSet()
        // Cloning keeps the container's existing constraints, so only the grid's width and height
        // change.
        constraintSet.clone(gridContainer)
        constraintSet.constrainWidth(launcherGrid.id, widthToSet)
        constraintSet.constrainHeight(launcherGrid.id, heightToSet)
        constraintSet.applyTo(gridContainer)
    }

    private fun openChooser() {
        val intent = Intent(this, ActionsActivity::class.java)
        intent.putExtra(model.key_LauncherTab, false)
        intent.putExtra(model.launchersManager.keyLauncherId, launcherId)
        startActivity(intent)
    }

    private fun initViews() {
        // Computes the launcher's maxima from model.pe, which the seek bar limits below read.
        launcher.initMaxVals(model.pe)

        // Rows and columns start at 1 while seek bars start at 0, hence the offset of one: 4 rows
        // become progress 3, and a maximum of 8 becomes max 7.
        lscRows.seek!!.progress = launcher.rows - 1
        lscCols.seek!!.progress = launcher.cols - 1
        lscIconsize.seek!!.progress = launcher.iconSize
        lscPadding.seek!!.progress = launcher.space
        lscRows.seek!!.max = launcher.maxRows - 1
        lscCols.seek!!.max = launcher.maxCols - 1
        lscIconsize.seek!!.max = launcher.maxIconSize
        lscPadding.seek!!.max = launcher.maxSpacing


        lscRows.seek!!.setOnProgressListener { it ->
            launcher.rows = it + 1
        }

        lscCols.seek!!.setOnProgressListener { it ->
            launcher.cols = it + 1
        }

        lscIconsize.seek!!.setOnProgressListener { it ->
            launcher.iconSize = it
        }

        lscPadding.seek!!.setOnProgressListener { it ->
            launcher.space = it
        }

        add(launcher.onMaxIconSizeChanged().subscribe { lscIconsize.seek!!.max = it })
        add(launcher.onMaxSpacingChanged().subscribe { lscPadding.seek!!.max = it })

        // Vibration requests from the model are played on this activity.
        add(model.onVibrate().subscribe { vibrate(this, it) })

        gridContainer.setBackgroundColor(launcher.background)
        lscColor.color = launcher.background
        lscColor.setOnClickListener {
            showColorpickerDialog(lscColor, gridContainer)
        }

        // Tapping the whole row toggles the checkbox, whose listener then writes
        // launcher.scrollable.
        lscScroll.setOnClickListener {
            lscScroll.checkbox!!.isChecked = !lscScroll.checkbox!!.isChecked
        }

        lscScroll.checkbox!!.setOnCheckedChangeListener { _, isChecked ->
            launcher.scrollable = isChecked
        }
        // Runs after the listener is installed, so it also writes the current value back to
        // launcher.scrollable.
        lscScroll.checkbox!!.isChecked = launcher.scrollable

        setSquarePreview()
    }

    /**
     * Gives the preview an initial height before initGrid sizes it: a third of the screen height
     * in landscape, the full screen width in portrait.
     */
    private fun setSquarePreview() {
        val screenSize = getScreenSize()
        val constraintSet = ConstraintSet()
        constraintSet.clone(gridContainer)
        val min: Int
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            min = screenSize.y / 3
        } else {
            min = screenSize.x
        }
        constraintSet.constrainMinHeight(launcherGrid.id, min)
        constraintSet.constrainHeight(launcherGrid.id, min)
        constraintSet.applyTo(gridContainer)
    }


    private fun initEditName() {
        Timber.w("jsp initEditName")
        val namedLauncher = model.launchersManager.getLauncherById(launcherId)
        // Keeps the activity title in step with the launcher's stored name.
        add(namedLauncher.onNameChanged().subscribe {
            title = model.launchersManager.getNameById(launcherId)
        })
        val et = lscName.edittext!!
        // The watcher added on the previous resume is removed, so each edit is handled once.
        et.removeTextChangedListener(nameWatcher)
        // Filled before the new watcher is attached, so loading the name does not write it back.
        et.setText(model.launchersManager.getNameById(launcherId))
        et.setSelection(et.length())

        nameWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Timber.v("jsp name text changed $s, start=$start, before=$before, count=$count")
                val name = s.toString()
                // A trailing newline means the user pressed enter: finish editing instead of renaming
                if (name.isNotEmpty() && name[name.length - 1] == '\n') {
                    hideKeyboard(this@LauncherCustomActivity, lscName)
                    lscName.edittext!!.setText(name.trim('\n'))
                    lscName.edittext!!.setSelection(lscName.edittext!!.length())
                    lscName.edittext!!.clearFocus()
                } else {
                    namedLauncher.name = name
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        }
        lscName.edittext!!.addTextChangedListener(nameWatcher)
    }

    /**
     * Adds tutorial targets only when the grid has at least three children. Remove points at child
     * 0, while add and move point at child 2. Each target's lambda clears its flag in
     * model.tapTargets.
     */
    override fun initTargets() {
        super.initTargets()

        val tt = model.tapTargets

        val child = launcherGrid.getChildAt(2)
        if (child != null) {
            if (tt.removeAction && launcherGrid.getChildAt(0) != null) {
                tapTargets.add(TapAct(
                        ttDefP(TapTarget.forView(launcherGrid.getChildAt(0), resources.getString(R.string.ttremoveAction_title), resources.getString(R.string.ttremoveAction_description))),
                        getTapTarget { tt.removeAction = false }
                ))
            }
            if (tt.addAction) {
                tapTargets.add(TapAct(
                        ttDefP(TapTarget.forView(child, resources.getString(R.string.ttaddAction_title), resources.getString(R.string.ttaddAction_description))),
                        getTapTarget { tt.addAction = false }
                ))
            }
            if (tt.moveAction) {
                tapTargets.add(TapAct(
                        ttDefP(TapTarget.forView(child, resources.getString(R.string.ttmoveAction_title), resources.getString(R.string.ttmoveAction_description))),
                        getTapTarget { tt.moveAction = false }
                ))
            }
        }
    }

}

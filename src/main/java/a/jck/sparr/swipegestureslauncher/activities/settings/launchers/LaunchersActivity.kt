/*
 * Settings screen that lists launchers, lets the user add custom ones through a text-input dialog,
 * and removes them by swiping left, with an undo snackbar. Each resume rebuilds the adapter from
 * model.launchersManager, subscribes to its restore events so the list is rebuilt again when a
 * launcher comes back, and replaces the swipe helper. A swipe removes the launcher from the
 * manager, then from the adapter, then shows a snackbar whose UNDO calls restoreRemoved. Adding is
 * allowed only when model.canAddNewLauncher is true; otherwise the pro dialog is shown.
 * initTargets queues tap-target hints, and each hint is gated by a flag in model.tapTargets.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings.launchers

import a.jck.sparr.swipegestureslauncher.activities.BaseRxActivity
import a.jck.sparr.swipegestureslauncher.activities.SwipeToDeleteCallback
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.wrappers.TapAct

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.InputType
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.getkeepsafe.taptargetview.TapTarget
import com.google.android.gms.ads.AdRequest

import kotlinx.android.synthetic.main.activity_settings_launchers.*

import timber.log.Timber

class LaunchersActivity : BaseRxActivity() {
    /**
     * Kept across resumes so the previous helper can be detached before a new one is attached; it
     * is null until the first onResume.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_launchers)

        lsFab.setOnClickListener { addLauncher() }
        rvLaunchers.layoutManager = LinearLayoutManager(this)
    }

    fun showAds() {
        if (model.showAds){
            adLaunchers.visibility = View.VISIBLE
            adLaunchers.loadAd(AdRequest.Builder().build())
        }
    }

    override fun onResume() {
        super.onResume()
        // The adapter is rebuilt on every resume so that changes made while the screen was away
        // appear.
        setAdapter()
        // Each resume registers a new restore subscription through add, and each restore rebuilds
        // the whole adapter.
        add(model.launchersManager.onLauncherRestored().subscribe {
            Timber.d("jsp launcher restored")
            setAdapter()
        })
        val swipeCallback = object : SwipeToDeleteCallback(this@LaunchersActivity) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                with(rvLaunchers) {
                    val itemAdapter = adapter as LaunchersRvListAdapter
                    val manager = model.launchersManager
                    // The launcher is read while the position still points at the swiped row,
                    // before either the manager or the adapter drops it.
                    val launcher = manager.getLauncherByPos(viewHolder.adapterPosition)
                    manager.remove(launcher.id)
                    itemAdapter.removeAt(viewHolder.adapterPosition)
                    // This must come after manager.remove, because the snackbar takes its name
                    // from manager.removedLauncher.
                    removeLauncher(launcher.id)
                }
            }

            // Only custom launchers can be swiped away
            override fun getMovementFlags(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder): Int {
                Timber.d("jsp pos=${viewHolder.adapterPosition}")
                // Returning 0 disables both swipe and drag for built-in launchers.
                if (!model.launchersManager.getLauncherByPos(viewHolder.adapterPosition).isCustom)
                    return 0
                // LEFT is the only direction, set for both the idle and swipe states, so only a
                // left swipe is recognised and dragging is never enabled.
                return ItemTouchHelper.SimpleCallback.makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT) or
                        ItemTouchHelper.SimpleCallback.makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.LEFT)
            }
        }
        // The helper of the previous resume is detached before the new one is attached.
        itemTouchHelper?.attachToRecyclerView(null)
        itemTouchHelper = ItemTouchHelper(swipeCallback)
        itemTouchHelper!!.attachToRecyclerView(rvLaunchers)

        showAds()
    }


    fun setAdapter() {
        rvLaunchers.adapter = LaunchersRvListAdapter(model)
    }

    private fun removeLauncher(id: Int) {
        Timber.d("jsp remove launcher $id")
        // Falls back to "Launcher" when the manager holds no removed launcher.
        val name = model.launchersManager.removedLauncher?.name ?: "Launcher"
        val text = name + " " + resources.getString(R.string.message_launcher_deleted)
        Snackbar.make(lsRoot, text, Snackbar.LENGTH_LONG)
                .setAction("UNDO") {
                    restoreLauncher(id)
                }.show()
    }

    private fun restoreLauncher(i: Int) {
        Timber.e("jsp restored launcher $i")
        // restoreRemoved takes no id; i is used only afterwards to look up the name shown in the
        // message.
        model.launchersManager.restoreRemoved()
        val text = model.launchersManager.getNameById(i) + " " + resources.getString(R.string.message_launcher_restored)
        Snackbar.make(lsRoot, text, Snackbar.LENGTH_SHORT)
                .show()
    }

    private fun addLauncher() {
        if (model.canAddNewLauncher) {
            showAddLauncherDialog()
        } else {
            showProDialog()
        }
    }

    fun showAddLauncherDialog() {
        // The default name is the localized prefix followed by the next custom number, so if
        // nextCustomLauncherNumber returns 3, the name is the prefix followed by 3.
        val defName = resources.getString(R.string.new_launcher_default_name) + model.launchersManager.nextCustomLauncherNumber()
        MaterialDialog.Builder(this)
                .title(resources.getString(R.string.title_new_launcher))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(resources.getString(R.string.new_launcher_hint), defName) { _, input ->
                    Timber.e("jsp input: $input")
                    // The typed text is passed as is, and the list is then rebuilt to show the new
                    // entry.
                    model.launchersManager.add(input.toString())
                    setAdapter()
                }
                .show()
    }

    override fun initTargets() {
        super.initTargets()
        val tt = model.tapTargets
        // Every hint needs the fourth visible row; getChildAt returns null when fewer rows exist,
        // so no hints are added, not even the one for the FAB.
        val c = rvLaunchers.getChildAt(3) ?: return
        // Hints are shown in stages: the remove and add hints appear only once the change hint has
        // been dismissed and its flag cleared.
        if (tt.changeCustomLauncher) {
            tapTargets.add(TapAct(ttDefP(TapTarget.forView(c,
                    resources.getString(R.string.ttchangeCustomLauncher_title),
                    resources.getString(R.string.ttchangeCustomLauncher_description)))
                    .targetRadius(resources.getDimension(R.dimen.tapAreaBig).toInt()),
                    getTapTarget {
                        // Clearing the flag in the dismissal callback keeps this hint from being
                        // queued again.
                        tt.changeCustomLauncher = false
                    }))
        } else {
            if (tt.removeCustomLauncher) {
                tapTargets.add(TapAct(ttDefP(TapTarget.forView(c,
                        resources.getString(R.string.ttremoveCustomLauncher_title),
                        resources.getString(R.string.ttremoveCustomLauncher_description)))
                        .targetRadius(resources.getDimension(R.dimen.tapAreaBig).toInt()),
                        getTapTarget {
                            tt.removeCustomLauncher = false
                        }))
            }
            if (tt.addCustomLauncher && lsFab != null) {
                tapTargets.add(TapAct(ttDefP(TapTarget.forView(lsFab,
                        resources.getString(R.string.ttaddCustomLauncher_title),
                        resources.getString(R.string.ttaddCustomLauncher_description))),
                        getTapTarget {
                            tt.addCustomLauncher = false
                        }))
            }
        }
    }
}

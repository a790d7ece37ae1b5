/*
 * Shows the launchers in a RecyclerView and lets the user add one through a text-input dialog. The
 * list is never patched in place. setNewAdapter builds a fresh AdapterLaunchers from
 * model.launchersManager.getLaunchersList() on every resume, after each removal event and after
 * each add. The floating button checks model.canAddNewLauncher and shows either the add dialog or
 * the host activity's pro dialog.
 */
package a.jck.sparr.swipegestureslauncher.activities.actions.launcher

import a.jck.sparr.swipegestureslauncher.activities.BaseFragment
import a.jck.sparr.swipegestureslauncher.activities.BaseRxActivity
import a.jck.sparr.swipegestureslauncher.free.R

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.afollestad.materialdialogs.MaterialDialog

import timber.log.Timber

class LaunchersFragment: BaseFragment() {

    /**
     * Set in onCreateView and read in onResume, which the fragment lifecycle runs after the view
     * exists.
     */
    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.v("jsp ${javaClass.simpleName} onCreateView")

        rootView = inflater.inflate(R.layout.fragment_launchers, container, false)

        rootView.findViewById<RecyclerView>(a.jck.sparr.swipegestureslauncher.R.id.rvLaunchers).layoutManager = LinearLayoutManager(activity)

        // Each removal rebuilds the whole adapter from the manager's current list. The
        // subscription is handed to the base class's add().
        add(model.launchersManager.onLauncherRemoved().subscribe {
            setNewAdapter(rootView)
        })

        rootView.findViewById<FloatingActionButton>(a.jck.sparr.swipegestureslauncher.R.id.lfFab).setOnClickListener {
            addLauncher(rootView)
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up launchers changed while the fragment was not in
        // front.
        setNewAdapter(rootView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setNewAdapter(view: View) {
        view.findViewById<RecyclerView>(a.jck.sparr.swipegestureslauncher.R.id.rvLaunchers).adapter = AdapterLaunchers(model, model.launchersManager.getLaunchersList())
    }



    private fun addLauncher(v: View) {
        if (model.canAddNewLauncher)
            showAddLauncherDialog(v)
        else
            (activity!! as BaseRxActivity).showProDialog()
    }

    private fun showAddLauncherDialog(v: View) {
        // The suggested name is the default-name string followed by the manager's next number,
        // e.g. the string plus "3" when nextCustomLauncherNumber returns 3.
        val defLaunName = resources.getString(R.string.new_launcher_default_name) + model.launchersManager.nextCustomLauncherNumber()
        MaterialDialog.Builder(activity!!)
                .title(resources.getString(R.string.title_new_launcher))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(resources.getString(R.string.new_launcher_hint), defLaunName) { _, input ->
                    model.launchersManager.add(input.toString())
                    // The text the user confirms becomes the new launcher's name, and the list is
                    // rebuilt at once so the entry shows.
                    setNewAdapter(v)
                }.show()
    }
}

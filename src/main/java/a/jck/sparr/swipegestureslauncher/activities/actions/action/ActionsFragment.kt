/*
 * Shows the action manager's actions in a vertical RecyclerView and gives AdapterActions the
 * model, so a tap on a row is reported back to that manager.
 */
package a.jck.sparr.swipegestureslauncher.activities.actions.action

import a.jck.sparr.swipegestureslauncher.activities.BaseFragment
import a.jck.sparr.swipegestureslauncher.free.R

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_actions.view.*

class ActionsFragment : BaseFragment() {

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

		val root = inflater.inflate(R.layout.fragment_actions, container, false)
		root.rvActions.layoutManager = LinearLayoutManager(activity)
		// The list is read once, when the view is created; nothing here refreshes the adapter
		// afterwards.
		root.rvActions.adapter = AdapterActions(model, model.actionManager.getActionsList())
		return root
	}


	override fun onDestroyView() {
		super.onDestroyView()
	}
}

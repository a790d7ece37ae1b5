/*
 * Binds each action to a row with the manager's icon and label, and makes a tap call the manager's
 * chosen(). The list is fixed when the adapter is built, and each view holder looks up its three
 * row views once, when its row is inflated.
 */
package a.jck.sparr.swipegestureslauncher.activities.actions.action

import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.BaseRecyclerAdapter
import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.data.manager.ActionsManager.Companion.Action
import a.jck.sparr.swipegestureslauncher.free.R

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.w_action_item.view.*

class AdapterActions(val model: Model, private var items: List<Action>) : BaseRecyclerAdapter<AdapterActions.ViewHolder>() {

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {

		val action = items[holder.adapterPosition]

		holder.icon.setImageDrawable(model.actionManager.getIcon(action, 0))
		holder.label.text = model.actionManager.getLabel(action)
		holder.root.setOnClickListener { model.actionManager.chosen(action) }

		// Tagging both views with the action lets code that holds only a row view find out which
		// action it shows.
		holder.icon.tag = action
		holder.label.tag = action
	}


	override fun getItemCount(): Int = items.size


	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

		val v = LayoutInflater.from(parent.context)
			.inflate(R.layout.w_action_item, parent, false)
		return ViewHolder(v)
	}



	class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

		/**
		 * With !!, a layout lacking any of these ids fails as soon as the holder is built, not
		 * later during binding.
		 */
		val icon = v.v_icon!!
		val label = v.v_label!!
		val root: ViewGroup = v.actionItemRoot!!
	}
}

/*
 * Lists apps in a RecyclerView, with a checkbox on each row that marks the app as disabled in the
 * model. Each bind looks up the app by package name and sets the label and the checkbox from the
 * disabled-apps store. It also starts an async icon load, whose result is applied only if the
 * row's icon tag still points to that app. updateAppsList swaps the backing list and dispatches a
 * computed diff, so only changed rows are updated.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings.disabled

import a.jck.sparr.swipegestureslauncher.activities.actions.app.DiffAppsCallback
import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.BaseRecyclerAdapter
import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.data.Pac
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.utils.onIO

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import timber.log.Timber

class AdapterDisabledApps(val model: Model, private var items: List<Pac>):
		BaseRecyclerAdapter<AdapterDisabledApps.ViewHolder>() {
	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		// If the applications manager no longer knows the package, bind returns early and the
		// row's views keep whatever the previous bind set.
		val item = model.applicationsManager.getApp(items[holder.adapterPosition].packName)?: return
		// The icon is loaded via onIO and applied when it arrives, if the row still shows this
		// item. Its subscription goes through add.
		add(model.applicationsManager.getIcon(item.packName).onIO()
				.subscribe { drawable -> if (holder.icon!!.tag == item) holder.icon.setImageDrawable(drawable) })
		holder.label!!.text = item.label
		holder.checkbox!!.apply {
			isChecked = model.disabledApps.isDisabled(item.packName)
			// A click has already toggled the checkbox, so its new isChecked is passed straight to
			// disableApp.
			setOnClickListener { model.disabledApps.disableApp(item.packName, isChecked) }
		}
		// Setting isChecked in code does not fire the checkbox's click listener, so a tap
		// elsewhere on the row flips the box and stores the new state itself.
		holder.root!!.setOnClickListener {
			holder.checkbox!!.isChecked = holder.checkbox!!.isChecked.not()
			model.disabledApps.disableApp(item.packName, holder.checkbox!!.isChecked)
		}
		// The icon subscription compares against this tag, so a recycled holder shows only icons
		// for the item it currently displays.
		holder.icon!!.tag = item
	}
	override fun getItemCount() = items.size

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
			ViewHolder(LayoutInflater.from(parent.context)
						.inflate(R.layout.w_icon_label_checkbox, parent, false))

	fun updateAppsList(list: List<Pac>){
		Timber.v("jsp updating apps list. New size: ${list.size}")
		// The diff is computed against the old items, and items is replaced before dispatch so the
		// adapter reports the new size while the updates are applied.
		DiffUtil.calculateDiff(DiffAppsCallback(items, list)).also {
			items = list
		}.dispatchUpdatesTo(this)
	}

	/**
	 * Views are looked up once per holder; the fields are nullable, so the binds use !! and throw
	 * if the layout lacks one of these ids.
	 */
	class ViewHolder(v: View): RecyclerView.ViewHolder(v){
		val icon:ImageView? = v.findViewById(R.id.v_icon)
		val label: TextView? = v.findViewById(R.id.v_label)
		val checkbox: CheckBox? = v.findViewById(R.id.v_checkbox)
		val root: View? = v
	}
}

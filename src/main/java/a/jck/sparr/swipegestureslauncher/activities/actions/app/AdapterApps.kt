/*
 * Binds each Pac to a row showing its label and an icon loaded off the main thread, with a tap
 * passing the Pac to appChooser.chosen(). updateAppsList swaps in a new list and lets DiffUtil
 * notify only the rows that changed. The icon's tag links each async icon load to the row it was
 * started for.
 */
package a.jck.sparr.swipegestureslauncher.activities.actions.app

import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.BaseRecyclerAdapter
import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.data.Pac
import a.jck.sparr.swipegestureslauncher.free.R

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.w_app_item.view.*

class AdapterApps(val model: Model, private var items: List<Pac>) : BaseRecyclerAdapter<AdapterApps.ViewHolder>() {

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {

		val pac = items[holder.adapterPosition]

		// The icon loads on the io scheduler and is set on the main thread, only if the holder
		// still shows this pac. The subscription is passed to add().
		val disposable = model.appChooser.getIcon(pac.packName)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe { it -> if (holder.icon!!.tag == pac) holder.icon.setImageDrawable(it) }
		add(disposable)

		holder.label!!.text = pac.label
		holder.root!!.setOnClickListener { model.appChooser.chosen(pac) }

		// The subscriber above runs later on the main thread, so it sees this tag; if the holder
		// has been rebound to another pac by then, the late icon is dropped.
		holder.icon!!.tag = pac
		holder.label!!.tag = pac
	}


	override fun getItemCount(): Int = items.size


	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

		val v = LayoutInflater.from(parent.context)
			.inflate(R.layout.w_app_item, parent, false)
		return ViewHolder(v)
	}


	fun updateAppsList(list: List<Pac>) {

		// The diff is computed against the old list before items is replaced, and dispatched only
		// afterwards, so the resulting notifications see the new item count.
		val diff = DiffUtil.calculateDiff(DiffAppsCallback(items, list))
		items = list
		diff.dispatchUpdatesTo(this)
	}



	class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

		val icon = v.v_icon
		val label = v.v_label
		val root: ViewGroup? = v.appItemRoot
	}
}

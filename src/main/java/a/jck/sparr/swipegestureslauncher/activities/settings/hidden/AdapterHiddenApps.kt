/*
 * Binds installed apps to rows with an icon, a label and a checkbox that reads and writes
 * model.hiddenApps. Each row looks up its app by package name in applicationsManager. Its icon
 * loads asynchronously into a per-holder SerialDisposable, which is registered with add when the
 * holder is created. Clicking the checkbox or the whole row stores the checkbox state through
 * hideApp. updateAppsList diffs a new list against the current one and dispatches only the
 * changes.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings.hidden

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

import io.reactivex.disposables.SerialDisposable

import kotlinx.android.synthetic.main.w_icon_label_checkbox.view.*

import timber.log.Timber

class AdapterHiddenApps(val model: Model, private var items: List<Pac>) : BaseRecyclerAdapter<AdapterHiddenApps.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The position is read from holder.adapterPosition. When getApp returns null, nothing in
        // the row is rebound.
        model.applicationsManager.getApp(items[holder.adapterPosition].packName)?.let { item ->
            val s = model.applicationsManager.getIcon(item.packName)
                    .onIO()
                    .subscribe { icon -> holder.icon!!.setImageDrawable(icon) }
            // Replacing the holder's load disposes the one of the app it showed before.
            holder.iconLoad.set(s)

            holder.label!!.text = item.label
            holder.checkbox!!.isChecked = model.hiddenApps.isHidden(item.packName)
            // A click on the checkbox has already toggled it, so isChecked holds the new state to
            // store.
            holder.checkbox!!.setOnClickListener {
                model.hiddenApps.hideApp(item.packName, holder.checkbox!!.isChecked)
            }
            // A row tap flips the checkbox in code, which does not fire the checkbox's click
            // listener, so the state is stored here as well.
            holder.root!!.setOnClickListener {
                holder.checkbox!!.isChecked = !holder.checkbox!!.isChecked
                model.hiddenApps.hideApp(item.packName, holder.checkbox!!.isChecked)
            }
            holder.icon!!.tag = item
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.w_icon_label_checkbox, parent, false)

        return ViewHolder(view).also { add(it.iconLoad) }
    }

    fun updateAppsList(list: List<Pac>) {
        Timber.v("jsp updating apps list. New size: " + list.size)
        // The diff compares the old items with the new list before items is replaced. items must
        // hold the new list before dispatch, because the dispatched updates rebind rows from it.
        // Old [A, B] and new [B] gives one removal at position 0.
        val result = DiffUtil.calculateDiff(DiffAppsCallback(items, list))
        items = list
        result.dispatchUpdatesTo(this)
    }

    /**
     * The view fields come from nullable synthetic lookups. iconLoad lasts as long as the holder,
     * and each bind swaps in the new icon load.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val icon: ImageView? = v.v_icon
        val label: TextView? = v.v_label
        val checkbox: CheckBox? = v.v_checkbox
        val root: View? = v
        val iconLoad = SerialDisposable()
    }

}

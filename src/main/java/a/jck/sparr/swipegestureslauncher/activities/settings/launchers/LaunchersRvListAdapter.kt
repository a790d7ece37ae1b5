/*
 * Lists the launchers held by the model's launchers manager as text rows, one per entry. Tapping a
 * row opens that launcher's settings by id.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings.launchers

import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.free.R

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class LaunchersRvListAdapter(
        val model: Model
)
    : BaseRecyclerAdapter<LaunchersRvListAdapter.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val label: TextView = v.findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_label)
        val root = v
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.w_label, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = model.launchersManager.getLauncherByPos(holder.adapterPosition)

        // Pro launchers get a " (PRO)" suffix only while model.pe is false, so a pro launcher
        // named Grid reads "Grid (PRO)".
        val proText = if (item.pro && !model.pe) " (PRO)" else ""
        holder.label.text = "${item.name}$proText"
        holder.root.setOnClickListener { model.launchersManager.openSettings(item.id) }
    }

    override fun getItemCount(): Int {
        return model.launchersManager.list.size
    }

    fun removeAt(adapterPosition: Int) {
        // This only notifies the view. The entry must already be gone from the manager's list,
        // since the item count is read from that list.
        notifyItemRemoved(adapterPosition)
    }
}

/*
 * Binds a list of Launcher items to RecyclerView rows, one inflated row per item, with each row's
 * views looked up once in ViewHolder. A bound row shows the item's name. A row click opens the pro
 * dialog when the item is pro and model.pe is false; otherwise it hands the item to
 * model.launchersManager.chosen. The right-hand label opens that launcher's settings by id in both
 * cases.
 */
package a.jck.sparr.swipegestureslauncher.activities.actions.launcher

import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.BaseRecyclerAdapter
import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.data.launcher.Launcher
import a.jck.sparr.swipegestureslauncher.free.R

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * The items list is never changed inside this adapter, so showing a different list takes a new
 * adapter instance.
 */
class AdapterLaunchers(val model: Model, private var items: List<Launcher>) : BaseRecyclerAdapter<AdapterLaunchers.ViewHolder>() {



    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.w_label_label_pro_launcher, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The index is read from holder.adapterPosition rather than from the position argument.
        val pos = holder.adapterPosition
        val item = items[pos]

        with(holder) {
            with(item) {
                label!!.text = name
                // A row is locked only when both hold. For example, pro=true with pe=true takes
                // the else branch, so the row becomes selectable and its pro label is hidden.
                if (pro && !model.pe){
                    root!!.setOnClickListener {
                        model.showProDialog("")
                    }
                    settingsLabel!!.setOnClickListener {
                        model.launchersManager.openSettings(id)
                    }
                }
                else {
                    root!!.setOnClickListener {
                        model.launchersManager.chosen(item)
                    }
                    proLabel!!.visibility = View.GONE
                }
                settingsLabel!!.setOnClickListener {
                    model.launchersManager.openSettings(id)
                }
                // The Launcher itself is kept as the label's tag, so anything holding the view can
                // reach the item.
                label!!.tag = item
            }
        }
    }

    class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        /**
         * Each view is looked up by an id from the a.jck.sparr.swipegestureslauncher R class and
         * typed nullable, so the binding code unwraps each one with !!.
         */
        val root: ViewGroup? = v.findViewById<ConstraintLayout>(a.jck.sparr.swipegestureslauncher.R.id.launcherItemRoot)
        val label: TextView? = v.findViewById<TextView>(a.jck.sparr.swipegestureslauncher.R.id.v_labelLeft)
        val proLabel: TextView? = v.findViewById<TextView>(a.jck.sparr.swipegestureslauncher.R.id.v_pro)
        val settingsLabel: TextView? = v.findViewById<TextView>(a.jck.sparr.swipegestureslauncher.R.id.v_labelRight)
    }
}

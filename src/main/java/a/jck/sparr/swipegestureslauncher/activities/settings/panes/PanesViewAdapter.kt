/*
 * Fills a RecyclerView with one icon cell per entry in model.panelsManager.views. Each cell loads
 * its icon asynchronously, and a tap either opens the pro dialog or calls paneViewChanged.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings.panes

import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.BaseRecyclerAdapter
import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.utils.onIO

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class PanesViewAdapter(val model: Model) : BaseRecyclerAdapter<PanesViewAdapter.ViewHolder>() {
  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val item = model.panelsManager.views.getItem(holder.adapterPosition)
    // The icon is requested at the ImageView's current width and height, and the subscription is
    // passed to the inherited add.
    add(model.panelsManager.views.getIconByPos(holder.adapterPosition, holder.icon!!.width, holder.icon!!.height).onIO().subscribe { it -> holder.icon!!.setImageDrawable(it) })
    // Pro-only panes open the upgrade dialog unless the pro edition is active
    val showPro = item.pro && !model.pe
    (holder.icon!!.parent as ViewGroup).setOnClickListener {
      // showPro is captured when the cell is bound, so a tap uses the value model.pe had at that
      // bind.
      if (showPro) {
        model.showProDialog("")
      } else {
        // The position is read again at tap time, not at bind time.
        model.panelsManager.views.paneViewChanged(holder.adapterPosition)
      }
    }
    holder.pro!!.visibility = if (showPro) {
      View.VISIBLE
    } else {
      View.GONE
    }

    holder.icon!!.tag = item
  }

  /**
   * The count is delegated to the views list, the same list that getItem indexes.
   */
  override fun getItemCount() = model.panelsManager.views.getSize()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    return ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.w_iconpaneview, parent, false)
    )
  }


  class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    /**
     * Both lookups are nullable but are dereferenced with !! in onBindViewHolder, so a layout
     * without these ids throws on bind.
     */
    val icon = v.findViewById<ImageView?>(a.jck.sparr.swipegestureslauncher.R.id.v_iconpane)
    val pro = v.findViewById<TextView?>(a.jck.sparr.swipegestureslauncher.R.id.v_pro)
  }
}

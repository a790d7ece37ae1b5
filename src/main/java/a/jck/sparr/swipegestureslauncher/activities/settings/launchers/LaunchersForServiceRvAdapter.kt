/*
 * RecyclerView adapter that draws one launcher's items as square icon cells and runs an item's
 * action when its icon is tapped. Cell size and padding come from launcher.iconSize and
 * launcher.space. Icons load asynchronously on the IO scheduler into each holder's
 * SerialDisposable, which is also handed to the adapter's add. The number of cells follows the
 * grid size unless the launcher is scrollable.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings.launchers

import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.data.launcher.Launcher
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.utils.onIO

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import io.reactivex.disposables.SerialDisposable

import timber.log.Timber

class LaunchersForServiceRvAdapter(private val model: Model,
                                   val launcher: Launcher,
                                   private val actionsColor: Int) : BaseRecyclerAdapter<LaunchersForServiceRvAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.w_icon, parent, false)
        // The holder's SerialDisposable is registered with the adapter when the holder is created,
        // not on each bind.
        return ViewHolder(v).also { add(it.iconLoad) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder) {
            // Uses the holder's adapterPosition, not the position parameter, to pick the item.
            val item = launcher.getItem(adapterPosition)
            setIconSize(holder)

            // The icon is loaded on the IO scheduler and set when it arrives. The holder's own
            // iconLoad, kept via add, disposes the load of its previous item.
            iconLoad.set(item.getIcon(model, actionsColor).onIO()
                    .subscribe { d ->
                        icon!!.setImageDrawable(d)
                    })


            // The background is cleared on every bind.
            frame!!.background = null
            holder.icon!!.setOnClickListener {
                Timber.i("jsp grid item pos=$adapterPosition clicked. Launch action")
                launcher.launchAction(item)
            }
            icon!!.tag = item
        }
    }

    override fun getItemCount(): Int {
        val c = (launcher.cols * launcher.rows)
        // A non-scrollable launcher always gets cols*rows cells, so a 4-by-2 grid gives 8 cells
        // whatever the item count; a scrollable one gets exactly getItemsSize().
        return if (launcher.scrollable) launcher.getItemsSize() else c
    }


    private fun setIconSize(v: LaunchersForServiceRvAdapter.ViewHolder) {
        // With iconSize 96 and space 16, the cell is 112 square and the padding is 8 per side,
        // which leaves 96 for the icon.
        var s = launcher.iconSize + launcher.space
        v.root!!.layoutParams.height = s
        v.root!!.layoutParams.width = s
        s = launcher.space / 2
        v.icon!!.setPadding(s, s, s, s)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val icon: ImageView? = v.findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_icon)
        val root: ViewGroup? = v.findViewById<FrameLayout>(a.jck.sparr.swipegestureslauncher.R.id.root)
        val frame: View? = v.findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_frame)
        /**
         * set() disposes the load of the previous item, so a recycled holder never receives a
         * stale icon.
         */
        val iconLoad = SerialDisposable()
    }
}

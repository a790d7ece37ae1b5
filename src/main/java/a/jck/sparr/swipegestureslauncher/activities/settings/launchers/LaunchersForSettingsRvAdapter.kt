/*
 * Shows a launcher's items as a grid of icon cells, sized from the launcher's icon size and
 * spacing, and lets the user rearrange them by drag and drop when editing is on. Each bind reads
 * the cell's item from the launcher and loads its icon. It then wires either editing listeners
 * (long-press to drag, tap to choose an action) or, when launchActions is set, a tap that launches
 * the item. One DragData object, passed as the drag's local state, is shared by every cell's drag
 * listener until the drop writes the final item and redraws the grid.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings.launchers

import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.data.launchable.EmptyAction
import a.jck.sparr.swipegestureslauncher.data.launchable.Launchable
import a.jck.sparr.swipegestureslauncher.data.launcher.Launcher
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.utils.onIO

import android.content.ClipData
import android.support.v7.widget.RecyclerView
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

/**
 * The flags are fixed for the adapter's life: scale multiplies every size, and editing is wired
 * only when canChangeIcons is true and launchActions is false.
 */
class LaunchersForSettingsRvAdapter(
        val model: Model,
        val launcher: Launcher,
        private val scale: Float = 1f,
        private val borders: Boolean = true,
        private val canChangeIcons: Boolean = true,
        private val launchActions: Boolean = false,
        private val actionsColor: Int
)
    : BaseRecyclerAdapter<LaunchersForSettingsRvAdapter.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val icon: ImageView? = v.findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_icon)
        val root: ViewGroup? = v.findViewById<FrameLayout>(a.jck.sparr.swipegestureslauncher.R.id.root)
        val frame: View? = v.findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_frame)
        val sizeSubs = CompositeDisposable()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.w_icon, parent, false)
        // The holder's disposable container is passed to the adapter's add once, at creation;
        // later binds only clear and refill it.
        return ViewHolder(v).also { add(it.sizeSubs) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = launcher.getItem(holder.adapterPosition)
        // Both positions are captured at bind time, and the listeners below keep using these
        // values until the cell is bound again.
        val layoutPosition = holder.layoutPosition
        val adapterPosition = holder.adapterPosition

        setIconSize(holder)
        setImage(holder, item)

        // Because borders is fixed per adapter, a cleared frame background never needs restoring
        // on a recycled holder.
        if (!borders) holder.frame!!.background = null

        if (canChangeIcons && !launchActions) {

            holder.root?.setOnDragListener { _, event ->
                when (event?.action) {
                    DragEvent.ACTION_DRAG_ENTERED -> {
                        Timber.d("jsp  drag entered at $layoutPosition")
                        val dragData = event.localState as DragData

                        // Entering the drag's origin cell first empties it; then the items at the
                        // last exited cell and this cell are swapped.
                        if (dragData.position == layoutPosition) {
                            launcher.replaceItem(layoutPosition, EmptyAction())
                        }
                        launcher.swapItems(dragData.prevPos, layoutPosition)
                    }
                    DragEvent.ACTION_DRAG_EXITED -> {
                        Timber.d("jsp  drag exit at $layoutPosition")
                        val dragData = event.localState as DragData
                        // Exiting records this cell, so the next cell entered swaps with it.
                        dragData.prevPos = layoutPosition
                    }
                    DragEvent.ACTION_DROP -> {
                        Timber.d("jsp  drag drop at $layoutPosition")
                        val dragData = event.localState as DragData

                        // Dropping on the origin cell leaves it holding EmptyAction, while any
                        // other cell receives the dragged item; the full refresh then rebinds
                        // every cell and recaptures positions.
                        if (dragData.position == layoutPosition) {
                            Timber.i("jsp dropped at the same location")
                            launcher.replaceItem(layoutPosition, EmptyAction())
                        } else {
                            launcher.replaceItem(layoutPosition, dragData.item)
                        }
                        notifyDataSetChanged()
                    }
                }
                // Returning true for every event, including the drag start, keeps this cell
                // receiving the rest of the drag.
                true
            }


            // Exact class comparison: empty cells cannot be dragged but can still be tapped to
            // pick an action.
            if (item.javaClass != EmptyAction::class.java) {
                holder.root!!.setOnLongClickListener {
                    model.vibrate(20)
                    startDrag(holder.icon!!, layoutPosition, item)
                    false
                }
            }
            holder.root!!.setOnClickListener { launcher.openActionChooser(layoutPosition) }
        }

        if (launchActions) {
            holder.icon!!.setOnClickListener { launcher.launchAction(item) }
        }
        // Every bind replaces the holder's two subscriptions, each resizing the adapter position
        // captured at that bind.
        holder.sizeSubs.clear()
        holder.sizeSubs.add(launcher.onIconSizeChanged().subscribe { setIconSize(adapterPosition) })
        holder.sizeSubs.add(launcher.onSpaceChanged().subscribe { setIconSize(adapterPosition) })

        holder.icon?.tag = item
    }

    override fun getItemCount(): Int {
        // One cell per grid slot, whether or not it holds an action: 4 columns by 5 rows gives 20.
        return launcher.cols * launcher.rows
    }

    fun replaceItem(pos: Int, holder: ViewHolder) {
        setImage(holder, launcher.getItem(pos))
    }

    private fun setImage(holder: ViewHolder, item: Launchable) {
        // The plus placeholder appears only for empty slots of a custom launcher with borders on;
        // otherwise the item supplies its own icon.
        if (borders && item.javaClass == EmptyAction::class.java && launcher.isCustom) {
            holder.icon!!.setImageResource(R.drawable.ic_plus_framed)
        } else {
            add(item.getIcon(model, actionsColor).onIO()
                    .subscribe { it -> holder.icon?.setImageDrawable(it) })
        }
    }

    private fun startDrag(view: ImageView, pos: Int, action: Launchable) {
        val dragData = DragData(view, pos, action)

        // The clip carries no data, because the listeners read the DragData passed as local state
        // instead.
        val clipData = ClipData.newPlainText("", "")
        val shadowBuilder = View.DragShadowBuilder(dragData.view)
        dragData.view.startDrag(clipData, shadowBuilder, dragData, 0)
        Timber.d("mc drag drop activated")
    }

    private fun setIconSize(position: Int) {
        (recycler?.findViewHolderForAdapterPosition(position) as? ViewHolder)?.let {
            setIconSize(it)
        }
    }

    private fun setIconSize(v: ViewHolder) {
        // Cell side is icon plus spacing, scaled: with iconSize 48, space 16 and scale 0.5, the
        // side is 32, and a padding of 4 on each side leaves 24 for the icon.
        val size = ((launcher.iconSize + launcher.space) * scale).toInt()
        v.root!!.layoutParams.height = size
        v.root.layoutParams.width = size

        val iconPadding = (launcher.space * scale / 2).toInt()
        v.icon!!.setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
    }

}

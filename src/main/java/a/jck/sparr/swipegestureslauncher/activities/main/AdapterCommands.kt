/*
 * Shows the commands held by model.commandsManager as RecyclerView rows, with one extra row at the
 * end that is bound with every view hidden. For each other position, onBindViewHolder turns the
 * position into a command id, then fills in the trigger and action text, icons and click
 * listeners. The listeners pass that id back to model.triggerClicked or model.actionClicked. The
 * root view's tag ends up holding the bound command's id, and the asynchronous action-icon
 * callback compares against it so that a recycled row does not get another command's icon.
 */
package a.jck.sparr.swipegestureslauncher.activities.main

import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.BaseRecyclerAdapter
import a.jck.sparr.swipegestureslauncher.data.Model
import a.jck.sparr.swipegestureslauncher.free.R

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber


class AdapterCommands(val model: Model) : BaseRecyclerAdapter<AdapterCommands.ViewHolder>() {

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when {
            // the extra last row stays empty
            holder.adapterPosition == itemCount - 1 -> {
                Timber.d("jsp last item in commands list created!")
                holder.apply {
                    trigger.visibility = View.INVISIBLE
                    action.visibility = View.INVISIBLE
                    iconAction.visibility = View.INVISIBLE
                    iconTriggerMain.visibility = View.INVISIBLE
                    iconTriggerHelper.visibility = View.INVISIBLE
                    border.visibility = View.INVISIBLE
                }
                // Returning here skips the commandsManager lookup, since the position equal to the
                // command count has no command behind it.
                return
            }

            else -> holder.apply {
                // Views must be made visible again because a recycled holder may last have been
                // bound as the hidden trailing row.
                trigger.visibility = View.VISIBLE
                action.visibility = View.VISIBLE
                iconAction.visibility = View.VISIBLE
                iconTriggerMain.visibility = View.VISIBLE
                iconTriggerHelper.visibility = View.VISIBLE
                border.visibility = View.VISIBLE
            }
        }

        // The position maps to an id, and the id maps to the item; the listeners below capture
        // this id rather than the position.
        val id = model.commandsManager.getId(holder.adapterPosition)
        val item = model.commandsManager.getItem(id)

        when {
            item.fake -> {
                Timber.e("jsp fake item at list!")
                // This resets the manager's newCommand flag and returns before any text, icon,
                // listener or tag is set for this row.
                model.commandsManager.newCommand = false
                return
            }
        }

        val triggerName = item.trigger.description(model.context)
        val actionName = item.action.description(model.context)
        // The action icon is fetched on the io scheduler and set on the main thread, only if the
        // row still shows this command. The subscription goes to add(), not back to this method.
        add(item.action.getIcon(model, ContextCompat.getColor(holder.itemView.context, R.color.iconDark))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    if (holder.root.tag == item.id) holder.iconAction.setImageDrawable(it)
                })
        holder.iconTriggerMain.setImageDrawable(item.trigger.iconMain(model.triggersManager))
        // The helper icon is optional. When it is null, the image view is cleared.
        item.trigger.iconHelper(model.triggersManager)?.let {
            holder.iconTriggerHelper.setImageDrawable(it)
        } ?: holder.iconTriggerHelper.setImageDrawable(null)
        holder.trigger.text = triggerName
        holder.action.text = actionName
        // Both the text and the icon of each half route to the same model callback, so either one
        // can be tapped.
        holder.trigger.setOnClickListener { model.triggerClicked(id) }
        holder.iconAction.setOnClickListener { model.actionClicked(id) }
        holder.action.setOnClickListener { model.actionClicked(id) }
        holder.iconTriggerMain.setOnClickListener { model.triggerClicked(id) }

        // The tag is written at the end of binding, and the icon callback above runs later on the
        // main thread, so its check sees the tag of whatever command the row shows by then.
        holder.root.tag = item.id
    }

    /**
     * The + 1 adds the trailing row handled at the top of onBindViewHolder.
     */
    override fun getItemCount(): Int = model.commandsManager.size() + 1

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.w_command_item, parent, false)
        return ViewHolder(view)
    }

    fun removeAt(adapterPosition: Int) {
        // The manager is updated before notifyItemRemoved, so getItemCount already reflects the
        // removal when the RecyclerView asks.
        model.commandsManager.removeAt(adapterPosition)
        notifyItemRemoved(adapterPosition)
    }

    /**
     * Looks up each row's views once per inflated layout, using ids from the non-free R class, and
     * keeps the root so its tag can mark which command the row shows.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val trigger: TextView = v.findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_trigger)
        val action: TextView = v.findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_action)
        val iconAction: ImageView = v.findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_icon)
        val iconTriggerMain: ImageView = v.findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_iconTriggerMain)
        val iconTriggerHelper: ImageView = v.findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_iconTriggerHelper)
        val border: View = v.findViewById(a.jck.sparr.swipegestureslauncher.R.id.v_border)
        val root: View = v
    }
}

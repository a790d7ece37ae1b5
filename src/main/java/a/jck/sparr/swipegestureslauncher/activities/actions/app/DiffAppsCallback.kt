package a.jck.sparr.swipegestureslauncher.activities.actions.app

import a.jck.sparr.swipegestureslauncher.data.Pac

import android.support.v7.util.DiffUtil

/**
 * Lets DiffUtil match Pac items by package name alone. Contents always count as equal, so a kept
 * package whose label changed gets no rebind.
 */
class DiffAppsCallback(private val itemsOld: List<Pac>, private val itemsNew: List<Pac>) : DiffUtil.Callback() {

	override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {


		return itemsOld[oldItemPosition].packName == itemsNew[newItemPosition].packName

	}


	override fun getOldListSize(): Int = itemsOld.size


	override fun getNewListSize(): Int = itemsNew.size


	override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

		return true
	}
}

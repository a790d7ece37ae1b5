/*
 * Returns copies of the apps whose label contains the query in any case, ordered by where the
 * match starts in the label.
 */
package a.jck.sparr.swipegestureslauncher.data.manager

import a.jck.sparr.swipegestureslauncher.data.Pac

class AppsSearchManager(@Transient val apps: List<Pac>) {
    fun filterList(s: String): List<Pac> {
        var listFiltered = apps.filter { pac ->
            contains(pac.label, s)
        }
        listFiltered = listFiltered.sortedBy {
            // Label "Gmail" with query "ma" sorts at 1, after "Maps" at 0; a null label throws at
            // the !!.
            it.label!!.toLowerCase().indexOf(s, 0, true)
        }
        val list = mutableListOf<Pac>()
        listFiltered.forEach {
            list.add(it.copy())
        }
        printFiltered(list)
        return list
    }

    private fun contains(label: String?, sub: String): Boolean {
        return label!!.toLowerCase().contains(sub.toLowerCase())
    }


    private fun printFiltered(listFiltered: MutableList<Pac>) {
    }
}

/*
 * Returns the shortcuts whose label contains the query, ignoring case, ordered by where the match
 * begins.
 */
package a.jck.sparr.swipegestureslauncher.data.manager

import a.jck.sparr.swipegestureslauncher.data.Shortcut

class ShortcutsSearchManager(@Transient val apps: List<Shortcut>) {

  fun filterList(s: String): List<Shortcut> {

    val list = mutableListOf<Shortcut>()
    val filtered = mutableListOf<Shortcut>()

    for (app in apps) {
      val label = app.label

      // Every label must be non-null because of the !!; an empty query matches all shortcuts.
      if (contains(label, s)) {
        filtered.add(app)
      }
    }
    // Matches closer to the start of the label come first
    val sorted = filtered.sortedWith(Comparator { o1, o2 ->
      compareValues(
          o1.label!!.toLowerCase().indexOf(s, 0, true),
          o2.label!!.toLowerCase().indexOf(s, 0, true)
      )
    })
    // The sort is stable, so for "ma", "Maps" (index 0) precedes "Gmail" (index 1), and ties keep
    // their order in apps.
    list.addAll(sorted)
    printFiltered(list)
    return list
  }

  private fun contains(text: String?, sub: String) = text!!.toLowerCase().contains(sub.toLowerCase())

  private fun printFiltered(apps: List<Shortcut>) {}
}

/*
 * Steps through a stored copy of a list in either direction and wraps around at both ends, keeping
 * its position between calls. Passing a null list, or one with the same elements, moves one step.
 * Passing a list with different elements replaces the copy and restarts at index 1.
 */
package a.jck.sparr.swipegestureslauncher.utils

class CyclicStack<T> {
    private var appsStack : MutableList<T> = mutableListOf()
    private var currentIndex = 0
    private val initialSize = appsStack.size
    val size: Int
        get() = appsStack.size

    fun nextVal(list: List<T>?) : T? {
        // A null list makes the let expression null, which is not false, so the stored copy is
        // cycled. The elements are compared in both directions with containsAll, so a reordered
        // list counts as unchanged and keeps the old order.
        if(list?.let { sameContentsAs(list) } != false) {
            if (currentIndex == appsStack.size - 1)
                currentIndex = -1
            currentIndex++
        } else
            refreshStack(list!!)

        return curInStack()
    }

    fun prevVal(list: List<T>?) : T? {
        if(list?.let { sameContentsAs(list) } != false) {

            if (currentIndex == 0)
                currentIndex = appsStack.size
            currentIndex--
        } else
            refreshStack(list!!)

        return curInStack()
    }

    private fun curInStack() : T? {
        return if(appsStack.isEmpty()) null else appsStack[currentIndex]
    }

    private fun refreshStack(list: List<T>) {
        appsStack.clear()
        appsStack.addAll(list)
        // For a new list [A, B, C], the first value returned is B. After that, nextVal gives C and
        // then A.
        currentIndex = if(size <= 1) 0 else 1
    }

    private fun sameContentsAs(list : List<T>) : Boolean {
        return appsStack.containsAll(list) && list.containsAll(appsStack)
    }
}

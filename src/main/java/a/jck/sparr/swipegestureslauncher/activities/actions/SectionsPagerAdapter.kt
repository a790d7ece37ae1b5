package a.jck.sparr.swipegestureslauncher.activities.actions

import a.jck.sparr.swipegestureslauncher.activities.actions.action.ActionsFragment
import a.jck.sparr.swipegestureslauncher.activities.actions.app.AppsFragment
import a.jck.sparr.swipegestureslauncher.activities.actions.launcher.LaunchersFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapter(fm: FragmentManager, private val tabs: Array<String>) : FragmentPagerAdapter(fm) {

    fun getTabs(): Array<String>{
        return tabs
    }

    /**
     * Position 0 gives apps, 1 gives actions and 2 gives launchers, matching the tab title order.
     * Any other position gives AppsFragment.
     */
    override fun getItem(position: Int): Fragment {
        // getItem is called to instantiate the fragment for the given page.
        return when (position) {
            0 -> AppsFragment()
            1 -> ActionsFragment()
            2 -> LaunchersFragment()
            else -> AppsFragment()
        }
    }

    /**
     * The page count follows the number of titles passed in.
     */
    override fun getCount(): Int {
        return tabs.size
    }
}

/*
 * Shows the disabled-apps settings screen: a list of installed apps with a search field, a toolbar
 * checkbox and an optional ad. Every resume rebuilds the screen. The installed-app load is
 * subscribed and its result becomes a new AdapterDisabledApps. Search text goes to
 * model.appChooser, whose filtered results are diffed into that adapter. Subscriptions are
 * registered with add, and the toolbar checkbox applies disableAllApps to every app before
 * reloading the list.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings.disabled

import a.jck.sparr.swipegestureslauncher.activities.BaseRxActivity
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.utils.hideKeyboard
import a.jck.sparr.swipegestureslauncher.utils.onIO
import a.jck.sparr.swipegestureslauncher.utils.setOnTextChangedListener
import a.jck.sparr.swipegestureslauncher.wrappers.TapAct

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.View
import android.widget.CheckBox

import com.getkeepsafe.taptargetview.TapTarget
import com.google.android.gms.ads.AdRequest

import kotlinx.android.synthetic.main.activity_settings_disabled_apps.*

import timber.log.Timber

class DisabledAppsActivity : BaseRxActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_disabled_apps)
    }

    /**
     * The list setup and the search wiring are redone on each resume. Focus is requested on the
     * container in a posted runnable, so it is applied after the pending layout and not to the
     * search field.
     */
    override fun onResume() {
        super.onResume()
        myCreate()
        initSearch()
        constraintLayout.post { constraintLayout.requestFocus() }
        showAds()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The ad view is made visible and loaded only when model.showAds is true. Otherwise it keeps
     * the visibility set in the layout.
     */
    fun showAds() {
        if (model.showAds) {
            adDisabledApps.visibility = View.VISIBLE

            adDisabledApps.loadAd(AdRequest.Builder().build())
        }
    }

    private fun myCreate() {

        rvDisabledApps.layoutManager = LinearLayoutManager(this)
        setAdapter()
        // myCreate runs on every resume, so the listener of the previous resume is removed first.
        rvDisabledApps.clearOnScrollListeners()
        rvDisabledApps.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The check uses the absolute value, so scrolling up or down both count. If
                // SCROLL_THRESH were 10, a step with dy = -15 would hide the keyboard, and dy = 8
                // would not.
                if (Math.abs(dy) > model.SCROLL_THRESH) {
                    hideKeyboard(disabledSearch)
                }
            }
        })
    }

    /**
     * Each emission replaces the adapter with a new AdapterDisabledApps built from the full list.
     * Any search filter shown before is dropped, along with the adapter's position state.
     */
    fun setAdapter() {
        val s = model.applicationsManager.getInstalledApps(true)
                .onIO()
                .subscribe { apps ->
                    rvDisabledApps.adapter = AdapterDisabledApps(model, apps)
                }

        add(s)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Timber.v("jsp onCreateOptionsMenu")
        menuInflater.inflate(R.menu.checkbox_menu, menu)

        // The item and checkbox ids come from the base package's R, while the menu resource comes
        // from the imported free R.
        val menuItem = menu.findItem(a.jck.sparr.swipegestureslauncher.R.id.menuCheckboxItem)
        val actionView = menuItem.actionView

        actionView.findViewById<CheckBox>(a.jck.sparr.swipegestureslauncher.R.id.menuCheckbox)!!.apply {
            // Checking or unchecking disables or enables all apps at once. setAdapter then reloads
            // the list, so every row shows the new state.
            setOnCheckedChangeListener { _, isChecked ->
                Timber.d("jsp toolbar checkbox checked $isChecked")
                model.disabledApps.disableAllApps(isChecked, model.applicationsManager)
                setAdapter()
            }
        }
        return true
    }

    private fun initSearch() {
        // Each text change passes the current text to searchApps. The filtered list arrives
        // separately through onSearchApps.
        disabledSearch.editText!!.setOnTextChangedListener { s, start, before, count ->
            Timber.v("jsp text changed $s")
            model.appChooser.searchApps(s)
        }
        // Each filtered list is diffed into the current adapter. The view then jumps to the first
        // row, so the top match is visible.
        val s = model.appChooser.onSearchApps().subscribe { filteredApps ->
            (rvDisabledApps.adapter as AdapterDisabledApps).updateAppsList(filteredApps)
            rvDisabledApps.scrollToPosition(0)
        }
        add(s)
        disabledSearch.delete!!.setOnClickListener {
            disabledSearch.editText!!.text.clear()
        }
    }

    override fun initTargets() {
        super.initTargets()
        val ttf = model.tapTargets

        if (ttf.whatIsDisableService) {
            // When the list has no rows yet, no target is added and whatIsDisableService stays
            // set, so a later call can still add it.
            val v = rvDisabledApps.getChildAt(0) ?: return
            // The target is centred on the first visible row. The lambda given to getTapTarget
            // clears whatIsDisableService.
            tapTargets.add(TapAct(ttDefP(TapTarget.forView(v, resources.getString(R.string.ttwhatIsDisableService_title), resources.getString(R.string.ttwhatIsDisableService_description)))
                    .targetRadius(resources.getDimension(R.dimen.tapAreaBig).toInt()),
                    getTapTarget { ttf.whatIsDisableService = false })
            )
        }
    }


}

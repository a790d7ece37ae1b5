/*
 * Lets the user pick which installed apps are hidden. It combines a list from
 * model.applicationsManager.getInstalledApps(true), a search field, a toolbar checkbox that
 * applies to all apps, and optional ads. All setup runs in onResume rather than onCreate, so the
 * layout manager, adapter, scroll listener and search listeners are set again each time the screen
 * returns. Typed text goes to model.appChooser.searchApps, and results come back through
 * onSearchApps to filter the current AdapterHiddenApps. A scroll step larger than
 * model.SCROLL_THRESH hides the keyboard.
 */
package a.jck.sparr.swipegestureslauncher.activities.hidden

import a.jck.sparr.swipegestureslauncher.activities.BaseRxActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.hidden.AdapterHiddenApps
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.utils.hideKeyboard
import a.jck.sparr.swipegestureslauncher.utils.setOnTextChangedListener
import a.jck.sparr.swipegestureslauncher.wrappers.TapAct

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.View
import android.widget.CheckBox

import com.getkeepsafe.taptargetview.TapTarget
import com.google.android.gms.ads.AdRequest

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_settings_hidden_apps.*

import timber.log.Timber

class HiddenAppsActivity : BaseRxActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings_hidden_apps)

    }

    override fun onResume() {
        super.onResume()

        myCreate()
        initSearch()
        // The focus request is posted, so it runs after the view's pending layout work instead of
        // during onResume.
        constraintLayout.post {
            findViewById<ConstraintLayout>(a.jck.sparr.swipegestureslauncher.R.id.constraintLayout).requestFocus()
        }
        showAds()
    }

    fun showAds() {
        // Ads load only when model.showAds is true; otherwise the ad view keeps the visibility set
        // in the layout.
        if (model.showAds) {
            adHiddenApps.visibility = View.VISIBLE
            adHiddenApps.loadAd(AdRequest.Builder().build())
        }
    }

    fun setAdapter() {
        // The app list loads asynchronously. When it arrives, a new AdapterHiddenApps replaces the
        // old one on the main thread, so every call discards the previous adapter and its filter
        // state.
        add(model.applicationsManager.getInstalledApps(true)
                .observeOn(AndroidSchedulers.mainThread()).subscribe { it ->
                    rvHiddenApps.adapter = AdapterHiddenApps(model, it)
                })
    }

    private fun myCreate() {
        rvHiddenApps.layoutManager = LinearLayoutManager(this)
        setAdapter()
        // myCreate runs on every resume, so the listener of the previous resume is removed first.
        rvHiddenApps.clearOnScrollListeners()
        rvHiddenApps.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Scrolling in either direction counts because of the absolute value. For example,
                // dy = -30 against a threshold of 20 hides the keyboard, while dy = 5 does not.
                if (Math.abs(dy) > model.SCROLL_THRESH)
                    hideKeyboard(this@HiddenAppsActivity, hiddenSearch)
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Timber.v("jsp onCreateOptionsMenu")
        menuInflater.inflate(R.menu.checkbox_menu, menu)

        val item = menu.findItem(a.jck.sparr.swipegestureslauncher.R.id.menuCheckboxItem)
        val cb = item.actionView.findViewById<CheckBox>(a.jck.sparr.swipegestureslauncher.R.id.menuCheckbox)
        cb!!.setOnCheckedChangeListener { buttonView, isChecked ->
            Timber.d("jsp toolbar checkbox hidden checked $isChecked")
            // The checkbox's state is applied to every app, then the list is reloaded so each row
            // reflects it.
            model.hiddenApps.hideAllApps(isChecked, model.applicationsManager)
            setAdapter()
        }

        return true
    }

    private fun initSearch() {
        val edit = hiddenSearch.editText
        edit!!.setOnTextChangedListener { text, _, _, _ ->
            Timber.v("jsp text changed $text")
            // Every text change starts a new search.
            model.appChooser.searchApps(text)
        }
         add(model.appChooser.onSearchApps().subscribe {
             // Until setAdapter has put the adapter in place there is no list to filter yet.
             val adapter = rvHiddenApps.adapter as AdapterHiddenApps? ?: return@subscribe
             adapter.updateAppsList(it)
             // After filtering, the list jumps to the top so the first match is visible.
             rvHiddenApps.scrollToPosition(0)
         })

        hiddenSearch.delete!!.setOnClickListener {
            hiddenSearch.editText!!.text.clear()
        }
    }

    override fun initTargets() {
        super.initTargets()

        val st = model.tapTargets
        // The tap target is anchored to the first visible row. If no rows are laid out yet, for
        // example because the app list has not arrived, no target is added.
        val targetView = rvHiddenApps.getChildAt(0)
        if (targetView != null) {
            // The hint appears only while st.whatIsHiddenApps is true. The lambda passed to
            // getTapTarget sets it to false.
            if (st.whatIsHiddenApps) {
                tapTargets.add(TapAct(ttDefP(TapTarget.forView(targetView,
                        resources.getString(R.string.ttwhatIsHiddenApps_title),
                        resources.getString(R.string.ttwhatIsHiddenApps_description)))
                        .targetRadius(resources.getDimension(R.dimen.tapAreaBig).toInt()),
                        getTapTarget { st.whatIsHiddenApps = false }
                ))
            }
        }
    }

}

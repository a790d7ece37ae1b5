/*
 * Shows the app chooser's apps in a list with a search field. Each text change goes to
 * searchApps(), and results come back through onSearchApps(). Those results replace the adapter's
 * list through a diff, and the list then scrolls to the top. Scrolling faster than the model's
 * threshold hides the keyboard.
 */
package a.jck.sparr.swipegestureslauncher.activities.actions.app

import a.jck.sparr.swipegestureslauncher.activities.BaseFragment
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.utils.hideKeyboard
import a.jck.sparr.swipegestureslauncher.utils.setOnTextChangedListener

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_apps.*
import kotlinx.android.synthetic.main.fragment_apps.view.*

class AppsFragment : BaseFragment() {

	@Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

		val root = inflater.inflate(R.layout.fragment_apps, container, false)

		root.rvApps.layoutManager = LinearLayoutManager(activity)
		root.rvApps.adapter = AdapterApps(model, model.appChooser.apps)

		root.rvApps.addOnScrollListener(object : RecyclerView.OnScrollListener() {

			override fun onScrolled(rv: RecyclerView?, dx: Int, dy: Int) {
				super.onScrolled(rv, dx, dy)

				// abs makes both directions count: with a threshold of 30, dy = -40 hides the
				// keyboard and dy = 20 does not.
				if (Math.abs(dy) > model.SCROLL_THRESH) activity!!.hideKeyboard(root.appsSearch)
			}
		})

		// Posting runs the focus request after the view has been attached to the window.
		root.post {
			root.requestFocus()
		}

		initSearch(root)
		return root
	}


	private fun initSearch(rootView: View) {

		val search = rootView.appsSearch.editText!!
		search.setOnTextChangedListener { s, _, _, _ -> model.appChooser.searchApps(s) }

		// Each emission casts the list's current adapter, so that adapter must still be the
		// AdapterApps set in onCreateView.
		add(model.appChooser.onSearchApps().subscribe {

			val adapter = rootView.rvApps.adapter as AdapterApps
			adapter.updateAppsList(it)

			rootView.rvApps.scrollToPosition(0)
		})

		val delete = rootView.appsSearch.delete!!
		delete.setOnClickListener { rootView.appsSearch.editText!!.text.clear() }
	}


	override fun onResume() {
		super.onResume()

		activity?.hideKeyboard(appsSearch)
	}


	override fun onDestroyView() {
		super.onDestroyView()

	}
}

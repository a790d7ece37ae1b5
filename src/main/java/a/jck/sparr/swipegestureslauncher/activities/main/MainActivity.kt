/*
 * Hosts the launcher's main screen: a list of gesture commands, a switch that turns the background
 * service on and off, rows for permissions still to be granted, a navigation drawer leading to the
 * settings screens, and ads. State lives in `model`, inherited from BillingActivity. `onResume`
 * rebuilds the screen through `setUpAll`, which calls `initViews`, which calls `initPermissions`
 * and `initRvCommands`. Taps on command rows arrive as Rx events subscribed in `subscribeViews`.
 * The chooser handlers store the chosen command id in `model.commandsManager` and then start the
 * next activity. The switch `sw` exists only after `onCreateOptionsMenu` runs, so `onResume` and
 * `initTargets` check it for null.
 */
package a.jck.sparr.swipegestureslauncher.activities.main

import a.jck.sparr.swipegestureslauncher.activities.BillingActivity
import a.jck.sparr.swipegestureslauncher.activities.PermissionsActivivty
import a.jck.sparr.swipegestureslauncher.activities.SwipeToDeleteCallback
import a.jck.sparr.swipegestureslauncher.activities.TriggersActivity
import a.jck.sparr.swipegestureslauncher.activities.WebViewActivity
import a.jck.sparr.swipegestureslauncher.activities.actions.ActionsActivity
import a.jck.sparr.swipegestureslauncher.activities.hidden.HiddenAppsActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.SettingsActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.ShakeSettingsActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.disabled.DisabledAppsActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.launchers.LaunchersActivity
import a.jck.sparr.swipegestureslauncher.activities.settings.panes.PanesActivity
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.utils.WrappedLinearLayoutManager
import a.jck.sparr.swipegestureslauncher.utils.startMyActivity
import a.jck.sparr.swipegestureslauncher.utils.systemOverlayPermissionGranted
import a.jck.sparr.swipegestureslauncher.utils.usageAccessPermissionGranted
import a.jck.sparr.swipegestureslauncher.utils.isAccessibilityOverlayAreasServiceOn
import a.jck.sparr.swipegestureslauncher.utils.hasStoragePermission
import a.jck.sparr.swipegestureslauncher.utils.showUsageAccessPermissionSettings
import a.jck.sparr.swipegestureslauncher.utils.showBatteryOptimizationSettings
import a.jck.sparr.swipegestureslauncher.utils.showOverlayPermissionSettings
import a.jck.sparr.swipegestureslauncher.utils.showAccessibilitySettings
import a.jck.sparr.swipegestureslauncher.wrappers.TapAct

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.codemybrainsout.ratingdialog.RatingDialog
import com.getkeepsafe.taptargetview.TapTarget
import com.google.android.gms.ads.AdRequest

import kotlinx.android.synthetic.main.activity_main.*

import timber.log.Timber

@SuppressLint("CheckResult")
class MainActivity : BillingActivity(), NavigationView.OnNavigationItemSelectedListener {

	/**
	 * True while the orientation is landscape and the drawer is locked open. It is written in
	 * `setupDrawerForTablets`.
	 */
	private var isDrawerLocked: Boolean = false
	/**
	 * The service switch inflated into the toolbar menu. It stays null until `onCreateOptionsMenu`
	 * runs, and only this class can assign it.
	 */
	var sw: SwitchCompat? = null
		private set

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The subscription is handed to the inherited `add`. Whenever `onProPaid` emits, the whole
		// screen is rebuilt so the pro-dependent menu and labels refresh.
		add(model.onProPaid().subscribe { setUpAll() })
		setContentView(layoutId)
		setSupportActionBar(findViewById(R.id.toolbar))
		title = resources.getString(R.string.commands)
		findViewById<FloatingActionButton>(R.id.fab)
			.setOnClickListener { openNewCommandDialog() }
		val toggle = ActionBarDrawerToggle(
			this, drawer_layout, toolbar,
			R.string.navigation_drawer_open, R.string.navigation_drawer_close)
		drawer_layout.addDrawerListener(toggle)
		toggle.syncState()
		nav_view.setNavigationItemSelectedListener(this)
		nav_view.itemIconTintList = null
		val versionLabel = resources.getString(R.string.version)
		nav_view.menu.findItem(R.id.nav_version).title = "$versionLabel 2.0.3"

		// With `pe` set to false here, the `setUpAll` runs triggered from this method keep the
		// upgrade entry in the drawer.
		model.tapTargets.setFlags(false)
		model.pe = false
	}

	fun showAds() {
		// Ads load only in portrait. In landscape the ad view is hidden, so there the ad view and
		// the drawer locked open never appear together.
		if (model.showAds) {
			if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				adCommands.visibility = View.VISIBLE
				adCommands.loadAd(AdRequest.Builder().build())
			} else adCommands.visibility = View.GONE
		}
	}

	override fun onResume() {
		Timber.e("jsp onresume")
		super.onResume()
		// Counts resumes. It runs before any of the view setup below.
		model.session++
		setUpAll()
		subscribeViews()
		// The switch and the service start both require two conditions: the stored flag is on and
		// overlay permission is granted. A revoked permission therefore shows the service as off,
		// even though the stored flag stays true.
		val serviceOnAndPermissionGood = model.serviceEnabled && systemOverlayPermissionGranted()
		if (serviceOnAndPermissionGood)
			model.startService()
		// A null-safe call, because on the first resume the menu may not be inflated yet. In that
		// case `onCreateOptionsMenu` sets the initial state instead.
		sw?.isChecked = serviceOnAndPermissionGood
		setupDrawerForTablets()
		showAds()
		if (model.toRateApp) showRateAppDialog()
	}

	fun setupDrawerForTablets() {
		// Landscape keeps the drawer permanently open beside the content. Portrait restores a
		// normal swipeable drawer with a dimming scrim.
		if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN)
			// The scrim is fully transparent while the drawer stays open.
			drawer_layout.setScrimColor(Color.TRANSPARENT)
			// Hides the toolbar's second child view while the drawer cannot be closed.
			toolbar.getChildAt(1).visibility = View.GONE
			isDrawerLocked = true
		} else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
			// A semi-transparent black in ARGB form, used as the scrim in portrait.
			drawer_layout.setScrimColor(0x99000000.toInt())
			isDrawerLocked = false
		}

		// The padding runs after layout, so `nav_view.width` is already measured. Read earlier,
		// the width could still be 0, and the content would sit under the drawer.
		drawer_layout.post {
			if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mainappbarContainer.setPadding(nav_view.width, 0, 0, 0)
			} else if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				mainappbarContainer.setPadding(0, 0, 0, 0)
			}
		}
	}

	/**
	 * Shows the Rating dialog
	 */
	fun showRateAppDialog() {
		// `score` is captured by both callbacks. `onRatingChanged` updates it, and the submit
		// handler reads the latest value. For example, choosing 3 stars and submitting "slow"
		// sends "Rating: 3\nslow" to `sendMail`.
		var score = 0f
		RatingDialog.Builder(this)
			.threshold(5f)
			.playstoreUrl(resources.getString(R.string.app_in_google_play))
			.onRatingBarFormSumbit { feedback ->
				if (feedback != null) {
					val userfeedback = "Rating: ${score.toInt()}\n$feedback"
					sendMail(userfeedback)
				}
			}
			.onRatingChanged { rating, thresholdPassed ->
				score = rating
				// Only an exact 5 marks `hasFiveStars`. A later lower rating does not clear it.
				if (score == 5f) model.hasFiveStars = true
			}
			.build()
			.show()
	}

	fun setUpAll() {
		Timber.d("jsp main activity setup all")
		// Reads the pro flag once, so the menu removal and the posted visibility change use the
		// same value.
		val pro = model.pe
		if (pro) {
			// Removing an item that is already gone does nothing, so repeated calls on each resume
			// are harmless.
			nav_view.menu.removeItem(R.id.nav_settings_upgrade)
		}
		initViews()
		// The change is posted to run after the drawer lays out. The premium views are accessed
		// with safe calls, so a missing view is skipped.
		nav_view?.post {
			val premiumVisibility = if (pro) View.VISIBLE else View.GONE
			textViewPremium?.let { it.visibility = premiumVisibility }
			imageViewPremium?.let { it.visibility = premiumVisibility }
		}
	}

	fun initViews() {
		showServiceState(model.serviceEnabled && systemOverlayPermissionGranted())
		initPermissions()
		initRvCommands()
	}

	fun initPermissions() {
		// `getVisibility` maps granted to GONE, so a row shows only while its permission is
		// missing. The battery row is passed true, so it is always GONE, and the scroller's
		// visibility depends on the other four rows.
		permsUsageAccess.setVisibility(getVisibility(usageAccessPermissionGranted()))
		permsBattery.setVisibility(getVisibility(true))
		permsOverlay.setVisibility(getVisibility(systemOverlayPermissionGranted()))
		permsAccessibility.setVisibility(getVisibility(isAccessibilityOverlayAreasServiceOn()))
		permsStorage.setVisibility(getVisibility(hasStoragePermission()))

		permsUsageAccess.findViewById<ConstraintLayout>(R.id.hdbRoot)
			.setOnClickListener { showUsageAccessPermissionSettings() }
		permsBattery.findViewById<ConstraintLayout>(R.id.hdbRoot)
			.setOnClickListener { showBatteryOptimizationSettings() }
		permsOverlay.findViewById<ConstraintLayout>(R.id.hdbRoot)
			.setOnClickListener { showOverlayPermissionSettings() }
		permsAccessibility.findViewById<ConstraintLayout>(R.id.hdbRoot)
			.setOnClickListener { showAccessibilitySettings() }
		// Asks for storage permission directly with request code 1. The other rows instead open
		// system settings screens.
		permsStorage.findViewById<ConstraintLayout>(R.id.hdbRoot)
			.setOnClickListener { ActivityCompat.requestPermissions(this, Array(1) { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1) }
		// When every row is hidden, the whole permissions area collapses, so no empty space is
		// left above the command list.
		if (permsUsageAccess.visibility == View.GONE &&
			permsBattery.visibility == View.GONE &&
			permsOverlay.visibility == View.GONE &&
			permsAccessibility.visibility == View.GONE &&
			permsStorage.visibility == View.GONE) {
			permissionsListScroller.visibility = View.GONE
		} else permissionsListScroller.visibility = View.VISIBLE
	}

	/**
	 * Chooser events come from the command adapter through the model. Each emitted value is a
	 * command id.
	 */
	fun subscribeViews() {
		add(model.onActionClicked().subscribe { openActionChooser(it) })
		add(model.onTriggerClicked().subscribe { openTriggerChooser(it) })
	}

	override fun onBackPressed() {
		// In landscape the drawer is locked open, so Back falls through to the default behaviour
		// instead of trying to close it.
		if (drawer_layout.isDrawerOpen(Gravity.START) && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			drawer_layout.closeDrawer(Gravity.START)
		} else {
			super.onBackPressed()
		}
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		Timber.e("jsp menu inflation")
		menuInflater.inflate(R.menu.main, menu)
		val item = menu.findItem(R.id.menuServiceTumbler)
		item.setActionView(R.layout.menu_service_tumbler)
		// The switch lives in a custom action view, so it is looked up there rather than through
		// the menu item's own checked state.
		sw = item.actionView.findViewById(R.id.menuButtonServiceTumbler)
		sw!!.isChecked = model.serviceEnabled && systemOverlayPermissionGranted()
		// The new value is stored first and then checked. For example, turning the switch on
		// without overlay permission briefly shows "running", then opens the permission dialog,
		// writes false back to the model and unchecks the switch.
		sw!!.setOnCheckedChangeListener { _, serviceEnabled ->
			showServiceState(serviceEnabled)
			Timber.d("jsp ma model.serviceEnabled = $serviceEnabled")
			model.serviceEnabled = serviceEnabled
			if (!systemOverlayPermissionGranted()) {
				showNeededSystemOverlayPermission()
				Timber.d("jsp ma oncreateoptmenu model.serviceEnabled=false")
				model.serviceEnabled = false
				showServiceState(false)
				// Unchecking from inside this listener does not fire it again.
				sw!!.isChecked = false
			}
		}
		return true
	}

	/**
	 * Shows a dialog to request SYSTEM_OVERLAY permission
	 */
	fun showNeededSystemOverlayPermission() {
		MaterialDialog.Builder(this)
			.title(resources.getString(R.string.systemOverlay_setRationaleTitle))
			.content(resources.getString(R.string.systemOverlay_setRationaleMessage))
			.positiveText(resources.getString(R.string.grant))
			.onPositive { dialog, action -> showOverlayPermissionSettings() }
			.backgroundColorRes(R.color.background)
			.show()
	}


	/**
	 * Unknown ids return false, so the drawer stays open and the item is not reported as handled.
	 */
	override fun onNavigationItemSelected(item: MenuItem): Boolean {
		val id = item.itemId

		when (id) {
			R.id.nav_settings_launchers -> startMyActivity(this, LaunchersActivity::class.java)
			R.id.nav_settings_other -> startMyActivity(this, SettingsActivity::class.java)
			R.id.nav_settings_disabled -> startMyActivity(this, DisabledAppsActivity::class.java)
			R.id.nav_settings_hidden -> startMyActivity(this, HiddenAppsActivity::class.java)
			R.id.nav_settings_shake -> startMyActivity(this, ShakeSettingsActivity::class.java)
			R.id.nav_settings_permissions -> startMyActivity(this, PermissionsActivivty::class.java)
			R.id.nav_settings_upgrade -> showProDialog()
			R.id.nav_settings_panels -> startMyActivity(this, PanesActivity::class.java)
			R.id.nav_share -> {
				Timber.v("clicked nav_share")
				val checkoutWords = resources.getString(R.string.app_checkout_words)
				// The app name is read from the rating-dialog library's resources, not from this
				// app's own R class.
				val appName = resources.getString(com.codemybrainsout.ratingdialog.R.string.app_name)
				val playStoreLink = resources.getString(R.string.app_in_google_play)
				val share = Intent()
				share.action = Intent.ACTION_SEND
				share.putExtra(Intent.EXTRA_TEXT, "$checkoutWords $appName: $playStoreLink")
				share.type = "text/plain"
				startActivity(share)
			}
			R.id.nav_rate -> showRateAppDialog()
			R.id.nav_privacy -> {
				val i = Intent(this, WebViewActivity::class.java)
				i.putExtra(model.keyWebTitle, resources.getString(R.string.privacy))
				i.putExtra(model.keyWebContent, "file:///android_asset/privacy.html")
				startActivity(i)
			}
			R.id.nav_userguide -> {
				val i = Intent(this, WebViewActivity::class.java)
				i.putExtra(model.keyWebTitle, resources.getString(R.string.userguide))
				i.putExtra(model.keyWebContent, "file:///android_asset/userguide.html")
				startActivity(i)
			}
			R.id.nav_license -> {
				val i = Intent(this, WebViewActivity::class.java)
				i.putExtra(model.keyWebTitle, resources.getString(R.string.license))
				i.putExtra(model.keyWebContent, "file:///android_asset/licenses.html")
				startActivity(i)
			}
			R.id.nav_contact -> {
				val emailIntent = Intent(Intent.ACTION_SEND)
				emailIntent.type = "message/rfc822"
				emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(resources.getString(R.string.my_email)))
				// The subject and body are fixed text. The user writes the report in the mail
				// client.
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "app a.jck.sparr.swipegestureslauncher.free ver#2.0.3 report")
				emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear developers,\n")
				try {
					// A chooser is used, and the catch covers devices with no app that accepts
					// message/rfc822. In that case a toast is shown.
					startActivity(Intent.createChooser(emailIntent, "Send report to developers"))
				} catch (ex: ActivityNotFoundException) {
					Toast.makeText(this, getString(R.string.no_email_clients), Toast.LENGTH_SHORT).show()
				}
			}
			R.id.nav_version -> {
				val link = resources.getString(R.string.app_in_google_play)
				val i = Intent(Intent.ACTION_VIEW)
				i.data = Uri.parse(link)
				startActivity(i)
			}
			else -> return false
		}

		// The drawer is closed only in portrait, because in landscape it is locked open.
		if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
			drawer_layout.closeDrawer(Gravity.START)
		return true
	}

	/**
	 * Initializes the RecyclerView with Commands
	 */
	private fun initRvCommands() {
		// Resets creation mode, so a later trip to the triggers screen edits a command instead of
		// creating one unless the FAB sets the mode again.
		model.commandsManager.newCommand = false
		rvCommands.layoutManager = WrappedLinearLayoutManager(this)
		rvCommands.adapter = AdapterCommands(model)
		val swipeHandler = object : SwipeToDeleteCallback(this) {
			// Removes the row from the adapter first, then offers an undo snackbar. Undo restores
			// the row through the `onUndoRemove` subscription below.
			override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
				(rvCommands.adapter as AdapterCommands).removeAt(viewHolder.adapterPosition)
				removeCommand()
			}

			override fun getMovementFlags(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder): Int {
				// Rows at indices 0 to size()-1 are commands. The row at index size() is excluded.
				return if (viewHolder.adapterPosition == model.commandsManager.size()) {
					// The item after the last command cannot be swiped
					0
				} else {
					// Allows only a left swipe, in both the idle and the swipe state.
					ItemTouchHelper.SimpleCallback.makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT) or
						ItemTouchHelper.SimpleCallback.makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.LEFT)
				}
			}
		}
		ItemTouchHelper(swipeHandler).attachToRecyclerView(rvCommands)
		// `undoRemove` reports the restored index, and the adapter is told about a single
		// insertion at that position.
		add(model.commandsManager.onUndoRemove().subscribe { position ->
			rvCommands.adapter.notifyItemInserted(position)
		})
	}

	/**
	 * Shows a SnackBar that lets the user undo the removal of a Command
	 */
	private fun removeCommand() {
		val actionStringRemove = resources.getString(R.string.commandRemoved)
		val deletedWord = resources.getString(R.string.message_launcher_deleted)
		// Anchored to `mainActRoot`. The undo action stays available for the LENGTH_LONG display
		// time.
		Snackbar.make(mainActRoot, "$actionStringRemove $deletedWord", Snackbar.LENGTH_LONG)
			.setAction(resources.getString(R.string.undo)) { model.commandsManager.undoRemove() }
			.show()
	}

	/**
	 * Opens TriggersActivity for a chosen Command
	 * @param commandId ID of the Command being chosen
	 */
	private fun openTriggerChooser(commandId: Int) {
		// No command id is put in the intent. The id and the edit mode are left in
		// `model.commandsManager` for the next screen.
		model.commandsManager.run {
			newCommand = false
			currentCommandId = commandId
		}
		startMyActivity(this, TriggersActivity::class.java)
	}

	/**
	 * Opens ActionsActivity for a chosen Command
	 * @param commandId ID of the Command being chosen
	 */
	private fun openActionChooser(commandId: Int) {
		model.commandsManager.run {
			newCommand = false
			currentCommandId = commandId
		}
		startActivity(
			Intent(this, ActionsActivity::class.java).apply {
				// Besides the id stored in the model, this flag is the only extra passed to
				// ActionsActivity.
				putExtra(model.key_LauncherTab, true)
			})
	}

	/**
	 * Opens TriggersActivity for creating a new Command
	 */
	private fun openNewCommandDialog() {
		// The opposite mode to the two choosers above. No `currentCommandId` is set.
		model.commandsManager.newCommand = true
		startMyActivity(this, TriggersActivity::class.java)
	}

	/**
	 * Shows the state of the App Launcher service
	 * @param serviceEnabled true - service is shown as running
	 * false - service is shown as disabled
	 */
	private fun showServiceState(serviceEnabled: Boolean) {
		// Only changes the label text and colour. The service itself is not started or stopped
		// here.
		Timber.d("jsp toggle service $serviceEnabled")
		// Both ids are declared without values and assigned once in whichever branch runs.
		val textResId: Int
		val colorResId: Int
		if (serviceEnabled) {
			textResId = R.string.service_is_running
			colorResId = R.color.textPaneStateEnabled
		} else {
			textResId = R.string.service_is_disabled
			colorResId = R.color.textPaneStateCollapsed
		}
		serviceStateText.text = resources.getString(textResId)
		serviceStateText.setTextColor(ContextCompat.getColor(this, colorResId))
	}

	/**
	 * Appends tutorial targets in display order. Each target's callback clears its flag, so that
	 * hint is not added again on later calls.
	 */
	override fun initTargets() {
		super.initTargets()
		val tt = model.tapTargets
		if (tt.setPermissions && permissionsListScroller != null) {
			tapTargets.add(
				TapAct(
					ttDefP(TapTarget.forView(
						permissionsListScroller,
						resources.getString(R.string.ttsetPermissions_title),
						resources.getString(R.string.ttsetPermissions_description)
					))
						.targetRadius(resources.getDimension(R.dimen.tapAreaBig).toInt()),
					getTapTarget { tt.setPermissions = false })
			)
		}

		// Without overlay permission only the permissions hint can be added. The service, command
		// and FAB hints wait until the permission is granted.
		if (!systemOverlayPermissionGranted()) return

		if (tt.toggleService && sw != null) {
			tapTargets.add(
				TapAct(
					ttDefP(TapTarget.forView(
						sw,
						resources.getString(R.string.tttoggleService_title),
						resources.getString(R.string.tttoggleService_description)
					)),
					getTapTarget { tt.toggleService = false })
			)
		}

		// Uses the first laid-out row. If the list has no child views yet, all four command-row
		// hints are skipped.
		val firstRow = rvCommands.getChildAt(0)
		if (firstRow != null) {
			if (tt.showCommand) {
				tapTargets.add(
					TapAct(
						ttDefP(TapTarget.forView(
							firstRow,
							resources.getString(R.string.ttshowCommand_title),
							resources.getString(R.string.ttshowCommand_description)
						))
							.targetRadius(resources.getDimension(R.dimen.tapAreaBig).toInt()),
						getTapTarget { tt.showCommand = false })
				)
			}

			val trigger = firstRow.findViewById<View>(R.id.v_iconTriggerMain)
			// The trigger and action icons may be absent from a row, so each is null-checked
			// before use as a target.
			if (tt.changeTrigger && trigger != null) {
				tapTargets.add(
					TapAct(
						ttDefP(TapTarget.forView(
							trigger,
							resources.getString(R.string.ttchangeTrigger_title),
							resources.getString(R.string.ttchangeTrigger_description)
						)),
						getTapTarget { tt.changeTrigger = false })
				)
			}

			val action = firstRow.findViewById<View>(R.id.v_icon)
			if (tt.changeAction && action != null) {
				tapTargets.add(
					TapAct(
						ttDefP(TapTarget.forView(
							action,
							resources.getString(R.string.ttchangeAction_title),
							resources.getString(R.string.ttchangeAction_description)
						)),
						getTapTarget { tt.changeAction = false })
				)
			}

			// Points at the same first row as the show-command hint, with the same large radius.
			if (tt.removeCommand) {
				tapTargets.add(
					TapAct(
						ttDefP(TapTarget.forView(
							firstRow,
							resources.getString(R.string.ttremoveCommand_title),
							resources.getString(R.string.ttremoveCommand_description)
						))
							.targetRadius(resources.getDimension(R.dimen.tapAreaBig).toInt()),
						getTapTarget { tt.removeCommand = false })
				)
			}
		}

		// Added last, so the FAB hint comes after the command-row hints.
		if (tt.addCommand && fab != null) {
			tapTargets.add(
				TapAct(
					ttDefP(TapTarget.forView(
						fab,
						resources.getString(R.string.ttaddCommand_title),
						resources.getString(R.string.ttaddCommand_description)
					)),
					getTapTarget { tt.addCommand = false })
			)
		}
	}

	/**
	 * The layout passed to `setContentView` in `onCreate`.
	 */
	private val layoutId: Int
		get() = R.layout.activity_main

	/**
	 * True maps to GONE and false maps to VISIBLE. Callers pass "already granted", so granted rows
	 * are hidden.
	 */
	fun getVisibility(ifTrueThenGone: Boolean): Int = if (ifTrueThenGone) View.GONE else View.VISIBLE
}

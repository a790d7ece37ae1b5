/*
 * Shows a settings screen whose three sliders and one switch read and write the shake manager's
 * values held by the model. The layout is inflated once in onCreate. On every resume, each control
 * is filled from the manager and given a listener that writes user changes back. An ad banner is
 * also shown and loaded on resume when the model's showAds flag is set.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings

import a.jck.sparr.swipegestureslauncher.activities.BaseRxActivity
import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.utils.setOnProgressListener
import a.jck.sparr.swipegestureslauncher.widgets.LabelSeek
import a.jck.sparr.swipegestureslauncher.widgets.LabelSwitch

import android.os.Bundle
import android.view.View

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class ShakeSettingsActivity : BaseRxActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_settings_shake)
	}

	/**
	 * When showAds is false the banner keeps the visibility the layout gives it; otherwise it is
	 * made visible and a new ad request is loaded on each resume.
	 */
	fun showAds() {
		if (model.showAds) {
			findViewById<AdView>(R.id.adShake).visibility = View.VISIBLE
			findViewById<AdView>(R.id.adShake).loadAd(AdRequest.Builder().build())
		}
	}

	override fun onResume() {
		super.onResume()
		initViews()
		showAds()
	}

	/**
	 * Runs on every resume, so the controls show values that changed while the screen was away.
	 */
	fun initViews() {
		val shakeManager = model.shakeManager

		// The thresholds are floats but the seek bar works in ints, so max and progress are
		// truncated with toInt and the listener converts back; a stored 12.7 shows as 12, and
		// moving the bar stores only whole values.
		findViewById<LabelSeek>(R.id.ssShakeThreshHigh).seek!!.apply {
			max = shakeManager.maxshakeThreshHigh.toInt()
			progress = shakeManager.shakeThreshHigh.toInt()
			setOnProgressListener { p, _ -> shakeManager.shakeThreshHigh = p.toFloat() }
		}
		findViewById<LabelSeek>(R.id.ssShakeThreshLow).seek!!.apply {
			max = shakeManager.maxshakeThreshLow.toInt()
			progress = shakeManager.shakeThreshLow.toInt()
			setOnProgressListener { p, _ -> shakeManager.shakeThreshLow = p.toFloat() }
		}
		findViewById<LabelSeek>(R.id.ssVibroDuration).seek!!.apply {
			max = shakeManager.maxshakeVibroTime.toInt()
			// shakeVibroTime is already an Int and is used unconverted, while its max still goes
			// through toInt.
			progress = shakeManager.shakeVibroTime
			setOnProgressListener { p, _ -> shakeManager.shakeVibroTime = p }
		}

		findViewById<LabelSwitch>(R.id.ssVibrateOnShake).switch!!.apply {
			isChecked = shakeManager.vibrateOnShake
			setOnCheckedChangeListener { _, b ->  shakeManager.vibrateOnShake = b }
		}
	}
}

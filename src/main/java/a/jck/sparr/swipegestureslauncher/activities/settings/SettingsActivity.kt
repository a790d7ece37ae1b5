/*
 * Builds the settings screen, with each checkbox row reading its starting state from a model
 * property and writing changes back through an OnCheckedChangeListener. Tapping anywhere on a row
 * flips its checkbox, so row taps and checkbox taps both end in the same listener. A seek bar sets
 * the app-switch duration from 0 to 5000 ms in 50 ms steps. On each resume an ad is loaded when
 * model.showAds is set. initTargets adds a tap-target hint for the duration control while its flag
 * is on.
 */
package a.jck.sparr.swipegestureslauncher.activities.settings

import a.jck.sparr.swipegestureslauncher.R
import a.jck.sparr.swipegestureslauncher.activities.BaseRxActivity
import a.jck.sparr.swipegestureslauncher.utils.setOnProgressListener
import a.jck.sparr.swipegestureslauncher.widgets.LabelCheckboxItem
import a.jck.sparr.swipegestureslauncher.widgets.LabelItem
import a.jck.sparr.swipegestureslauncher.widgets.LabelSeek
import a.jck.sparr.swipegestureslauncher.wrappers.TapAct

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.getkeepsafe.taptargetview.TapTarget
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView


class SettingsActivity : BaseRxActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(a.jck.sparr.swipegestureslauncher.free.R.layout.activity_settings)

        findViewById<LabelCheckboxItem>(R.id.settingsStartOnBoot).checkbox!!.run {
            // isChecked is assigned before the listener is attached, so loading the initial value
            // does not write back to the model.
            isChecked = model.startOnBoot
            setOnCheckedChangeListener { _, b -> model.startOnBoot = b }
        }
        // Flipping the checkbox here fires the listener above, so the model is updated by only
        // that one path.
        findViewById<LabelCheckboxItem>(R.id.settingsStartOnBoot).setOnClickListener {
            findViewById<LabelCheckboxItem>(R.id.settingsStartOnBoot).checkbox!!.isChecked = !findViewById<LabelCheckboxItem>(R.id.settingsStartOnBoot).checkbox!!.isChecked
        }

        findViewById<LabelCheckboxItem>(R.id.settingsHideLaunchers).checkbox!!.run {
            isChecked = model.hideLaunchers
            setOnCheckedChangeListener { _, b -> model.hideLaunchers = b }
        }
        findViewById<LabelCheckboxItem>(R.id.settingsHideLaunchers).setOnClickListener {
            findViewById<LabelCheckboxItem>(R.id.settingsHideLaunchers).checkbox!!.isChecked = !findViewById<LabelCheckboxItem>(R.id.settingsHideLaunchers).checkbox!!.isChecked
        }

        findViewById<LabelCheckboxItem>(R.id.settingsAnimateAppSwitches).checkbox!!.run {
            isChecked = model.animateAppSwitches
            setOnCheckedChangeListener { _, b -> model.animateAppSwitches = b }
        }
        findViewById<LabelCheckboxItem>(R.id.settingsAnimateAppSwitches).setOnClickListener { findViewById<LabelCheckboxItem>(R.id.settingsAnimateAppSwitches).checkbox!!.isChecked = !findViewById<LabelCheckboxItem>(R.id.settingsAnimateAppSwitches).checkbox!!.isChecked }

        findViewById<LabelCheckboxItem>(R.id.settingsTapTargets).checkbox!!.run {
            isChecked = model.tapTargets.enabled()
            // Reading uses enabled(), while writing goes through setFlags with the new checked
            // state.
            setOnCheckedChangeListener { _, b -> model.tapTargets.setFlags(b) }
        }
        findViewById<LabelCheckboxItem>(R.id.settingsTapTargets).setOnClickListener {
            findViewById<LabelCheckboxItem>(R.id.settingsTapTargets).checkbox!!.isChecked = !findViewById<LabelCheckboxItem>(R.id.settingsTapTargets).checkbox!!.isChecked
        }

        findViewById<LabelItem>(R.id.settingsDurationHeader).border!!.visibility = View.GONE
        findViewById<LabelSeek>(R.id.settingsAlttabDuration).run {
            // The duration is in milliseconds and capped at 5000.
            seek!!.max = 5000
            seek!!.progress = model.alttabDuration
            // The label first shows the stored value as it is, without rounding to a 50 ms step.
            textView!!.text = "${model.alttabDuration} ms"
            // Only user drags are handled, so setting progress in code does not write to the
            // model. For example, progress 1234 becomes 1234 - 34 = 1200, which is shown as "1200
            // ms" and stored.
            seek!!.setOnProgressListener { progress, fromUser ->
                if (fromUser) {
                    // snap to 50 ms steps
                    val p = progress - progress % 50
                    textView!!.text = "$p ms"
                    model.alttabDuration = p
                }
            }
        }

        findViewById<LabelCheckboxItem>(R.id.settingsOrientationChanges).checkbox!!.run {
            isChecked = model.keepConfiguration
            setOnCheckedChangeListener { _, b ->
                model.keepConfiguration = b
                // The current orientation is stored on every toggle, whether the option is turned
                // on or off.
                model.defaultConfiguration = this@SettingsActivity.resources.configuration.orientation
            }
        }
        findViewById<LabelCheckboxItem>(R.id.settingsOrientationChanges)
                .setOnClickListener {
                    findViewById<LabelCheckboxItem>(R.id.settingsOrientationChanges)
                            .checkbox!!.isChecked = !findViewById<LabelCheckboxItem>(R.id.settingsOrientationChanges)
                            .checkbox!!.isChecked
                }
    }

    override fun onResume() {
        super.onResume()
        // Calling showAds here rather than in onCreate loads a fresh ad on every resume while ads
        // are enabled.
        showAds()
    }

    fun showAds() {
        // When showAds is false, nothing is changed here and the AdView keeps the visibility it
        // has in the layout.
        if (model.showAds) {
            findViewById<AdView>(R.id.adSettings).visibility = View.VISIBLE
            findViewById<AdView>(R.id.adSettings).loadAd(AdRequest.Builder().build())
        }
    }

    override fun initTargets() {
        super.initTargets()
        val ttFlags = model.tapTargets

        // The target is added only when its flag is set and the container is found in this layout.
        if (ttFlags.appSwitchDuration && findViewById<LinearLayout>(R.id.settingsDurationContainer) != null) {
            // The hint wraps a TapTarget on the duration container with a big target radius, and
            // passes getTapTarget a lambda that clears the appSwitchDuration flag.
            tapTargets.add(TapAct(ttDefP(
                          TapTarget.forView(findViewById<LinearLayout>(R.id.settingsDurationContainer),
                          resources.getString(a.jck.sparr.swipegestureslauncher.free.R.string.ttappSwitchDuration_title),
                          resources.getString(a.jck.sparr.swipegestureslauncher.free.R.string.ttappSwitchDuration_description)))
                          .targetRadius(resources.getDimension(a.jck.sparr.swipegestureslauncher.free.R.dimen.tapAreaBig).toInt()),
                          getTapTarget { ttFlags.appSwitchDuration = false }))
        }
    }
}

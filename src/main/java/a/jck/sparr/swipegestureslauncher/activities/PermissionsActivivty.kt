/*
 * Shows the state of four system permissions and opens the matching settings screen when a row is
 * tapped. The rows are rebuilt in onResume rather than onCreate, so returning from a settings
 * screen refreshes each button's label. Below API 23 (Marshmallow) the battery and overlay rows
 * are hidden, leaving only usage access and accessibility.
 */
package a.jck.sparr.swipegestureslauncher.activities

import a.jck.sparr.swipegestureslauncher.free.R
import a.jck.sparr.swipegestureslauncher.utils.isAccessibilityOverlayAreasServiceOn
import a.jck.sparr.swipegestureslauncher.utils.isBatteryOptimized
import a.jck.sparr.swipegestureslauncher.utils.showAccessibilitySettings
import a.jck.sparr.swipegestureslauncher.utils.showBatteryOptimizationSettings
import a.jck.sparr.swipegestureslauncher.utils.showOverlayPermissionSettings
import a.jck.sparr.swipegestureslauncher.utils.showUsageAccessPermissionSettings
import a.jck.sparr.swipegestureslauncher.utils.systemOverlayPermissionGranted
import a.jck.sparr.swipegestureslauncher.utils.usageAccessPermissionGranted

import android.os.Build
import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.activity_permissions_activivty.*

class PermissionsActivivty : BaseRxActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions_activivty)
    }

    // Runs after every return from a settings screen, so each granted state is read again here.
    override fun onResume() {
        super.onResume()
        initViews()
    }

    private fun initViews() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permsStngsBattery.visibility = View.GONE
            permsStngsOverlay.visibility = View.GONE
        }

        permsStngsUsageAccess.setButton(getButtonString(usageAccessPermissionGranted()))
        // The battery row counts as granted when the app is not battery-optimized, which is why
        // the check is negated.
        permsStngsBattery.setButton(getButtonString(isBatteryOptimized().not()))
        permsStngsOverlay.setButton(getButtonString(systemOverlayPermissionGranted()))
        permsStngsAccessibility.setButton(getButtonString(isAccessibilityOverlayAreasServiceOn()))

        permsStngsUsageAccess.setOnClickListener { showUsageAccessPermissionSettings() }
        permsStngsBattery.setOnClickListener { showBatteryOptimizationSettings() }
        permsStngsOverlay.setOnClickListener { showOverlayPermissionSettings() }
        permsStngsAccessibility.setOnClickListener { showAccessibilitySettings() }

        val color = resources.getColor(R.color.textColor)
        permsStngsUsageAccess.setTextColor(color)
        permsStngsBattery.setTextColor(color)
        permsStngsOverlay.setTextColor(color)
        permsStngsAccessibility.setTextColor(color)
    }

    // Picks the granted label for true and the grant label for false, used as each row's button
    // text.
    fun getButtonString(ifTrueGranted: Boolean) = if (ifTrueGranted) resources.getString(R.string.granted) else resources.getString(R.string.grant)
}

/*
 * Premium upgrade screen built on BillingActivity: its button starts the inherited purchase flow,
 * and the parent's callbacks handle the result, including finishing after a successful or
 * already-owned purchase.
 */
package a.jck.sparr.swipegestureslauncher.activities

import a.jck.sparr.swipegestureslauncher.free.R

import android.os.Bundle
import android.view.MenuItem

import kotlinx.android.synthetic.main.activity_upgrade_to_premium.*

import timber.log.Timber

class UpgradeToPremiumActivity : BillingActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade_to_premium)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initViews()
    }

    private fun initViews(){
        aupPurchasePremiumButton.setOnClickListener {
            Timber.d("jsp purchase premium button clicked")
            buyProduct()
        }
    }

    /**
     * The home button triggers onBackPressed, yet the item is still passed to super and super's
     * result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Timber.d("jsp onOptionsItemSelected")
        when (item.itemId) {
            // Respond to the action bar's Up/Home button
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}

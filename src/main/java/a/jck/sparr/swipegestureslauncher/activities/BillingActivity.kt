/*
 * Drives in-app billing for one product through a KinAppManager, which is bound in onCreate and
 * unbound in onDestroy. When the manager reports ready, the activity restores existing purchases
 * and either sets model.pe or fetches the product. Subclasses call buyProduct to start a purchase.
 * The result passes through onActivityResult to verifyPurchase, and onPurchaseFinished turns each
 * outcome into a flag change, a toast or a dialog.
 */
package a.jck.sparr.swipegestureslauncher.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.github.stephenvinouze.core.managers.KinAppManager
import com.github.stephenvinouze.core.models.KinAppProduct
import com.github.stephenvinouze.core.models.KinAppProductType
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

open class BillingActivity : BaseRxActivity(), KinAppManager.KinAppListener {

    /**
     * Both lists stay null until fetchProducts or restorePurchase fills them, so the safe-call add
     * in onPurchaseFinished is skipped before a restore.
     */
    private var products: MutableList<KinAppProduct>? = null
    private var purchases: MutableList<KinAppPurchase>? = null

    private val devPayload = ""
    /**
     * Product id used for fetching, buying and matching restored purchases; computing it during
     * construction works because getKeyPremium reads no instance state.
     */
    private val keyPremium = getKeyPremium()

    private val billingManager = KinAppManager(this, devPayload)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        billingManager.bind(this)
    }

    override fun onDestroy() {
        billingManager.unbind()
        super.onDestroy()
    }

    private fun displayPurchaseDialog(title: String, content: String) {
        MaterialDialog.Builder(this)
            .title(title)
            .content(content)
            .positiveText(android.R.string.ok)
            .show()
    }

    override fun onBillingReady() {
        restorePurchase()
    }

    /**
     * A SUCCESS with a null purchase does nothing; only SUCCESS and ALREADY_OWNED set model.pe and
     * finish the activity, the other outcomes only show a dialog.
     */
    override fun onPurchaseFinished(purchaseResult: KinAppPurchaseResult, purchase: KinAppPurchase?) {
        when (purchaseResult) {
            KinAppPurchaseResult.SUCCESS -> {
                purchase?.let {
                    purchases?.add(it)
                    Toast.makeText(this, "Product successfully bought", Toast.LENGTH_LONG).show()
                    model.pe = true
                    finish()
                }
            }

            KinAppPurchaseResult.ALREADY_OWNED -> {
                model.pe = true
                finish()
                displayPurchaseDialog(
                    "Purchase already owned",
                    "You already own this item. If you need to buy it again, consider consuming it first (you may need to restore your purchases before that)"
                )
            }

            KinAppPurchaseResult.INVALID_PURCHASE -> {
                displayPurchaseDialog("Error while buying item", "Purchase invalid")
            }

            KinAppPurchaseResult.INVALID_SIGNATURE -> {
                displayPurchaseDialog("Error while buying item", "Signature invalid")
            }

            KinAppPurchaseResult.CANCEL -> {
                displayPurchaseDialog("Purchase canceled", "You have canceled your purchase")
            }
        }
    }

    override fun onActivityResult(requestcode: Int, resultcode: Int, data: Intent?) {
        // Results the billing manager does not claim (verifyPurchase returns false) go on to the
        // normal activity handling.
        if (billingManager.verifyPurchase(requestcode, resultcode, data).not()) {
            super.onActivityResult(requestcode, resultcode, data)
        }
    }


    /**
     * Any exception thrown by the check is treated as billing not supported.
     */
    fun isBillingSupported(): Boolean = try {
        billingManager.isBillingSupported(KinAppProductType.INAPP)
    } catch (e: Exception) {
        false
    }


    fun fetchProducts() {
        if (isBillingSupported().not()) {
            displayPurchaseDialog("In App not supported","You need the Play services to handle in app purchase" )
            return
        }
        // Runs on the main dispatcher, so the awaited result is stored on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            products = billingManager.fetchProducts(
                    ArrayList(listOf(keyPremium)),
                    KinAppProductType.INAPP
            ).await()?.toMutableList()

            if (products?.isNotEmpty() == true) {
            }
        }
    }

    fun buyProduct() {
        if (isBillingSupported().not()) {
            displayPurchaseDialog("In App billing is not supported" , "You need the Play services to handle in app purchase")
            return
        }
        billingManager.purchase(this, keyPremium, KinAppProductType.INAPP)
    }

    fun restorePurchase() {
        if (isBillingSupported().not()) {
            return
        }
        // The cast expects a mutable list, and the result replaces any list kept from an earlier
        // restore.
        purchases = billingManager.restorePurchases(KinAppProductType.INAPP) as MutableList<KinAppPurchase>

        // An empty list ends here with nothing done; a non-empty list containing the key sets
        // model.pe, and one without it falls through the elvis to fetchProducts.
        purchases?.takeIf { it.isNotEmpty() }?.run {
            filter { it.productId == keyPremium }.takeIf { it.isNotEmpty() }?.let {
                model.pe = true
            } ?: fetchProducts()
        }
    }

    /**
     * Joins single characters into the product id; every call returns the same string.
     */
    fun getKeyPremium() = "p" + "r" + "e" + "m" + "i" + "u" + "m" + "_" + "e" + "d" + "i" + "t" + "i" + "o" + "n"
}

// Stand-in for the billing library's KinAppManager (com.github.stephenvinouze.core.managers): it answers unpaid —
// no products, no purchases, and every purchase ends as CANCEL; nothing here can make a purchase succeed.
package com.github.stephenvinouze.core.managers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.github.stephenvinouze.core.models.KinAppProduct
import com.github.stephenvinouze.core.models.KinAppProductType
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class KinAppManager(context: Context, developerPayload: String) {

    interface KinAppListener {
        fun onBillingReady()
        fun onPurchaseFinished(purchaseResult: KinAppPurchaseResult, purchase: KinAppPurchase?)
    }

    private var listener: KinAppListener? = null

    /** Reports billing ready later on the main looper, as a service bind would. */
    fun bind(listener: KinAppListener) {
        this.listener = listener
        Handler(Looper.getMainLooper()).post { this.listener?.onBillingReady() }
    }

    fun unbind() {
        listener = null
    }

    fun isBillingSupported(productType: KinAppProductType): Boolean = true

    fun fetchProducts(productIds: ArrayList<String>, productType: KinAppProductType): Deferred<List<KinAppProduct>?> =
            CompletableDeferred(emptyList())

    /** No purchase can be made here: the bound listener is told CANCEL with no purchase. */
    fun purchase(activity: Activity, productId: String, productType: KinAppProductType) {
        listener?.onPurchaseFinished(KinAppPurchaseResult.CANCEL, null)
    }

    fun restorePurchases(productType: KinAppProductType): List<KinAppPurchase>? = mutableListOf()

    fun verifyPurchase(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
}

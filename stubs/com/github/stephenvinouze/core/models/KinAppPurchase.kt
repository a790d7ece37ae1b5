// Stand-in for the billing library's KinAppPurchase (com.github.stephenvinouze.core.models): a purchase of one product.
package com.github.stephenvinouze.core.models

data class KinAppPurchase(val productId: String)

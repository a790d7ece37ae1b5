// Stand-in for the billing library's KinAppPurchaseResult (com.github.stephenvinouze.core.models): how a purchase ended.
package com.github.stephenvinouze.core.models

enum class KinAppPurchaseResult { SUCCESS, ALREADY_OWNED, INVALID_PURCHASE, INVALID_SIGNATURE, CANCEL }

// Stand-in for the billing library's KinAppProduct (com.github.stephenvinouze.core.models): a product, used only as a type.
package com.github.stephenvinouze.core.models

class KinAppProduct(val productId: String)

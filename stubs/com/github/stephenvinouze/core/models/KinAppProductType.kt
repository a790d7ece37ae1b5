// Stand-in for the billing library's KinAppProductType (com.github.stephenvinouze.core.models): the product kinds the app asks for.
package com.github.stephenvinouze.core.models

enum class KinAppProductType { INAPP }

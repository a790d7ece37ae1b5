/*
 * Holds eighteen boolean flags named for tap targets, and all of them start true. setFlags writes
 * one value to every flag at once. enabled reports whether at least one flag is still true, so
 * after setFlags(false) it stays false until some flag is set true again.
 */
package a.jck.sparr.swipegestureslauncher.data.manager

import timber.log.Timber

class TapTargetFlags {

  var setPermissions = true

  var toggleService = true

  var showCommand = true

  var changeTrigger = true

  fun setFlags(b: Boolean) {
    // Logs at error level through Timber on every call, whatever the value passed.
    Timber.e("jsp setting flags to tap targets")
    setPermissions = b
    toggleService = b
    showCommand = b
    changeTrigger = b
    changeAction = b
    removeCommand = b
    addCommand = b
    openMenu = b
    appSwitchDuration = b
    chooseChargingOut = b
    changeCustomLauncher = b
    removeCustomLauncher = b
    addCustomLauncher = b
    removeAction = b
    addAction = b
    moveAction = b
    whatIsDisableService = b
    whatIsHiddenApps = b
  }

  var changeAction = true

  var removeCommand = true

  var addCommand = true

  var openMenu = true

  var appSwitchDuration = true

  var chooseChargingOut = true

  var changeCustomLauncher = true

  var removeCustomLauncher = true

  var addCustomLauncher = true

  var removeAction = true

  var addAction = true

  var moveAction = true

  var whatIsDisableService = true

  var whatIsHiddenApps = true

  /**
   * Ors the same eighteen flags that setFlags writes; a new flag has to go into both lists for
   * them to stay in step.
   */
  fun enabled(): Boolean =
      setPermissions ||
      toggleService ||
      showCommand ||
      changeTrigger ||
      changeAction ||
      removeCommand ||
      addCommand ||
      openMenu ||
      appSwitchDuration ||
      chooseChargingOut ||
      changeCustomLauncher ||
      removeCustomLauncher ||
      addCustomLauncher ||
      removeAction ||
      addAction ||
      moveAction ||
      whatIsDisableService ||
      whatIsHiddenApps

}

/*
 * The callback target of Launchable.execute. LaunchShortcutAction, LaunchLauncherAction,
 * LaunchActionAction and LaunchAppAction each call one of these methods, and EmptyAction calls
 * none, so the implementer does the launching.
 */
package a.jck.sparr.swipegestureslauncher.data.launchable

import a.jck.sparr.swipegestureslauncher.data.Pac
import a.jck.sparr.swipegestureslauncher.data.Shortcut
import a.jck.sparr.swipegestureslauncher.data.launcher.Launcher
import a.jck.sparr.swipegestureslauncher.data.manager.ActionsManager

interface LaunchManager{
    fun launchShortcut(shortcut : Shortcut)
    fun openLauncher(launcher : Launcher)
    fun runAction(action : ActionsManager.Companion.Action)
    fun runApplication(pac : Pac)
}

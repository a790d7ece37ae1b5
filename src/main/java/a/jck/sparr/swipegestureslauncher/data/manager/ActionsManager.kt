/*
 * Maps each launcher action to an icon, a label, a required permission and a minimum Android
 * version, and relays chosen actions to listeners. getActionsList offers each action except EMPTY
 * that the running SDK supports, and getIcon and getLabel render those actions for display. A
 * caller reports a pick through chosen, which pushes it into a PublishSubject exposed by onChosen,
 * so subscribers receive only picks made after they subscribe.
 */
package a.jck.sparr.swipegestureslauncher.data.manager

import a.jck.sparr.swipegestureslauncher.free.R

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The context's backing field is marked transient, so Java serialization skips it.
 */
class ActionsManager(@field:Transient val context: Context) {

    /**
     * Hot subject with no replay and no buffering; it is also excluded from serialization.
     */
    @Transient
    private val evChosen = PublishSubject.create<Action>()

    companion object {
        // EMPTY is the only action left out of getActionsList, and it maps to empty strings for
        // both label and permission.
        enum class Action {
            PREVIOUS_APP,
            NEXT_APP,
            RECENT_APPS,
            SPLIT_SCREEN,
            HOME,
            BACK,
            NOTIFICATIONS,
            POWER_MENU,
            DEVICE_SETTINGS,
            EMPTY
        }
    }


    /**
     * Each call draws a new bitmap through getDrawable; with useColor false the icon keeps its own
     * colours.
     */
    fun getIcon(action: Action, color: Int, useColor: Boolean = true): Drawable {
        return when(action){
            Action.PREVIOUS_APP -> getDrawable(R.drawable.ic_arrow_back, color, useColor)
            Action.NEXT_APP -> getDrawable(R.drawable.ic_arrow_next, color, useColor)
            Action.RECENT_APPS -> getDrawable(R.drawable.ic_recents_stack, color, useColor)
            Action.SPLIT_SCREEN -> getDrawable(R.drawable.ic_split_screen, color, useColor)
            Action.HOME -> getDrawable(R.drawable.ic_home, color, useColor)
            Action.BACK -> getDrawable(R.drawable.ic_back, color, useColor)
            Action.NOTIFICATIONS -> getDrawable(R.drawable.ic_notifications, color, useColor)
            Action.POWER_MENU -> getDrawable(R.drawable.ic_power, color, useColor)
            Action.DEVICE_SETTINGS -> getDrawable(R.drawable.ic_settings, color, useColor)
            Action.EMPTY -> getDrawable(R.drawable.ic_empty, color, useColor)
        }
    }

    fun getLabel(action: Action): String{
        return when(action){
            Action.PREVIOUS_APP -> getString(R.string.action_PrevApp)
            Action.NEXT_APP -> getString(R.string.action_NextApp)
            Action.RECENT_APPS -> getString(R.string.action_RecentApps)
            Action.SPLIT_SCREEN -> getString(R.string.action_SplitScreen)
            Action.HOME -> getString(R.string.action_Home)
            Action.BACK -> getString(R.string.action_Back)
            Action.NOTIFICATIONS -> getString(R.string.action_Notifications)
            Action.POWER_MENU -> getString(R.string.action_PowerMenu)
            Action.DEVICE_SETTINGS -> getString(R.string.action_SystemSettings)
            Action.EMPTY -> ""
        }
    }

    /**
     * Silences lint's warning about permission constants newer than the minimum SDK; such string
     * constants are compiled into the app, so reading them on older devices does not fail.
     */
    @SuppressLint("InlinedApi")
    fun getActionPermission(action: Action): String{
        return when(action){
            // The app-switching actions need usage stats access, while the system actions below
            // need an accessibility service.
            Action.PREVIOUS_APP -> Manifest.permission.PACKAGE_USAGE_STATS
            Action.NEXT_APP -> Manifest.permission.PACKAGE_USAGE_STATS
            Action.RECENT_APPS -> Manifest.permission.BIND_ACCESSIBILITY_SERVICE
            Action.SPLIT_SCREEN -> Manifest.permission.BIND_ACCESSIBILITY_SERVICE
            Action.HOME -> Manifest.permission.BIND_ACCESSIBILITY_SERVICE
            Action.BACK -> Manifest.permission.BIND_ACCESSIBILITY_SERVICE
            Action.NOTIFICATIONS -> Manifest.permission.BIND_ACCESSIBILITY_SERVICE
            Action.POWER_MENU -> Manifest.permission.BIND_ACCESSIBILITY_SERVICE
            Action.DEVICE_SETTINGS -> Manifest.permission.BIND_ACCESSIBILITY_SERVICE
            Action.EMPTY -> ""
        }
    }

    /**
     * Example: on API 23, SPLIT_SCREEN needs N (24) and is dropped, leaving 8 actions; filter
     * returns a new list.
     */
    fun getActionsList(): List<Action>{
        return mutableListOf(
                Action.PREVIOUS_APP,
                Action.NEXT_APP,
                Action.RECENT_APPS,
                Action.SPLIT_SCREEN,
                Action.HOME,
                Action.BACK,
                Action.NOTIFICATIONS,
                Action.POWER_MENU,
                Action.DEVICE_SETTINGS
        ).filter {
            Build.VERSION.SDK_INT >= getActionMinSdk(it)
        }
    }

    private fun getActionMinSdk(action: Action): Int {
        return when(action){
            Action.PREVIOUS_APP -> Build.VERSION_CODES.LOLLIPOP
            Action.NEXT_APP -> Build.VERSION_CODES.LOLLIPOP
            Action.RECENT_APPS -> Build.VERSION_CODES.LOLLIPOP
            Action.SPLIT_SCREEN -> Build.VERSION_CODES.N
            Action.HOME -> Build.VERSION_CODES.KITKAT
            Action.BACK -> Build.VERSION_CODES.KITKAT
            Action.NOTIFICATIONS -> Build.VERSION_CODES.KITKAT
            Action.POWER_MENU -> Build.VERSION_CODES.LOLLIPOP
            Action.DEVICE_SETTINGS -> Build.VERSION_CODES.KITKAT
            Action.EMPTY -> Build.VERSION_CODES.KITKAT
        }
    }

    fun getDrawable(id: Int, color: Int, useColor: Boolean): Drawable {
        // May be null; on Lollipop and later the null-safe calls below then leave a blank bitmap,
        // but before Lollipop wrap's !! throws.
        var drawable = ContextCompat.getDrawable(context, id)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Wrapping and mutating gives this copy its own state, so the colour filter does not
            // alter other users of the same resource.
            drawable = DrawableCompat.wrap(drawable!!).mutate()
        }

        // The dimension is truncated to whole pixels and used for both sides of a square bitmap.
        val drawableSize = context.resources.getDimension(R.dimen.SizeIconAction).toInt()
        // ARGB_4444 stores 4 bits per channel.
        val bitmap = Bitmap.createBitmap(drawableSize, drawableSize, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)

        if (useColor) {
            // SRC_ATOP paints the colour only over the icon's opaque pixels, keeping its shape.
            drawable?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

        // Bounds matching the canvas scale the drawable to fill the square.
        drawable?.setBounds(0, 0, canvas.width, canvas.height)
        drawable?.draw(canvas)

        // The caller gets the rendered bitmap, not the source drawable.
        return BitmapDrawable(context.resources, bitmap)
    }

    private fun getString(id: Int): String{
        return context.resources.getString(id)
    }

    fun onChosen(): Observable<Action> {
        return evChosen
    }

    fun chosen(action: Action) {
        // Delivered at once to current subscribers only.
        evChosen.onNext(action)
    }

}

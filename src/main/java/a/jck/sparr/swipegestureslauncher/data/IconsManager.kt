/*
 * Loads app icons from the package manager by package name, falls back to a built-in drawable when
 * the package is not installed, and can redraw them onto a square bitmap of the app icon size. The
 * four getters differ in two ways: whether they use the shared in-memory map, and whether they
 * resize. The two cached getters share one map keyed only by package name, so whichever loads a
 * package first decides whether later calls from either return a resized or a raw drawable. The
 * map lasts until clear() and, like the context, is marked transient.
 */
package a.jck.sparr.swipegestureslauncher.data

import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import timber.log.Timber

// caches app icons by package name
class IconsManager(@Transient var context: Context) {

    /**
     * Keyed by package name; entries are never replaced, only dropped all at once by clear().
     */
    @Transient
    private val map: MutableMap<String, Drawable> = mutableMapOf()

    fun clear() = map.clear()

    fun getIcon(packName: String): Drawable {

        val cached = map[packName]
        if (cached != null) return cached

        val pm = context.packageManager

        // Only a missing package is caught; the fallback icon is then cached under that name too,
        // so a later install is not seen until clear().
        val icon: Drawable = try {
            val info = pm.getApplicationInfo(packName, 0)
            info.loadIcon(pm)
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.w("error in pm.getApplicationInfo(name, 0).loadIcon(pm)")
            //fallback icon in case of error
            context.resources.getDrawable(R.drawable.ic_delete)
        }
        val new = getCorrectedBitmap(icon)
        map[packName] = new
        return new
    }

    fun getIconNotCorrected(packName: String): Drawable {

        val cached = map[packName]
        if (cached != null) return cached

        val pm = context.packageManager

        val icon: Drawable = try {
            val info = pm.getApplicationInfo(packName, 0)
            info.loadIcon(pm)
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.w("error in pm.getApplicationInfo(name, 0).loadIcon(pm)")
            //fallback icon in case of error
            context.resources.getDrawable(R.drawable.ic_delete)
        }
        map[packName] = icon
        return icon
    }

    fun getIconNoCache(packName: String): Drawable {
        val icon: Drawable = try {
            val pm = context.packageManager
            val info = pm.getApplicationInfo(packName, 0)
            info.loadIcon(pm)
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.w("error in pm.getApplicationInfo(name, 0).loadIcon(pm)")
            //fallback icon in case of error
            context.resources.getDrawable(R.drawable.ic_delete)
        }
        return getCorrectedBitmap(icon)
    }


    fun getIconNoCacheNoCorrection(packName: String): Drawable {
        val icon: Drawable = try {
            val pm = context.packageManager
            val info = pm.getApplicationInfo(packName, 0)
            info.loadIcon(pm)
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.w("error in pm.getApplicationInfo(name, 0).loadIcon(pm)")
            //fallback icon in case of error
            context.resources.getDrawable(R.drawable.ic_delete)
        }
        return icon
    }

    //draws the icon onto a bitmap of the app icon size, so that all icons have the same size
    private fun getCorrectedBitmap(drawable: Drawable): Drawable {
        // getDimension returns pixels as a float, which is truncated here, so 48.7 becomes a 48 by
        // 48 bitmap.
        val iconSize = context.resources.getDimension(R.dimen.SizeIconApp).toInt()
        val bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)
        // Stretches the drawable to fill the square, which changes the bounds of the drawable
        // passed in.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return BitmapDrawable(context.resources, bitmap)
    }
}

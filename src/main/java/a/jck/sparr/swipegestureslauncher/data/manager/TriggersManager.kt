/*
 * Maps trigger kinds (screen panels, swipe directions, plug in or out of headphones or charger) to
 * names, numeric ratings and icon drawables. Each companion enum gives a fixed lowercase English
 * name through toString(), a name read from string resources through toString(context), and a
 * constant rating. The class turns enum values and finger or tap counts into Drawables, using the
 * held context for every resource lookup. Most swipe icons are not loaded as they are: the vector
 * is drawn into a square bitmap of side w, then rotated and mirrored with a Matrix and wrapped as
 * a BitmapDrawable.
 */
package a.jck.sparr.swipegestureslauncher.data.manager

import a.jck.sparr.swipegestureslauncher.free.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat

class TriggersManager(@Transient val context: Context){
    companion object {
        enum class PanelNames {
            TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM;
            /**
             * Returns a fixed English label that does not change with the device locale, unlike
             * toString(context) below.
             */
            override fun toString(): String {
                return when (this) {
                    TOP_LEFT -> "top left"
                    TOP_RIGHT -> "top right"
                    BOTTOM_LEFT -> "bottom left"
                    BOTTOM_RIGHT -> "bottom right"
                    BOTTOM -> "bottom"
                }
            }

            fun toString(context: Context): String {
                return when (this) {
                    TOP_LEFT -> context.resources.getString(R.string.top_left)
                    TOP_RIGHT -> context.resources.getString(R.string.top_right)
                    BOTTOM_LEFT -> context.resources.getString(R.string.bottom_left)
                    BOTTOM_RIGHT -> context.resources.getString(R.string.bottom_right)
                    BOTTOM -> context.resources.getString(R.string.bottom)
                }
            }

            /**
             * Panel ratings run from 0 to 40 in steps of ten, in declaration order.
             */
            fun getRating(): Int {
                return when (this) {
                    TOP_LEFT -> 0
                    TOP_RIGHT -> 10
                    BOTTOM_LEFT -> 20
                    BOTTOM_RIGHT -> 30
                    BOTTOM -> 40
                }
            }
        }
        enum class Directions {
            UP, DOWN, LEFT, RIGHT;
            override fun toString(): String {
                return when (this) {
                    UP -> "up"
                    DOWN -> "down"
                    LEFT -> "left"
                    RIGHT -> "right"
                }
            }

            fun toString(context: Context): String {
                return when (this) {
                    UP -> context.resources.getString(R.string.up)
                    DOWN -> context.resources.getString(R.string.down)
                    LEFT -> context.resources.getString(R.string.left)
                    RIGHT -> context.resources.getString(R.string.right)
                }
            }

            /**
             * Direction ratings run from 0 to 3 in declaration order.
             */
            fun getRating(): Int {
                return when (this) {
                    UP -> 0
                    DOWN -> 1
                    LEFT -> 2
                    RIGHT -> 3
                }
            }
        }
        enum class PlugAction {
            IN, OUT;
            override fun toString(): String {
                return when (this) {
                    IN -> "in"
                    OUT -> "out"
                }
            }

            fun toString(context: Context): String {
                return when (this) {
                    IN -> context.resources.getString(R.string.triggers_stateIn)
                    OUT -> context.resources.getString(R.string.triggers_stateOut)
                }
            }

            /**
             * IN rates 0 and OUT rates 1.
             */
            fun getRating(): Int {
                return when (this) {
                    IN -> 0
                    OUT -> 1
                }
            }
        }
        /**
         * The fixed toString() label for HEADSET is "headphones", not the constant's name.
         */
        enum class Devices{
            HEADSET, CHARGE;
            override fun toString(): String {
                return when (this) {
                    HEADSET -> "headphones"
                    CHARGE -> "charge cable"
                }
            }

            fun toString(context: Context): String {
                return when (this) {
                    HEADSET -> context.resources.getString(R.string.triggers_Headphones)
                    CHARGE -> context.resources.getString(R.string.triggers_Charge)
                }
            }

            /**
             * Device ratings are 100 and 110, above every panel, direction and plug rating in this
             * file.
             */
            fun getRating(): Int {
                return when (this) {
                    HEADSET -> 100
                    CHARGE -> 110
                }
            }
        }
    }
    fun getIcon(pane: PanelNames): Drawable {
        return when (pane) {
            PanelNames.TOP_LEFT -> getDrawable(R.drawable.area_left_top)
            PanelNames.TOP_RIGHT -> getDrawable(R.drawable.area_right_top)
            PanelNames.BOTTOM_LEFT -> getDrawable(R.drawable.area_left_bottom)
            PanelNames.BOTTOM_RIGHT -> getDrawable(R.drawable.area_right_bottom)
            PanelNames.BOTTOM -> getDrawable(R.drawable.area_bottom)
        }
    }
    /**
     * Only UP returns the resource unchanged. The other three directions are rendered from the
     * same up-pointing icon at w pixels, with w being the dimension truncated to an Int.
     */
    fun getIconSwipeOneFinger(dir: Directions): Drawable {
        val w = context.resources.getDimension(R.dimen.sizeTriggerHelperIcon).toInt()
        return when (dir) {
            Directions.UP -> getDrawable(R.drawable.ic_swipe1)
            // Angle 0 with flipY -1 mirrors the icon top to bottom, so it points down.
            Directions.DOWN -> getRotatedDrawable(R.drawable.ic_swipe1, 0, 1, -1, w)
            // A 90 degree clockwise rotation makes it point right, then flipX -1 mirrors it to
            // point left. RIGHT below keeps the rotation and drops the mirror.
            Directions.LEFT -> getRotatedDrawable(R.drawable.ic_swipe1, 90, -1, 1, w)
            Directions.RIGHT -> getRotatedDrawable(R.drawable.ic_swipe1, 90, 1, 1, w)
        }
    }
    /**
     * Accepts only 2 or 3 fingers and throws IllegalArgumentException otherwise. Unlike the
     * one-finger version, UP also goes through getRotatedDrawable with the identity transform (0,
     * 1, 1), so every result here is a BitmapDrawable sized by sizeCommandTriggerIcon.
     */
    fun getIconSwipe23Fingers(dir: Directions, fingers: Int): Drawable {
        val w = context.resources.getDimension(R.dimen.sizeCommandTriggerIcon).toInt()
        return when (fingers) {
            2 -> when (dir) {
                Directions.UP -> getRotatedDrawable(R.drawable.ic_swipe2, 0, 1, 1, w)
                Directions.DOWN -> getRotatedDrawable(R.drawable.ic_swipe2, 0, 1, -1, w)
                Directions.LEFT -> getRotatedDrawable(R.drawable.ic_swipe2, 90, -1, 1, w)
                Directions.RIGHT -> getRotatedDrawable(R.drawable.ic_swipe2, 90, 1, 1, w)
            }
            3 -> when (dir) {
                Directions.UP -> getRotatedDrawable(R.drawable.ic_swipe3, 0, 1, 1, w)
                Directions.DOWN -> getRotatedDrawable(R.drawable.ic_swipe3, 0, 1, -1, w)
                Directions.LEFT -> getRotatedDrawable(R.drawable.ic_swipe3, 90, -1, 1, w)
                Directions.RIGHT -> getRotatedDrawable(R.drawable.ic_swipe3, 90, 1, 1, w)
            }
            else -> throw IllegalArgumentException("$fingers fingers in getIconSwipe23Fingers")
        }
    }
    /**
     * Only the four pairs of 2 or 3 fingers with 1 or 2 taps have icons. Any other pair throws
     * IllegalArgumentException, for example 3 fingers with 3 taps.
     */
    fun getIconTap(fingers: Int, taps: Int): Drawable = when (fingers) {
        2 -> when (taps) {
            1 -> getDrawable(R.drawable.ic_tap_f2_t1)
            2 -> getDrawable(R.drawable.ic_tap_f2_t2)
            else -> throw IllegalArgumentException("$fingers fingers and $taps taps is not supported by my app")
        }
        3 -> when (taps) {
            1 -> getDrawable(R.drawable.ic_tap_f3_t1)
            2 -> getDrawable(R.drawable.ic_tap_f3_t2)
            else -> throw IllegalArgumentException("$fingers fingers and $taps taps is not supported by my app")
        }
        else -> throw IllegalArgumentException("$fingers fingers and $taps taps is not supported by my app")
    }

    fun getShakeIcon() = getDrawable(R.drawable.ic_shake)
    /**
     * The device picks the icon family and the action picks on or off, giving four fixed
     * resources.
     */
    fun getTwoStateIcon(action: PlugAction, device: Devices) = when (device) {
        Devices.HEADSET -> when (action) {
            PlugAction.IN -> getDrawable(R.drawable.ic_speakers_on)
            PlugAction.OUT -> getDrawable(R.drawable.ic_speakers_off)
        }
        Devices.CHARGE -> when (action) {
            PlugAction.IN -> getDrawable(R.drawable.ic_charge_on)
            PlugAction.OUT -> getDrawable(R.drawable.ic_charge_off)
        }
    }

    fun getDrawable(id: Int): Drawable {
        // On API 21 and later the theme-aware overload is called with a null theme. Older versions
        // use the single-argument overload, which is deprecated on newer APIs.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) context.resources.getDrawable(id, null) else context.resources.getDrawable(id)
    }

    /**
     * postRotate followed by postScale applies the rotation first and the flip second.
     * createBitmap maps the source rectangle through the matrix, so a negative scale still gives a
     * bitmap of positive size. Passing true turns on filtering for a smoother result.
     */
    fun getRotatedDrawable(id: Int, angleDegrees: Int, flipX: Int, flipY: Int, w: Int): Drawable {
        val original = getBitmapFromVectorDrawable(context, id, w)

        val matrix = Matrix()
        matrix.postRotate(angleDegrees.toFloat())
        matrix.postScale(flipX.toFloat(), flipY.toFloat())

        val rotated = Bitmap.createBitmap(original, 0, 0, original.width, original.height, matrix, true)
        return BitmapDrawable(context.resources, rotated)
    }
    /**
     * The returned bitmap is w by w in ARGB_4444, which uses 4 bits per channel and half the
     * memory of ARGB_8888, at coarser colour.
     */
    fun getBitmapFromVectorDrawable(context: Context, drawableId: Int, w: Int): Bitmap {
        var drawable = ContextCompat.getDrawable(context, drawableId)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop the drawable is wrapped and mutated. If the lookup returned null,
            // the !! throws here. On newer versions the ?. calls below skip a null and leave the
            // bitmap blank.
            drawable = DrawableCompat.wrap(drawable!!).mutate()
        }

        val bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)
        // The bounds cover the whole canvas, so the drawable is stretched to w by w whatever its
        // intrinsic aspect ratio.
        drawable?.setBounds(0, 0, canvas.width, canvas.height)
        drawable?.draw(canvas)

        return bitmap
    }

    private fun getString(id: Int): String {
        return context.resources.getString(id)
    }
}

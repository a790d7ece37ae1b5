/*
 * Swipe callback for a RecyclerView that reacts only to left swipes and, while an item moves,
 * paints a coloured background with a delete icon in the uncovered strip. Dragging is off: onMove
 * always returns false and long-press drag is disabled. Each frame is first drawn into an
 * offscreen bitmap the size of the target canvas. The part uncovered by the swipe is then cropped
 * out and drawn onto the real canvas before the item itself. Subclasses supply onSwiped.
 */
package a.jck.sparr.swipegestureslauncher.activities

import a.jck.sparr.swipegestureslauncher.free.R

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

import timber.log.Timber

abstract class SwipeToDeleteCallback(private val context: Context) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * The icon must load, because the !! reads below throw during construction if it is null.
     */
    private val deleteIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_delete_white_24)
    private val intrinsicWidth = deleteIcon!!.intrinsicWidth
    private val intrinsicHeight = deleteIcon!!.intrinsicHeight
    private val background = ColorDrawable()
    private val backgroundColor = context.resources.getColor(R.color.swipeToRemoveBackground)
    private val canvas = Canvas()

    override fun onMove(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?,
                        target: RecyclerView.ViewHolder?): Boolean {
        return false
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val itemView = viewHolder.itemView
        val itemHeight = itemView.bottom - itemView.top
        // dX is negative for a left swipe, so swipeWidth is the revealed width and x its left
        // edge: right 1080 and dX -200 give 200 and 880.
        val swipeWidth = -dX.toInt()
        val x = itemView.right + dX.toInt()
        val iconTop = itemView.top + (itemHeight - intrinsicHeight) / 2
        // The icon is vertically centred and gets the same margin from the right edge: a 144 px
        // item with a 48 px icon gives margin 48, so on a 1080 px item the icon spans 984 to 1032.
        val iconMargin = (itemHeight - intrinsicHeight) / 2
        val iconLeft = itemView.right - iconMargin - intrinsicWidth
        val iconRight = itemView.right - iconMargin
        val iconBottom = iconTop + intrinsicHeight
        val bitmap = Bitmap.createBitmap(c.width, c.height, Bitmap.Config.ARGB_4444)
        canvas.setBitmap(bitmap)

        background.color = backgroundColor
        background.setBounds(x, itemView.top, itemView.right, itemView.bottom)
        background.draw(canvas)

        deleteIcon!!.setBounds(iconLeft, iconTop, iconRight, iconBottom)
        deleteIcon!!.draw(canvas)

        val drawable = BitmapDrawable(context.resources, bitmap)
        if (swipeWidth > 0) {
            val rect = Rect(0, 0, drawable.bitmap.width, drawable.bitmap.height)
            // The crop is made only when its top-left corner and the point (swipeWidth,
            // itemHeight) both lie inside the bitmap; any exception is logged and the background
            // is skipped for that frame.
            if (rect.contains(x, itemView.top) && rect.contains(swipeWidth, itemHeight) && swipeWidth > 0 && itemHeight > 0
                    && drawable.bitmap.width > 0 && drawable.bitmap.height > 0) {
                try {
                    val bitmapCrop = Bitmap.createBitmap(drawable.bitmap, x, itemView.top, swipeWidth, itemHeight)
                    val drawableCrop = BitmapDrawable(context.resources, bitmapCrop)
                    drawableCrop.setBounds(x, itemView.top, itemView.right, itemView.bottom)
                    drawableCrop.draw(c)

                } catch (e: Exception) {
                    Timber.e("jsp $e")
                }

            }
        }
        // Called last, so the item view is drawn over the background at its translated position.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}

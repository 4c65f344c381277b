// Stand-in for DrawableBadge (com.minibugdev.drawablebadge, not served here): draws a count badge over a drawable
// with plain Canvas calls.
package com.minibugdev.drawablebadge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

class DrawableBadge private constructor(
    val drawable: Drawable,
    val badgeColor: Int,
    val badgeSize: Float,
    val badgePosition: BadgePosition,
    val textColor: Int,
    val isShowBorder: Boolean,
    val maximumCounter: Int
) {

    class Builder(private val context: Context) {
        private var drawableResId = 0
        private var badgeColorResId = 0
        private var badgeSizeResId = 0
        private var badgePosition = BadgePosition.TOP_RIGHT
        private var textColorResId = 0
        private var showBorder = false
        private var maximumCounter = 99

        fun drawableResId(resId: Int) = apply { drawableResId = resId }
        fun badgeColor(colorResId: Int) = apply { badgeColorResId = colorResId }
        fun badgeSize(dimenResId: Int) = apply { badgeSizeResId = dimenResId }
        fun badgePosition(position: BadgePosition) = apply { badgePosition = position }
        fun textColor(colorResId: Int) = apply { textColorResId = colorResId }
        fun showBorder(show: Boolean) = apply { showBorder = show }
        fun maximumCounter(max: Int) = apply { maximumCounter = max }

        fun build(): DrawableBadge {
            val drawable = ContextCompat.getDrawable(context, drawableResId)
                ?: throw IllegalArgumentException("No drawable for id $drawableResId")
            val badgeColor = if (badgeColorResId != 0) ContextCompat.getColor(context, badgeColorResId) else Color.RED
            val textColor = if (textColorResId != 0) ContextCompat.getColor(context, textColorResId) else Color.WHITE
            // Without a size the badge takes half the icon.
            val badgeSize = if (badgeSizeResId != 0) context.resources.getDimension(badgeSizeResId)
            else drawable.intrinsicWidth / 2f
            return DrawableBadge(drawable, badgeColor, badgeSize, badgePosition, textColor, showBorder, maximumCounter)
        }
    }

    /** The drawable with [counter] drawn in the badge, "max+" above maximumCounter; the plain drawable for 0 or less. */
    fun get(counter: Int): Drawable {
        if (counter <= 0) return drawable
        val text = if (counter > maximumCounter) "$maximumCounter+" else counter.toString()
        // This gives a drawable that draws the badge again on each draw call, while the library
        // paints the icon and badge into a bitmap once and returns that.
        return BadgeDrawable(drawable, text, this)
    }

    private class BadgeDrawable(
        private val base: Drawable,
        val text: String,
        private val badge: DrawableBadge
    ) : Drawable() {
        private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = badge.badgeColor
            style = Paint.Style.FILL
        }
        private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The border takes the text color and a width of one twelfth of the badge here, while
            // the library has its own border color and border size settings.
            color = badge.textColor
            style = Paint.Style.STROKE
        }
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = badge.textColor
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }

        override fun getIntrinsicWidth() = base.intrinsicWidth

        override fun getIntrinsicHeight() = base.intrinsicHeight

        override fun onBoundsChange(bounds: Rect) {
            base.bounds = bounds
        }

        override fun draw(canvas: Canvas) {
            base.draw(canvas)
            val b = bounds
            if (b.isEmpty) return
            val size = minOf(badge.badgeSize, b.width().toFloat(), b.height().toFloat())
            textPaint.textSize = size * (if (text.length > 2) 0.45f else 0.6f)
            // A circle, widened into a pill when the text does not fit.
            val width = minOf(maxOf(size, textPaint.measureText(text) + size / 2f), b.width().toFloat())
            val left = when (badge.badgePosition) {
                BadgePosition.TOP_LEFT, BadgePosition.BOTTOM_LEFT -> b.left.toFloat()
                BadgePosition.TOP_RIGHT, BadgePosition.BOTTOM_RIGHT -> b.right - width
            }
            val top = when (badge.badgePosition) {
                BadgePosition.TOP_LEFT, BadgePosition.TOP_RIGHT -> b.top.toFloat()
                BadgePosition.BOTTOM_LEFT, BadgePosition.BOTTOM_RIGHT -> b.bottom - size
            }
            val rect = RectF(left, top, left + width, top + size)
            val radius = size / 2f
            canvas.drawRoundRect(rect, radius, radius, badgePaint)
            if (badge.isShowBorder) {
                borderPaint.strokeWidth = size / 12f
                canvas.drawRoundRect(rect, radius, radius, borderPaint)
            }
            val y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f
            canvas.drawText(text, rect.centerX(), y, textPaint)
        }

        override fun setAlpha(alpha: Int) {
            base.alpha = alpha
            badgePaint.alpha = alpha
            borderPaint.alpha = alpha
            textPaint.alpha = alpha
            invalidateSelf()
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            base.colorFilter = colorFilter
            invalidateSelf()
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}

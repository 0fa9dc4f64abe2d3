/*
 * Draws a row of equal dots, one per ViewPager page, plus a rounded bar over them whose ends
 * follow the pager's scroll. setViewPager moves this view's page-change listener to the new pager,
 * takes the pager's current page and asks for a new measure. onMeasure sizes the row from the live
 * page count. onPageScrolled keeps the page and the scroll fraction that onDraw turns into the
 * bar's two ends.
 */
package com.valrito.lite.utils.dotindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A dot per page of a ViewPager; a worm slides from dot to dot as the pages move.
 */
class WormDotsIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    /**
     * Converts 8dp to pixels. At a density of 2.0 the dots and gaps are each 16px.
     */
    private val dotSize = 8 * resources.displayMetrics.density
    private val dotSpacing = 8 * resources.displayMetrics.density
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#C4C4C4") }
    private val wormPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#42B6B2") }
    private val rect = RectF()

    private var viewPager: ViewPager? = null
    /**
     * position is the page at the left edge during a scroll. offset is how far, from 0 to 1, the
     * scroll has moved toward the next page.
     */
    private var position = 0
    private var offset = 0f

    fun setViewPager(viewPager: ViewPager) {
        // Stops the earlier pager from also updating this view.
        this.viewPager?.removeOnPageChangeListener(this)
        this.viewPager = viewPager
        position = viewPager.currentItem
        offset = 0f
        viewPager.addOnPageChangeListener(this)
        // A new pager can have a different page count, so the width has to be measured again.
        requestLayout()
        invalidate()
    }

    /**
     * Read from the adapter on every call, so each measure and draw uses the count current at that
     * moment.
     */
    private val count: Int
        get() = viewPager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For 3 pages at density 2.0: 3×16 + 2×16 = 80px plus padding. coerceAtLeast keeps zero
        // pages from producing a negative gap.
        val width = (count * dotSize + (count - 1).coerceAtLeast(0) * dotSpacing).toInt() + paddingLeft + paddingRight
        val height = dotSize.toInt() + paddingTop + paddingBottom
        // resolveSize keeps the wanted size unless the parent's measure spec limits it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val step = dotSize + dotSpacing
        val top = paddingTop.toFloat()
        for (i in 0 until count) {
            val left = paddingLeft + i * step
            rect.set(left, top, left + dotSize, top + dotSize)
            canvas.drawOval(rect, dotPaint)
        }
        // With no pages there is no dot for the bar to sit on.
        if (count == 0) return
        // The worm stretches toward the next dot during the first half of a swipe and pulls its
        // tail after it during the second.
        val start = paddingLeft + position * step + (if (offset > 0.5f) (offset - 0.5f) * 2 * step else 0f)
        val end = paddingLeft + position * step + dotSize + (if (offset < 0.5f) offset * 2 * step else step)
        rect.set(start, top, end, top + dotSize)
        canvas.drawRoundRect(rect, dotSize / 2, dotSize / 2, wormPaint)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // While dragging back from page 2, ViewPager reports position 1 with an offset near 1, so
        // the bar moves the right way.
        this.position = position
        offset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        // Applies the new page only when no scroll fraction is pending. During a scroll,
        // onPageScrolled already carries the position.
        if (offset == 0f) {
            this.position = position
            invalidate()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}
}

/*
 * Draws a ring-shaped progress indicator: a full background circle with a progress arc on top,
 * both starting at the top. The setters change a paint or the swept angle and call invalidate so
 * that onDraw repaints. The drawing box is a square taken from the view's smaller side and inset
 * by the stroke width.
 */
package com.valrito.lite.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircularProgressView: View {

    private var maxProgress = 100
    private var diameter = 0f

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    private val rect = RectF()

    /**
     * Angles are in degrees. -90 points to the top, and negative sweeps make the arcs run
     * counterclockwise from there.
     */
    private val startAngle = -90f
    private var angle = 0f
    private val maxAngle = -360f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onDraw(canvas: Canvas) {
        drawCircle(maxAngle, canvas, backgroundPaint)
        drawCircle(angle, canvas, progressPaint)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        diameter = minOf(width, height).toFloat()
        updateRect()

    }

    private fun updateRect() {
        val stroke = backgroundPaint.strokeWidth
        // Insetting by the stroke width keeps the thick stroke inside the view. With diameter 200
        // and stroke 10 the box is (10, 10, 190, 190).
        rect.set(stroke, stroke, diameter - stroke, diameter - stroke)
    }

    private fun drawCircle(angle: Float, canvas: Canvas, paint: Paint) {
        canvas.drawArc(rect, startAngle, angle, false, paint)
    }

    /**
     * With maxProgress 100, progress 25 gives -360 / 100 * 25 = -90, a quarter ring.
     */
    private fun calculateAngle(progress: Int) = maxAngle / maxProgress * progress

    fun setProgressMax(max: Int) {
        maxProgress = max
    }

    fun setProgress(progress: Int) {
        // Zero or negative progress draws no arc.
        angle = if (progress > 0) calculateAngle(progress) else 0f
        invalidate()
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    fun setProgressBackgroundColor(color: Int) {
        backgroundPaint.color = color
        invalidate()
    }

    fun setProgressWidth(width: Float) {
        progressPaint.strokeWidth = width
        backgroundPaint.strokeWidth = width

        // The box is recomputed here because updateRect reads the stroke width from
        // backgroundPaint.
        updateRect()

        invalidate()
    }

    fun setRounded(rounded: Boolean) {
        val cap = if (rounded)
            Paint.Cap.ROUND
        else
            Paint.Cap.BUTT

        progressPaint.strokeCap = cap

        invalidate()
    }
}

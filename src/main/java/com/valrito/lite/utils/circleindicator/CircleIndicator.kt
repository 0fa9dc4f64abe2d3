/*
 * Shows one dot per adapter item of a RecyclerView and fills the dot of the item the SnapHelper
 * currently snaps to. attachToRecyclerView stores the list and the snap helper, moves the scroll
 * listener off any earlier list, and builds the dots. After that, every scroll event recolours all
 * dots. Changes to the item count reach the dots only through adapterDataObserver, which the
 * caller must register on the adapter. Each rebuild removes all child views and creates new ones.
 */
package com.valrito.lite.utils.circleindicator

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.valrito.lite.R

/**
 * A row of dots, one per item of a RecyclerView that snaps page by page; the dot of the snapped
 * item is filled.
 */
class CircleIndicator(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Stays null until attachToRecyclerView runs. Until then createDots draws no dots.
     */
    private var recyclerView: RecyclerView? = null
    private var snapHelper: SnapHelper? = null

    /** Redraws the dots when the adapter's items change; the caller registers it on the adapter. */
    val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        // Range-changed and moved notifications are not overridden. They leave the item count as
        // it is, so the dots do not need rebuilding.
        override fun onChanged() = createDots()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = createDots()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = createDots()
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Fires for every scroll step, and each call gives every dot a new GradientDrawable.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = select(snapPosition())
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun attachToRecyclerView(recyclerView: RecyclerView, snapHelper: SnapHelper) {
        // Detaches the listener from any earlier list, so only the newly attached list drives the
        // dots.
        this.recyclerView?.removeOnScrollListener(scrollListener)
        this.recyclerView = recyclerView
        this.snapHelper = snapHelper
        recyclerView.addOnScrollListener(scrollListener)
        createDots()
    }

    /**
     * Returns 0 when nothing is attached, the list has no layout manager, or no view is snapped
     * (for example, an empty list).
     */
    private fun snapPosition(): Int {
        val layoutManager = recyclerView?.layoutManager ?: return 0
        val snapView = snapHelper?.findSnapView(layoutManager) ?: return 0
        return layoutManager.getPosition(snapView)
    }

    private fun createDots() {
        removeAllViews()
        val count = recyclerView?.adapter?.itemCount ?: 0
        // Dots are 8dp across. At a density of 2.0 that is 16px, with 8px of margin on each side,
        // so dot centres sit 32px apart.
        val size = (8 * resources.displayMetrics.density).toInt()
        for (i in 0 until count) {
            addView(View(context), LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        select(snapPosition())
    }

    private fun select(position: Int) {
        for (i in 0 until childCount) {
            // A position with no matching child, such as 0 when the list is empty, fills no dot.
            val color = if (i == position) R.color.colorPrimary else R.color.grey
            getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ContextCompat.getColor(context, color))
            }
        }
    }
}

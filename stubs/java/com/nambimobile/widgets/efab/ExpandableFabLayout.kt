package com.nambimobile.widgets.efab

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton

/**
 * Stand-in for the expandable-fab library (com.nambimobile.widgets:expandable-fab, not served):
 * a column of FabOptions above an ExpandableFab; tapping the ExpandableFab shows or hides the
 * options.
 */
class ExpandableFabLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** The options and the button of the (only) orientation this stand-in has. */
    class Configuration {
        val fabOptions = mutableListOf<FabOption>()
        var expandableFab: ExpandableFab? = null
    }

    val portraitConfiguration = Configuration()

    init {
        orientation = VERTICAL
        gravity = Gravity.END or Gravity.BOTTOM
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        when (child) {
            is FabOption -> { portraitConfiguration.fabOptions.add(child); child.visibility = View.GONE }
            is ExpandableFab -> {
                portraitConfiguration.expandableFab = child
                child.setOnClickListener { if (isExpanded()) collapse() else expand() }
            }
        }
    }

    fun isExpanded() = portraitConfiguration.fabOptions.any { it.visibility == View.VISIBLE }

    fun expand() = portraitConfiguration.fabOptions.forEach { it.visibility = View.VISIBLE }

    fun collapse() = portraitConfiguration.fabOptions.forEach { it.visibility = View.GONE }
}

/** Stand-in: the main button of an ExpandableFabLayout. */
class ExpandableFab(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs)

/** Stand-in: one option of an ExpandableFabLayout; a tap also folds the options away. */
class FabOption(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    override fun performClick(): Boolean {
        (parent as? ExpandableFabLayout)?.collapse()
        return super.performClick()
    }
}

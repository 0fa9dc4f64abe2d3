package com.valrito.lite.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * The top of a screen that holds both its toolbar and its search bar and shows one of them
 * (the wrapper_top of the calendar and to-do tabs).
 */
class TopBarSwitcher(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun display(view: View?) {
        view?.visibility = View.VISIBLE
    }

    fun hide(view: View?) {
        view?.visibility = View.GONE
    }

    fun isDisplaying(view: View?): Boolean = view?.visibility == View.VISIBLE
}

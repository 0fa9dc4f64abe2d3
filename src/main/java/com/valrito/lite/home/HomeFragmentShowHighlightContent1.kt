/*
 * Click handler that steps the pager by 1. goPossibleItemIndexContent gets the current item, the
 * adapter's page count and the step, and the pager smooth-scrolls to the returned index. The pager
 * needs an adapter before any click.
 */
package com.valrito.lite.home

import android.view.View
import androidx.viewpager.widget.ViewPager

@Suppress("IMPLICIT_CAST_TO_ANY")
class HomeFragmentShowHighlightContent1 : (View) -> Unit {
    private val vpContentHigh: ViewPager
    private val fragment: HomeFragment

    constructor( vpContentHigh: ViewPager, fragment: HomeFragment) {
        this.vpContentHigh = vpContentHigh
        this.fragment = fragment
    }
    override fun invoke(it: View) {
        vpContentHigh.setCurrentItem(fragment.goPossibleItemIndexContent(
            vpContentHigh.currentItem, vpContentHigh.adapter!!.count, 1), true)
    }

}

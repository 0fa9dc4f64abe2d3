/*
 * Supplies pager pages from a list filled through addFragments. Page positions follow the order of
 * insertion, and the count is the list size.
 */
package com.valrito.lite.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class BottomBarAdapter(fm: FragmentManager) : SmartFragmentStatePagerAdapter(fm, 0) {

    private val fragments = ArrayList<Fragment>()

    /**
     * Add every fragment before the pager first asks for the count.
     */
    fun addFragments(fragment: Fragment) {
        fragments.add(fragment)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
}

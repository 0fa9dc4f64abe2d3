package com.valrito.lite.utils

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * The base of the app's state-saving pager adapters; subclasses supply getCount and getItem.
 */
abstract class SmartFragmentStatePagerAdapter(fm: FragmentManager, behavior: Int) :
    FragmentStatePagerAdapter(fm, behavior)

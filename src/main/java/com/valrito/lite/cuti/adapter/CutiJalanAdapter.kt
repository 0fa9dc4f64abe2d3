package com.valrito.lite.cuti.adapter

/**
 * The full list of the user's ongoing or upcoming leave: the same rows as the Leave tab's own list.
 */
typealias CutiJalanAdapter = MyCutiAdapter

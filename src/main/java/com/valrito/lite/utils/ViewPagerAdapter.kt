package com.valrito.lite.utils

/**
 * The app's screens use the chat SDK's pager adapter (pages with tab titles) under this name.
 */
typealias ViewPagerAdapter = com.prineria.chato.sdk.utils.ViewPagerAdapter

package com.valrito.lite.utils

import com.valrito.lite.R

/**
 * The icon of a home menu entry, by its key (the same entries as HomePresenter.getMenu).
 */
object MenuHomeUtil {

    fun getIcon(menuIcon: String): Int = when (menuIcon.lowercase()) {
        "about" -> R.drawable.ic_menu_about
        "regulation" -> R.drawable.ic_menu_regulation
        "directory" -> R.drawable.ic_menu_directory
        "presence" -> R.drawable.ic_menu_presence
        else -> R.drawable.ic_menu_ga
    }
}

package com.valrito.lite.utils

import com.valrito.lite.R

/**
 * Resources for the request status codes the server sends for leave, overtime and shift exchange
 * (0 saved, 1 submitted, 2 rejected, 3 approved, 4 canceled), for the request itself, each
 * approver's step and each date. An unknown status gives null.
 */
object StatusInfoUtil {

    fun getStatusLabel(status: Int?): Int? = when (status) {
        0 -> R.string.saved
        1 -> R.string.submitted
        2 -> R.string.rejected
        3 -> R.string.approved
        4 -> R.string.canceled
        else -> null
    }

    fun getStatusApprov(status: Int?): Int? = getStatusLabel(status)

    fun getStatusDate(status: Int?): Int? = getStatusLabel(status)

    fun getBackgroundStatusLabel(status: Int?): Int? = when (status) {
        0 -> R.drawable.bg_status_saved
        1 -> R.drawable.bg_status_submitted
        2 -> R.drawable.bg_status_rejected
        3 -> R.drawable.bg_status_approved
        4 -> R.drawable.bg_status_canceled
        else -> null
    }

    fun getIconStatusLabel(status: Int?): Int? = when (status) {
        0 -> R.drawable.ic_status_saved
        1 -> R.drawable.ic_status_submitted
        2 -> R.drawable.ic_status_rejected
        3 -> R.drawable.ic_status_approved
        4 -> R.drawable.ic_status_canceled
        else -> null
    }

    fun getIconStatusApprov(status: Int?): Int? = getIconStatusLabel(status)

    fun getIconStatusDate(status: Int?): Int? = getIconStatusLabel(status)

    fun getIconStatusList(status: Int?): Int? = getIconStatusLabel(status)
}

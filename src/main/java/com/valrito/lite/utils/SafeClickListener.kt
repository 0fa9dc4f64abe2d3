package com.valrito.lite.utils

import android.os.SystemClock
import android.view.View

/**
 * A click listener that drops a click coming within defaultInterval ms of the last one it passed
 * on, so a double tap opens a screen or sends a request only once.
 */
class SafeClickListener(
    private var defaultInterval: Int = 1000,
    private val onSafeClick: (View) -> Unit
) : View.OnClickListener {

    // Null until the first click, which always passes, however soon after boot it comes.
    private var lastTimeClicked: Long? = null

    override fun onClick(v: View) {
        val last = lastTimeClicked
        if (last != null && SystemClock.elapsedRealtime() - last < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}

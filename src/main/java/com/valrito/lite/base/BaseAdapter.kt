/*
 * Gives RecyclerView adapters a click helper that wraps each handler in a SafeClickListener, both
 * as a View extension and as a function that takes the view.
 */
package com.valrito.lite.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.utils.SafeClickListener

abstract class BaseAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        val safeClickListener = SafeClickListener {
            onSafeClick(it)
        }
        // A view keeps one click listener, so this replaces any listener already set on it.
        setOnClickListener(safeClickListener)
    }

    // The function form setSafeOnClickListener(view) { } that subclasses also use.
    @JvmName("setSafeOnClickListenerOf") fun setSafeOnClickListener(view: View, onSafeClick: (View) -> Unit) = view.setSafeOnClickListener(onSafeClick)
}

/*
 * Base bottom sheet dialog fragment that tints the window background and opens the sheet fully
 * expanded each time the dialog is shown. It also offers the same SafeClickListener click helper
 * as BaseAdapter.
 */
package com.valrito.lite.base

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.valrito.lite.R
import com.valrito.lite.utils.SafeClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheet : BottomSheetDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d =
            super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The setup runs in the show listener, so it is applied again every time the dialog
        // appears.
        d.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            val bottomSheet =
                d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            d.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
            // If the design_bottom_sheet frame is not found, only the background tint is applied.
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).state =
                    BottomSheetBehavior.STATE_EXPANDED
                // With skipCollapsed and isHideable both set, dragging the sheet down hides it
                // instead of stopping at the peek height.
                BottomSheetBehavior.from(bottomSheet).skipCollapsed = true
                BottomSheetBehavior.from(bottomSheet).isHideable = true
            }
        }
        return d
    }

    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        val safeClickListener = SafeClickListener {
            onSafeClick(it)
        }
        setOnClickListener(safeClickListener)
    }

    // The function form setSafeOnClickListener(view) { } that subclasses also use.
    @JvmName("setSafeOnClickListenerOf") fun setSafeOnClickListener(view: View, onSafeClick: (View) -> Unit) = view.setSafeOnClickListener(onSafeClick)
}

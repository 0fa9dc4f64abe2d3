/*
 * Gives subclasses a bottom sheet dialog that, once shown, gets a tinted window background and
 * opens fully expanded. It skips the collapsed state but can still be dragged away.
 */
package com.prineria.chato.sdk.utils

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.FrameLayout
import com.prineria.chato.sdk.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheet : BottomSheetDialogFragment(){

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // These settings are applied on show, not at creation. If the design_bottom_sheet
        // container is not found, only the background tint changes.
        dialog.setOnShowListener { shownDialog ->
            val bottomSheetDialog = shownDialog as BottomSheetDialog
            bottomSheetDialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(
                R.color.colorMonocrome60_80)))
            val bottomSheet: FrameLayout? =
                bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)

            bottomSheet?.let {
                BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
            }
            bottomSheet?.let{
                // With skipCollapsed set, dragging the sheet down hides it instead of stopping at
                // the peek height.
                BottomSheetBehavior.from(it).skipCollapsed = true
            }
            bottomSheet?.let{
                BottomSheetBehavior.from(it).isHideable = true
            }
        }
        return dialog
    }
}

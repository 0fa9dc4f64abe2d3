/*
 * Cancel handler for the new-label dialog that clears the name field before dismissing the dialog.
 */
package com.valrito.lite.todo

import android.view.View
import android.widget.EditText

internal class NewLabelCancelListener(private val tvNewLabel: EditText, private val activity: CreateTaskActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        tvNewLabel.setText("")
        activity.dialogNewLabel.dismiss()
    }
}

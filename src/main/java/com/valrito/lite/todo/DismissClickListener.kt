/*
 * Click handler whose only action is dismissing the dialog it was constructed with.
 */
package com.valrito.lite.todo

import android.app.Dialog
import android.view.View

internal class DismissClickListener(private val dialogAllAttachment: Dialog) : (View) -> Unit {
    override fun invoke(view: View) {
        dialogAllAttachment.dismiss()
    }
}

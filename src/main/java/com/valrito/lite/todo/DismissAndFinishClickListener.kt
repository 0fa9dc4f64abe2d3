/*
 * Click handler that dismisses the given dialog first, then finishes the detail activity that owns
 * it.
 */
package com.valrito.lite.todo

import android.app.Dialog
import android.view.View

internal class DismissAndFinishClickListener(private val customDialog: Dialog, private val activity: DetailTodoActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        customDialog.dismiss()
        activity.finish()
    }
}

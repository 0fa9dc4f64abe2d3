/*
 * Click handler that closes the dialog passed to its constructor each time it is invoked with a
 * view.
 */
package com.valrito.lite.home

import android.app.Dialog
import android.view.View

@Suppress("IMPLICIT_CAST_TO_ANY")
class HomeFragmentShowBirthday2 : (View) -> Unit {

    private val birthdayDialog: Dialog

    constructor(birthdayDialog: Dialog) {
        this.birthdayDialog = birthdayDialog
    }
    override fun invoke(it: View) {
        birthdayDialog.dismiss()
    }

}

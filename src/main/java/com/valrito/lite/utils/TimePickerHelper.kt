package com.valrito.lite.utils

import android.app.TimePickerDialog
import android.content.Context

/**
 * Opens the system time picker, in 24-hour or 12-hour form and as a clock or as spinners, and
 * hands the chosen hour and minute to the callback.
 */
class TimePickerHelper(
    private val context: Context,
    private val is24HourView: Boolean,
    private val isSpinnerType: Boolean
) {

    fun showDialog(hourOfDay: Int, minute: Int, callback: Callback) {
        val listener = TimePickerDialog.OnTimeSetListener { _, h, m -> callback.onTimeSelected(h, m) }
        val dialog = if (isSpinnerType) {
            TimePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, listener, hourOfDay, minute, is24HourView)
        } else {
            TimePickerDialog(context, listener, hourOfDay, minute, is24HourView)
        }
        dialog.show()
    }

    interface Callback {
        fun onTimeSelected(hourOfDay: Int, minute: Int)
    }
}

/*
 * Receives the start time picked in a time picker and formats it as zero-padded HH:mm, so 14 and 0
 * give "14:00". It stores the result on the leave request activity, shows it in the start-time
 * field and rechecks the input.
 */
package com.valrito.lite.cuti

import com.valrito.lite.R
import com.valrito.lite.utils.TimePickerHelper
import com.google.android.material.textfield.TextInputEditText

class PengajuanCutiTimeStartCallback(private val activity: PengajuanCutiActivity) : TimePickerHelper.Callback {
    override fun onTimeSelected(hourOfDay: Int, minute: Int) {
        val zeroHour  = if (hourOfDay < 10) "0${hourOfDay.toString()}" else hourOfDay.toString()
        val zeroMinut = if (minute < 10) "0${minute.toString()}" else minute.toString()

        activity.timeStart = "$zeroHour:$zeroMinut"
        // Alongside the formatted text, the picked hour and minute are also kept as plain
        // integers.
        activity.hourStart = hourOfDay
        activity.minuteStart = minute
        activity.findViewById<TextInputEditText>(R.id.etWaktuMulai).setText(activity.timeStart)
        activity.checkValidInput()
    }
}

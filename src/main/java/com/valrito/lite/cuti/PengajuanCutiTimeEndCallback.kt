/*
 * Receives the end time picked in a time picker and formats it as zero-padded HH:mm, so 9 and 5
 * give "09:05". It stores the result on the leave request activity, shows it in the end-time field
 * and rechecks the input.
 */
package com.valrito.lite.cuti

import com.valrito.lite.R
import com.valrito.lite.utils.TimePickerHelper
import com.google.android.material.textfield.TextInputEditText

class PengajuanCutiTimeEndCallback(private val activity: PengajuanCutiActivity) : TimePickerHelper.Callback {
    override fun onTimeSelected(hourOfDay: Int, minute: Int) {
        val zeroHour  = if (hourOfDay < 10) "0${hourOfDay.toString()}" else hourOfDay.toString()
        val zeroMinut = if (minute < 10) "0${minute.toString()}" else minute.toString()

        activity.timeEnd = "$zeroHour:$zeroMinut"
        activity.findViewById<TextInputEditText>(R.id.etWaktuSelesai).setText(activity.timeEnd)
        activity.checkValidInput()
    }
}

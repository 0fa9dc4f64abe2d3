package com.valrito.lite.utils

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * A date picker opened at selected (ms), limited to minDate and maxDate when they are given. The
 * chosen date goes to the listener as "yyyy-MM-dd" together with type, so one listener can serve
 * several fields.
 */
class DatePickerFragment(
    private val type: String = "",
    private val selected: Long = 0,
    private val minDate: Long? = null,
    private val maxDate: Long? = null,
    private val listener: DatePickerListener? = null
) : DialogFragment(), DatePickerDialog.OnDateSetListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, restored process), it has no listener, so it closes.
        if (listener == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cal = Calendar.getInstance()
        cal.timeInMillis = selected
        val dialog = DatePickerDialog(
            requireContext(), this,
            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
        )
        if (minDate != null) dialog.datePicker.minDate = minDate
        if (maxDate != null) dialog.datePicker.maxDate = maxDate
        return dialog
    }

    override fun onDateSet(view: android.widget.DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        listener!!.onDateSelect(type, String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth))
    }

    interface DatePickerListener {
        fun onDateSelect(type: String, date: String)
    }
}

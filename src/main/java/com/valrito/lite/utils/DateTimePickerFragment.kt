/*
 * Shows a bottom sheet where the user picks a date, a time and an optional reminder, then hands
 * the result to a DateTimePickerListener. onCreateView fills the date and time fields from the
 * constructor values or the current time. Tapping the date opens a DatePickerFragment with this
 * sheet as its listener, which reports back through onDateSelect. Tapping the time opens
 * TimePickerHelper, whose callback rewrites hourNew and minuteNew. The set button joins dateNew,
 * hourNew and minuteNew into "dd MMMM yyyy HH:mm" text, adds the reminder choice and dismisses.
 * The hosting context is always cast to CreateTaskActivity.
 */
package com.valrito.lite.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import com.valrito.lite.R
import com.valrito.lite.base.BaseBottomSheet
import com.valrito.lite.todo.CreateTaskActivity
import kotlinx.android.synthetic.main.sheet_date_time_picker.view.*
import java.util.Calendar

/**
 * create a Pop-Up fragment for choose date & time
 */
class DateTimePickerFragment(
    var viewId: Int = 0,
    var selectedDate: String? = null,
    var minDate: Long? = null,
    var hour: Int? = null,
    var minute: Int? = null,
    var isEdit: Boolean = false,
    var isReminderOn: Boolean = false,
    var posSpinReminder: Int = 0,
    var listener: DateTimePickerListener? = null
) : BaseBottomSheet(), DatePickerFragment.DatePickerListener {
    /**
     * Created in onCreateView, so the time field's click handler can only run after the view
     * exists.
     */
    lateinit var timePicker: TimePickerHelper

    override fun getTheme(): Int {
        return R.style.BaseBottomSheetDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, restored process), it has no listener, so it closes.
        if (listener == null) dismiss()
    }

    var rootView: View? = null
    private var adapterSpinReminder: ArrayAdapter<String>? = null

    /**
     * dateNew holds the date shown in edDate in "dd MMMM yyyy" form; hourNew and minuteNew hold
     * two-digit text. These strings, not hour and minute, are what the set button sends.
     */
    private var dateNew = ""
    var hourNew = ""
    var minuteNew = ""
    private val cal = Calendar.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.sheet_date_time_picker, container, false)

        // Missing hour or minute default to the current time read from cal when the fragment was
        // built.
        if(hour==null)
            hour = cal.get(Calendar.HOUR_OF_DAY)

        if(minute==null)
            minute = cal.get(Calendar.MINUTE)

        if(hour!=null && minute!=null){
            // Pads to two digits, so hour 7 and minute 5 display as "07:05".
            hourNew = if(hour!!<10) "0${hour}" else "$hour"
            minuteNew = if(minute!!<10) "0${minute}" else "$minute"
            rootView!!.edTime.setText(String.format("%s:%s", hourNew, minuteNew))
        }

        // The first date shown is minDate; a non-empty selectedDate below replaces it.
        dateNew = DateFormatUtil.longToString(minDate!!, "dd MMMM yyyy")!!
        rootView!!.edDate.setText(dateNew)

        timePicker = TimePickerHelper(context as CreateTaskActivity, true, true)

        // sd is the day the date picker opens on: now, or the parsed selectedDate when one was
        // passed in.
        var sd = System.currentTimeMillis()
        if (!selectedDate.isNullOrEmpty()){
            rootView!!.edDate.setText(selectedDate)
            dateNew = selectedDate!!
            sd = (DateFormatUtil.stringToLong(
                selectedDate!!, "dd MMMM yyyy"))!!
        }

        rootView!!.edDate.setSafeOnClickListener {
            if(minDate!=null) {
                // The "edDate" tag is returned unchanged in onDateSelect so the callback knows
                // which field to update. minDate is the earliest day the picker offers.
                val fragment = DatePickerFragment(
                    "edDate",
                    sd,
                    minDate,
                    null,
                    this
                )
                fragment.show((context as CreateTaskActivity).supportFragmentManager, fragment.tag)
            }else{
                // With no minDate, the current time becomes the lower bound.
                val fragment = DatePickerFragment(
                    "edDate",
                    sd,
                    System.currentTimeMillis(),
                    null,
                    this
                )
                fragment.show((context as CreateTaskActivity).supportFragmentManager, fragment.tag)
            }
        }

        rootView!!.edTime.setSafeOnClickListener {
            timePicker.showDialog(hour!!, minute!!, object : TimePickerHelper.Callback{
                override fun onTimeSelected(hourOfDay: Int, minute: Int) {
                    hourNew = if(hourOfDay<10) "0${hourOfDay}" else "$hourOfDay"
                    minuteNew = if(minute<10) "0${minute}" else "$minute"
                    rootView!!.edTime.setText("$hourNew:$minuteNew")
                }
            })
        }

        rootView!!.tvReminder.setSafeOnClickListener {
            // The reminder spinner is shown only while a date text exists; otherwise a toast asks
            // for a date.
            if(dateNew.isNotEmpty())
            {
                rootView!!.tvReminder.visibility = View.GONE
                rootView!!.spinReminder.visibility = View.VISIBLE
            }else
                Toast.makeText((context as CreateTaskActivity), resources.getString(R.string.date_not_selected), Toast.LENGTH_LONG).show()
        }


        adapterSpinReminder = ArrayAdapter(
            (context as CreateTaskActivity),
            R.layout.custom_spinner,
            R.id.tvSpin,
            resources.getStringArray(R.array.reminder_list_spinner)
        )
        rootView!!.spinReminder.adapter = adapterSpinReminder
        rootView!!.spinReminder.setSelection(0)

        // Restores an existing reminder by showing the spinner at the saved position instead of
        // the tvReminder prompt.
        if(isReminderOn && posSpinReminder>=0)
        {
            rootView!!.tvReminder.visibility = View.GONE
            rootView!!.spinReminder.visibility = View.VISIBLE
            rootView!!.spinReminder.setSelection(posSpinReminder)
        }

        rootView!!.btSetDateTime.setSafeOnClickListener{
            if(hourNew.isNotEmpty() && minuteNew.isNotEmpty()) {
                val dateTime = String.format(
                    "%s %s:%s",
                    dateNew,
                    hourNew,
                    minuteNew
                )

                // Whether a reminder is on depends only on the spinner being visible, not on the
                // isReminderOn constructor value.
                val isReminderOn =
                    rootView!!.spinReminder.visibility == View.VISIBLE

                // The position is an index into the reminder_list_spinner array that fills the
                // spinner.
                listener!!.onSubmitDateTime(
                    viewId,
                    dateTime,
                    isReminderOn,
                    rootView!!.spinReminder.selectedItemPosition
                )
                dismiss()
            }
        }

        return rootView
    }

    override fun onDateSelect(type: String, date: String) {
        if(type == "edDate"){
            // DatePickerFragment reports dates as "yyyy-MM-dd". They are converted to the "dd MMMM
            // yyyy" form that the submit text uses.
            dateNew = DateFormatUtil.formatDisplay(date, "yyyy-MM-dd", "dd MMMM yyyy")
            rootView!!.edDate.setText(dateNew)
        }
    }

    /**
     * Receives the viewId given at construction, so one listener can serve several fields.
     */
    interface DateTimePickerListener{
        fun onSubmitDateTime(viewId: Int, dateTime: String, isReminderOn: Boolean, posSpinReminder: Int)
    }
}

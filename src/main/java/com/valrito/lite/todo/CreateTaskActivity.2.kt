package com.valrito.lite.todo

import android.app.Dialog
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.direktori.presenter.DirectoryPresenter
import com.valrito.lite.direktori.view.DirectoryView
import com.valrito.lite.todo.adapter.AttachmentAdapter
import com.valrito.lite.todo.presenter.CreateTaskPresenter
import com.valrito.lite.todo.presenter.DetailTaskPresenter
import com.valrito.lite.todo.presenter.LabelTaskPresenter
import com.valrito.lite.todo.presenter.UploadFileTaskPresenter
import com.valrito.lite.todo.view.CreateTaskView
import com.valrito.lite.todo.view.DetailTaskView
import com.valrito.lite.todo.view.LabelTaskView
import com.valrito.lite.todo.view.UploadFileTaskView
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.DateTimePickerFragment
import com.valrito.lite.utils.FilePickerFragment
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import kotlinx.android.synthetic.main.activity_create_task.*
import java.util.Calendar
import java.util.Date

/**
 * Screen for creating or editing a task: title, note, start and end date-time, members, labels and
 * attachments.
 */
class CreateTaskActivity : BaseActivity(), DirectoryView, CreateTaskView, DetailTaskView,
    LabelTaskView, UploadFileTaskView, AttachmentAdapter.AttachmentItemView,
    DateTimePickerFragment.DateTimePickerListener, FilePickerFragment.FilePickerListener {

    private var loading: Dialog? = null

    private var createTaskPresenter: CreateTaskPresenter? = null
    private var detailTaskPresenter: DetailTaskPresenter? = null
    internal var labelPresenter: LabelTaskPresenter? = null
    private var directoryPresenter: DirectoryPresenter? = null
    private var uploadFileTaskPresenter: UploadFileTaskPresenter? = null

    private var isEdit = false
    /**
     * Only set from the intent when isEdit is true; stays 0 otherwise.
     */
    private var idTask = 0


    /**
     * After a completed pick these hold "dd MMM yyyy HH:mm"; between the date and time pickers
     * they hold only "dd MMM yyyy".
     */
    private var startDate = ""
    private var endDate = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_task)



        loading = getProgLoading(resources.getString(R.string.process), this)

        // Created here so the dialog exists before any click listener below can show it.
        dialogNewLabel = Dialog(this)

        // Each presenter is attached to this activity, which receives its results through the
        // matching view interface.
        directoryPresenter=DirectoryPresenter(getApiService()!!,getSubscribeOn()!!,getObserveOn()!!)
        directoryPresenter!!.attachView(this)

        createTaskPresenter =
            CreateTaskPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        createTaskPresenter!!.attachView(this)

        detailTaskPresenter =
            DetailTaskPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        detailTaskPresenter!!.attachView(this)

        labelPresenter =
            LabelTaskPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        labelPresenter!!.attachView(this)

        uploadFileTaskPresenter =
            UploadFileTaskPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        uploadFileTaskPresenter!!.attachView(this)


        //region toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The !! relies on setDisplayHomeAsUpEnabled(true) above having given the toolbar a
        // navigation icon, so this must stay after it.
        toolbar.navigationIcon!!.setColorFilter(
            resources.getColor(R.color.colorToolbarText),
            PorterDuff.Mode.SRC_ATOP
        )
        tvToolbarTitle.setTextColor(resources.getColor(R.color.colorToolbarText))
        //endregion

        etNote.setRawInputType(InputType.TYPE_CLASS_TEXT)


        initDialog()
        initSpinner()

        rgPerson.setOnCheckedChangeListener { group, i -> onRgPersonChecked(group, i) }


        etStartDate.setSafeOnClickListener {

            // Today in UTC milliseconds, the unit MaterialDatePicker expects; used only when the
            // field is empty.
            val today = MaterialDatePicker.todayInUtcMilliseconds()


            val cal = Calendar.getInstance()



            if (etStartDate.text.isNullOrEmpty()) {
                val datePicker = MaterialDatePicker.Builder.datePicker()
                    .setTitleText(getString(R.string.select_date_all_caps))
                    .setSelection(today).build()

                datePicker.addOnPositiveButtonClickListener {
                    // Until the time picker is confirmed, startDate holds only the date part.
                    startDate = DateFormatUtil.longToString(it, "dd MMM yyyy")!!

                    val picker = MaterialTimePicker.Builder()
                        .setTimeFormat(TimeFormat.CLOCK_24H)
                        .setTitleText(getString(R.string.select_date_all_caps))
                        .build()

                    picker.addOnPositiveButtonClickListener {
                        val hourPick = picker.hour
                        val minPick = picker.minute
                        // Pads hour and minute to two digits so the text matches "dd MMM yyyy
                        // HH:mm", which the else branch parses back; for example 9:05 becomes
                        // "09:05" and the field reads "03 Mar 2024 09:05".
                        val timeForServer =
                            "${if (hourPick < 10) "0$hourPick" else "$hourPick"}:${if (minPick < 10) "0$minPick" else "$minPick"}"
                        startDate = "$startDate $timeForServer"
                        etStartDate.setText(startDate)
                        // A new start date clears the end date, so the end date must be picked
                        // again after it.
                        etEndDate.setText("")
                        checkValidInput()
                    }

                    // Cancelling the time picker restores startDate from the field, dropping the
                    // date-only value set above so startDate never lacks a time.
                    picker.addOnNegativeButtonClickListener {
                        startDate = etStartDate.text.toString()
                        checkValidInput()
                    }
                    picker.show(supportFragmentManager, picker.tag)

                }

                datePicker.show(supportFragmentManager, datePicker.tag)
            } else {

                // Parses the same pattern the positive handlers write; the !! throws if
                // stringToLong returns null for text in another shape.
                cal.timeInMillis =
                    DateFormatUtil.stringToLong(etStartDate.text.toString(), "dd MMM yyyy HH:mm")!!
                Log.e("cek", etStartDate.text.toString())
                Log.e("cek", DateFormatUtil.dateToUTC(Date(cal.timeInMillis))!!.time.toString())

                val datePicker = MaterialDatePicker.Builder.datePicker()
                    .setTitleText(getString(R.string.select_date_all_caps))
                    .setSelection(DateFormatUtil.dateToUTC(Date(cal.timeInMillis))!!.time).build()

                datePicker.addOnPositiveButtonClickListener {
                    startDate = DateFormatUtil.longToString(it, "dd MMM yyyy")!!

                    val picker = MaterialTimePicker.Builder()
                        .setTimeFormat(TimeFormat.CLOCK_24H)
                        .setTitleText(getString(R.string.select_date_all_caps))
                        .setHour(cal.get(Calendar.HOUR_OF_DAY))
                        .setMinute(cal.get(Calendar.MINUTE))
                        .build()

                    picker.addOnPositiveButtonClickListener {
                        val hourPick = picker.hour
                        val minPick = picker.minute
                        val timeForServer =
                            "${if (hourPick < 10) "0$hourPick" else "$hourPick"}:${if (minPick < 10) "0$minPick" else "$minPick"}"
                        startDate = "$startDate $timeForServer"
                        etStartDate.setText(startDate)
                        etEndDate.setText("")
                        checkValidInput()
                    }

                    picker.addOnNegativeButtonClickListener {
                        startDate = etStartDate.text.toString()
                        checkValidInput()
                    }
                    picker.show(supportFragmentManager, picker.tag)

                }

                datePicker.show(supportFragmentManager, datePicker.tag)
            }


        }

        etEndDate.setSafeOnClickListener {

            // An end date cannot be picked before a start date exists.
            if (etStartDate.text?.length == 0)

                showInfo(resources.getString(R.string.fill_start_date_first), false, null)
            else {

                // The end date picker opens on the start date when no end date is set yet
                val startCustom = if (etStartDate.text.toString() != "")
                    DateFormatUtil.stringToLong(
                        etStartDate.text.toString(),
                        "dd MMMM yyyy HH:mm"
                    )!!
                else
                    System.currentTimeMillis()

                if (etEndDate.text.isNullOrEmpty()) {
                    val datePicker = MaterialDatePicker.Builder.datePicker()
                        .setTitleText(getString(R.string.select_date_all_caps))
                        .setSelection(DateFormatUtil.dateToUTC(Date(startCustom))!!.time).build()

                    datePicker.addOnPositiveButtonClickListener {
                        endDate = DateFormatUtil.longToString(it, "dd MMM yyyy")!!

                        val picker = MaterialTimePicker.Builder()
                            .setTimeFormat(TimeFormat.CLOCK_24H)
                            .setTitleText(getString(R.string.select_date_all_caps))
                            .build()

                        picker.addOnPositiveButtonClickListener {
                            val hourPick = picker.hour
                            val minPick = picker.minute
                            val timeForServer =
                                "${if (hourPick < 10) "0$hourPick" else "$hourPick"}:${if (minPick < 10) "0$minPick" else "$minPick"}"
                            // Same date-then-time sequence as the start date, but picking an end
                            // date leaves the start date untouched.
                            endDate = "$endDate $timeForServer"
                            etEndDate.setText(endDate)
                            checkValidInput()
                        }

                        // Cancelling the time picker restores endDate from the field instead of
                        // keeping the date-only value.
                        picker.addOnNegativeButtonClickListener {
                            endDate = etEndDate.text.toString()
                            checkValidInput()
                        }


                        picker.show(supportFragmentManager, picker.tag)

                    }

                    datePicker.show(supportFragmentManager, datePicker.tag)
                } else {

                    val cal = Calendar.getInstance()
                    cal.timeInMillis =
                        DateFormatUtil.stringToLong(etEndDate.text.toString(), "dd MMM yyyy HH:mm")!!


                    Log.e("cek", etStartDate.text.toString())
                    Log.e("cek", DateFormatUtil.dateToUTC(Date(cal.timeInMillis))!!.time.toString())

                    val datePicker = MaterialDatePicker.Builder.datePicker()
                        .setTitleText(getString(R.string.select_date_all_caps))
                        .setSelection(DateFormatUtil.dateToUTC(Date(cal.timeInMillis))!!.time)
                        .build()

                    datePicker.addOnPositiveButtonClickListener {
                        endDate = DateFormatUtil.longToString(it, "dd MMM yyyy")!!

                        val picker = MaterialTimePicker.Builder()
                            .setTimeFormat(TimeFormat.CLOCK_24H)
                            .setTitleText(getString(R.string.select_date_all_caps))
                            .setHour(cal.get(Calendar.HOUR_OF_DAY))
                            .setMinute(cal.get(Calendar.MINUTE))
                            .build()
                        picker.addOnPositiveButtonClickListener {
                            val hourPick = picker.hour
                            val minPick = picker.minute
                            val timeForServer =
                                "${if (hourPick < 10) "0$hourPick" else "$hourPick"}:${if (minPick < 10) "0$minPick" else "$minPick"}"
                            endDate = "$endDate $timeForServer"
                            etEndDate.setText(endDate)
                            checkValidInput()
                        }

                        picker.addOnNegativeButtonClickListener {
                            endDate = etEndDate.text.toString()
                            checkValidInput()
                        }
                        picker.show(supportFragmentManager, picker.tag)

                    }

                    datePicker.show(supportFragmentManager, datePicker.tag)
                }
            }
        }

        etNote.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit to the note re-runs validation.
                checkValidInput()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        etTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit to the title re-runs validation.
                checkValidInput()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        btSubmit.setSafeOnClickListener {
            prepareCreateTask()
        }
        btnCancel.setSafeOnClickListener { finish() }
        initRecycler()



        getAllLabel()

        loadData()
        tvPaserta.setSafeOnClickListener {
            showDialogFriend()

        }
        btnAddMember.setSafeOnClickListener {
            showDialogFriend()
        }
        addMemberCard.setSafeOnClickListener {
            // Only this entry point refreshes the friend list before the dialog opens.
            updateFriendList()
            showDialogFriend()
        }
        // Upload goes through a permission check first, with request code 1.
        btUploadFile.setSafeOnClickListener { checkUserPermission(1) }

        btnCreateNewTags.setSafeOnClickListener {
            showDialogAddNewLabel()
        }

        // Edit mode comes from the intent; taskId falls back to 0 when the extra is absent. This
        // runs after loadData(), so isEdit and idTask still hold their defaults while loadData()
        // runs.
        if (intent.getBooleanExtra("isEdit", false)) {
            isEdit = true
            idTask = intent.getIntExtra("taskId", 0)
            tvToolbarTitle.text = getString(R.string.edit_task)
        } else {
            isEdit = false
            tvToolbarTitle.text = getString(R.string.create_task)
        }

    }

}

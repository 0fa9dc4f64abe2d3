package com.valrito.lite.todo

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.calender.adapter.FriendAdapter
import com.valrito.lite.direktori.adapter.DirectoryAdapter
import com.valrito.lite.direktori.model.Employees
import com.valrito.lite.direktori.model.ResponseDirectory
import com.valrito.lite.direktori.view.DirectoryView
import com.valrito.lite.todo.adapter.AssigneeAddAdapter
import com.valrito.lite.todo.adapter.AttachmentAdapter
import com.valrito.lite.todo.adapter.TagAdapter
import com.valrito.lite.todo.model.DetailTask
import com.valrito.lite.todo.model.LabelDetail
import com.valrito.lite.todo.model.ResponseCreateTask
import com.valrito.lite.todo.model.ResponseEditTask
import com.valrito.lite.todo.presenter.DetailTaskPresenter
import com.valrito.lite.todo.view.CreateTaskView
import com.valrito.lite.todo.view.DetailTaskView
import com.valrito.lite.todo.view.LabelTaskView
import com.valrito.lite.todo.view.UploadFileTaskView
import com.valrito.lite.utils.AlarmReceiver
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.DateTimePickerFragment
import com.valrito.lite.utils.FilePickerFragment
import com.google.android.material.textfield.TextInputEditText
import java.util.concurrent.TimeUnit

/**
 * Screen for creating or editing a task: attendee and directory list handling,
 * task details population, date and reminder settings, and the success
 * responses for creating or editing a task.
 */
class CreateTaskActivity : BaseActivity(), DirectoryView, CreateTaskView,
    DetailTaskView, LabelTaskView, UploadFileTaskView, AttachmentAdapter.AttachmentItemView,
    DateTimePickerFragment.DateTimePickerListener, FilePickerFragment.FilePickerListener {

    private var idTask: Int = 0
    private var isEdit: Boolean = false

    //For date & reminder
    var isStartDateReminderOn = false
    var isEndDateReminderOn = false
    var startPosSpinReminder: Int = 0
    var endPosSpinReminder: Int = 0
    private var startDate = ""
    private var endDate = ""

    // Adapter Peserta (member)
    private var friendAdapter: FriendAdapter? = null
    private var directoryAdapter: DirectoryAdapter? = null
    private var pesertaAddAdapter: AssigneeAddAdapter? = null
    private var mateIdList = mutableListOf<Int>()

    // Directory paging
    private var employees: List<Employees?>? = emptyList()
    private var offset = 0
    private var max = 0
    private var maxOffset = 0
    private var limit = 10

    // Tag Adapter
    private var tagAllAdapter: TagAdapter? = null
    private var tagSelectedAdapter: TagAdapter? = null

    private var createdEmpId: Int = 0

    // Reload task detail once the directory has loaded
    private var isRefresh: Boolean = false

    // For detail task
    private var detailTaskPresenter: DetailTaskPresenter? = null

    //For Task Type
    private var taskType = 0

    //For file
    private var attachmentAdapter: AttachmentAdapter? = null
    /**
     * pathUrls holds attachment paths, including those loaded from an existing task.
     */
    private var pathUrls: MutableList<String>? = ArrayList()

    /**
     * Rebuilds mateIdList from the assignee adapter, clearing it first so ids are not doubled.
     * Every assignee must have a non-null id.
     */
    fun setPeserta() {
        if (mateIdList.size > 0) mateIdList.clear()
        for (employees: Employees in pesertaAddAdapter!!.list) {
            mateIdList.add(employees.id!!)
        }
    }

    fun initDetail(detail: DetailTask) {
        // listEmp, listLabel, taskStartDate and taskEndDate must be non-null, or this throws.
        if (detail.listEmp!!.size > 0) {
            pesertaAddAdapter!!.addAll(detail.listEmp!!)
            friendAdapter!!.addAll(detail.listEmp!!)
            // MutableList.remove matches by equals, so a selected employee leaves the directory
            // list only if it equals the directory entry.
            for (employees: Employees in friendAdapter!!.list) {
                directoryAdapter!!.list.remove(employees)
            }
            checkIsTimeToWeight()
            taskType = 2
        } else {
            // A task with no listEmp gets the creator as its only participant, built from the
            // owner fields, and taskType 1. A task with listed members gets taskType 2.
            val list = mutableListOf<Employees?>()
            val employees = Employees()
            // createdEmpId is set only when the task has no listed members.
            createdEmpId = (detail.ownEmpId)!!
            employees.id = detail.ownEmpId
            employees.name = detail.createdUser
            employees.photo = detail.empPhoto
            employees.empGender = detail.empGender
            list.add(employees)
            pesertaAddAdapter!!.addAll(list)
            friendAdapter!!.addAll(list)
            for (employees: Employees in friendAdapter!!.list) {
                directoryAdapter!!.list.remove(employees)
            }
            checkIsTimeToWeight()
            taskType = 1
        }
        setPeserta()
        if (pesertaAddAdapter!!.list.size > 0) {
            findViewById<TextView>(R.id.btnAddMember).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llMember).visibility = View.VISIBLE
        }
        findViewById<EditText>(R.id.etTitle).setText(detail.taskTitle)
        // Each label moves from the full list to the selected list and is flagged selected. Both
        // adapters are refreshed once, after the loop.
        for (label: LabelDetail in detail.listLabel!!) {
            tagAllAdapter!!.list.remove(label)
            label.selected = true
            tagSelectedAdapter!!.list.add(label)
        }
        tagSelectedAdapter!!.notifyDataSetChanged()
        tagAllAdapter!!.notifyDataSetChanged()
        findViewById<EditText>(R.id.etNote).setText(detail.taskNotes)
        startDate = DateFormatUtil.setupDateFormUtc(detail.taskStartDate!!)
        endDate = DateFormatUtil.setupDateFormUtc(detail.taskEndDate!!)
        findViewById<TextInputEditText>(R.id.etStartDate).setText(startDate)
        findViewById<TextInputEditText>(R.id.etEndDate).setText(endDate)
        if (detail.taskFiles != null && detail.taskFiles!!.size > 0) {
            findViewById<RecyclerView>(R.id.rvAttachment).visibility = View.VISIBLE
            // Existing file paths are kept in pathUrls as well as shown in the adapter.
            pathUrls!!.addAll(detail.taskFiles!!)
            attachmentAdapter!!.addAll(detail.taskFiles!!)
        } else {
            findViewById<RecyclerView>(R.id.rvAttachment).visibility = View.GONE
        }
        checkValidInput()
    }

    override fun onSubmitDateTime(viewId: Int, dateTime: String, isReminderOn: Boolean, posSpinReminder: Int) {
        when (viewId) {
            com.prineria.worxspace.R.id.etEndDate -> {
                endDate = dateTime
                findViewById<TextInputEditText>(R.id.etEndDate).setText(dateTime)
                isEndDateReminderOn = isReminderOn
                endPosSpinReminder = posSpinReminder
                checkValidInput()
            }
            com.prineria.worxspace.R.id.etStartDate -> {
                startDate = dateTime
                findViewById<TextInputEditText>(R.id.etStartDate).setText(dateTime)
                // A new start date blanks the end date field, so the end date has to be picked
                // again.
                findViewById<TextInputEditText>(R.id.etEndDate).setText("")
                isStartDateReminderOn = isReminderOn
                startPosSpinReminder = posSpinReminder
                checkValidInput()
            }
        }

    }

    // Reminder time: 1 = 5 minutes before, 2 = 15 minutes, 3 = 30 minutes, 4 = 1 hour;
    // any other option keeps the given time
    fun calculateMilisForReminder(dateTime: String, pos: Int): Long {
        // The text must parse as "dd MMM yyyy HH:mm", or the !! throws. For example, 09:00 with
        // option 2 gives 08:45.
        var result = DateFormatUtil.stringToLong(dateTime, "dd MMM yyyy HH:mm")!!
        when (pos) {
            1 -> {
                result -= TimeUnit.MINUTES.toMillis(5)
            }
            2 -> {
                result -= TimeUnit.MINUTES.toMillis(15)
            }
            3 -> {
                result -= TimeUnit.MINUTES.toMillis(30)
            }
            4 -> {
                result -= TimeUnit.HOURS.toMillis(1)
            }
            0 -> {
                return result
            }
        }
        return result
    }

    // Schedules a reminder unless option 0 (no reminder) is selected
    fun setAlarm(dateTime: String, pos: Int, id: Int, title: String, msg: String) {
        // The time is worked out even for option 0, but it is only scheduled for other options.
        val result = calculateMilisForReminder(dateTime, pos)
        if (pos != 0) {
            AlarmReceiver().setReminderTask(this, result, id, title, msg)
        }
    }

    //callback success directory
    override fun onSuccessDirectory(responseDirectory: ResponseDirectory) {
        // The first page moves offset to limit + 1 and later pages add limit, so with limit 10 the
        // offset runs 0, 11, 21, 31; maxOffset is total - 1.
        max = responseDirectory.dataDirectory!!.total!!
        maxOffset = max - 1

        if (offset == 0) {
            offset = limit + 1
        } else {
            offset += limit
        }
        employees = responseDirectory.dataDirectory!!.employees
        // Employees already in friendAdapter are matched by id and left out of the directory. When
        // nobody is selected yet, the whole page is added.
        if (friendAdapter!!.list.isNotEmpty()) {
            for (employees in responseDirectory.dataDirectory!!.employees?.filterNotNull().orEmpty()) {
                var isNewData = true
                for (selectedemployees in friendAdapter!!.list) {
                    if (employees.id == selectedemployees.id) {
                        isNewData = false
                    }
                }
                if (isNewData) {
                    directoryAdapter!!.add(employees)
                }
            }
        } else {
            directoryAdapter!!.addAll(responseDirectory.dataDirectory!!.employees?.filterNotNull().orEmpty())
        }
        directoryAdapter!!.filterDirectory(1)
        // In edit mode the task detail is fetched only after a directory page has arrived, so
        // initDetail can take the selected people out of the directory list. Clearing isRefresh
        // stops later pages from fetching the detail again.
        if (isEdit && isRefresh) {
            val params = HashMap<String, Any?>()
            params["task_id"] = idTask
            detailTaskPresenter!!.getDetailTask(sessionManager!!.token!!, params)
            isRefresh = false
        }
    }

    //callback error directory
    override fun onErrorDirectory(msg: String) {
        showInfoNew(getString(R.string.create_task), msg, true, false, true, null);
    }

    //callback success create task
    override fun onSuccessCreate(responseCreateTask: ResponseCreateTask) {
        Log.d("KENALOG", "success create task $responseCreateTask")
        val note: String
        // Notes longer than 20 characters are cut to their first 20 plus "...". A 25-character
        // note therefore shows 20 characters and the ellipsis.
        note =
            if (findViewById<EditText>(R.id.etNote).text.length > 20) findViewById<EditText>(R.id.etNote).text.toString()
                .substring(
                    0,
                    20
                ) + "..." else findViewById<EditText>(R.id.etNote).text.toString()
        //Set Alarm When ON
        if (isStartDateReminderOn) {
            // The alarm id is taskId + 1, the same formula used after an edit. Only the start-date
            // reminder is scheduled here.
            setAlarm(
                findViewById<TextInputEditText>(R.id.etStartDate).text.toString(), startPosSpinReminder,
                (responseCreateTask.data!!.taskId!! + 1), resources.getString(R.string.notif_title_start),
                note
            )
        }

        val message = if (responseCreateTask.messages!!.size == 1) {
            responseCreateTask.messages!![0]!!
        } else {
            var message = ""
            for (msg in responseCreateTask.messages!!) {
                message += "&#8226; $msg<br/>"
            }
            message
        }
        showInfoNew(
                getString(R.string.create_task),
                getString(R.string.task_creation_success),
                true,
                false,
                true,
                Intent(this, MainActivity::class.java)
                        .putExtra("tabMain", 3)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            );
    }

    //callback success edit task
    override fun onSuccessEdit(responseEditTask: ResponseEditTask) {
        Log.d("KENALOG", "success edit task $responseEditTask")
        val note: String
        // The same 20-character truncation as after creation.
        note =
            if (findViewById<EditText>(R.id.etNote).text.length > 20) findViewById<EditText>(R.id.etNote).text.toString()
                .substring(
                    0,
                    20
                ) + "..." else findViewById<EditText>(R.id.etNote).text.toString()

        Log.e("LOG", note)
        //Set Alarm When ON
        if (isStartDateReminderOn) {
            // Edits schedule the start reminder with the same taskId + 1 id.
            setAlarm(
                findViewById<TextInputEditText>(R.id.etStartDate).text.toString(), startPosSpinReminder,
                (responseEditTask.data!!.taskId!! + 1), resources.getString(R.string.notif_title_start),
                note
            )
        }

        val message = if (responseEditTask.messages!!.size == 1) {
            responseEditTask.messages!![0]!!
        } else {
            var message = ""
            for (msg in responseEditTask.messages!!) {
                message += "&#8226; $msg<br/>"
            }
            message
        }

        showInfoNew(
                getString(R.string.edit_task),
                getString(R.string.task_update_success),
                true,
                false,
                true,
                Intent(this, MainActivity::class.java)
                        .putExtra("tabMain", 3)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        );
    }
}

package com.valrito.lite.todo

import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.direktori.presenter.DirectoryPresenter
import com.valrito.lite.direktori.view.DirectoryView
import com.valrito.lite.todo.adapter.AssigneeAddAdapter
import com.valrito.lite.todo.adapter.AttachmentAdapter
import com.valrito.lite.todo.adapter.TagAdapter
import com.valrito.lite.todo.model.CreateTask
import com.valrito.lite.todo.model.EditTask
import com.valrito.lite.todo.presenter.CreateTaskPresenter
import com.valrito.lite.todo.view.CreateTaskView
import com.valrito.lite.todo.view.DetailTaskView
import com.valrito.lite.todo.view.LabelTaskView
import com.valrito.lite.todo.view.UploadFileTaskView
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.DateTimePickerFragment
import com.valrito.lite.utils.FilePickerFragment

class CreateTaskActivity : BaseActivity(), DirectoryView, CreateTaskView, DetailTaskView,
    LabelTaskView, UploadFileTaskView, AttachmentAdapter.AttachmentItemView,
    DateTimePickerFragment.DateTimePickerListener,
    FilePickerFragment.FilePickerListener {

    private var tagSelectedAdapter: TagAdapter? = null
    private var pesertaAddAdapter: AssigneeAddAdapter? = null
    private var directoryPresenter: DirectoryPresenter? = null
    private var createTaskPresenter: CreateTaskPresenter? = null

    private var limit = 10
    private var searchValue = ""
    private var startDate = ""
    private var endDate = ""
    private var mateIdList = mutableListOf<Int>()
    private var createdEmpId: Int = 0
    private var isEdit: Boolean = false
    private var idTask: Int = 0
    private var taskType = 0 //1 for own 2 for mate only
    private var isStartDateReminderOn: Boolean = false
    private var isEndDateReminderOn: Boolean = false
    private var offset = 0;
    private lateinit var pathUrls: List<String>
    private var startPosSpinReminder = 0
    private var endPosSpinReminder = 0

    private fun prepareCreateTask() {
        Log.e("CHECK", "ini type task $taskType")
        // The task is built and sent only when at least one assignee has been added. Otherwise an
        // info message is shown and nothing is submitted.
        if (pesertaAddAdapter!!.itemCount > 0) {
            if (isEdit) {
                // When editing, the task type is recomputed from the current selection only if the
                // signed-in employee created the task. For anyone else, the type loaded with the
                // task is kept.
                if (taskType != checkTaskType() && createdEmpId == getSessionManager()!!.empId) taskType =
                    checkTaskType()
                val task = EditTask()
                task.taskId = idTask
                // Only types 1 and 2 are mapped. Any other value leaves taskType unset, and
                // taskUser is filled only for "MATE".
                when (taskType) {
                    1 -> task.taskType = "OWN"
                    2 -> {
                        task.taskType = "MATE"
                        task.taskUser = mateIdList;
                    }
                }
                task.taskTitle = findViewById<EditText>(R.id.etTitle).text.toString()
                tagSelectedAdapter!!.getList().forEach {
                    // Every selected tag must carry a labelId, or the !! throws while the task is
                    // being built.
                    task.taskLabelId.add(it.labelId!!)
                }
                // The dates are held in the display pattern "dd MMMM yyyy HH:mm" and sent as
                // "yyyy-MM-dd HH:mm:ss". Seconds are absent from the display pattern.
                task.taskStartDate = DateFormatUtil.formatDisplay(
                    startDate,
                    "dd MMMM yyyy HH:mm",
                    "yyyy-MM-dd HH:mm:ss"
                )
                task.taskEndDate = DateFormatUtil.formatDisplay(
                    endDate,
                    "dd MMMM yyyy HH:mm",
                    "yyyy-MM-dd HH:mm:ss"
                )
                task.taskIsReminderStart = if (isStartDateReminderOn) 1 else 0
                task.taskIsReminderEnd = if (isEndDateReminderOn) 1 else 0
                // Both reminder times are computed and sent even when their flags are off. The 1/0
                // flags tell the receiver whether each reminder applies.
                task.taskReminderStart =
                    DateFormatUtil.longToString(
                        calculateMilisForReminder(startDate, startPosSpinReminder),
                        "yyyy-MM-dd HH:mm:ss"
                    )
                task.taskReminderEnd =
                    DateFormatUtil.longToString(
                        calculateMilisForReminder(endDate, endPosSpinReminder),
                        "yyyy-MM-dd HH:mm:ss"
                    )
                task.taskNotes = findViewById<EditText>(R.id.etNote).text.toString()

                // pathUrls is lateinit, so it must be assigned before submitting, or reading it
                // throws UninitializedPropertyAccessException.
                if (pathUrls.isNotEmpty()) task.taskFiles.addAll(pathUrls)
                createTaskPresenter!!.editTask(getSessionManager()!!.token!!, task)
            } else {
                // A new task always takes its type from the current selection.
                taskType = checkTaskType()
                val task = CreateTask()
                when (taskType) {
                    1 -> {
                        task.taskType = "OWN"
                    }
                    2 -> {
                        task.taskType = "MATE"
                        task.taskUser = mateIdList;
                        Log.e("CHACK", "list id " + mateIdList)
                    }
                }
                task.taskTitle = findViewById<EditText>(R.id.etTitle).text.toString()
                tagSelectedAdapter!!.getList().forEach {
                    task.taskLabelId.add(it.labelId!!)
                }
                task.taskStartDate = DateFormatUtil.formatDisplay(
                    startDate,
                    "dd MMMM yyyy HH:mm",
                    "yyyy-MM-dd HH:mm:ss"
                )
                task.taskEndDate = DateFormatUtil.formatDisplay(
                    endDate,
                    "dd MMMM yyyy HH:mm",
                    "yyyy-MM-dd HH:mm:ss"
                )
                task.taskIsReminderStart = if (isStartDateReminderOn) 1 else 0
                task.taskIsReminderEnd = if (isEndDateReminderOn) 1 else 0
                task.taskReminderStart =
                    DateFormatUtil.longToString(
                        calculateMilisForReminder(startDate, startPosSpinReminder),
                        "yyyy-MM-dd HH:mm:ss"
                    )
                task.taskReminderEnd =
                    DateFormatUtil.longToString(
                        calculateMilisForReminder(endDate, endPosSpinReminder),
                        "yyyy-MM-dd HH:mm:ss"
                    )
                task.taskNotes = findViewById<EditText>(R.id.etNote).text.toString()

                if (pathUrls.isNotEmpty()) task.taskFiles.addAll(pathUrls)

                createTaskPresenter!!.createTask(getSessionManager()!!.token!!, task)
            }
        } else {
            showInfo(getString(R.string.please_add_one_member), false, null)
        }

    }

    private fun loadData() {
        val params = HashMap<String, Any>()
        // The directory is paged: offset is where the page starts, limit (10) is the page size,
        // and keyword filters by searchValue.
        params["offset"] = offset
        params["limit"] = limit
        params["keyword"] = searchValue
        directoryPresenter!!.directoryEmployees(getSessionManager()!!.token!!, params)
    }

    private fun checkValidInput() {
        // Cancel and Submit are enabled together only when both dates, the note and the title are
        // all non-empty. A blank note keeps both disabled.
        if (startDate != "" && endDate != "" && findViewById<EditText>(R.id.etNote).text.toString().isNotEmpty() && findViewById<EditText>(R.id.etTitle).text.toString().isNotEmpty()) {
            findViewById<Button>(R.id.btnCancel).isEnabled = true
            findViewById<Button>(R.id.btSubmit).isEnabled = true
        } else {
            findViewById<Button>(R.id.btnCancel).isEnabled = false
            findViewById<Button>(R.id.btSubmit).isEnabled = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Taps that arrive within the default interval of the last accepted one are dropped and
        // report the item as unhandled.
        if (SystemClock.elapsedRealtime() - getLastTimeClicked() < getDefaultInterval())
            return false
        // The timestamp is recorded before handling, so a second tap during finish() is also
        // dropped.
        setLastTimeClicked(SystemClock.elapsedRealtime())
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun setViewBgColor(view: View, isSelected: Boolean) {
        if (isSelected) {
            view.background =
                resources.getDrawable(R.drawable.bg_field_matt_filled_outline)
        } else {
            view.background = resources.getDrawable(R.drawable.bg_transparant)
        }
    }

    /**
     * All eight views are set to the transparent background, so one can then be marked selected
     * alone.
     */
    fun resetAllViewColor(
        view1: View,
        view2: View,
        view3: View,
        view4: View,
        view5: View,
        view6: View,
        view7: View,
        view8: View
    ) {
        setViewBgColor(view1, false)
        setViewBgColor(view2, false)
        setViewBgColor(view3, false)
        setViewBgColor(view4, false)
        setViewBgColor(view5, false)
        setViewBgColor(view6, false)
        setViewBgColor(view7, false)
        setViewBgColor(view8, false)
    }

    fun setSelectedNewColor(view: ImageView, color: Int) {
        view.setColorFilter(color)
    }
}

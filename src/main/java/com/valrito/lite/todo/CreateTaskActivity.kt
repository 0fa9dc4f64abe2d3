/*
 * Runs the screen for creating a new task or editing an existing one, chosen by the isEdit and
 * taskId intent extras. onCreate wires five presenters, the title, note and date fields, the label
 * rows, the member dialog and the attachment list. Each server reply comes back through a view
 * callback that updates these fields and adapters. The member dialog pages through the employee
 * directory and moves picks into a list that is copied to the assignee row on confirm. In edit
 * mode the first directory reply triggers one detail request that fills the form, and on submit
 * the shared fields become a CreateTask or EditTask.
 */
package com.valrito.lite.todo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.calender.adapter.FriendAdapter
import com.valrito.lite.direktori.adapter.DirectoryAdapter
import com.valrito.lite.direktori.model.Employees
import com.valrito.lite.direktori.model.ResponseDirectory
import com.valrito.lite.direktori.presenter.DirectoryPresenter
import com.valrito.lite.direktori.view.DirectoryView
import com.valrito.lite.todo.adapter.AssigneeAddAdapter
import com.valrito.lite.todo.adapter.AttachmentAdapter
import com.valrito.lite.todo.adapter.TagAdapter
import com.valrito.lite.todo.model.Attachments
import com.valrito.lite.todo.model.CreateTask
import com.valrito.lite.todo.model.DetailTask
import com.valrito.lite.todo.model.EditTask
import com.valrito.lite.todo.model.LabelDetail
import com.valrito.lite.todo.model.ResponseCreateLabel
import com.valrito.lite.todo.model.ResponseCreateTask
import com.valrito.lite.todo.model.ResponseDetailTask
import com.valrito.lite.todo.model.ResponseEditTask
import com.valrito.lite.todo.model.ResponseLabel
import com.valrito.lite.todo.model.ResponseUploadFileTask
import com.valrito.lite.todo.presenter.CreateTaskPresenter
import com.valrito.lite.todo.presenter.DetailTaskPresenter
import com.valrito.lite.todo.presenter.LabelTaskPresenter
import com.valrito.lite.todo.presenter.UploadFileTaskPresenter
import com.valrito.lite.todo.view.CreateTaskView
import com.valrito.lite.todo.view.DetailTaskView
import com.valrito.lite.todo.view.LabelTaskView
import com.valrito.lite.todo.view.UploadFileTaskView
import com.valrito.lite.utils.AlarmReceiver
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.DateTimePickerFragment
import com.valrito.lite.utils.DownloadUtil
import com.valrito.lite.utils.FilePickerFragment
import com.valrito.lite.utils.FileUtil
import com.valrito.lite.utils.SessionManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URLEncoder
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_create_task.*
import okhttp3.MultipartBody

class CreateTaskActivity: BaseActivity(), DirectoryView, CreateTaskView, DetailTaskView, LabelTaskView,
        UploadFileTaskView, AttachmentAdapter.AttachmentItemView, DateTimePickerFragment.DateTimePickerListener,
        FilePickerFragment.FilePickerListener {

    /**
     * Progress dialog built in onCreate. showLoading and dismissLoading both use !! on it, so no
     * presenter call may start before it is assigned.
     */
    private var loading: Dialog? = null

    /**
     * All five presenters share the API service and schedulers from the base activity. Each is
     * attached in onCreate and detached in onDestroy, so a presenter added here needs both steps.
     */
    var labelPresenter: LabelTaskPresenter? = null
    private var createTaskPresenter: CreateTaskPresenter? = null
    private var uploadFileTaskPresenter: UploadFileTaskPresenter? = null
    private var detailTaskPresenter: DetailTaskPresenter? = null
    private var directoryPresenter: DirectoryPresenter? = null

    /**
     * Set from the isEdit intent extra at the end of onCreate. onSuccessDirectory reads it to
     * decide whether to fetch the task detail, and prepareCreateTask reads it to choose between
     * the edit and create requests.
     */
    private var isEdit = false
    /**
     * Id of the task being edited, taken from the taskId extra and 0 when the extra is absent. It
     * is sent as task_id in the detail request and as taskId in EditTask.
     */
    private var idTask = 0


    //For date & reminder
    var isStartDateReminderOn = false
    /**
     * Only onSubmitDateTime turns the end reminder on. The reminder spinner drives the start flag
     * alone. Both flags reach the server as 1 or 0.
     */
    var isEndDateReminderOn = false
    /**
     * Spinner position of the start reminder, used by calculateMilisForReminder as the offset
     * code. Moving the spinner back to 0 turns the start flag off but leaves this value unchanged.
     */
    var startPosSpinReminder: Int = 0
    var endPosSpinReminder: Int = 0
    /**
     * These hold the display value 'dd MMM yyyy HH:mm' once a pick is complete. Between the date
     * picker and the time picker they briefly hold the date part only, and the negative and cancel
     * handlers undo that by reading the field again.
     */
    private var startDate = ""
    private var endDate = ""
    private var adapterSpinReminder: ArrayAdapter<String>? = null

    // Adapter Peserta (member)
    private var friendAdapter: FriendAdapter? = null
    private var directoryAdapter: DirectoryAdapter? = null
    private var pesertaAddAdapter: AssigneeAddAdapter? = null
    /**
     * Employee ids of the assignees. The member dialog adds and removes ids as picks change, and
     * setPeserta rebuilds the list from the assignee row before submit.
     */
    private var mateIdList: MutableList<Int> = ArrayList()
    private var listEmailPar : List<String> = ArrayList()

    //dialog
    private var dialog: Dialog? = null
    /**
     * Search text for the directory. It is sent only while searchModeFriend is true and the text
     * is not blank after trimming.
     */
    private var keywordFriend = ""
    private var searchModeFriend: Boolean = false

    // Directory paging
    private var employees: List<Employees?>? = emptyList()
    /**
     * Paging state for directory requests. offset is the next start index, limit is the page size,
     * max is the total the server reports and maxOffset is max - 1. resetParams puts offset, max
     * and maxOffset back to 0 and empties directoryAdapter.
     */
    private var offset = 0
    private var limit = 10
    private var max = 0
    private var maxOffset = 0
    private var searchValue = ""

    // Tag Adapter
    private var tagAllAdapter: TagAdapter? = null
    private var tagSelectedAdapter: TagAdapter? = null
    private var selectedLabel = LabelDetail()
    lateinit var dialogNewLabel: Dialog

    /**
     * Owner of an edited task that lists no employees, taken from ownEmpId in initDetail. It stays
     * 0 in every other case, so the edit path recomputes taskType only when the session user
     * matches this owner.
     */
    private var createdEmpId: Int = 0

    // Reload task detail once the directory has loaded
    private var isRefresh = true

    //For Task Type
    private var taskType = 0 //1 for own 2 for mate only

    //For file
    private var attachmentAdapter: AttachmentAdapter? = null
    /**
     * Temp file the camera app writes into through FileProvider. It is read back in
     * onActivityResult for CAMERA_PICKER.
     */
    private var photoFile: File? = null
    /**
     * Request codes that onActivityResult uses to tell the camera, image and document pickers
     * apart.
     */
    private val CAMERA_PICKER = 98
    private val FILE_PICKER = 99
    private val DOCUMENT_PICKER = 100
    /**
     * Server file values of the attachments, kept index-aligned with attachmentAdapter's list and
     * sent as taskFiles on submit.
     */
    private var pathUrls: MutableList<String> = mutableListOf()
    private var pathUploads: List<String> = ArrayList()
    private var attchOld = ""
    private var mimeTypePicUpload = arrayOf<String>()
    private var mimeTypeDocUpload =  arrayOf<String>()
    private var urlDownload: String? = null
    /**
     * Local path of the upload in flight. It is set just before prepareUploadFile and cleared by
     * either upload callback. A second pick before the first reply replaces it, so only the latest
     * path is paired with a reply.
     */
    private var currentFilePath: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_task)



        loading = getProgLoading(resources.getString(R.string.process), this)

        dialogNewLabel = Dialog(this)

        // Presenters are created and attached before getAllLabel and loadData further down,
        // because both calls go through them.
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
        // The navigation icon is tinted with SRC_ATOP so the back arrow takes the toolbar text
        // colour, the same colour the title gets.
        toolbar.navigationIcon!!.setColorFilter(
            resources.getColor(R.color.colorToolbarText),
            PorterDuff.Mode.SRC_ATOP
        )
        tvToolbarTitle.setTextColor(resources.getColor(R.color.colorToolbarText))
        //endregion

        etNote.setRawInputType(InputType.TYPE_CLASS_TEXT)


        // initDialog must run before any network reply. dismissLoading reaches into the member
        // dialog's swipe layout, and initListDialogAdapter creates the directoryAdapter and
        // friendAdapter that the directory callback fills.
        initDialog()
        initSpinner()

        // In create mode prepareCreateTask overwrites taskType with checkTaskType(), so there this
        // choice only shows or hides the employee section. In edit mode the chosen value is sent
        // unless the owner recompute applies.
        rgPerson.setOnCheckedChangeListener { group, i -> onRgPersonChecked(group, i) }


        etStartDate.setSafeOnClickListener {

            // MaterialDatePicker works in UTC milliseconds. Today's UTC value is the default
            // selection, and a saved local time is converted with dateToUTC before it is
            // preselected.
            val today = MaterialDatePicker.todayInUtcMilliseconds()


            val cal = Calendar.getInstance()



            // An empty field opens the date picker on today and the time picker with no preset.
            // Otherwise the current value is parsed into cal so both pickers open on it.
            if (etStartDate.text.isNullOrEmpty()) {
                val datePicker = MaterialDatePicker.Builder.datePicker()
                    .setTitleText(getString(R.string.select_date_all_caps))
                    .setSelection(today).build()

                datePicker.addOnPositiveButtonClickListener {
                    // Only the date part is stored here. The time picker's positive button
                    // completes the value.
                    startDate = DateFormatUtil.longToString(it, "dd MMM yyyy")!!

                    val picker = MaterialTimePicker.Builder()
                        .setTimeFormat(TimeFormat.CLOCK_24H)
                        .setTitleText(getString(R.string.select_date_all_caps))
                        .build()

                    picker.addOnPositiveButtonClickListener {
                        val hourPick = picker.hour
                        val minPick = picker.minute
                        // Pads each part to two digits. For example, hour 9 and minute 5 give
                        // '09:05', which is appended to the date to form the display value.
                        val timeForServer =
                            "${if (hourPick < 10) "0$hourPick" else "$hourPick"}:${if (minPick < 10) "0$minPick" else "$minPick"}"
                        startDate = "$startDate $timeForServer"
                        etStartDate.setText(startDate)
                        // Changing the start clears the end field, so the end is picked again
                        // against the new start.
                        etEndDate.setText("")
                        checkValidInput()
                    }

                    // Backing out of the time picker restores startDate from the field, which
                    // drops the date-only value stored above. If the field was never filled,
                    // startDate becomes empty and submit stays disabled.
                    picker.addOnNegativeButtonClickListener {
                        startDate = etStartDate.text.toString()
                        checkValidInput()
                    }
                    picker.addOnCancelListener {
                        startDate = etStartDate.text.toString()
                        checkValidInput()
                    }
                    picker.show(supportFragmentManager, picker.tag)

                }

                datePicker.show(supportFragmentManager, datePicker.tag)
            } else {

                // The field text is parsed with the pattern the pickers write. The resulting local
                // instant is converted to UTC for the date selection, and cal also supplies the
                // preset hour and minute.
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
                    picker.addOnCancelListener {
                        startDate = etStartDate.text.toString()
                        checkValidInput()
                    }
                    picker.show(supportFragmentManager, picker.tag)

                }

                datePicker.show(supportFragmentManager, datePicker.tag)
            }


        }

        etEndDate.setSafeOnClickListener {

            // The start must be chosen first. Until it is, only a message is shown.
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

                // When an end value already exists, both pickers are preset from it through cal.
                // After each pick the flow matches the start field, except that a new end leaves
                // the start untouched.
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
                            endDate = "$endDate $timeForServer"
                            etEndDate.setText(endDate)
                            checkValidInput()
                        }

                        picker.addOnNegativeButtonClickListener {
                            endDate = etEndDate.text.toString()
                            checkValidInput()
                        }
                        picker.addOnCancelListener {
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
                        picker.addOnCancelListener {
                            endDate = etEndDate.text.toString()
                            checkValidInput()
                        }
                        picker.show(supportFragmentManager, picker.tag)

                    }

                    datePicker.show(supportFragmentManager, datePicker.tag)
                }
            }
        }

        // Title and note both run checkValidInput on every change, so the submit button tracks the
        // four required values as the user types.
        etNote.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkValidInput()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        etTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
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



        // Labels and the first directory page are requested at start. In edit mode the directory
        // reply, not this call, leads to the task detail request.
        getAllLabel()

        loadData()
        tvPaserta.setSafeOnClickListener {
            showDialogFriend()

        }
        btnAddMember.setSafeOnClickListener {
            showDialogFriend()
        }
        // Resets the dialog's picked list to the current assignee row, so picks left unconfirmed
        // in an earlier opening are dropped.
        addMemberCard.setSafeOnClickListener {
            updateFriendList()
            showDialogFriend()
        }
        // Action 1 of checkUserPermission opens the file picker once storage permission is held.
        btUploadFile.setSafeOnClickListener { checkUserPermission(1) }

        btnCreateNewTags.setSafeOnClickListener {
            showDialogAddNewLabel()
        }

        // This runs after loadData has been issued. onSuccessDirectory reads isEdit and idTask
        // when the reply arrives, so both must be set before that callback runs.
        if (intent.getBooleanExtra("isEdit", false)) {
            isEdit = true
            idTask = intent.getIntExtra("taskId", 0)
            tvToolbarTitle.text = getString(R.string.edit_task)
        } else {
            isEdit = false
            tvToolbarTitle.text = getString(R.string.create_task)
        }

    }

    //assignment type: self or another person
    private fun onRgPersonChecked(group: RadioGroup, id: Int) {
            // Only the two radio ids are handled. Any other id leaves the employee section and
            // taskType unchanged.
            when(id){
                R.id.rbSamePerson -> {
                    findViewById<LinearLayout>(R.id.llEmployees).visibility = View.GONE
                    taskType = 1 //sendiri
                }
                R.id.rbDifPerson -> {
                    findViewById<LinearLayout>(R.id.llEmployees).visibility = View.VISIBLE
                    taskType = 2 //orang lain
                }
            }
    }

    companion object{
        var etDeadline:EditText? = null
    }

    fun checkTypePresent(taskPresent: Int) {
        if (taskPresent.equals(0)){
            onBackPressed()
        }
    }


    fun onSelectedDateTime(date: Long) {
    }

    fun onCloseDialog() {
    }

    fun loading() {
        Log.d("add_task","loading str!")
        showLoading()
    }

    fun success(result: Employees?) {

    }

    fun success(result: List<Employees?>?) {
        Log.d("list_friend",result.toString())
        friendAdapter!!.list = result as MutableList<Employees>
        friendAdapter!!.notifyDataSetChanged()
    }

    fun backPresentHome(str: String) {
        Log.d("add_task","str: $str")
        findViewById<TextView>(R.id.tvDeadlineWarning).setTextColor(Color.WHITE)

    }
    /**
     * Replaces the dialog's picked list in place with the assignee row's entries. directoryAdapter
     * is not changed here.
     */
    private fun updateFriendList(){
        friendAdapter!!.getList().clear()
        friendAdapter!!.getList().addAll(pesertaAddAdapter!!.getList())
        friendAdapter!!.notifyDataSetChanged()
    }
    private fun getAllLabel() {
        labelPresenter!!.getAllLabelTask(sessionManager!!.getToken()!!)
    }



    private fun initRecycler() {

        // The two TagAdapters work as a pair: a click moves the label to the other list and flips
        // isSelected. prepareCreateTask sends only the ids of the selected list.
        tagSelectedAdapter = TagAdapter(object :TagAdapter.TagsItemTaskView{
            override fun onClickItemLabel(label: LabelDetail) {
                tagSelectedAdapter!!.getList().remove(label)
                label.isSelected = false
                tagAllAdapter!!.getList().add(label)

                tagAllAdapter!!.notifyDataSetChanged()
                tagSelectedAdapter!!.notifyDataSetChanged()
            }
        })
        tagAllAdapter = TagAdapter(object : TagAdapter.TagsItemTaskView{
            override fun onClickItemLabel(label: LabelDetail) {
                tagAllAdapter!!.getList().remove(label)
                label.isSelected = true
                tagSelectedAdapter!!.getList().add(label)
                tagAllAdapter!!.notifyDataSetChanged()
                tagSelectedAdapter!!.notifyDataSetChanged()
            }
        })


        findViewById<RecyclerView>(R.id.rvSelectedLabel).apply {
            layoutManager = LinearLayoutManager(this.context,LinearLayoutManager.HORIZONTAL,false)
            adapter = tagSelectedAdapter
        }
        findViewById<RecyclerView>(R.id.rvAllLabel).apply {
            layoutManager = LinearLayoutManager(this.context,LinearLayoutManager.HORIZONTAL,false)
            adapter = tagAllAdapter
        }

        // Deleting an assignee removes its id from mateIdList and the employee from the dialog's
        // picked list. When the row empties, it switches back to the add button.
        pesertaAddAdapter = AssigneeAddAdapter(false,object :AssigneeAddAdapter.onClickMember{
            override fun onDelete(data: Employees) {

                mateIdList.remove(data.id)

                friendAdapter!!.remove(data)
                friendAdapter!!.notifyDataSetChanged()
                pesertaAddAdapter!!.notifyDataSetChanged()

                if (pesertaAddAdapter!!.getList().size<1){
                    findViewById<TextView>(R.id.btnAddMember).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llMember).visibility = View.GONE
                }
            }
        })
        findViewById<RecyclerView>(R.id.rvAddedMember).apply {
            layoutManager = LinearLayoutManager(this.context,LinearLayoutManager.HORIZONTAL,false)
            adapter = pesertaAddAdapter
        }

        // The attachment list reports item taps and deletes back to this activity through
        // onClickItemAttachment and onClickDeleteItemAttachment.
        attachmentAdapter = AttachmentAdapter(true,this)
        findViewById<RecyclerView>(R.id.rvAttachment).apply {
            layoutManager = LinearLayoutManager(this.context,LinearLayoutManager.VERTICAL,false)
            adapter = attachmentAdapter
        }
    }

    fun hideLoading() {
        dismissLoading()
        Log.d("add_task","hide loading str!")
    }




    fun successLabel(result: MutableList<LabelDetail>?) {

        tagAllAdapter!!.list = result!!
        tagAllAdapter!!.notifyDataSetChanged()
    }

    /**
     * The full URL is the task base URL from SessionManager plus the file name. It is kept in
     * urlDownload for the download that action 2 of checkUserPermission runs.
     */
    fun downloadThumb(data: Attachments) {
        urlDownload = SessionManager.getPref(this)!!.getTaskBaseUrl() + data.fileName
        checkUserPermission(2)
    }

    fun removeFile(data: Attachments) {
        attachmentAdapter!!.remove(data.fileName!!)
        attachmentAdapter!!.notifyDataSetChanged()
    }

    private fun showFilePicker() {
        val filePickerDialog = FilePickerFragment(false, this)
        filePickerDialog.show(supportFragmentManager, filePickerDialog.tag)
    }

    /**
     * Action 1 opens the file picker and action 2 downloads urlDownload. Without storage
     * permission, a permission request is made instead and the action is not run now.
     */
    private fun checkUserPermission(action:Int){
        if (isGrandPermission(getPermissionStorage())) {
            when (action){
                1 -> showFilePicker()
                2 -> DownloadUtil(this).execute(urlDownload)
            }
        } else {
            ActivityCompat.requestPermissions(
                this,
                getPermissionStorage(),
                getPermCodeStorage()
            )
        }
    }
    // Each picked file is posted separately, with the same token.
    fun setFile(data: ArrayList<File>) {
        data.forEach {
            uploadFileTaskPresenter!!.uploadFileTask(sessionManager!!.getToken()!!, FileUtil.createPartFile("file", it.absolutePath))
        }
    }

    /**
     * Derives the type from the assignees: 0 when there are none, 1 when the only id is the
     * session user's, and 2 otherwise. For example, with session id 42, the list [42] gives 1,
     * while [42, 7] and [7] both give 2.
     */
    private fun checkTaskType():Int{
        return if (mateIdList.size>0){
            if (mateIdList.size == 1 && sessionManager!!.getEmpId().toInt().equals(mateIdList[0])){
                1
            }else{
                2
            }
        }else{
            0
        }
    }

    // With more than two friends listed, split the dialog space between both sections by weight
    private fun checkIsTimeToWeight(){
        if (friendAdapter!!.getList().size>2){
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 6F)
            val params1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 4F)
            dialog!!.findViewById<LinearLayout>(R.id.layRemove).layoutParams = params
            dialog!!.findViewById<LinearLayout>(R.id.layDirectory).layoutParams = params1
        }else{
            // With two or fewer picks the selected section only wraps its rows, and the directory
            // fills the rest of the dialog.
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val params1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog!!.findViewById<LinearLayout>(R.id.layRemove).layoutParams = params
            dialog!!.findViewById<LinearLayout>(R.id.layDirectory).layoutParams = params1
        }
    }

    /**
     * The member dialog is built once and reused. showDialogFriend rebinds its listeners every
     * time it opens. The back key cancels it, but a touch outside does not.
     */
    private fun initDialog(){
        dialog = Dialog(this)
        dialog!!.setContentView(R.layout.dialog_add_friend_calender)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.setCancelable(true)
        dialog!!.setCanceledOnTouchOutside(false)
        // The title reads the isEdit extra directly because initDialog runs before onCreate sets
        // the isEdit field.
        if (intent.getBooleanExtra("isEdit", false)){
            dialog!!.findViewById<TextView>(R.id.tvTitleMember).text = resources.getString(R.string.edit_task)
        }else{
            dialog!!.findViewById<TextView>(R.id.tvTitleMember).text = resources.getString(R.string.create_task)
        }
        dialog!!.findViewById<TextView>(R.id.tvTitleSubMember).text = resources.getString(R.string.add_member)
        dialog!!.findViewById<TextView>(R.id.tvSelectedMember).text = resources.getString(R.string.selected_members)
        initListDialogAdapter()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        this.finish()
    }


    private fun initListDialogAdapter() {
        // Picking from the directory closes the search bar and enables the confirm button. It then
        // moves the employee to the picked list and records its id. When fewer than six directory
        // rows remain, the next page is requested so the list stays scrollable.
        directoryAdapter = DirectoryAdapter { item: Employees ->
            dialog!!.findViewById<LinearLayout>(R.id.laySearchDialog).visibility = View.GONE
            dialog!!.findViewById<LinearLayout>(R.id.layToolbar).visibility = View.VISIBLE
            if (!dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).isEnabled) {
                dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).isEnabled = true
                dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).show()
            }

            checkIsTimeToWeight()

            // With the keyword emptied, a later loadDataFriend sends no keyword even while
            // searchModeFriend is still true.
            if (keywordFriend.isNotEmpty()) {
                keywordFriend = ""
            }

            directoryAdapter!!.remove(item)
            friendAdapter!!.add(item)
            mateIdList.add(item.id!!)

            if (directoryAdapter!!.list.size < 6) {
                loadDataFriend()
            }

            friendAdapter!!.filterDirectory(1)

            if (friendAdapter!!.getList().isEmpty()) {
                dialog!!.findViewById<LinearLayout>(R.id.layRemove).visibility = View.GONE
                dialog!!.findViewById<View>(R.id.garisPemisah).visibility = View.GONE
            } else {
                dialog!!.findViewById<LinearLayout>(R.id.layRemove).visibility = View.VISIBLE
                dialog!!.findViewById<View>(R.id.garisPemisah).visibility = View.VISIBLE
            }
        }
        // Removing a pick reverses the move: the employee returns to the directory list and its id
        // leaves mateIdList. An empty picked list hides and disables the confirm button.
        friendAdapter = FriendAdapter { item: Employees ->
            friendAdapter!!.remove(item)
            mateIdList.remove(item.id!!)
            directoryAdapter!!.add(item)

            if (friendAdapter!!.getList().size == 0) {
                dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).isEnabled = false
                dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).hide()
            }

            checkIsTimeToWeight()

            directoryAdapter!!.filterDirectory(1)

            if (friendAdapter!!.getList().isEmpty()) {
                dialog!!.findViewById<LinearLayout>(R.id.layRemove).visibility = View.GONE
                dialog!!.findViewById<View>(R.id.garisPemisah).visibility = View.GONE
            } else {
                dialog!!.findViewById<LinearLayout>(R.id.layRemove).visibility = View.VISIBLE
                dialog!!.findViewById<View>(R.id.garisPemisah).visibility = View.VISIBLE
            }
        }

        // Sets the confirm button's starting state from the picked list's size right after the
        // adapters are created.
        if (friendAdapter!!.getList().size > 0) {
            dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).isEnabled = true
            dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).show()
        } else {
            dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).isEnabled = false
            dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).hide()
        }
    }

    /** Dialog */
    private fun showDialogFriend() {

        // Each opening resets the dialog to its list view, rebinds both adapters and replaces
        // every listener. Without clearOnScrollListeners, repeated openings would stack scroll
        // listeners, and one scroll would fire several page loads.
        if (friendAdapter!!.list.isEmpty()) {
            dialog!!.findViewById<LinearLayout>(R.id.layRemove).setVisibility(View.GONE)
            dialog!!.findViewById<View>(R.id.garisPemisah).setVisibility(View.GONE)
        } else {
            dialog!!.findViewById<LinearLayout>(R.id.layRemove).setVisibility(View.VISIBLE)
            dialog!!.findViewById<View>(R.id.garisPemisah).setVisibility(View.VISIBLE)
        }


        //reset
        dialog!!.findViewById<LinearLayout>(R.id.laySearchDialog).setVisibility(View.GONE)
        dialog!!.findViewById<LinearLayout>(R.id.layToolbar).setVisibility(View.VISIBLE)


        dialog!!.findViewById<RecyclerView>(R.id.rvListFriend).adapter = directoryAdapter
        dialog!!.findViewById<RecyclerView>(R.id.rvRemoveFriend).adapter = friendAdapter
        dialog!!.findViewById<RecyclerView>(R.id.rvListFriend).clearOnScrollListeners()
        dialog!!.findViewById<RecyclerView>(R.id.rvListFriend).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The next page loads only when the list is at its bottom and has stopped
                // scrolling. For example, a total of 25 gives maxOffset 24. After each page the
                // offset is 10, then 20, then 30, and loading stops once it reaches 30.
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (offset < maxOffset) {
                            loadDataFriend()
                        }
                    }
                }
            }
        })
        setSafeOnClickListener(dialog!!.findViewById<ImageView>(R.id.ivSearch)) {
            dialog!!.findViewById<LinearLayout>(R.id.laySearchDialog).setVisibility(View.VISIBLE)
            dialog!!.findViewById<LinearLayout>(R.id.layToolbar).setVisibility(View.GONE)
            dialog!!.findViewById<SearchView>(R.id.svSearchDialog).setQuery("", false)
            dialog!!.findViewById<SearchView>(R.id.svSearchDialog).setFocusable(true)
            dialog!!.findViewById<SearchView>(R.id.svSearchDialog).requestFocusFromTouch()
        }
        // Leaving search turns search mode off, empties the directory and reloads it from offset 0
        // without a keyword.
        setSafeOnClickListener(dialog!!.findViewById<ImageView>(R.id.ivBackDialog)) {
            searchModeFriend = false
            dialog!!.findViewById<LinearLayout>(R.id.laySearchDialog).setVisibility(View.GONE)
            dialog!!.findViewById<LinearLayout>(R.id.layToolbar).setVisibility(View.VISIBLE)
            resetParams()
            loadDataFriend()
        }
        dialog!!.findViewById<SearchView>(R.id.svSearchDialog).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // A submitted query restarts paging at offset 0 and turns search mode on, so the
                // following pages also carry the keyword.
                resetParams()
                keywordFriend = query!!
                searchModeFriend = true
                loadDataFriend()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })
        setSafeOnClickListener(dialog!!.findViewById<ImageView>(R.id.ivClose)) {
            dialog!!.dismiss()
        }
        // Reset empties the picked list and reloads the directory from its first page, then sets
        // the picked section's visibility from the now-empty list.
        setSafeOnClickListener(dialog!!.findViewById<TextView>(R.id.tvReset)) {
            friendAdapter!!.clear()
            resetParams()
            loadDataFriend()
            if (friendAdapter!!.list.isEmpty()) {
                dialog!!.findViewById<LinearLayout>(R.id.layRemove).setVisibility(View.GONE)
                dialog!!.findViewById<View>(R.id.garisPemisah).setVisibility(View.GONE)
            } else {
                dialog!!.findViewById<LinearLayout>(R.id.layRemove).setVisibility(View.VISIBLE)
                dialog!!.findViewById<View>(R.id.garisPemisah).setVisibility(View.VISIBLE)
            }
        }
        // Confirm copies the picked list into the assignee row, replacing what the row held. It
        // does nothing while no one is picked.
        setSafeOnClickListener(dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend)) {
            if (friendAdapter!!.list.size > 0) {
                dialog!!.dismiss()
                findViewById<TextView>(R.id.btnAddMember).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.llMember).setVisibility(View.VISIBLE)
                if (pesertaAddAdapter!!.list.size > 0) {
                    pesertaAddAdapter!!.list.clear()
                }
                pesertaAddAdapter!!.list.addAll(friendAdapter!!.list)
                pesertaAddAdapter!!.notifyDataSetChanged()
            }
        }
        dialog!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.colorPrimary)

        // Pull-to-refresh restarts paging. dismissLoading stops the refresh spinner when the reply
        // arrives.
        dialog!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            resetParams()
            loadDataFriend()
        }

        dialog!!.show()
    }

    /**
     * Position 0 of the reminder list means no reminder. Any other position turns the start
     * reminder on and is stored for calculateMilisForReminder.
     */
    private fun initSpinner() {
        adapterSpinReminder = ArrayAdapter<String>(
            this, R.layout.custom_spinner, R.id.tvSpin,
            resources.getStringArray(R.array.reminder_list_spinner)
        )

        findViewById<Spinner>(R.id.spinReminder).adapter = adapterSpinReminder

        findViewById<Spinner>(R.id.spinReminder).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position > 0) {
                    isStartDateReminderOn = true
                    startPosSpinReminder = position
                } else {
                    isStartDateReminderOn = false
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        findViewById<Spinner>(R.id.spinReminder).setSelection(0)
    }

    // Load Reset Data
    private fun resetParams() {
        // Must run before a fresh loadDataFriend. onSuccessDirectory treats offset 0 as the first
        // page and appends to directoryAdapter, so without this reset the old rows would stay.
        directoryAdapter!!.clear()

        offset = 0
        maxOffset = 0
        max = 0

    }

    // Load Data Friend
    private fun loadDataFriend() {
        // The keyword is URL-encoded as UTF-8. For example, 'ana putri' is sent as 'ana+putri'.
        val params = HashMap<String, Any>()
        params["offset"] = offset
        params["limit"] = limit
        if (searchModeFriend) {
            if ((keywordFriend as CharSequence).trim().toString() != "") {
                params["keyword"] = URLEncoder.encode(keywordFriend, "UTF-8")
            }
        }

        directoryPresenter!!.directoryEmployees(sessionManager!!.getToken()!!, params)
    }

    private fun prepareCreateTask() {
        Log.e("CHECK", "ini type task $taskType")
        // At least one assignee is required. Otherwise a message is shown and no request is sent.
        if (pesertaAddAdapter!!.itemCount > 0) {
            // The ids sent are those of the assignee row, not of picks left in the member dialog.
            setPeserta()
            if (isEdit) {
                // In edit mode the type is recomputed from the assignees only when it differs and
                // the session user is createdEmpId. Otherwise the type set by initDetail or the
                // radio group is kept.
                if (taskType != checkTaskType() && createdEmpId == getSessionManager()!!.empId) taskType =
                    checkTaskType()
                val task = EditTask()
                task.taskId = idTask
                // Only types 1 and 2 set taskType. With 0 the model keeps its own default and gets
                // no user list.
                when (taskType) {
                    1 -> task.taskType = "OWN"
                    2 -> {
                        task.taskType = "MATE"
                        task.taskUser = mateIdList;
                    }
                }
                task.taskTitle = findViewById<EditText>(R.id.etTitle).text.toString()
                tagSelectedAdapter!!.getList().forEach {
                    task.taskLabelId.add(it.labelId!!)
                }
                // Start and end are converted from the display pattern to 'yyyy-MM-dd HH:mm:ss'
                // for the server.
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
                // Reminder times are computed and sent whether or not reminders are on;
                // taskIsReminderStart and taskIsReminderEnd tell the server which ones apply. For
                // example, a start of 10:00 with position 2 gives a reminder at 09:45:00.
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
                createTaskPresenter!!.editTask(getSessionManager()!!.token!!, task)
            } else {
                // For a new task the type always comes from the assignees, so the radio group does
                // not decide it.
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

    /**
     * First directory load at startup. Unlike loadDataFriend, it always includes a keyword entry,
     * which carries searchValue.
     */
    private fun loadData() {
        val params = HashMap<String, Any>()
        params["offset"] = offset
        params["limit"] = limit
        params["keyword"] = searchValue
        directoryPresenter!!.directoryEmployees(getSessionManager()!!.token!!, params)
    }

    /**
     * Cancel and submit are enabled together only when start, end, note and title are all
     * non-empty. If any one is empty, both are disabled.
     */
    private fun checkValidInput() {
        if (startDate != "" && endDate != "" && findViewById<EditText>(R.id.etNote).text.toString().isNotEmpty() && findViewById<EditText>(R.id.etTitle).text.toString().isNotEmpty()) {
            findViewById<Button>(R.id.btnCancel).isEnabled = true
            findViewById<Button>(R.id.btSubmit).isEnabled = true
        } else {
            findViewById<Button>(R.id.btnCancel).isEnabled = false
            findViewById<Button>(R.id.btSubmit).isEnabled = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Debounces menu taps: a tap within the default interval of the previous one is ignored
        // and returns false. Only the home item finishes the activity.
        if (SystemClock.elapsedRealtime() - getLastTimeClicked() < getDefaultInterval())
            return false
        setLastTimeClicked(SystemClock.elapsedRealtime())
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Highlights a colour swatch: the outlined background marks the chosen colour, and the
     * transparent one clears the mark.
     */
    fun setViewBgColor(view: View, isSelected: Boolean) {
        if (isSelected) {
            view.background =
                resources.getDrawable(R.drawable.bg_field_matt_filled_outline)
        } else {
            view.background = resources.getDrawable(R.drawable.bg_transparant)
        }
    }

    /**
     * Clears the highlight on all eight swatches before one is marked, so only one swatch shows as
     * chosen.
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

    fun showDialogAddNewLabel() {
        // setContentView runs on every opening and rebuilds the dialog's views, so the name field
        // and the swatch highlight start fresh each time.
        dialogNewLabel.setContentView(R.layout.dialog_add_new_label)
        dialogNewLabel.window!!.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.colorMonocrome60_80
                )
            )
        )
        dialogNewLabel.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialogNewLabel.setCancelable(true)
        dialogNewLabel.setCanceledOnTouchOutside(false)

        // The colour is sent as a six-digit lowercase hex string with the alpha byte masked off.
        // For example, 0xFF3366CC becomes '#3366cc'. colorLabel1 is used when no swatch is tapped.
        var newColor: String = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel1)))

        val btnAdd: Button = dialogNewLabel.findViewById(R.id.btnAdd)
        val btnCancel: Button = dialogNewLabel.findViewById(R.id.btnCancel)
        val etLabelName: EditText = dialogNewLabel.findViewById(R.id.etLabelName)
        val ivLabelSelectedColor: ImageView = dialogNewLabel.findViewById(R.id.ivLabelSelectedColor)
        val ivLabelColor1: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor1)
        val ivLabelColor2: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor2)
        val ivLabelColor3: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor3)
        val ivLabelColor4: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor4)
        val ivLabelColor5: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor5)
        val ivLabelColor6: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor6)
        val ivLabelColor7: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor7)
        val ivLabelColor8: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor8)

        // Every swatch handler does the same three steps for its own colour: clear all highlights,
        // mark the tapped swatch, and tint the preview while updating newColor.
        ivLabelColor1.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor1, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel1))
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel1)))
        }
        ivLabelColor2.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor2, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel2))
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel2)))
        }
        ivLabelColor3.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor3, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel3))
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel3)))
        }
        ivLabelColor4.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor4, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel4))
            newColor = "2131099773"
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel4)))
        }
        ivLabelColor5.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor5, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel5))
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel5)))
        }
        ivLabelColor6.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor6, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel6))
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel6)))
        }
        ivLabelColor7.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor7, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel7))
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel7)))
        }
        ivLabelColor8.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor8, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel8))
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel8)))
        }

        // The selected colour is read when the add button is clicked, not when the listener is set.
        btnAdd.setSafeOnClickListener { NewLabelSaveListener(etLabelName, newColor, this).invoke(it) }
        btnCancel.setSafeOnClickListener { NewLabelCancelListener(etLabelName, this).invoke(it) }
        dialogNewLabel.show()
    }

    /**
     * Rebuilds mateIdList from the assignee row in row order, so only ids shown in the row are
     * submitted.
     */
    fun setPeserta() {
        if (mateIdList.size > 0) mateIdList.clear()
        for (employees: Employees in pesertaAddAdapter!!.list) {
            mateIdList.add(employees.id!!)
        }
    }

    /**
     * Fills the form from the fetched task. Listed employees go into the assignee row and the
     * picked list, leave the directory list, and set the type to 2. With no listed employees, the
     * owner becomes the single assignee and is recorded in createdEmpId, and the type becomes 1.
     */
    fun initDetail(detail: DetailTask) {
        if (detail.listEmp!!.size > 0) {
            pesertaAddAdapter!!.addAll(detail.listEmp!!)
            friendAdapter!!.addAll(detail.listEmp!!)
            // Removal from the directory list uses List.remove. It matches a row only when
            // Employees equality treats the two objects as the same.
            for (employees: Employees in friendAdapter!!.list) {
                directoryAdapter!!.list.remove(employees)
            }
            checkIsTimeToWeight()
            taskType = 2
        } else {
            val list = mutableListOf<Employees>()
            val employees = Employees()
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
        // mateIdList is rebuilt from the filled assignee row so that submitting without changes
        // sends the same ids.
        setPeserta()
        if (pesertaAddAdapter!!.list.size > 0) {
            findViewById<TextView>(R.id.btnAddMember).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llMember).visibility = View.VISIBLE
        }
        findViewById<EditText>(R.id.etTitle).setText(detail.taskTitle)
        // Each of the task's labels moves from the full list to the selected list. As with
        // employees, removal relies on LabelDetail equality.
        for (label: LabelDetail in detail.listLabel!!) {
            tagAllAdapter!!.list.remove(label)
            label.isSelected = true
            tagSelectedAdapter!!.list.add(label)
        }
        tagSelectedAdapter!!.notifyDataSetChanged()
        tagAllAdapter!!.notifyDataSetChanged()
        findViewById<EditText>(R.id.etNote).setText(detail.taskNotes)
        // setupDateFormUtc converts the server dates into the display form that the pickers and
        // the submit path read.
        startDate = DateFormatUtil.setupDateFormUtc(detail.taskStartDate!!)
        endDate = DateFormatUtil.setupDateFormUtc(detail.taskEndDate!!)
        findViewById<TextInputEditText>(R.id.etStartDate).setText(startDate)
        findViewById<TextInputEditText>(R.id.etEndDate).setText(endDate)
        // Existing files go into pathUrls and the attachment list with the same values. That keeps
        // the two lists index-aligned for deletion.
        if (detail.taskFiles != null && detail.taskFiles!!.size > 0) {
            findViewById<RecyclerView>(R.id.rvAttachment).visibility = View.VISIBLE
            pathUrls!!.addAll(detail.taskFiles!!)
            attachmentAdapter!!.addAll(detail.taskFiles!!)
        } else {
            findViewById<RecyclerView>(R.id.rvAttachment).visibility = View.GONE
        }
        // Run again because setText on title and note fired the watchers while the dates were
        // still empty, which left both buttons disabled.
        checkValidInput()
    }

    /**
     * Callback from DateTimePickerFragment, matched by the field's view id. As with the inline
     * pickers, a new start clears the end field.
     */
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
        // dateTime must match 'dd MMM yyyy HH:mm', and the !! throws if parsing yields null. For
        // example, 10:00 with position 3 gives 09:30, which is 1,800,000 ms earlier.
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
        val result = calculateMilisForReminder(dateTime, pos)
        // The alarm is scheduled under the given id at the offset time. The callers pass the task
        // id plus one.
        if (pos != 0) {
            AlarmReceiver().setReminderTask(this, result, id, title, msg)
        }
    }

    //callback success directory
    override fun onSuccessDirectory(responseDirectory: ResponseDirectory) {
        // The first page moves offset to limit and later pages add limit, so with limit 10 the
        // offset runs 0, 10, 20, 30; maxOffset is total - 1.
        max = responseDirectory.dataDirectory!!.total!!
        maxOffset = max - 1

        if (offset == 0) {
            offset = limit
        } else {
            offset += limit
        }
        employees = responseDirectory.dataDirectory!!.employees
        // employees keeps the raw page. The adapter only receives rows whose id is not already
        // picked, so picked employees are not listed again from this reply.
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
        // In edit mode the first directory reply fetches the task detail, and isRefresh is cleared
        // so later pages do not fetch it again. Because the detail arrives after directory rows
        // exist, initDetail can remove the assignees from them.
        if (isEdit && isRefresh) {
            val params = HashMap<String, Any>()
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
        // The notification text is the note cut to 20 characters plus '...'. For example, a
        // 25-character note shows its first 20 characters and three dots.
        note =
            if (findViewById<EditText>(R.id.etNote).text.length > 20) findViewById<EditText>(R.id.etNote).text.toString()
                .substring(
                    0,
                    20
                ) + "..." else findViewById<EditText>(R.id.etNote).text.toString()
        //Set Alarm When ON
        if (isStartDateReminderOn) {
            // Only the start reminder is scheduled here, from the start field's text, using the
            // new task id plus one as the alarm id. For example, task 41 uses alarm id 42.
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
        // On success the result dialog gets an intent back to MainActivity on tab 3, which clears
        // the activities above it.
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
        note =
            if (findViewById<EditText>(R.id.etNote).text.length > 20) findViewById<EditText>(R.id.etNote).text.toString()
                .substring(
                    0,
                    20
                ) + "..." else findViewById<EditText>(R.id.etNote).text.toString()

        Log.e("LOG", note)
        //Set Alarm When ON
        if (isStartDateReminderOn) {
            // Schedules the start reminder the same way as after create, keyed on the edited
            // task's id plus one.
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

    override fun onUnAuthorize() {

    }

    override fun onErrorCreate(msg: String) {
        Log.d("KENALOG", "error create task $msg")
        // Create failures show a fixed message and only log the server text. Edit failures show
        // the server text to the user.
        showInfoNew(getString(R.string.create_task), getString(R.string.task_creation_failed), false, false, true, null)
    }

    override fun onErrorEdit(msg: String) {
        Log.d("KENALOG", "error edit task $msg")
        showInfoNew(getString(R.string.task_update_failed), msg, false, false, true, null)
    }


    override fun onSuccessDetailTask(responseDetailTask: ResponseDetailTask) {
        initDetail(responseDetailTask.data!!)
    }

    override fun onSuccessGetAllLabelTask(responseLabel: ResponseLabel) {
        // The full label list is replaced only when the reply carries labels. An empty reply
        // leaves the current list as it is.
        if(!responseLabel.data!!.taskLabel.isNullOrEmpty() && responseLabel.data!!.taskLabel!!.size > 0) {
            Log.e("tag","ini isi list label ${responseLabel.data!!.taskLabel!!.size}")
            tagAllAdapter!!.list.clear()
            tagAllAdapter!!.list.addAll(responseLabel.data!!.taskLabel!!)
            tagAllAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * After a label is created, the dialog closes and the full label list is fetched again, so the
     * new label appears among the unselected ones.
     */
    override fun onSuccessCreateLabelTask(responseCreateLabel: ResponseCreateLabel) {
        dialogNewLabel.dismiss()
        labelPresenter!!.getAllLabelTask(sessionManager!!.token!!)
    }

    override fun onErrorTask(msg: String) {
        Log.d("KENALOG", "error detail task $msg")
        showInfoNew("Failed get detail", msg, false, false, false, null)
    }

    override fun onSuccessUploadFileTask(responseUploadFileTask: ResponseUploadFileTask) {
        // pathUrls keeps the file value the server returned, while the attachment adapter keeps
        // the local path. The two lists are filled side by side, one entry per successful upload.
        // An empty currentFilePath means no pick is pending, so nothing is added to either list
        // for that upload.
        if(currentFilePath.length > 0) {
            pathUrls.add(responseUploadFileTask.data!!.file!!)
            attachmentAdapter!!.add(currentFilePath)
        }
        else {
            Log.e("UploadFIle","file path empty: $currentFilePath")
        }

        if(attachmentAdapter!!.itemCount > 0) {
            findViewById<RecyclerView>(R.id.rvAttachment).visibility = View.VISIBLE
        }
        currentFilePath = ""
    }

    override fun onErrorUploadFileTask(msg: String) {
        Log.d("KENALOG", "error upload file task $msg")
        currentFilePath = ""
        showInfo(msg, false, null)
    }

    override fun dismissLoading() {
        loading!!.dismiss()

        // The member dialog's refresh spinner is stopped here too, so any reply ends a
        // pull-to-refresh, not only a directory reply.
        if(dialog!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
            dialog!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }
    }

    override fun showLoading() {
        loading!!.show()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Each presenter attached in onCreate is detached here, in the same set of five.
        directoryPresenter!!.detachView()
        createTaskPresenter!!.detachView()
        detailTaskPresenter!!.detachView()
        labelPresenter!!.detachView()
        uploadFileTaskPresenter!!.detachView()

    }

    private fun prepareUploadFile() {

        // Sends currentFilePath as the multipart part named 'file'. The reply handler pairs the
        // returned server value with this same path.
        val part: MultipartBody.Part = FileUtil.createPartFile("file", currentFilePath)
        Log.e("result file","file path upload: $currentFilePath")
        uploadFileTaskPresenter!!.uploadFileTask(sessionManager!!.token!!, part)

    }

    override fun onFilePickerSelect(type: String) {
        when (type) {
            "kamera" -> {
                // For the camera, the image goes into a new temp jpg shared through the app's
                // FileProvider authority, because EXTRA_OUTPUT takes a content URI the camera app
                // can write to. If no app handles image capture, nothing happens.
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                if (takePictureIntent.resolveActivity(packageManager) != null) {
                    try {
                        photoFile = FileUtil.createTempFile(this, "jpg")
                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                        showInfo(resources.getString(R.string.file_invalid), false, null)
                        return
                    }

                    val photoUri = FileProvider.getUriForFile(
                        this,
                        "${packageName}.fileprovider",
                        photoFile!!
                    )

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)

                    startActivityForResult(takePictureIntent, CAMERA_PICKER)
                }
            }
            "gambar" -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT).apply {

                    // The configured mime list is used when present, with its first entry as the
                    // main type. Otherwise any image type is offered.
                    if(mimeTypePicUpload.isNotEmpty()) {
                        this.type = mimeTypePicUpload[0]
                        val extraMimeTypes = mimeTypePicUpload
                        putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes)
                    }
                    else {
                        this.type = "image/*"
                    }
                    addCategory(Intent.CATEGORY_OPENABLE)
                }
                try {
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), FILE_PICKER)
                } catch (e: Exception) {
                    println("browseClick :$e")
                }
            }
            "dokumen" -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT).apply {

                    // Documents follow the same rule as images, falling back to any application
                    // type when no list is configured.
                    if(mimeTypeDocUpload.isNotEmpty()) {
                        this.type = mimeTypeDocUpload[0]
                        val extraMimeTypes = mimeTypeDocUpload
                        putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes)
                    }
                    else {
                        this.type = "application/*"
                    }
                    addCategory(Intent.CATEGORY_OPENABLE)
                }
                try {
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.upload_file)), DOCUMENT_PICKER)
                } catch (e: Exception) {
                    println("browseClick :$e")
                }
            }
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed picker returns here without an upload or any other change.
        if (resultCode == Activity.RESULT_OK) {

            Log.e("Activity Result", "Request code = $requestCode")
            if (requestCode == CAMERA_PICKER) {
                // Camera photos are compressed before upload, and the compressed file's path
                // becomes currentFilePath.
                val fileCompress = FileUtil.createCompressFile(this, photoFile!!)
                val fileCompressPath = fileCompress.absolutePath
                FileUtil.getSizeFile(fileCompress)


                currentFilePath = fileCompressPath
                Log.e("result file","file path: $fileCompressPath")
                prepareUploadFile()

            } else if (requestCode == FILE_PICKER) {

                if (data?.data != null) {
                    // The picked content is copied into a temp file with the same extension and
                    // then compressed. A missing URI or an unknown extension shows the
                    // invalid-file message instead.
                    val ext = FileUtil.getExtensionFromUri(this, data.data!!)
                    if (ext != null) {


                        var destinationFile: File? = null
                        try {
                            destinationFile = FileUtil.createTempFile(this, ext)
                        } catch (ex: IOException) {
                            // Error occurred while creating the File
                        }
                        // Copy the picked content into the temp file
                        try {
                            val inputStream: InputStream? =
                                contentResolver.openInputStream(data.data!!)
                            inputStream.use {
                            val outputStream = FileOutputStream(destinationFile!!)
                            outputStream.use {

                            val buffer = ByteArray(1024)
                            var bytesRead: Int

                            // Reads in 1024-byte chunks until read returns -1, writing bytesRead
                            // bytes from each chunk.
                            while (inputStream?.read(buffer).also { bytesRead = it!! } != -1) {
                                outputStream.write(buffer, 0, bytesRead)
                            }

                            outputStream.close()
                            inputStream?.close()
                            }
                            }
                        } catch (e: Exception) {
                            // A failed copy returns before the upload and before checkValidInput.
                            showInfo(resources.getString(R.string.file_invalid), false, null)
                            return
                        }


                        val fileCompress = FileUtil.createCompressFile(this, destinationFile!!)
                        val fileCompressPath = fileCompress.absolutePath
                        FileUtil.getSizeFile(fileCompress)


                        currentFilePath = fileCompressPath
                        Log.e("result file","file path: $fileCompressPath")
                        prepareUploadFile()
                    }
                    else {
                        val msg = resources.getString(R.string.file_invalid)
                        showInfo(msg, false, null)
                    }
                }
                else {
                    val msg = resources.getString(R.string.file_invalid)
                    showInfo(msg, false, null)
                }
            } else if (requestCode == DOCUMENT_PICKER) {
                if (data?.data != null) {
                    val ext = FileUtil.getExtensionFromUri(this, data.data!!)
                    if (ext != null) {

                        var destinationFile: File? = null
                        try {
                            destinationFile = FileUtil.createTempFile(this, ext)
                        } catch (ex: IOException) {
                            // Error occurred while creating the File
                        }
                        // Copy the picked content into the temp file
                        try {
                            val inputStream: InputStream? =
                                contentResolver.openInputStream(data.data!!)
                            inputStream.use {
                            val outputStream = FileOutputStream(destinationFile!!)
                            outputStream.use {

                            val buffer = ByteArray(1024)
                            var bytesRead: Int

                            while (inputStream?.read(buffer).also { bytesRead = it!! } != -1) {
                                outputStream.write(buffer, 0, bytesRead)
                            }

                            outputStream.close()
                            inputStream?.close()
                            }
                            }
                        } catch (e: Exception) {
                            showInfo(resources.getString(R.string.file_invalid), false, null)
                            return
                        }
                        // Documents skip compression, so the copied temp file is uploaded as it
                        // is.
                        FileUtil.getSizeFile(destinationFile!!)

                        val fileCompressPath = destinationFile.absolutePath

                        currentFilePath = fileCompressPath
                        Log.e("result file","file path: ${destinationFile.absolutePath}")
                        prepareUploadFile()
                    }
                    else {
                        val msg = resources.getString(R.string.file_invalid)
                        showInfo(msg, false, null)
                    }
                }
                else {
                    val msg = resources.getString(R.string.file_invalid)
                    showInfo(msg, false, null)
                }
            }

            // The buttons are checked again after each successful pick.
            checkValidInput()
        }
    }

    override fun onClickItemAttachment(url: String) {
        // Attachment taps act only in edit mode. Images open full screen, and other types download
        // through action 2.
        if(isEdit) {
            val ext = FileUtil.getExtensionType(url)
            val mimeType = FileUtil.getMimeType(ext!!)
            if(mimeType != null && mimeType.contains("image")) {
                fullImageDialog(url)
            }
            else {
                urlDownload = url
                checkUserPermission(2)
            }
        }
    }

    override fun onClickDeleteItemAttachment(url: String) {
        // The entry at the same position leaves pathUrls (which holds the server's value for it), so
        // the two lists stay in step.
        pathUrls.removeAt(attachmentAdapter!!.list.indexOf(url))
        attachmentAdapter!!.remove(url)
    }

}

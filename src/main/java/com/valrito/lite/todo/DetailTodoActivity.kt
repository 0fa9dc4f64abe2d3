/*
 * Shows one task's detail and lets the user act on it: title, notes, tags, dates, checklist
 * progress, the newest comment, up to three file previews and the assignees. Each server action
 * goes through a presenter that onCreate attaches to this activity and onDestroy detaches, and the
 * result comes back through a view callback. Most success callbacks call requestDetail, which
 * fetches the task again, and initData then redraws the whole screen from the response. Shared
 * state ties the pieces together: taskId and taskEmpIdCreate, the assignee list read by isAllowed,
 * urlBufferComment holding an uploaded file until a comment is sent, and the offset fields that
 * page the employee directory. onCreate must build the member dialog and its two adapters before
 * any response arrives, because initData writes into them.
 */
package com.valrito.lite.todo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.calender.adapter.FriendAdapter
import com.valrito.lite.direktori.DetailDirectoryActivity
import com.valrito.lite.direktori.adapter.DirectoryAdapter
import com.valrito.lite.direktori.model.Employees
import com.valrito.lite.direktori.model.ResponseDirectory
import com.valrito.lite.direktori.presenter.DirectoryPresenter
import com.valrito.lite.direktori.view.DirectoryView
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.todo.adapter.AssigneeAdapter
import com.valrito.lite.todo.adapter.AttachmentAdapter
import com.valrito.lite.todo.adapter.AttachmentMoreAdapter
import com.valrito.lite.todo.adapter.ChecklistAdapter
import com.valrito.lite.todo.adapter.CommentAdapter
import com.valrito.lite.todo.adapter.TagAdapter
import com.valrito.lite.todo.model.ChecklistModel
import com.valrito.lite.todo.model.ChecklistSetupCreateModel
import com.valrito.lite.todo.model.ChecklistSetupUpdateModel
import com.valrito.lite.todo.model.CommentSetupCreateModel
import com.valrito.lite.todo.model.DetailTask
import com.valrito.lite.todo.model.LabelDetail
import com.valrito.lite.todo.model.ResponseAddMember
import com.valrito.lite.todo.model.ResponseCreateChecklist
import com.valrito.lite.todo.model.ResponseCreateComment
import com.valrito.lite.todo.model.ResponseDetailTask
import com.valrito.lite.todo.model.ResponseFinishTask
import com.valrito.lite.todo.model.ResponseUpdateChecklist
import com.valrito.lite.todo.model.ResponseUploadFileTask
import com.valrito.lite.todo.model.TaskDelete
import com.valrito.lite.todo.presenter.AddMemberTaskPresenter
import com.valrito.lite.todo.presenter.ChecklistTaskPresenter
import com.valrito.lite.todo.presenter.CommentTaskPresenter
import com.valrito.lite.todo.presenter.DetailTaskPresenter
import com.valrito.lite.todo.presenter.FinishTaskPresenter
import com.valrito.lite.todo.presenter.UploadFileTaskPresenter
import com.valrito.lite.todo.view.AddMemberView
import com.valrito.lite.todo.view.ChecklistTaskView
import com.valrito.lite.todo.view.CommentTaskView
import com.valrito.lite.todo.view.DetailTaskView
import com.valrito.lite.todo.view.FinishTaskView
import com.valrito.lite.todo.view.UploadFileTaskView
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.DownloadUtil
import com.valrito.lite.utils.FilePickerFragment
import com.valrito.lite.utils.FileUtil
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.android.synthetic.main.activity_detail_todo.*
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DetailTodoActivity : BaseActivity(), DetailTaskView, UpdateTokenView, FinishTaskView,
    ChecklistTaskView, CommentTaskView, UploadFileTaskView, AddMemberView, DirectoryView,
    FilePickerFragment.FilePickerListener {

    private val TAG = "DetailTodoActivity"
    /**
     * Created once in onCreate and reused; showNewChecklistDialog sets its content view again on
     * every call, so each opening gets fresh views and listeners.
     */
    lateinit var dialogNewChecklist: Dialog
    /**
     * Member picker dialog built once by initDialog. checkIsTimeToWeight looks up views inside it,
     * so it must exist before the first initData runs.
     */
    private lateinit var dialogMember: Dialog
    /**
     * Reused confirmation dialog for removing an attachment; its content and listeners are reset
     * each time it opens.
     */
    lateinit var dialogKonfirmasi: Dialog
    /**
     * Each presenter below gets its view in onCreate through attachView and drops it in onDestroy;
     * results come back through the matching on... callbacks of this class.
     */
    private lateinit var updateTokenPresenter: UpdateTokenPresenter
    private lateinit var finishTaskPresenter: FinishTaskPresenter
    lateinit var checklistTaskPresenter: ChecklistTaskPresenter
    private lateinit var commentTaskPresenter: CommentTaskPresenter
    private lateinit var detailTaskPresenter: DetailTaskPresenter
    private lateinit var uploadFileTaskPresenter: UploadFileTaskPresenter
    private lateinit var addMemberTaskPresenter: AddMemberTaskPresenter
    private lateinit var directoryPresenter: DirectoryPresenter
    /**
     * Its list is the source of truth for who is assigned: setPeserta copies ids from it and
     * isAllowed searches it.
     */
    private lateinit var assigneeAdapter: AssigneeAdapter
    private lateinit var checklistAdapter: ChecklistAdapter
    /**
     * Holds only the newest comment of the task; the full list is shown in TaskCommentActivity.
     */
    private lateinit var commentAdapter: CommentAdapter
    /**
     * One shared progress dialog; every presenter toggles it through showLoading and
     * dismissLoading.
     */
    private lateinit var loading: Dialog
    /**
     * Assigned in onFilePickerSelect just before the camera starts and read back in
     * onActivityResult for CAMERA_PICKER; reading it before any camera launch throws because it is
     * lateinit.
     */
    private lateinit var photoFile: File
    /**
     * Employees offered in the member dialog who are not selected yet; initData and the click
     * handlers move people between this and friendAdapter.
     */
    private lateinit var directoryAdapter: DirectoryAdapter
    /**
     * Employees selected in the member dialog; initData seeds it with the current assignees, and
     * checkIsTimeToWeight sizes the dialog by its count.
     */
    private lateinit var friendAdapter: FriendAdapter
    private lateinit var tagAdapter: TagAdapter
    /**
     * Its list backs the three preview slots in initData, read by index 0, 1 and 2, and the delete
     * confirmation removes from it.
     */
    private lateinit var attachmentAdapter: AttachmentAdapter
    /**
     * Holds the same files as attachmentAdapter and is shown in full by showMoreAttachment.
     */
    private lateinit var attacmentMoreAdapter: AttachmentMoreAdapter

    /**
     * Request codes that tell onActivityResult which picker returned; they only need to differ
     * from each other.
     */
    private val CAMERA_PICKER = 0x62
    private val FILE_PICKER = 0x63
    private val DOCUMENT_PICKER = 0x64
    /**
     * Holds at most one path: every picker branch clears it before adding, and prepareUploadFile
     * reads element 0.
     */
    private var pathUploads: MutableList<String> = mutableListOf()
    private var pathUrls: MutableList<String> = mutableListOf()
    private var attchOld: String = ""

    private var mimeTypePicUpload: Array<String> = emptyArray()
    private var mimeTypeDocUpload: Array<String> = emptyArray()
    /**
     * Kept as a string and converted back with toInt for every request, so it must stay numeric;
     * initData overwrites it with the id from the server.
     */
    var taskId = ""
    /**
     * Id of the employee who created the task, used by isAllowed; it stays 0 until the first
     * detail response arrives.
     */
    private var taskEmpIdCreate = 0
    /**
     * Starts from the intent and becomes true after finishing succeeds; onCreateOptionsMenu hides
     * the finish item while it is true.
     */
    private var isFinish = false
    /**
     * Remembers the last non-image file URL that was tapped; the download itself uses the URL
     * passed to checkUserPermission.
     */
    private var urlDownload = ""
    /**
     * URL returned by the last successful upload. It is sent with the next comment and cleared
     * once that comment is created, and stays empty when no file is attached.
     */
    private var urlBufferComment = ""
    /**
     * Paging state for the directory: onSuccessDirectory fills max and maxOffset and advances
     * offset by limit, and resetParams zeroes all three.
     */
    private var max = 0
    private var offset = 0
    private var maxOffset = 0
    private var limit = 500
    /**
     * Search state of the member dialog; loadDataFriend sends keywordFriend only while
     * searchModeFriend is true.
     */
    private var searchModeFriend = false
    private var keywordFriend = ""
    /**
     * Sent as the keyword by loadData, which does not look at the search mode.
     */
    private var searchValue = ""

    /**
     * Ids of the selected members. Dialog clicks add and remove ids, and setPeserta rebuilds the
     * list from the assignees after each detail load.
     */
    private var mateIdList: MutableList<Int> = ArrayList()
    private var listEmailPar: MutableList<String> = ArrayList()
    /**
     * Latest page of employees from the directory response, with null entries dropped.
     */
    private var employees: List<Employees> = listOf()

    /**
     * Sets up the toolbar, dialogs and presenters, then starts the directory load. onResume, which
     * follows, requests the task detail.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_todo)

        loading = getProgLoading(resources.getString(R.string.process), this)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setBackgroundColor(resources.getColor(R.color.colorToolbar))
        val menuIconColor = toolbar.navigationIcon
        // The icon is read only after setDisplayHomeAsUpEnabled(true), which gives the toolbar its
        // up arrow; the !! depends on that order.
        menuIconColor!!.setColorFilter(resources.getColor(R.color.colorToolbarText), PorterDuff.Mode.SRC_ATOP)
        tvToolbarTitle.text = getString(R.string.detail_todo)
        tvToolbarTitle.setTextColor(resources.getColor(R.color.colorToolbarText))

        dialogNewChecklist = Dialog(this)
        dialogKonfirmasi = Dialog(this)

        // All presenters share the API service and the two schedulers from BaseActivity, and each
        // is attached before anything can trigger a request.
        detailTaskPresenter = DetailTaskPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        detailTaskPresenter.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        updateTokenPresenter.attachView(this)

        finishTaskPresenter = FinishTaskPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        finishTaskPresenter.attachView(this)

        checklistTaskPresenter = ChecklistTaskPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        checklistTaskPresenter.attachView(this)

        commentTaskPresenter = CommentTaskPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        commentTaskPresenter.attachView(this)

        uploadFileTaskPresenter = UploadFileTaskPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        uploadFileTaskPresenter.attachView(this)


        addMemberTaskPresenter = AddMemberTaskPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        addMemberTaskPresenter.attachView(this)

        directoryPresenter = DirectoryPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        directoryPresenter.attachView(this)

        // Order matters: taskId must be read first, initDialog creates directoryAdapter and
        // friendAdapter that initData later uses, and initRecycler builds the adapters that
        // loadData's callback chain fills.
        getDataFromIntent()
        initDialog()
        initRecycler()
        loadData()
        initListener()

    }

    /**
     * Wires the checklist button, the comment send and attach icons, and the link to the full
     * comment list.
     */
    private fun initListener() {
        btnAddChecklist.setSafeOnClickListener {
            showNewChecklistDialog()
        }
        ivSendComment.setSafeOnClickListener {
            // An empty comment is ignored. Otherwise the comment is sent with any file uploaded
            // earlier; urlBufferComment is empty when no file was attached, and
            // onSuccessCreateComment clears the input.
            if (edComment.text.toString().isNotEmpty()) {
                Log.e("CHECK", "ini buffer ${urlBufferComment}")
                val commentSetupCreate = CommentSetupCreateModel()
                commentSetupCreate.taskId = taskId.toInt()
                commentSetupCreate.commentNotes = edComment.text.toString()
                commentSetupCreate.commentFile = urlBufferComment
                commentTaskPresenter.createCommentTask(sessionManager!!.getToken()!!, commentSetupCreate)
            }

        }
        ivCommentAttach.setSafeOnClickListener {
            showFilePicker()
        }
        // Shows the send icon while the comment box has text and the attach icon while it is
        // empty, so a file can only be picked before typing starts.
        edComment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    ivSendComment.visibility = View.VISIBLE
                    ivCommentAttach.visibility = View.GONE
                } else {
                    ivSendComment.visibility = View.GONE
                    ivCommentAttach.visibility = View.VISIBLE

                }
            }

        })

        // The detail screen shows only the newest comment, so this opens TaskCommentActivity with
        // the same taskId for the rest.
        tvCommentLainnya.setSafeOnClickListener {
            val intent = Intent(this@DetailTodoActivity, TaskCommentActivity::class.java)
            intent.putExtra("taskId", taskId)
            startActivity(intent)
        }
    }

    /**
     * Builds the adapters with their click handlers and binds them to the screen's lists: tags and
     * assignees scroll horizontally, the checklist and comment vertically.
     */
    private fun initRecycler() {

        // Opens the employee's directory page; the id is passed as a string extra named "data".
        assigneeAdapter = AssigneeAdapter(object : AssigneeAdapter.OnClickAssignee {
            override fun onClickItem(data: Employees) {
                startActivity(
                    Intent(
                        this@DetailTodoActivity,
                        DetailDirectoryActivity::class.java
                    ).putExtra("data", "${data.id}"))
            }
        })

        checklistAdapter = ChecklistAdapter(object : ChecklistAdapter.onClickChecklist {
            // Sends the item's status as the adapter reports it after the toggle; on success,
            // onSuccessEditCheckList reloads the task, so the progress bar and counts are redrawn
            // from server data.
            override fun onChangeCheck(data: ChecklistModel) {
                var checklistSetupUpdate = ChecklistSetupUpdateModel()
                checklistSetupUpdate.taskId = taskId.toInt()
                checklistSetupUpdate.checklistId = data.checklistId
                checklistSetupUpdate.checklistStatus = data.checklistStatus
                checklistTaskPresenter.editChecklistTask(sessionManager!!.getToken()!!, checklistSetupUpdate)
            }
        })

        // Image comments open in the full-screen viewer and document comments go to the download
        // path.
        commentAdapter = CommentAdapter(object : CommentAdapter.onClickItem {
            override fun onClickImage(url: String) {
                fullImageDialog(url)
            }

            override fun onClickDoc(url: String) {
                checkUserPermission(url)
            }

        })

        attachmentAdapter = AttachmentAdapter(
            false,
            object : AttachmentAdapter.AttachmentItemView {
                // The MIME type is derived from the URL's extension; the !! requires an extension.
                // Images open full screen, and every other type, including an unknown one, is
                // downloaded.
                override fun onClickItemAttachment(url: String) {
                    val mime = FileUtil.getMimeType(FileUtil.getExtensionType(url)!!)
                    if (mime != null) {
                        if (mime.contains("image")) {
                            fullImageDialog(url)
                        } else {
                            urlDownload = url
                            checkUserPermission(url)
                        }
                    } else {
                        urlDownload = url
                        checkUserPermission(url)
                    }
                }

                override fun onClickDeleteItemAttachment(url: String) {
                    showKonfirmasiDeleteFileDialog(url)
                }
            })

        attacmentMoreAdapter = AttachmentMoreAdapter(object : AttachmentMoreAdapter.AttachmentItemView {
            // Same routing as the preview adapter: images open full screen, anything else is
            // downloaded after the permission check.
            override fun onClickItemAttachment(url: String) {
                val mime = FileUtil.getMimeType(FileUtil.getExtensionType(url)!!)
                if (mime != null) {
                    if (mime.contains("image")) {
                        fullImageDialog(url)
                    } else {
                        urlDownload = url
                        checkUserPermission(url)
                    }
                } else {
                    urlDownload = url
                    checkUserPermission(url)
                }
            }

        })

        // Tags are shown read-only on the detail screen
        tagAdapter = TagAdapter(object : TagAdapter.TagsItemTaskView {
            override fun onClickItemLabel(data: LabelDetail) {
            }
        })

        // Tags and assignees use horizontal rows; the checklist and comments stack vertically.
        rvTagsDetail.layoutManager = LinearLayoutManager(rvTagsDetail.context, RecyclerView.HORIZONTAL, false)
        rvTagsDetail.adapter = tagAdapter
        rvAssignee.layoutManager = LinearLayoutManager(rvAssignee.context, RecyclerView.HORIZONTAL, false)
        rvAssignee.adapter = assigneeAdapter
        rvChecklist.layoutManager = LinearLayoutManager(rvChecklist.context, RecyclerView.VERTICAL, false)
        rvChecklist.adapter = checklistAdapter
        rvComment.layoutManager = LinearLayoutManager(rvComment.context, RecyclerView.VERTICAL, false)
        rvComment.adapter = commentAdapter
    }

    /**
     * Reads the task id as an int extra and stores its decimal string, so a missing extra yields
     * "0". isFinish defaults to false.
     */
    private fun getDataFromIntent() {
        if (intent.getIntExtra("taskId", 0).toString().isNotEmpty()) {
            Log.e(TAG, "task id = ${intent.getIntExtra("taskId", 0)}")
            taskId = intent.getIntExtra("taskId", 0).toString()
        }
        isFinish = intent.getBooleanExtra("isFinish", false)
    }

    /**
     * Sends task_id as a string; the answer arrives in onSuccessDetailTask, which hands it to
     * initData.
     */
    private fun requestDetail(taskId: String) {
        val params = HashMap<String, Any>()
        params["task_id"] = taskId

        detailTaskPresenter.getDetailTask(sessionManager!!.getToken()!!, params)

    }

    /**
     * Counts items whose status is above 0 and returns the share as a whole percent, rounded down.
     * For three items with statuses 1, 0 and 1, total is 2 and 2/3*100 = 66.67 gives 66. With
     * nothing done it returns 0 without dividing. Every status must be non-null because of the !!.
     */
    private fun getPercentageChecklist(data: List<ChecklistModel>): Int {
        var total = 0f
        for (checklist in data) {
            if (checklist.checklistStatus!! > 0) {
                total++
            }
        }
        Log.e("CHECK", "ini check percentage ${(total / data.size) * 100}")
        return if (total > 0f) {
            ((total / data.size) * 100).toInt()
        } else
            total.toInt()
    }

    /**
     * Sets the layout again on each call so the name field starts empty. An empty name keeps the
     * dialog open; otherwise the create request is sent and the dialog closes at once, and
     * onSuccessCreateCheckList reloads the list.
     */
    fun showNewChecklistDialog() {
        dialogNewChecklist.setContentView(R.layout.dialog_add_new_checklist)
        dialogNewChecklist.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialogNewChecklist.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialogNewChecklist.setCancelable(true)
        dialogNewChecklist.setCanceledOnTouchOutside(false)

        val btnAdd = dialogNewChecklist.findViewById<Button>(R.id.btnAdd)
        val btnCancel = dialogNewChecklist.findViewById<Button>(R.id.btnCancel)
        val etChecklistName = dialogNewChecklist.findViewById<EditText>(R.id.etChecklistName)

        btnAdd.setSafeOnClickListener {
            if (etChecklistName.text.toString().isNotEmpty()) {
                val checklistSetupCreate = ChecklistSetupCreateModel()
                checklistSetupCreate.taskId = taskId.toInt()
                checklistSetupCreate.checklistNotes = etChecklistName.text.toString()
                checklistTaskPresenter.createChecklistTask(sessionManager!!.getToken()!!, checklistSetupCreate)
                dialogNewChecklist.dismiss()
            }
        }

        btnCancel.setSafeOnClickListener {
            dialogNewChecklist.dismiss()
        }

        dialogNewChecklist.show()

    }

    /**
     * Confirming only calls attachmentAdapter.remove(url) and closes the dialog; nothing in this
     * method sends a request.
     */
    fun showKonfirmasiDeleteFileDialog(url: String) {
        dialogKonfirmasi.setContentView(R.layout.dialog_konfirmasi)
        dialogKonfirmasi.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialogKonfirmasi.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialogKonfirmasi.setCancelable(true)
        dialogKonfirmasi.setCanceledOnTouchOutside(false)
        val btAksi = dialogKonfirmasi.findViewById<Button>(R.id.btAksi)
        val btKembali = dialogKonfirmasi.findViewById<Button>(R.id.btKembali)
        val tvMsg = dialogKonfirmasi.findViewById<TextView>(R.id.tvKonfirmasi)
        val ivKonfirmasi = dialogKonfirmasi.findViewById<ImageView>(R.id.ivKonfirmasi)

        ivKonfirmasi.setImageDrawable(resources.getDrawable(R.drawable.ic_alert_error))
        tvMsg.text = "Apakah Anda yakin akan menghapus file?"
        btAksi.setText(R.string.ok)
        btAksi.setSafeOnClickListener {
            attachmentAdapter.remove(url)
            dialogKonfirmasi.dismiss()
        }
        btKembali.setSafeOnClickListener {
            dialogKonfirmasi.dismiss()
        }

        dialogKonfirmasi.show()
    }

    /**
     * Redraws the whole screen from one detail response. It runs after every reload, so each
     * section clears its adapter before refilling it. createdUserId, taskStartDate, taskEndDate,
     * listChecklist, listComment and listEmp are asserted non-null.
     */
    private fun initData(data: DetailTask) {
        // Replaces the intent's id with the server's and stores the creator id that isAllowed
        // compares against.
        taskId = data.taskId.toString()
        taskEmpIdCreate = data.createdUserId!!

        tvTitle.text = if (data.taskTitle.isNullOrEmpty()) "No Title" else data.taskTitle
        tvNote.text = if (data.taskNotes.isNullOrEmpty()) "No Notes" else data.taskNotes

        // A null or empty label list shows the "no tags" text; otherwise the labels replace the
        // adapter's content.
        if (!data.listLabel.isNullOrEmpty()) {
            if (data.listLabel!!.size > 0) {
                if (tagAdapter.list.size > 0) {
                    tagAdapter.list.clear()
                }
                tagAdapter.list.addAll(data.listLabel!!)
                tagAdapter.notifyDataSetChanged()
                tvNoTags.visibility = View.GONE
                rvTagsDetail.visibility = View.VISIBLE
            } else {
                tvNoTags.visibility = View.VISIBLE
                rvTagsDetail.visibility = View.GONE
            }
        } else {
            tvNoTags.visibility = View.VISIBLE
            rvTagsDetail.visibility = View.GONE
        }

        tvCreated.text = "${getString(R.string.create_by)} ${data.empName}"
        // Both dates come from the server in UTC and are formatted by DateFormatUtil for display.
        tvStartDate.text = "${resources.getString(R.string.start_at)} ${DateFormatUtil.setupDateFormUtc(data.taskStartDate!!)}"
        tvFinishDate.text = "${resources.getString(R.string.finish_at)} ${DateFormatUtil.setupDateFormUtc(data.taskEndDate!!)}"

        pbChecklist.progressDrawable.setColorFilter(resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN)

        // The progress bar counts statuses above 0 and the title counts statuses equal to 1.
        // Statuses 1, 0 and 1 give a bar at 66 and the title "Checklist (2/3)".
        if (data.listChecklist!!.size > 0) {
            checklistAdapter.clear()
            pbChecklist.progress = getPercentageChecklist(data.listChecklist!!)
            checklistAdapter.addAll(data.listChecklist!!)
            var jumlahFinish = 0
            for (checklist in checklistAdapter.list) {
                if (checklist.checklistStatus != null) {
                    if (checklist.checklistStatus!! == 1) {
                        jumlahFinish++
                    }
                }
            }
            tvTitleChecklist.text = String.format("Checklist (%s/%s)", jumlahFinish, checklistAdapter.list.size)
            tvNoChecklist.visibility = View.GONE
            rvChecklist.visibility = View.VISIBLE
        } else {
            pbChecklist.progress = 0
            tvNoChecklist.visibility = View.VISIBLE
            rvChecklist.visibility = View.GONE
        }

        // Only the last element, the newest comment, is shown; the "more" link appears when there
        // are at least two.
        if (data.listComment!!.size > 0) {
            commentAdapter.clear()
            commentAdapter.add(data.listComment!!.get(data.listComment!!.size - 1))
            tvNoComment.visibility = View.GONE
            rvComment.visibility = View.VISIBLE
            seperator.visibility = View.GONE
            if (data.listComment!!.size > 1) {
                tvCommentLainnya.visibility = View.VISIBLE
            } else {
                tvCommentLainnya.visibility = View.GONE
            }

        } else {
            tvNoComment.visibility = View.VISIBLE
            rvComment.visibility = View.GONE
            seperator.visibility = View.VISIBLE
        }

        // Fills up to three preview slots from the file list. For each file an image is loaded
        // into ivPrevN and its layOtherN box is hidden; any other file shows its name and
        // downloads on tap. The click handlers read the adapter by index when tapped, not the
        // value captured here.
        if (data.taskFiles != null) {
            if (data.taskFiles!!.size > 0) {
                llAttachment.visibility = View.VISIBLE
                // A reload may bring more or other files than the last one, so the previews start shown.
                for (view in listOf(layFileSecond, layFileThird, layOther1, layOther2, layOther3)) view.visibility = View.VISIBLE
                tvLainnya.visibility = View.GONE
                tvMoreItem.visibility = View.GONE
                if (attachmentAdapter.list.size > 0) {
                    attachmentAdapter.clear()
                }
                attachmentAdapter.addAll(data.taskFiles!!)

                if (attacmentMoreAdapter.list.size > 0) {
                    attacmentMoreAdapter.clear()
                }
                attacmentMoreAdapter.addAll(data.taskFiles!!)

                val gambar1 = attachmentAdapter.list[0]
                // getExtensionType must return a value here; the !! throws on a URL without an
                // extension.
                val mime1 = FileUtil.getMimeType(FileUtil.getExtensionType(gambar1)!!)
                if (mime1 != null) {
                    if (mime1.contains("image")) {
                        layOther1.visibility = View.GONE

                        Glide.with(this)
                            .load(gambar1)
                            .centerCrop()
                            .into(ivPrev1)
                        ivPrev1.setSafeOnClickListener {
                            fullImageDialog(attachmentAdapter.list[0])
                        }


                    } else {
                        tvFileName1.text = getFileNameFromUrl(gambar1)
                        layOther1.setSafeOnClickListener {
                            urlDownload = attachmentAdapter.list[0]
                            checkUserPermission(attachmentAdapter.list[0])
                        }
                    }
                } else {
                    tvFileName1.text = getFileNameFromUrl(gambar1)
                    layOther1.setSafeOnClickListener {
                        urlDownload = attachmentAdapter.list[0]
                        checkUserPermission(attachmentAdapter.list[0])
                    }
                }

                // With two files the third slot is hidden, and tvLainnya and tvMoreItem stay
                // hidden because they are only shown when there are more than three.
                if (attachmentAdapter.list.size < 2) {
                    layFileSecond.visibility = View.GONE
                } else {
                    val gambar2 = attachmentAdapter.list[1]
                    val mime2 = FileUtil.getMimeType(FileUtil.getExtensionType(gambar2)!!)
                    if (mime2 != null) {
                        if (mime2.contains("image")) {
                            layOther2.visibility = View.GONE

                            Glide.with(this)
                                .load(gambar2)
                                .centerCrop()
                                .into(ivPrev2)
                            ivPrev2.setSafeOnClickListener {
                                fullImageDialog(attachmentAdapter.list[1])
                            }


                        } else {
                            tvFileName2.text = getFileNameFromUrl(gambar2)
                            layOther2.setSafeOnClickListener {
                                urlDownload = attachmentAdapter.list[1]
                                checkUserPermission(attachmentAdapter.list[1])
                            }
                        }
                    } else {
                        tvFileName2.text = getFileNameFromUrl(gambar2)
                        layOther2.setSafeOnClickListener {
                            urlDownload = attachmentAdapter.list[1]
                            checkUserPermission(attachmentAdapter.list[1])
                        }
                    }

                }

                if (attachmentAdapter.list.size < 3) {
                    layFileThird.visibility = View.GONE
                } else {
                    val gambar3 = attachmentAdapter.list[2]
                    val mime3 = FileUtil.getMimeType(FileUtil.getExtensionType(gambar3)!!)
                    if (mime3 != null) {
                        if (mime3.contains("image")) {
                            layOther3.visibility = View.GONE

                            Glide.with(this)
                                .load(gambar3)
                                .centerCrop()
                                .into(ivPrev3)
                            ivPrev3.setSafeOnClickListener {
                                fullImageDialog(attachmentAdapter.list[2])
                            }


                        } else {
                            tvFileName3.text = getFileNameFromUrl(gambar3)
                            layOther3.setSafeOnClickListener {
                                urlDownload = attachmentAdapter.list[2]
                                checkUserPermission(attachmentAdapter.list[2])
                            }
                        }
                    } else {
                        tvFileName3.text = getFileNameFromUrl(gambar3)
                        layOther3.setSafeOnClickListener {
                            urlDownload = attachmentAdapter.list[2]
                            checkUserPermission(attachmentAdapter.list[2])
                        }
                    }

                    // Past three files the counter shows how many are not previewed; five files
                    // give "+2", and both views open the full list.
                    if (attachmentAdapter.list.size > 3) {
                        tvLainnya.visibility = View.VISIBLE
                        tvMoreItem.visibility = View.VISIBLE
                        tvMoreItem.text = "+${(attachmentAdapter.list.size - 3)}"
                        tvLainnya.setSafeOnClickListener {
                            showMoreAttachment()
                        }
                        tvMoreItem.setSafeOnClickListener {
                            showMoreAttachment()
                        }

                    }
                }
            } else {
                llAttachment.visibility = View.GONE
            }


        } else {
            llAttachment.visibility = View.GONE
        }

        // Refills the assignees. When the task has none, the creator is shown alone, built from
        // the owner fields. Assignees are merged into friendAdapter by id so reloads do not
        // duplicate them, and then removed from the directory list.
        assigneeAdapter.clear()
        if (data.listEmp!!.size > 0) {
            assigneeAdapter.addAll(data.listEmp!!)

            Log.e("cek", "${assigneeAdapter.itemCount}")

            for (emp in data.listEmp!!) if (friendAdapter.list.none { it.id == emp.id }) friendAdapter.add(emp)
            for (employe in friendAdapter.list) {
                directoryAdapter.list.remove(employe)
            }
            checkIsTimeToWeight()

        } else {
            // Fallback assignee made from the task's owner fields so the list is never empty.
            var employees = ArrayList<Employees>()
            var employe = Employees()
            employe.id = data.ownEmpId
            employe.name = data.createdUser
            employe.photo = data.empPhoto
            employe.empGender = data.empGender
            employees.add(employe)

            assigneeAdapter.addAll(employees)
            for (emp in employees) if (friendAdapter.list.none { it.id == emp.id }) friendAdapter.add(emp)
            for (employe in friendAdapter.list) {
                directoryAdapter.list.remove(employe)
            }
            checkIsTimeToWeight()

        }

        // setPeserta must run after the assignee list is refilled, and isAllowed depends on it
        // too, so these steps keep this order.
        setPeserta()

        // Checklist editing and the add button follow the same rule as the menu: creator or
        // assignee only.
        checklistAdapter.isAllowed = isAllowed()
        checklistAdapter.notifyDataSetChanged()
        btnAddChecklist.visibility = if (!isAllowed()) View.GONE else View.VISIBLE

        // Makes onCreateOptionsMenu run again so the menu reflects the new creator, assignees and
        // finish state.
        invalidateOptionsMenu()
    }

    /**
     * Returns the text after the last slash: "a/b/report.pdf" gives "report.pdf", a string with no
     * slash comes back whole, and a trailing slash gives "".
     */
    private fun getFileNameFromUrl(url: String): String {
        return url.split("/")[url.split("/").size - 1]
    }

    /**
     * Sizes the two panes of the member dialog. Above two selected members the selected pane and
     * the directory share space by weights 6 and 4; otherwise the selected pane wraps its content
     * and the directory fills the rest.
     */
    private fun checkIsTimeToWeight() {
        if (friendAdapter.list.size > 2) {
            val paramTitle = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                6f
            )
            val paramDirectory = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                4f
            )
            dialogMember.findViewById<LinearLayout>(R.id.layRemove).layoutParams = paramTitle
            dialogMember.findViewById<LinearLayout>(R.id.layDirectory).layoutParams = paramDirectory

        } else {
            val paramTitle = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val paramDirectory = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialogMember.findViewById<LinearLayout>(R.id.layRemove).layoutParams = paramTitle
            dialogMember.findViewById<LinearLayout>(R.id.layDirectory).layoutParams = paramDirectory
        }
    }

    /**
     * Builds the member dialog once with its titles and then creates the two adapters it shows;
     * nothing here puts it on screen.
     */
    private fun initDialog() {
        dialogMember = Dialog(this)
        dialogMember.setContentView(R.layout.dialog_add_friend_calender)
        dialogMember.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogMember.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialogMember.setCancelable(true)
        dialogMember.setCanceledOnTouchOutside(false)

        dialogMember.findViewById<TextView>(R.id.tvTitleMember).text = resources.getString(R.string.detail_todo)
        dialogMember.findViewById<TextView>(R.id.tvTitleSubMember).text = resources.getString(R.string.add_member)
        dialogMember.findViewById<TextView>(R.id.tvSelectedMember).text = resources.getString(R.string.selected_members)

        initListDialogAdapter()
    }

    /**
     * The add button starts disabled and is enabled by the first pick, then disabled again when
     * the last selection is removed.
     */
    private fun initListDialogAdapter() {
        dialogMember.findViewById<FloatingActionButton>(R.id.fabAddFriend).isEnabled = false

        directoryAdapter = DirectoryAdapter({
            // Picking moves the employee from the directory to the selected list and records the
            // id. When fewer than six candidates remain, loadData asks for the next page at the
            // current offset.
            if (!dialogMember.findViewById<FloatingActionButton>(R.id.fabAddFriend).isEnabled) {
                dialogMember.findViewById<FloatingActionButton>(R.id.fabAddFriend).isEnabled = true
            }
            checkIsTimeToWeight()
            directoryAdapter.remove(it)
            friendAdapter.add(it)
            mateIdList.add(it.id!!)
            if (directoryAdapter.list.size < 6) {
                loadData()
            }
            friendAdapter.filterDirectory(1)
            if (friendAdapter.list.isEmpty()) {
                dialogMember.findViewById<LinearLayout>(R.id.layRemove).visibility = View.GONE
                dialogMember.findViewById<View>(R.id.garisPemisah).visibility = View.GONE
            } else {
                dialogMember.findViewById<LinearLayout>(R.id.layRemove).visibility = View.VISIBLE
                dialogMember.findViewById<View>(R.id.garisPemisah).visibility = View.VISIBLE
            }
        })
        friendAdapter = FriendAdapter({
            // Removing a selection reverses the pick: the employee goes back to the directory and
            // the id leaves mateIdList.
            friendAdapter.remove(it)
            mateIdList.remove(it.id!!)
            directoryAdapter.add(it)
            if (friendAdapter.list.size == 0) {
                dialogMember.findViewById<FloatingActionButton>(R.id.fabAddFriend).isEnabled = false
            }
            checkIsTimeToWeight()
            directoryAdapter.filterDirectory(1)
            if (friendAdapter.list.isEmpty()) {
                dialogMember.findViewById<LinearLayout>(R.id.layRemove).visibility = View.GONE
                dialogMember.findViewById<View>(R.id.garisPemisah).visibility = View.GONE
            } else {
                dialogMember.findViewById<LinearLayout>(R.id.layRemove).visibility = View.VISIBLE
                dialogMember.findViewById<View>(R.id.garisPemisah).visibility = View.VISIBLE
            }
        })
    }

    /**
     * Binds both adapters to the dialog's lists and wires search, reset, refresh, close and
     * confirm before showing it.
     */
    private fun showDialogFriend() {
        if (friendAdapter.list.isEmpty()) {
            dialogMember.findViewById<LinearLayout>(R.id.layRemove).visibility = View.GONE
            dialogMember.findViewById<View>(R.id.garisPemisah).visibility = View.GONE
        } else {
            dialogMember.findViewById<LinearLayout>(R.id.layRemove).visibility = View.VISIBLE
            dialogMember.findViewById<View>(R.id.garisPemisah).visibility = View.VISIBLE
        }
        dialogMember.findViewById<LinearLayout>(R.id.laySearchDialog).visibility = View.GONE
        dialogMember.findViewById<RecyclerView>(R.id.rvListFriend).adapter = directoryAdapter
        dialogMember.findViewById<RecyclerView>(R.id.rvRemoveFriend).adapter = friendAdapter

        dialogMember.findViewById<RecyclerView>(R.id.rvListFriend)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // Fetches the next page only once scrolling stops at the bottom and offset is
                    // still below maxOffset, the last index reported by the server.
                    if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && offset < maxOffset) {
                        loadDataFriend()
                    }
                }
            })
        dialogMember.findViewById<ImageView>(R.id.ivSearch).setSafeOnClickListener {
            dialogMember.findViewById<LinearLayout>(R.id.laySearchDialog).visibility = View.VISIBLE
            dialogMember.findViewById<LinearLayout>(R.id.layToolbar).visibility = View.GONE
            dialogMember.findViewById<SearchView>(R.id.svSearchDialog).setQuery("", false)
            dialogMember.findViewById<SearchView>(R.id.svSearchDialog).isFocusable = true
            dialogMember.findViewById<SearchView>(R.id.svSearchDialog).requestFocusFromTouch()
        }
        // Leaving search drops the keyword and reloads the directory from the first page.
        dialogMember.findViewById<ImageView>(R.id.ivBackDialog).setSafeOnClickListener {
            searchModeFriend = false

            dialogMember.findViewById<LinearLayout>(R.id.laySearchDialog).visibility = View.GONE
            dialogMember.findViewById<LinearLayout>(R.id.layToolbar).visibility = View.VISIBLE
            resetParams()
            loadDataFriend()
        }
        dialogMember.findViewById<SearchView>(R.id.svSearchDialog)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // A submitted query restarts paging from offset 0 with the keyword; the !!
                // requires a non-null query.
                override fun onQueryTextSubmit(query: String?): Boolean {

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
        dialogMember.findViewById<ImageView>(R.id.ivClose).setSafeOnClickListener {
            dialogMember.dismiss()
        }
        // Clears every selection and reloads the directory, so people taken out of the selection
        // appear in it again.
        dialogMember.findViewById<TextView>(R.id.tvReset).setSafeOnClickListener {
            friendAdapter.clear()
            resetParams()
            loadDataFriend()
            if (friendAdapter.list.isEmpty()) {
                dialogMember.findViewById<LinearLayout>(R.id.layRemove).visibility = View.GONE
                dialogMember.findViewById<View>(R.id.garisPemisah).visibility = View.GONE
            } else {
                dialogMember.findViewById<LinearLayout>(R.id.layRemove).visibility = View.VISIBLE
                dialogMember.findViewById<View>(R.id.garisPemisah).visibility = View.VISIBLE
            }
        }

        // Nothing happens without a selection. Otherwise the dialog closes and the assignee list
        // shown on screen is replaced by the selection.
        dialogMember.findViewById<FloatingActionButton>(R.id.fabAddFriend).setSafeOnClickListener {
            if (friendAdapter.list.size > 0) {
                dialogMember.dismiss()
                if (assigneeAdapter.list.size > 0) {
                    assigneeAdapter.list.clear()
                }
                assigneeAdapter.list.addAll(friendAdapter.list)
                assigneeAdapter.notifyDataSetChanged()

            }
        }


        dialogMember.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setColorSchemeResources(R.color.colorPrimary)
        dialogMember.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setOnRefreshListener {
                resetParams()
                loadDataFriend()
            }

        dialogMember.show()
    }

    /**
     * Empties the directory list and zeroes the paging counters so the next load starts at offset
     * 0.
     */
    private fun resetParams() {
        directoryAdapter.clear()
        offset = 0
        maxOffset = 0
        max = 0
    }

    /**
     * Requests one directory page at the current offset. The keyword is sent only in search mode
     * and only when it is not blank, so a query of spaces lists everyone.
     */
    private fun loadDataFriend() {
        val params = HashMap<String, Any>()
        params["offset"] = offset
        params["limit"] = limit
        if (searchModeFriend) {
            if (keywordFriend.trim() != "") {
                params["keyword"] = keywordFriend
            }
        }

        directoryPresenter.directoryEmployees(sessionManager!!.getToken()!!, params)
    }

    /**
     * Rebuilds mateIdList from the shown assignees; each assignee must have an id because of the
     * !!.
     */
    fun setPeserta() {
        if (mateIdList.size > 0) {
            mateIdList.clear()
        }
        for (employee in assigneeAdapter.list) {
            mateIdList.add(employee.id!!)
        }


    }

    /**
     * Downloads only when storage permission is already granted. Otherwise it only requests the
     * permission, and the file is not downloaded in this call.
     */
    private fun checkUserPermission(url: String) {
        if (isGrandPermission(getPermissionStorage())) {
            DownloadUtil(this).execute(url)
        } else {
            ActivityCompat.requestPermissions(this, getPermissionStorage(), getPermCodeStorage())
        }

    }

    /**
     * True when the signed-in employee created the task or appears among the shown assignees.
     * Before the first detail response, taskEmpIdCreate is 0 and the list is empty, so the result
     * is false unless the session id is 0.
     */
    fun isAllowed(): Boolean {
        Log.e(TAG, "session emp id = ${sessionManager!!.getEmpId()}")
        Log.e(TAG, "detail emp id = ${taskEmpIdCreate}")
        if (sessionManager!!.getEmpId() == taskEmpIdCreate) {
            Log.e(TAG, "session emp id = ${sessionManager!!.getEmpId()}")
            Log.e(TAG, "detail emp id = ${taskEmpIdCreate}")
            return true
        } else {
            for (employe in assigneeAdapter.list) {
                Log.e(TAG, "session emp id = ${sessionManager!!.getEmpId()}")
                Log.e(TAG, "list emp id = ${employe.id}")
                if (sessionManager!!.getEmpId() == employe.id) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Edit and finish are hidden for users who are neither creator nor assignee; finish is also
     * hidden once the task is finished.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_todo_detail, menu)
        val edit = menu!!.findItem(R.id.editTodo)
        val finish = menu.findItem(R.id.finishTodo)
        if (!isAllowed()) {
            edit.isVisible = false
            finish.isVisible = false
        }

        if (isFinish) {
            finish.isVisible = false
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Debounces taps: lastTimeClicked and defaultInterval come from BaseActivity, and a second
        // tap inside the interval is ignored and returns false.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()

        when (item.itemId) {
            // The edit screen gets the id as an int, and onResume reloads this screen when the
            // user returns.
            R.id.editTodo -> {
                if (isAllowed()) {
                    var intent = Intent(this, CreateTaskActivity::class.java)
                    intent.putExtra("isEdit", true)
                    intent.putExtra("taskId", taskId.toInt())
                    startActivity(intent)
                } else {
                    showInfo("Tidak dapat mengubah data", false, null)
                }
            }
            // Sends the finish request with only the task id set; the outcome arrives in
            // onSuccessFinishTask or onErrorTask.
            R.id.finishTodo -> {
                if (isAllowed()) {
                    var finishTask = TaskDelete()
                    finishTask.taskId = taskId.toInt()
                    finishTaskPresenter.finishTask(sessionManager!!.getToken()!!, finishTask)
                }
            }
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Sends the single stored path as a multipart part named "file"; onSuccessUploadFileTask then
     * keeps the returned URL for the next comment.
     */
    private fun prepareUploadFile() {
        val params = FileUtil.createPartFile("file", pathUploads[0])
        Log.e("result file", "file path upload: ${pathUploads[0]}")
        uploadFileTaskPresenter.uploadFileTask(sessionManager!!.getToken()!!, params)
    }

    /**
     * The picker sheet reports the chosen source back through onFilePickerSelect.
     */
    private fun showFilePicker() {
        val sharePicker = FilePickerFragment(false, this)
        sharePicker.show(supportFragmentManager, sharePicker.tag)
    }

    /**
     * Only successful results are handled; a cancelled picker does nothing. Each branch leaves
     * exactly one path in pathUploads and starts the upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            Log.e("Activity Result", "Request code = $requestCode")
            when (requestCode) {
                CAMERA_PICKER -> {
                    // Compresses the photo the camera wrote into photoFile and uploads the
                    // compressed copy.
                    val compressedFile = FileUtil.createCompressFile(this, photoFile)
                    val path = compressedFile.absolutePath
                    FileUtil.getSizeFile(compressedFile)

                    // on single image
                    if (pathUploads.isNotEmpty()) {
                        pathUploads.clear()
                    }
                    pathUploads.add(path)
                    Log.e("result file", "file path: $path")
                    prepareUploadFile()
                }

                FILE_PICKER -> {
                    if (data != null && data.data != null) {
                        // The content URI cannot be uploaded directly, so its bytes are copied
                        // into a temp file with the same extension, compressed, and uploaded. A
                        // missing URI or extension, or a failed copy, shows file_invalid and
                        // stops.
                        val extType = FileUtil.getExtensionFromUri(this, data.data!!)
                        if (extType != null) {
                            var fileSource: File? = null
                            try {
                                fileSource = FileUtil.createTempFile(this, extType)
                            } catch (e1: IOException) {
                                showInfo(resources.getString(R.string.file_invalid), false, null)
                                return
                            }

                            try {
                                contentResolver.openInputStream(data.data!!)!!.use { iStream ->
                                    FileOutputStream(fileSource!!).use { outputStream ->
                                        val buffer = ByteArray(1024)
                                        // Copies in chunks of at most 1024 bytes until read
                                        // returns -1, writing only the bytes read; a 2500-byte
                                        // file is written as 1024, 1024 and 452.
                                        var bytesRead: Int = iStream.read(buffer)
                                        while (bytesRead != -1) {
                                            outputStream.write(buffer, 0, bytesRead)
                                            bytesRead = iStream.read(buffer)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                showInfo(resources.getString(R.string.file_invalid), false, null)
                                return
                            }

                            val comFile = FileUtil.createCompressFile(this, fileSource!!)
                            val path = comFile.absolutePath
                            FileUtil.getSizeFile(comFile)

                            // on single image
                            if (pathUploads.isNotEmpty()) {
                                pathUploads.clear()
                            }

                            pathUploads.add(path)

                            Log.e("result file", "file path: $path")
                            prepareUploadFile()
                        } else {
                            val msg = resources.getString(R.string.file_invalid)
                            showInfo(msg, false, null)
                        }
                    } else {
                        val msg = resources.getString(R.string.file_invalid)
                        showInfo(msg, false, null)
                    }


                }

                DOCUMENT_PICKER -> {
                    if (data != null && data.data != null) {
                        // Same copy as the image branch, but the document is uploaded as copied,
                        // without compression.
                        val extType = FileUtil.getExtensionFromUri(this, data.data!!)
                        if (extType != null) {
                            var fileSource: File? = null
                            try {
                                fileSource = FileUtil.createTempFile(this, extType)
                            } catch (e1: IOException) {

                            }

                            try {
                                contentResolver.openInputStream(data.data!!)!!.use { iStream ->
                                    FileOutputStream(fileSource).use { outputStream ->
                                        val buffer = ByteArray(1024)
                                        var bytesRead: Int = iStream.read(buffer)
                                        while (bytesRead != -1) {
                                            outputStream.write(buffer, 0, bytesRead)
                                            bytesRead = iStream.read(buffer)
                                        }
                                    }
                                }
                            } catch (e: Exception) {

                            }

                            FileUtil.getSizeFile(fileSource!!)

                            // on single image
                            if (pathUploads.isNotEmpty()) {
                                pathUploads.clear()
                            }

                            pathUploads.add(fileSource!!.absolutePath)

                            Log.e("result file", "file path: ${fileSource!!.absolutePath}")
                            prepareUploadFile()
                        } else {
                            val msg = resources.getString(R.string.file_invalid)
                            showInfo(msg, false, null)
                        }
                    } else {
                        val msg = resources.getString(R.string.file_invalid)
                        showInfo(msg, false, null)
                    }


                }


            }
        }
    }

    /**
     * A response without data leaves the screen as it was.
     */
    override fun onSuccessDetailTask(responseDetailTask: ResponseDetailTask) {
        if (responseDetailTask.data != null) {
            initData(responseDetailTask.data!!)

        }
    }

    override fun onSuccessFinishTask(responseFinishTask: ResponseFinishTask) {
        var msg = ""
        // A single message is shown as it is. After the dialog, isFinish is set and the menu is
        // rebuilt so the finish item disappears.
        if (responseFinishTask.messages!!.isNotEmpty()) {
            // Several messages become a bulleted HTML list. For example, ["a", "b"] becomes
            // "&#8226; a<br/>&#8226; b<br/>".
            msg = if (responseFinishTask.messages!!.size == 1) {
                responseFinishTask.messages!![0]
            } else {
                for (m in responseFinishTask.messages!!) {
                    msg += "&#8226; $m<br/>"
                }
                msg
            }


            val topMsg = getString(R.string.task_clear)

            showInfoNew(topMsg, msg, true, false, true, null)
        }
        isFinish = true
        invalidateOptionsMenu()
    }

    /**
     * The dialog's button also closes this activity, as showInfoTaskFinished does.
     */
    override fun onErrorTask(msg: String) {
        showInfoTaskFinished(getString(R.string.task_completed), msg, false, false, true)
    }

    /**
     * Stores the new token with the "Bearer " prefix that later requests send as is.
     */
    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        sessionManager!!.setToken("Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}")

    }

    override fun onErrorUpdate(msg: String) {
        sessionManager!!.clearSession(this)
    }

    /**
     * Both checklist callbacks reload the whole task instead of patching the adapter, so the bar
     * and counts come from the server.
     */
    override fun onSuccessCreateCheckList(responseCreateChecklist: ResponseCreateChecklist) {
        requestDetail(taskId)
    }

    override fun onSuccessEditCheckList(responseUpdateChecklist: ResponseUpdateChecklist) {
        requestDetail(taskId)
    }

    override fun onErrorCreateCheckList(msg: String) {
        showInfoNew(getString(R.string.checklist_create_error), msg, false, false, true, null)
    }

    override fun onErrorEditCheckList(msg: String) {
        showInfoNew(getString(R.string.checklist_edit_error), msg, false, false, true, null)

    }

    /**
     * Clears the input, hides the attachment preview and drops the buffered URL so the next
     * comment does not carry the same file, then reloads.
     */
    override fun onSuccessCreateComment(responseCreateComment: ResponseCreateComment) {
        edComment.setText("")
        llAttachmentComment.visibility = View.GONE
        urlBufferComment = ""
        requestDetail(taskId)
    }

    override fun onErrorCreateComment(msg: String) {
        showInfoNew(getString(R.string.comment_create_error), msg, false, false, true, null)
    }

    override fun onSuccessUploadFileTask(responseUploadFileTask: ResponseUploadFileTask) {
        urlBufferComment = responseUploadFileTask.data!!.file!!
        llAttachmentComment.visibility = View.VISIBLE
        val nameUrl: List<String> = urlBufferComment.split("/")
        Log.e("CHECK", "ini mimetype ${FileUtil.getExtensionType(urlBufferComment)}")
        // Only an extension of exactly "jpg" gets an image preview; "png" or "JPG" shows the file
        // name instead.
        if (FileUtil.getExtensionType(urlBufferComment) == "jpg") {
            Glide.with(this)
                .load(urlBufferComment)
                .centerCrop()
                .into(ivAttachmentPictComment)
            ivAttachmentPictComment.visibility = View.VISIBLE
            tvAttachmentFileComment.visibility = View.GONE
        } else {
            tvAttachmentFileComment.text = nameUrl[nameUrl.size - 1]
            tvAttachmentFileComment.visibility = View.VISIBLE
            ivAttachmentPictComment.visibility = View.GONE
        }
    }

    /**
     * Reloads the task each time the screen becomes visible, including the first start and
     * returning from edit or the comment list.
     */
    override fun onResume() {
        super.onResume()
        requestDetail(taskId)
    }

    override fun onErrorUploadFileTask(msg: String) {
        showInfoNew(getString(R.string.upload_file_failed), msg, false, false, true, null)
    }

    /**
     * Paging rule: maxOffset is the server total minus one, and each page moves offset by limit.
     * With a total of 1200 and limit 500, offset goes 0 → 500 → 1000 → 1500, and scrolling to the
     * bottom keeps loading while offset is below 1199.
     */
    override fun onSuccessDirectory(responseDirectory: ResponseDirectory) {
        max = responseDirectory.dataDirectory!!.total!!

        maxOffset = max - 1
        // Both branches add limit, so each response moves offset forward by one page.
        if (offset == 0) {
            offset += limit

        } else {
            offset += limit
        }
        // A null employee list becomes empty and null entries are dropped.
        employees = responseDirectory.dataDirectory!!.employees?.filterNotNull() ?: listOf()
        // Employees already selected, matched by id, are not added back to the directory.
        if (friendAdapter.list.isNotEmpty()) {

            for (empNet in employees) {
                var add = true
                for (empChoose in friendAdapter.list) {
                    if (empNet.id == empChoose.id) {
                        add = false
                    }
                }
                if (add) {
                    directoryAdapter.add(empNet)
                }
            }

        } else {
            directoryAdapter.addAll(employees)
        }

        directoryAdapter.filterDirectory(1)
        // Every directory page also triggers a task detail reload.
        requestDetail(taskId)


    }

    /**
     * Directory and add-member errors show the create_task title.
     */
    override fun onErrorDirectory(msg: String) {
        showInfoNew(getString(R.string.create_task), msg, true, false, true, null)
    }


    override fun onSuccessAddNewMember(responseAddMember: ResponseAddMember) {
        requestDetail(taskId)
    }

    override fun onErrorAddNewMember(msg: String) {
        showInfoNew(getString(R.string.create_task), msg, true, false, true, null)
    }

    /**
     * Both methods act on the single shared loading dialog from onCreate.
     */
    override fun dismissLoading() {
        loading.dismiss()
    }

    override fun showLoading() {
        loading.show()
    }

    /**
     * An unauthorized response opens the non-cancelable session dialog.
     */
    override fun onUnAuthorize() {
        showUpdateToken(getString(R.string.update_sesi))
    }

    /**
     * Builds a new dialog on each call and renders title and message as HTML, with
     * FROM_HTML_MODE_LEGACY from API 24 and the one-argument form before. Its button closes both
     * the dialog and the activity.
     */
    fun showInfoTaskFinished(title: String, msg: String, isSuccess: Boolean, hideHeader: Boolean, hideImage: Boolean) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_info_new)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val btn = dialog.findViewById(R.id.btInfo) as Button
        val titleTV = dialog.findViewById(R.id.tvHeader) as TextView

        val msgTV = dialog.findViewById(R.id.tvMsg) as TextView
        val img = dialog.findViewById(R.id.ivInfo) as ImageView

        if (isSuccess) {
            img.setImageResource(R.drawable.ic_approved)
        } else {
            img.setImageResource(R.drawable.ic_alert_error)
        }

        if (hideImage)
            img.visibility = View.GONE
        else
            img.visibility = View.VISIBLE

        if (hideHeader)
            titleTV.visibility = View.GONE
        else
            titleTV.visibility = View.VISIBLE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleTV.text = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)
            msgTV.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            titleTV.text = Html.fromHtml(title)
            msgTV.text = Html.fromHtml(msg)
        }
        btn.setSafeOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    /**
     * Cannot be dismissed by back or outside taps; the only way out is its button, which clears
     * the session.
     */
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val img = dialog.findViewById(R.id.ivKonfirmasi) as ImageView
        val tvMsg = dialog.findViewById(R.id.tvKonfirmasi) as TextView
        val btnBack = dialog.findViewById(R.id.btKembali) as Button
        img.setImageResource(R.drawable.ic_alert_error)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMsg.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvMsg.text = Html.fromHtml(msg)
        }

        btnBack.setSafeOnClickListener {
            sessionManager!!.clearSession(this)
        }
        dialog.show()
    }


    /**
     * Detaches each of the eight presenters attached in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        detailTaskPresenter.detachView()
        updateTokenPresenter.detachView()
        finishTaskPresenter.detachView()
        checklistTaskPresenter.detachView()
        commentTaskPresenter.detachView()
        uploadFileTaskPresenter.detachView()
        addMemberTaskPresenter.detachView()
        directoryPresenter.detachView()
    }

    /**
     * Handles the source chosen in the picker sheet. Camera output goes to a temp jpg exposed
     * through FileProvider, whose authority must match the declared provider. Gallery and document
     * picks use ACTION_GET_CONTENT restricted to openable content.
     */
    override fun onFilePickerSelect(type: String) {
        when (type) {
            "kamera" -> {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(packageManager) != null) {
                    // Create the File where the photo should go

                    try {
                        // If the temp file cannot be created, the camera is not started and
                        // nothing is shown.
                        photoFile = FileUtil.createTempFile(this, "jpg")
                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                        return
                    }

                    val photoURI = FileProvider.getUriForFile(this, "${packageName}.fileprovider", photoFile)
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, CAMERA_PICKER)
                }
            }
            "gambar" -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                if (mimeTypePicUpload.isNotEmpty()) {
                    intent.type = mimeTypePicUpload[0]
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypePicUpload)
                } else {
                    intent.type = "image/*"
                }
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                try {
                    // A failure to start the chooser is only printed; the user sees nothing.
                    startActivityForResult(
                        Intent.createChooser(
                            intent, getString(R.string.choose_image)
                        ), FILE_PICKER
                    )
                } catch (ex: Exception) {
                    println("browseClick :" + ex)
                }
            }
            "dokumen" -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                if (mimeTypeDocUpload.isNotEmpty()) {
                    intent.type = mimeTypeDocUpload[0]
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypeDocUpload)
                } else {
                    intent.type = "application/*"
                }
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                try {
                    startActivityForResult(
                        Intent.createChooser(
                            intent, getString(R.string.upload_file)
                        ), DOCUMENT_PICKER
                    )
                } catch (ex: Exception) {
                    println("browseClick :" + ex)
                }
            }
        }
    }

    /**
     * Requests the directory page at the current offset with searchValue as the keyword;
     * onSuccessDirectory fills the member dialog and then reloads the task.
     */
    private fun loadData() {
        val params = HashMap<String, Any>()
        params["offset"] = offset
        params["limit"] = limit
        params["keyword"] = searchValue

        directoryPresenter.directoryEmployees(sessionManager!!.getToken()!!, params)
    }

    /**
     * Builds a new dialog each time and shows attacmentMoreAdapter, which initData filled with
     * every file of the task.
     */
    fun showMoreAttachment() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_attachment_more)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        val rvAttachment = dialog.findViewById(R.id.rvAttachmentAll) as RecyclerView
        val ivBack = dialog.findViewById(R.id.ivBackDialog) as ImageView
        ivBack.setSafeOnClickListener {
            dialog.dismiss()
        }
        rvAttachment.adapter = attacmentMoreAdapter
        dialog.show()
    }


}

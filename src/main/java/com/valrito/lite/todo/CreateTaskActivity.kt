package com.valrito.lite.todo

import android.app.Dialog
import android.widget.ArrayAdapter
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.calender.adapter.FriendAdapter
import com.valrito.lite.direktori.adapter.DirectoryAdapter
import com.valrito.lite.direktori.model.Employees
import com.valrito.lite.direktori.presenter.DirectoryPresenter
import com.valrito.lite.direktori.view.DirectoryView
import com.valrito.lite.todo.adapter.AssigneeAddAdapter
import com.valrito.lite.todo.adapter.AttachmentAdapter
import com.valrito.lite.todo.adapter.TagAdapter
import com.valrito.lite.todo.model.LabelDetail
import com.valrito.lite.todo.presenter.CreateTaskPresenter
import com.valrito.lite.todo.presenter.DetailTaskPresenter
import com.valrito.lite.todo.presenter.LabelTaskPresenter
import com.valrito.lite.todo.presenter.UploadFileTaskPresenter
import com.valrito.lite.todo.view.CreateTaskView
import com.valrito.lite.todo.view.DetailTaskView
import com.valrito.lite.todo.view.LabelTaskView
import com.valrito.lite.todo.view.UploadFileTaskView
import com.valrito.lite.utils.DateTimePickerFragment
import com.valrito.lite.utils.FilePickerFragment
import java.io.File

/**
 * The activity itself is the callback target for the directory, task, label and upload presenters,
 * for attachment items, and for both pickers.
 */
class CreateTaskActivity: BaseActivity(), DirectoryView, CreateTaskView, DetailTaskView, LabelTaskView,
        UploadFileTaskView, AttachmentAdapter.AttachmentItemView, DateTimePickerFragment.DateTimePickerListener,
        FilePickerFragment.FilePickerListener {

    /**
     * Reading any lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var directoryPresenter:DirectoryPresenter
    private lateinit var directoryAdapter: DirectoryAdapter
    private var dialog: Dialog? = null
    private var loading: Dialog? = null
    private var isEdit = false
    private var isStartDateReminderOn = false
    private var isEndDateReminderOn = false
    private var searchModeFriend = false
    private var isRefresh = true
    private var taskType = 0
    private var idTask = 0
    private var startDate = ""
    private var endDate = ""
    private var createdEmpId = 0
    private lateinit var createTaskPresenter: CreateTaskPresenter
    private lateinit var detailTaskPresenter: DetailTaskPresenter
    private lateinit var uploadFileTaskPresenter: UploadFileTaskPresenter
    private lateinit var friendAdapter: FriendAdapter
    private lateinit var pesertaAddAdapter: AssigneeAddAdapter
    /**
     * Declared as read-only List, so changing these means assigning a new list, not editing the
     * old one.
     */
    private var mateIdList : List<Int> = ArrayList()
    private var listEmailPar : List<String> = ArrayList()
    private var employees: List<Employees> = listOf()
    private var offset = 0
    private var limit = 10
    private var max = 0
    private var maxOffset = 0
    private var searchValue = ""
    /**
     * These three values differ, so each picker can be told apart by its code.
     */
    private val CAMERA_PICKER = 98
    private val FILE_PICKER = 99
    private val DOCUMENT_PICKER = 100
    private lateinit var photoFile: File
    private var pathUploads: List<String> = ArrayList()
    private var pathUrls : List<String> = ArrayList()
    private var attachmentAdapter: AttachmentAdapter? = null
    private var attchOld = ""
    private var mimeTypePicUpload = arrayOf<String>()
    private var mimeTypeDocUpload = arrayOf<String>()
    private lateinit var tagAllAdapter: TagAdapter
    private lateinit var tagSelectedAdapter: TagAdapter
    private lateinit var labelPresenter: LabelTaskPresenter
    private var urlDownload = ""
    private var currentFilePath = ""
    /**
     * Unlike the other fields this one is not private. It is also lateinit, so reading it before
     * assignment throws.
     */
    lateinit var dialogNewLabel: Dialog
    private var selectedLabel = LabelDetail()
    private var keywordFriend = ""
    /**
     * Spinner positions start at 0, so -1 matches no position.
     */
    private var startPosSpinReminder = -1
    private var endPosSpinReminder = -1
    private lateinit var adapterSpinReminder: ArrayAdapter<String>

}

package com.valrito.lite.todo

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.calender.adapter.FriendAdapter
import com.valrito.lite.direktori.model.Employees
import com.valrito.lite.direktori.presenter.DirectoryPresenter
import com.valrito.lite.direktori.view.DirectoryView
import com.valrito.lite.todo.adapter.AssigneeAddAdapter
import com.valrito.lite.todo.adapter.AttachmentAdapter
import com.valrito.lite.todo.adapter.TagAdapter
import com.valrito.lite.todo.model.Attachments
import com.valrito.lite.todo.model.LabelDetail
import com.valrito.lite.todo.presenter.CreateTaskPresenter
import com.valrito.lite.todo.presenter.DetailTaskPresenter
import com.valrito.lite.todo.presenter.LabelTaskPresenter
import com.valrito.lite.todo.presenter.UploadFileTaskPresenter
import com.valrito.lite.todo.view.CreateTaskView
import com.valrito.lite.todo.view.DetailTaskView
import com.valrito.lite.todo.view.LabelTaskView
import com.valrito.lite.todo.view.UploadFileTaskView
import com.valrito.lite.utils.Constant
import com.valrito.lite.utils.DateTimePickerFragment
import com.valrito.lite.utils.DownloadUtil
import com.valrito.lite.utils.FilePickerFragment
import com.valrito.lite.utils.SessionManager
import java.io.File

/**
 * Screen for creating or editing a task: assignees, labels, deadline and attachments, each backed
 * by its own presenter.
 */
class CreateTaskActivity : BaseActivity(),
    DirectoryView, CreateTaskView, DetailTaskView,
    LabelTaskView,UploadFileTaskView,
    AttachmentAdapter.AttachmentItemView,
    DateTimePickerFragment.DateTimePickerListener,
    FilePickerFragment.FilePickerListener
{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_task)

        setActionBarTitle("To Do")
        getActionBarTitle()?.gravity = Gravity.START
        getActionBarTitle()?.textSize = 20F
        getActionBarTitle()?.typeface = getFontBold()

        // Stays 0 until a radio button picks 1 or 2.
        taskType = 0
        isEdit = intent.getBooleanExtra(Constant.Key.KEY_IS_EDIT, false)


        createTaskPresenter = CreateTaskPresenter(this,this)
        directoryPresenter = DirectoryPresenter(this, this)
        detailTaskPresenter = DetailTaskPresenter(this,this)
        labelPresenter = LabelTaskPresenter(this,this)
        uploadFilePresenter = UploadFileTaskPresenter(this,this)
        //assignment type: self or another person
        findViewById<RadioGroup>(R.id.rgTipeAssign).setOnCheckedChangeListener{group, id->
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
        //btn add employes
        findViewById<TextView>(R.id.btnAddMember).setOnClickListener {
            initDialog()
            dialog?.show()
        }
        //btn add label
        findViewById<TextView>(R.id.btnAddLabel).setOnClickListener {
            findViewById<CardView>(R.id.laySelectLabel).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.btnDeleteLabel).setOnClickListener {
            // Append the selected labels to the full list before clearing; clearing first would
            // lose them.
            tagAllAdapter!!.getList().addAll(tagSelectedAdapter!!.getList())
            tagSelectedAdapter!!.getList().clear()
            tagAllAdapter!!.notifyDataSetChanged()
            tagSelectedAdapter!!.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.btnOkLabel).setOnClickListener {
            findViewById<CardView>(R.id.laySelectLabel).visibility = View.GONE

            //label
            if (tagSelectedAdapter!!.getList().size>0){
                findViewById<LinearLayout>(R.id.llLabelSelected).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btnAddLabel).visibility = View.GONE
            }else{
                findViewById<LinearLayout>(R.id.llLabelSelected).visibility = View.GONE
                findViewById<TextView>(R.id.btnAddLabel).visibility = View.VISIBLE
            }

        }

        // Returning true consumes every touch, so the field never takes focus or opens the
        // keyboard. The picker opens only on ACTION_DOWN, so one touch opens one picker.
        findViewById<EditText>(R.id.etDeadline).setOnTouchListener { v, event ->
            if(event.action == MotionEvent.ACTION_DOWN){
                var dp = DateTimePickerFragment(this, etDeadline!!)
                dp.show(supportFragmentManager, "dateTimePicker")
            }
            return@setOnTouchListener true
        }
        findViewById<ImageView>(R.id.btnAttachment).setOnClickListener {
            // Action code 1 means open the file picker once storage permission is granted.
            checkUserPermission(1)
        }


        // Adapters must exist before labels are requested, because successLabel dereferences
        // tagAllAdapter with !!.
        initRecycler()

        getAllLabel()

    }


    companion object{
        var etDeadline:EditText? = null
    }

    var labelPresenter:LabelTaskPresenter? = null
    var createTaskPresenter:CreateTaskPresenter? = null

    private var attachmentAdapter:AttachmentAdapter? = null
    private var dialog:Dialog? = null
    private var friendAdapter:FriendAdapter? = null
    private var isEdit:Boolean = false
    private var pesertaAddAdapter:AssigneeAddAdapter? = null
    private var taskType:Int = 0
    private var mateIdList:MutableList<Int> = ArrayList()
    private var urlDownload:String? = null

    // A value of 0 closes this screen.
    override fun checkTypePresent(taskPresent: Int) {
        if (taskPresent.equals(0)){
            onBackPressed()
        }
    }


    override fun onSelectedDateTime(date: Long) {
    }

    override fun onCloseDialog() {
    }

    override fun loading() {
        Log.d("add_task","loading str!")
        showLoading()
    }

    override fun success(result: Employees?) {

    }

    override fun success(result: List<Employees?>?) {
        Log.d("list_friend",result.toString())
        friendAdapter!!.setList(result as MutableList<Employees>?)
        friendAdapter!!.notifyDataSetChanged()
    }

    override fun backPresentHome(str: String) {
        Log.d("add_task","str: $str")
        findViewById<TextView>(R.id.tvDeadlineWarning).setTextColor(Color.WHITE)

    }
    private fun updateFriendList(){
        // Clear first, then copy, so the friend list ends up exactly mirroring the assignees
        // without duplicates.
        friendAdapter!!.getList().clear()
        friendAdapter!!.getList().addAll(pesertaAddAdapter!!.getList())
        friendAdapter!!.notifyDataSetChanged()
    }
    private fun getAllLabel() {
        labelPresenter!!.getAllLabelTask(sessionManager!!.getToken()!!)
    }

    var tagSelectedAdapter:TagAdapter? = null
    var tagAllAdapter:TagAdapter? = null


    private fun initRecycler() {

        tagSelectedAdapter = TagAdapter(object :TagAdapter.TagsItemTaskView{
            override fun onClickItemLabel(label: LabelDetail) {
                // A label lives in exactly one of the two adapters. It moves across and its
                // selected flag flips, so both adapters are refreshed.
                tagSelectedAdapter!!.getList().remove(label)
                label.setSelected(false)
                tagAllAdapter!!.getList().add(label)

                tagAllAdapter!!.notifyDataSetChanged()
                tagSelectedAdapter!!.notifyDataSetChanged()
            }
        })
        tagAllAdapter = TagAdapter(object : TagAdapter.TagsItemTaskView{
            override fun onClickItemLabel(label: LabelDetail) {
                // The reverse move: from the full list into the selected list, marked selected.
                tagAllAdapter!!.getList().remove(label)
                label.setSelected(true)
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

        pesertaAddAdapter = AssigneeAddAdapter(false,object :AssigneeAddAdapter.onClickMember{
            override fun onDelete(data: Employees) {

                // Removes the employee id from the mate ids that checkTaskType reads.
                mateIdList.remove(data.id)

                friendAdapter!!.remove(data)
                friendAdapter!!.notifyDataSetChanged()
                pesertaAddAdapter!!.notifyDataSetChanged()

                // Once the last assignee is removed, the add button returns and the empty member
                // row hides.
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

        attachmentAdapter = AttachmentAdapter(true,this)
        findViewById<RecyclerView>(R.id.rvAttachment).apply {
            layoutManager = LinearLayoutManager(this.context,LinearLayoutManager.VERTICAL,false)
            adapter = attachmentAdapter
        }
    }

    override fun hideLoading() {
        super.hideLoading()
        Log.d("add_task","hide loading str!")
    }




    override fun successLabel(result: MutableList<LabelDetail>?) {

        tagAllAdapter!!.setList(result)
        tagAllAdapter!!.notifyDataSetChanged()
    }

    override fun downloadThumb(data: Attachments) {
        // Plain concatenation, so the base URL must already end where the file name begins.
        urlDownload = SessionManager.getPref(this)!!.getTaskBaseUrl() + data.fileName
        checkUserPermission(2)
    }

    override fun removeFile(data: Attachments) {
        attachmentAdapter!!.remove(data)
        attachmentAdapter!!.notifyDataSetChanged()
    }

    private fun showFilePicker() {
        val filePickerDialog = FilePickerFragment(false, this)
        filePickerDialog.show(supportFragmentManager, filePickerDialog.tag)
    }

    // Action 1 opens the file picker and action 2 downloads urlDownload. When storage permission
    // is missing, only the request is made here and the action does not run.
    private fun checkUserPermission(action:Int){
        if (isGrandPermission(getPermissionStorage())) {
            when (action){
                1 -> showFilePicker()
                // urlDownload is set by downloadThumb just before this action is requested.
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
    // Each picked file is posted separately, with the same token and employee id.
    override fun setFile(data: ArrayList<File>) {
        data.forEach {
            uploadFilePresenter!!.postFile(sessionManager!!.getToken()!!,sessionManager!!.getEmpId(),it)
        }
    }

    // Returns 0 with no mates, 1 when the only mate is the current employee, and 2 otherwise. For
    // example, with employee id 42, [42] gives 1, while [42, 7] or [7] gives 2.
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
        // More than two friends switches to a 6:4 weight split; otherwise the removal section
        // wraps its content and the directory fills the rest.
        if (friendAdapter!!.getList().size>2){
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 6F)
            val params1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 4F)
            dialog!!.findViewById<LinearLayout>(R.id.layRemove).layoutParams = params
            dialog!!.findViewById<LinearLayout>(R.id.layDirectory).layoutParams = params1
        }else{
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val params1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog!!.findViewById<LinearLayout>(R.id.layRemove).layoutParams = params
            dialog!!.findViewById<LinearLayout>(R.id.layDirectory).layoutParams = params1
        }
    }

    private fun initDialog(){
        // A new Dialog is built on every tap, replacing the previous instance and its content.
        dialog = Dialog(this)
        dialog!!.setContentView(R.layout.dialog_add_friend_calender)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Full-screen window with a transparent background, so only the layout's own drawing
        // shows.
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.setCancelable(true)
        // Back dismisses the dialog, but a touch outside it does not.
        dialog!!.setCanceledOnTouchOutside(false)
        // The dialog title follows the edit flag read from the launching intent.
        if (isEdit){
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

}

/*
 * Shows the comments of one task and lets the user post a new comment with an optional single
 * attachment. onCreate attaches three presenters, reads the task id from the intent and requests
 * the task detail, whose result fills the comment list. An attachment starts in the picker
 * fragment, which calls onFilePickerSelect. That launches an intent whose request code picks the
 * branch in onActivityResult, where the file is copied or compressed into pathUploads and
 * uploaded. The upload result stores the server URL in urlBufferComment, which the send button
 * puts into the new comment. A successful send clears that buffer and reloads the detail, so the
 * list shows the new comment.
 */
package com.valrito.lite.todo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.todo.adapter.CommentAdapter
import com.valrito.lite.todo.model.CommentSetupCreateModel
import com.valrito.lite.todo.model.DetailTask
import com.valrito.lite.todo.model.ResponseCreateComment
import com.valrito.lite.todo.model.ResponseDetailTask
import com.valrito.lite.todo.model.ResponseUploadFileTask
import com.valrito.lite.todo.presenter.CommentTaskPresenter
import com.valrito.lite.todo.presenter.DetailTaskPresenter
import com.valrito.lite.todo.presenter.UploadFileTaskPresenter
import com.valrito.lite.todo.view.CommentTaskView
import com.valrito.lite.todo.view.DetailTaskView
import com.valrito.lite.todo.view.UploadFileTaskView
import com.valrito.lite.utils.DownloadUtil
import com.valrito.lite.utils.FilePickerFragment
import com.valrito.lite.utils.FileUtil
import kotlinx.android.synthetic.main.activity_task_comment.*
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Each presenter reports back through the matching view interface, and the picker fragment reports
 * the chosen source through FilePickerListener.
 */
class TaskCommentActivity : BaseActivity(), CommentTaskView, DetailTaskView, FilePickerFragment.FilePickerListener,
    UploadFileTaskView {
    /**
     * Set only from the "taskId" intent extra. It is sent as a string in the detail request and
     * converted with toInt() when a comment is created, so it must hold a decimal integer.
     */
    private var taskIdDetail: String? = ""
    /**
     * Server URL of the last uploaded attachment, or empty when there is none. It is sent as
     * commentFile with the next comment and reset after that comment is created.
     */
    private var urlBufferComment: String = ""
    private var commentAdapter: CommentAdapter? = null
    private var commentTaskPresenter: CommentTaskPresenter? = null
    private var detailTaskPresenter: DetailTaskPresenter? = null
    private var uploadFileTaskPresenter: UploadFileTaskPresenter? = null
    /**
     * Created in onCreate before any presenter is attached, because the presenters toggle it
     * through showLoading and dismissLoading.
     */
    private var loading: Dialog? = null

    /**
     * getDataIntentExtra must run before requestDetail, which reads taskIdDetail. initRecycler
     * must run before any detail response, because initData uses the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_comment)
        val strLoading = resources.getString(R.string.process)
        loading = getProgLoading(strLoading,this)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setBackgroundColor(resources.getColor(R.color.colorToolbar))
        // The navigation icon is read after setDisplayHomeAsUpEnabled(true), which gives the
        // toolbar its up icon to tint.
        toolbar.navigationIcon!!.setColorFilter(resources.getColor(R.color.colorToolbarText), PorterDuff.Mode.SRC_ATOP)
        tvToolbarTitle.text = getString(R.string.commnents)
        tvToolbarTitle.setTextColor(resources.getColor(R.color.colorToolbarText))

        // All three presenters share the API service and the two schedulers from the base class.
        detailTaskPresenter = DetailTaskPresenter(apiService!!, subscribeOn!!, observeOn!!)
        detailTaskPresenter!!.attachView(this)
        commentTaskPresenter = CommentTaskPresenter(apiService!!, subscribeOn!!, observeOn!!)
        commentTaskPresenter!!.attachView(this)
        uploadFileTaskPresenter = UploadFileTaskPresenter(apiService!!, subscribeOn!!, observeOn!!)
        uploadFileTaskPresenter!!.attachView(this)

        getDataIntentExtra()
        initRecycler()
        initListener()
        requestDetail(taskIdDetail!!)
    }

    private fun initListener() {
        // Sends only when the text is non-empty, so spaces alone count as text, but an attachment
        // without text cannot be sent.
        setSafeOnClickListener(ivSendComment){
            if(edComment.text.toString().length>0){
                Log.e("CHECK","ini buffer $urlBufferComment")
                val param = CommentSetupCreateModel()
                // Converts the id with toInt(), which throws for a value such as "" or "12a".
                param.taskId = taskIdDetail!!.toInt()
                param.commentNotes = edComment.text.toString()
                param.commentFile = urlBufferComment
                commentTaskPresenter!!.createCommentTask(sessionManager!!.token!!,param)
            }
        }
        setSafeOnClickListener(ivCommentAttach){
            showFilePicker()
        }

        // Toggles the two buttons: any text shows send and hides attach, and an empty field does
        // the opposite. The attach button can therefore be reached only while the field is empty.
        // Typing "a" hides it, and deleting the "a" shows it again.
        edComment.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if(p0!=null && p0.length>0){
                    ivSendComment.visibility = View.VISIBLE
                    ivCommentAttach.visibility = View.GONE
                }else{
                    ivSendComment.visibility = View.GONE
                    ivCommentAttach.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Each request code is passed to startActivityForResult in onFilePickerSelect and matched
     * again in onActivityResult to choose the handling branch.
     */
    private val CAMERA_PICKER = 98
    private val FILE_PICKER = 99
    private val DOCUMENT_PICKER = 100

    private fun showFilePicker() {
        // The fragment reports the user's choice back through onFilePickerSelect on this activity.
        val filePickerFragment = FilePickerFragment(false, this)
        filePickerFragment.show(supportFragmentManager,filePickerFragment.tag)
    }

    private fun initRecycler() {
        // Image items open a full-screen viewer. Document items go through the storage permission
        // check before downloading.
        commentAdapter = CommentAdapter(object :CommentAdapter.onClickItem{
            override fun onClickImage(url: String) {
                fullImageDialog(url)
            }

            override fun onClickDoc(url: String) {
               checkUserPermission(url)
            }

        })
        rvComment.apply {
            layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
            adapter = commentAdapter
        }
    }

    /**
     * When the permission is not granted, the method only requests it and starts no download, so
     * the user has to tap again after granting.
     */
    private fun checkUserPermission(url:String) {
        if (isGrandPermission(getPermissionStorage())) {
            DownloadUtil(this).execute(url)
        } else {
            ActivityCompat.requestPermissions(this,getPermissionStorage(),getPermCodeStorage())
        }
    }
    private fun getDataIntentExtra() {
        if(intent.hasExtra("taskId")){
            taskIdDetail = intent.getStringExtra("taskId")
        }
    }

    /**
     * Sends the id under the key "task_id". It is called once at startup and again after each
     * created comment, to refresh the list.
     */
    private fun requestDetail(taskId:String){
        val param = HashMap<String,Any>()
        param["task_id"] = taskId
        detailTaskPresenter!!.getDetailTask(sessionManager!!.token!!,param)
    }

    /**
     * A non-empty list replaces the adapter contents entirely through clear then addAll. An empty
     * list only hides the RecyclerView and shows seperator2, leaving the adapter as it was. A null
     * or empty title shows "No Title".
     */
    private fun initData(data:DetailTask) {
        tvTitle.text = if (!data.taskTitle.isNullOrEmpty()) data.taskTitle!! else "No Title"
        if(data.listComment!!.size>0){
            commentAdapter!!.clear()
            commentAdapter!!.addAll(data.listComment!!)
            rvComment.visibility = View.VISIBLE
            seperator2.visibility = View.GONE
        }else{
            rvComment.visibility = View.GONE
            seperator2.visibility = View.VISIBLE
        }

    }



    private var mimeTypePicUpload = arrayOf<String>()
    private var mimeTypeDocUpload = arrayOf<String>()

    /**
     * Created before the camera starts and read when its result arrives. The camera writes the
     * photo into this file.
     */
    private var photoFile: File? = null
    /**
     * Holds at most one path, because every branch clears it before adding. prepareUploadFile
     * uploads only index 0.
     */
    private var pathUploads: MutableList<String> = ArrayList()

    /**
     * Builds a multipart part under the form field "file" from the first path and hands it to the
     * upload presenter. pathUploads must not be empty.
     */
    private fun prepareUploadFile(){
        val part = FileUtil.createPartFile("file",pathUploads[0])
        Log.e("result file","file path upload: ${pathUploads[0]}")
        uploadFileTaskPresenter!!.uploadFileTask(sessionManager!!.token!!,part)
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick or capture changes nothing. Camera and
     * gallery images are compressed before upload, while documents are uploaded as copied.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            Log.e("Activity Result", "Request code = $requestCode")
            if (requestCode == CAMERA_PICKER) {
                // Uploads the compressed copy of the photo rather than photoFile itself.
                val compressFile = FileUtil.createCompressFile(this@TaskCommentActivity,photoFile!!)
                val currentPhotoPath = compressFile.absolutePath
                FileUtil.getSizeFile(compressFile)

                // Clearing keeps only the newest selection. Picking twice uploads only the second
                // file.
                if (this.pathUploads.size > 0) {
                    this.pathUploads.clear()
                }

                this.pathUploads.add(currentPhotoPath)
                Log.e("result file","file path: $currentPhotoPath")
                prepareUploadFile()
            } else if (requestCode == FILE_PICKER) {
                // A content URI is not a file path, so the content is copied into a temp file
                // carrying the extension read from the URI.
                var files: File? = null
                if(data != null && data.data!=null){
                    var ext: String? = ""

                    val contentUriFile: Uri = data.data!!
                    ext = FileUtil.getExtensionFromUri(this, contentUriFile)
                    // A null extension means the type could not be determined, and the user sees
                    // file_invalid.
                    if (ext != null) {
                        try {
                            try {
                                // A swallowed IOException leaves files null.
                                // FileOutputStream(files!!) then throws, which the outer catch
                                // turns into file_invalid.
                                files = FileUtil.createTempFile(this, ext)
                            } catch (ignored: IOException) {
                                // Error occurred while creating the File
                            }

                            val inputStream: InputStream? = this.contentResolver.openInputStream(data.data!!)
                            inputStream.use {
                                val outputStream = FileOutputStream(files!!)
                                outputStream.use {
                                    // Copies in 1024-byte chunks until read returns -1. The use
                                    // blocks close both streams even when the copy fails.
                                    val buf = ByteArray(1024)
                                    var len: Int
                                    while (inputStream!!.read(buf).also { len = it } != -1) {
                                        outputStream.write(buf, 0, len)
                                    }
                                }
                            }
                        } catch (ignore: Exception) {
                            // Any failure while opening or copying stops here, before anything is
                            // uploaded.
                            showInfo(resources.getString(R.string.file_invalid), false, null)
                            return
                        }

                        // Compresses the gallery image the same way as a camera photo.
                        val compressFile = FileUtil.createCompressFile(this@TaskCommentActivity,files!!)
                        val currentPhotoPath = compressFile.absolutePath
                        FileUtil.getSizeFile(compressFile)

                        if (this.pathUploads.size > 0) {
                            this.pathUploads.clear()
                        }
                        this.pathUploads.add(currentPhotoPath)
                        Log.e("result file","file path: $currentPhotoPath")
                        prepareUploadFile()

                    } else {
                        showInfo(resources.getString(R.string.file_invalid), false, null)
                    }
                }else{
                    showInfo(resources.getString(R.string.file_invalid), false, null)
                }


            } else if (requestCode == DOCUMENT_PICKER) {
                // Same copy as the gallery branch, except the temp file is uploaded without
                // compression.
                var files: File? = null
                var ext: String? = ""
                if(data != null && data.data!=null){
                    ext = FileUtil.getExtensionFromUri(this, data.data!!)
                    if (ext != null) {
                        try {
                            try {
                                files = FileUtil.createTempFile(this, ext)
                            } catch (ignored: IOException) {
                                // Error occurred while creating the File
                            }

                            val inputStream: InputStream? = this.contentResolver.openInputStream(data.data!!)
                            inputStream.use {
                                val outputStream = FileOutputStream(files)
                                outputStream.use {
                                    val buf = ByteArray(1024)
                                    var len: Int
                                    while (inputStream!!.read(buf).also { len = it } != -1) {
                                        outputStream.write(buf, 0, len)
                                    }
                                }
                            }
                        } catch (ignore: Exception) {
                            showInfo(resources.getString(R.string.file_invalid), false, null)
                            return
                        }
                        // files is non-null here, since a failed create or copy returns above.
                        FileUtil.getSizeFile(files!!)

                        if (this.pathUploads.size > 0) {
                            this.pathUploads.clear()
                        }
                        this.pathUploads.add(files.absolutePath)
                        Log.e("result file","file path: ${files.absolutePath}")
                        prepareUploadFile()

                    } else {
                        showInfo(resources.getString(R.string.file_invalid), false, null)
                    }
                }else{
                    showInfo(resources.getString(R.string.file_invalid), false, null)
                }

            }
        }
    }

    /**
     * Clearing the text through the TextWatcher shows the attach button again. The attachment
     * preview and its buffered URL are reset so the next comment starts clean, and the detail is
     * reloaded to show the new comment.
     */
    override fun onSuccessCreateComment(responseCreateComment: ResponseCreateComment) {
        edComment.setText("")
        llAttachmentComment.visibility = View.GONE
        urlBufferComment = ""
        requestDetail(taskIdDetail!!)
    }

    override fun onErrorCreateComment(msg: String) {
        showInfoNew(getString(R.string.comment_create_error),msg,false,false,true,null)
    }

    /**
     * A response without data leaves the current list as it is.
     */
    override fun onSuccessDetailTask(responseDetailTask: ResponseDetailTask) {
        if(responseDetailTask.data!=null){
            initData(responseDetailTask.data!!)
        }
    }

    /**
     * The dialog's button closes this activity, so any detail-request error ends the screen.
     */
    override fun onErrorTask(msg: String) {
        showInfoTaskFinished(getString(R.string.task_completed),msg,false,false,true)
    }

    /**
     * The returned URL becomes the attachment of the next comment. The preview depends on whether
     * getExtensionType returns exactly "jpg". For example, "a/b/report.pdf" splits on "/" into
     * ["a","b","report.pdf"], and the label shows the last piece, "report.pdf".
     */
    override fun onSuccessUploadFileTask(responseUploadFileTask: ResponseUploadFileTask) {
        urlBufferComment = responseUploadFileTask.data!!.file!!
        llAttachmentComment.visibility = View.VISIBLE
        val splitter = urlBufferComment.split("/")
        Log.e("CHECK","ini mimetype ${FileUtil.getExtensionType(urlBufferComment)}")
        if(FileUtil.getExtensionType(urlBufferComment) == "jpg"){
            Glide.with(this)
                .load(urlBufferComment) // image url
                .centerCrop()
                .into(ivAttachmentPictComment)
            ivAttachmentPictComment.visibility = View.VISIBLE
            tvAttachmentFileComment.visibility = View.GONE
        }else{
            // Non-"jpg" attachments show only the name, and the image view is hidden.
            ivAttachmentPictComment.visibility = View.GONE
            tvAttachmentFileComment.text = splitter[splitter.size-1]
            tvAttachmentFileComment.visibility = View.VISIBLE
        }
    }

    override fun onErrorUploadFileTask(msg: String) {
        showInfoNew(getString(R.string.upload_file_failed),msg,false,false,true,null)
    }

    /**
     * Relies on the dialog having been created in onCreate.
     */
    override fun dismissLoading() {
        loading!!.dismiss()
    }

    override fun showLoading() {
        loading!!.show()
    }

    /**
     * Called by any presenter when the token is rejected.
     */
    override fun onUnAuthorize() {
        showUpdateToken(getString(R.string.update_sesi))
    }

    /**
     * The dialog fills the screen and can be dismissed with back or an outside tap, which only
     * closes it. The button also finishes the activity.
     */
    fun showInfoTaskFinished(title: String,msg:String, isSuccess: Boolean, hideHeader: Boolean,hideImage: Boolean) {

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_info_new)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        //Clickable
        val btnKembali = dialog.findViewById<Button>(R.id.btInfo)

        //text
        val tvHeaderMsg = dialog.findViewById<TextView>(R.id.tvHeader)
        val tvMessage = dialog.findViewById<TextView>(R.id.tvMsg)

        //image
        val ivKonfirmasi = dialog.findViewById<ImageView>(R.id.ivInfo)

        // isSuccess picks the icon, and hideImage decides whether that icon is shown at all.
        if(isSuccess){
            ivKonfirmasi.setImageResource(R.drawable.ic_approved)
        }else{
            ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        }

        if(hideImage){
            ivKonfirmasi.visibility = View.GONE
        }else{
            ivKonfirmasi.visibility = View.VISIBLE
        }

        if(hideHeader){
            tvHeaderMsg.visibility = View.GONE
        }else{
            tvHeaderMsg.visibility = View.VISIBLE
        }

        // On API 24 and later, fromHtml needs an explicit mode. Older versions use the
        // single-argument form, and both render the title and message as HTML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvHeaderMsg.text = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)
            tvMessage.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvHeaderMsg.text = Html.fromHtml(title)
            tvMessage.text =  Html.fromHtml(msg)
        }

        // Dismisses the dialog and then finishes the activity.
        setSafeOnClickListener(btnKembali){
            dialog.dismiss()
            finish()
        }

        dialog.show()
    }

    /**
     * Cannot be cancelled by back or an outside tap. The only exit is the button, which clears the
     * session and does not dismiss the dialog itself.
     */
    fun showUpdateToken(msg:String) {

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        //imageView
        val ivKonfirmasi = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)

        //text and button
        val tvKonfirmasiMsg = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btnKembali = dialog.findViewById<Button>(R.id.btKembali)

        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasiMsg.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvKonfirmasiMsg.text =  Html.fromHtml(msg)
        }

        setSafeOnClickListener(btnKembali){
            sessionManager!!.clearSession(this)
        }

        dialog.show()
    }


    /**
     * Detaches the three presenters attached in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        commentTaskPresenter!!.detachView()
        detailTaskPresenter!!.detachView()
        uploadFileTaskPresenter!!.detachView()
    }

    /**
     * Branches on the string sent by the picker fragment. A value other than the three handled
     * ones does nothing.
     */
    override fun onFilePickerSelect(type: String) {
        when (type) {
            "gambar" -> {
                val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
                // With a non-empty list, the first type becomes the intent type and
                // EXTRA_MIME_TYPES narrows the chooser to all listed types.
                if (!(mimeTypePicUpload.isEmpty())) {
                    photoPickerIntent.type = mimeTypePicUpload[0]
                    photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypePicUpload)
                } else {
                    photoPickerIntent.type = "image/*"
                }
                photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE)
                try {
                    // If no chooser can start, the exception is only printed and nothing else
                    // happens.
                    startActivityForResult(Intent.createChooser(photoPickerIntent,
                        getString(R.string.choose_image)), FILE_PICKER)
                } catch (e: Exception) {
                    println("browseClick :$e") //not handling
                }
            }
            "kamera" -> {
                // Only proceeds when some app can handle image capture. Otherwise the tap has no
                // effect.
                val getCam = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                if (getCam.resolveActivity(packageManager) != null) {
                    try {
                        photoFile = FileUtil.createTempFile(this@TaskCommentActivity, "jpg")
                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                        showInfo(resources.getString(R.string.file_invalid), false, null)
                        return
                    }

                    // FileProvider needs the authority "$packageName.fileprovider" to match a
                    // provider declared in the manifest, or getUriForFile throws.
                    val photoURI: Uri = FileProvider.getUriForFile(this@TaskCommentActivity, "$packageName.fileprovider", photoFile!!)
                    getCam.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(getCam, CAMERA_PICKER)
                }
            }
            "dokumen" -> {
                // Opens a chooser whose result is handled by the DOCUMENT_PICKER branch, so the
                // file is uploaded without compression.
                val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
                if (!(mimeTypeDocUpload.isEmpty())) {
                    photoPickerIntent.type = mimeTypeDocUpload[0]
                    photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypeDocUpload)
                } else {
                    photoPickerIntent.type = "application/*"
                }
                photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE)
                try {
                    startActivityForResult(Intent.createChooser(photoPickerIntent,
                        getString(R.string.upload_file)), DOCUMENT_PICKER)
                } catch (e: Exception) {
                    println("browseClick :$e") //not handling
                }
            }
        }

    }
}

package com.valrito.lite.todo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.provider.MediaStore
import android.util.Log
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.direktori.presenter.DirectoryPresenter
import com.valrito.lite.direktori.view.DirectoryView
import com.valrito.lite.todo.adapter.AttachmentAdapter
import com.valrito.lite.todo.adapter.TagAdapter
import com.valrito.lite.todo.model.ResponseCreateLabel
import com.valrito.lite.todo.model.ResponseDetailTask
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
import com.valrito.lite.utils.DateTimePickerFragment
import com.valrito.lite.utils.FilePickerFragment
import com.valrito.lite.utils.FileUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.MultipartBody

/**
 * Screen for creating and editing a task: handles the view callbacks, label and
 * attachment handling, file picking and uploading, and teardown.
 */
class CreateTaskActivity: BaseActivity(), DirectoryView, CreateTaskView, DetailTaskView, LabelTaskView, UploadFileTaskView, AttachmentAdapter.AttachmentItemView,
    DateTimePickerFragment.DateTimePickerListener, FilePickerFragment.FilePickerListener{

    //adapter
    private var attachmentAdapter: AttachmentAdapter? = null

    var labelPresenter: LabelTaskPresenter? = null
    private var createTaskPresenter: CreateTaskPresenter? = null
    private var uploadFileTaskPresenter: UploadFileTaskPresenter? = null
    private var detailTaskPresenter: DetailTaskPresenter? = null
    private var directoryPresenter: DirectoryPresenter? = null
    private var loading: Dialog? = null
    private var photoFile: File? = null
    /**
     * These request codes tell the three pickers apart in onActivityResult, so they must stay
     * distinct.
     */
    private val CAMERA_PICKER = 1
    private val FILE_PICKER = 2
    private val DOCUMENT_PICKER = 3
    private var pathUrls: MutableList<String> = mutableListOf()
    private var tagAllAdapter: TagAdapter? = null
    private var dialog: Dialog? = null
    private var isEdit = false
    private var mimeTypePicUpload = arrayOf<String>()
    private var mimeTypeDocUpload =  arrayOf<String>()
    private var urlDownload: String? = null
    private var currentFilePath: String = ""

    override fun onUnAuthorize() {

    }

    override fun onErrorCreate(msg: String) {
        Log.d("KENALOG", "error create task $msg")
        showInfoNew(getString(R.string.create_task), getString(R.string.task_creation_failed), false, false, true, null)
    }

    override fun onErrorEdit(msg: String) {
        Log.d("KENALOG", "error edit task $msg")
        // Unlike a failed create, which shows a fixed message, a failed edit shows the message
        // from the presenter.
        showInfoNew(getString(R.string.task_update_failed), msg, false, false, true, null)
    }


    override fun onSuccessDetailTask(responseDetailTask: ResponseDetailTask) {
        initDetail(responseDetailTask.data!!)
    }

    override fun onSuccessGetAllLabelTask(responseLabel: ResponseLabel) {
        // The label list is replaced only when the response has at least one label. An empty
        // response leaves the current list shown.
        if(!responseLabel.data!!.taskLabel.isNullOrEmpty() && responseLabel.data!!.taskLabel!!.size > 0) {
            Log.e("tag","ini isi list label ${responseLabel.data!!.taskLabel!!.size}")
            tagAllAdapter!!.list.clear()
            tagAllAdapter!!.list.addAll(responseLabel.data!!.taskLabel!!)
            tagAllAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onSuccessCreateLabelTask(responseCreateLabel: ResponseCreateLabel) {
        // The new-label dialog is closed first, then the full label list is fetched again so it
        // shows the new label.
        getDialogNewLabel().dismiss()
        labelPresenter!!.getAllLabelTask(sessionManager!!.token!!)
    }

    override fun onErrorTask(msg: String) {
        Log.d("KENALOG", "error detail task $msg")
        showInfoNew("Failed get detail", msg, false, false, false, null)
    }

    override fun onSuccessUploadFileTask(responseUploadFileTask: ResponseUploadFileTask) {
        // pathUrls keeps the file value the server returned, while the attachment adapter keeps
        // the local path. The two lists are filled side by side, one entry per successful upload.
        pathUrls.add(responseUploadFileTask.data!!.file!!)

        // An empty currentFilePath means no pick is pending, so nothing is added to the adapter
        // for that upload.
        if(currentFilePath.length > 0) {
            attachmentAdapter!!.add(currentFilePath)
        }
        else {
            Log.e("UploadFIle","file path empty: $currentFilePath")
        }

        if(attachmentAdapter!!.itemCount > 0) {
            findViewById<RecyclerView>(R.id.rvAttachment).visibility = View.VISIBLE
        }
        // The path is cleared after every upload result, success or error, so the next pick starts
        // from an empty path.
        currentFilePath = ""
    }

    override fun onErrorUploadFileTask(msg: String) {
        Log.d("KENALOG", "error upload file task $msg")
        // Cleared here as well as on success, so a failed upload leaves no path behind for the
        // next result.
        currentFilePath = ""
        showInfo(msg, false, null)
    }

    override fun dismissLoading() {
        loading!!.dismiss()

        // The same loading callback ends label reloads, so any pull-to-refresh spinner in the
        // dialog is stopped here too.
        if(dialog!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
            dialog!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }
    }

    override fun showLoading() {
        loading!!.show()
    }

    override fun onDestroy() {
        super.onDestroy()

        directoryPresenter!!.detachView()
        createTaskPresenter!!.detachView()
        detailTaskPresenter!!.detachView()
        labelPresenter!!.detachView()
        uploadFileTaskPresenter!!.detachView()

    }

    private fun prepareUploadFile() {

        // The file is sent as the multipart form field named "file".
        val part: MultipartBody.Part = FileUtil.createPartFile("file", currentFilePath)
        Log.e("result file","file path upload: $currentFilePath")
        uploadFileTaskPresenter!!.uploadFileTask(sessionManager!!.token!!, part)

    }

    override fun onFilePickerSelect(type: String) {
        when (type) {
            "kamera" -> {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                // When no app handles image capture, nothing is launched and photoFile keeps its
                // previous value.
                if (takePictureIntent.resolveActivity(packageManager) != null) {
                    try {
                        photoFile = FileUtil.createTempFile(this, "jpg")
                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                    }

                    // The authority has to match the one the FileProvider is declared with, or
                    // getUriForFile throws.
                    val photoUri = FileProvider.getUriForFile(
                        this,
                        "${packageName}.fileprovider",
                        photoFile!!
                    )

                    // With EXTRA_OUTPUT set, the camera writes the full image into photoFile. The
                    // camera result is therefore read from photoFile, not from the returned
                    // Intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)

                    startActivityForResult(takePictureIntent, CAMERA_PICKER)
                }
            }
            "gambar" -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT).apply {

                    // The first allowed MIME type becomes the intent type, and the whole list goes
                    // in EXTRA_MIME_TYPES to narrow the picker. An empty list falls back to any
                    // image.
                    if(mimeTypePicUpload.isNotEmpty()) {
                        this.type = mimeTypePicUpload[0]
                        val extraMimeTypes = mimeTypePicUpload
                        putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes)
                    }
                    else {
                        this.type = "image/*"
                    }
                    // CATEGORY_OPENABLE limits results to URIs that
                    // contentResolver.openInputStream can read.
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

                    // The same rule as for images applies here, falling back to any application
                    // type.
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
        // Cancelled or failed picks skip all handling, including the input check below.
        if (resultCode == Activity.RESULT_OK) {

            Log.e("Activity Result", "Request code = $requestCode")
            if (requestCode == CAMERA_PICKER) {
                val fileCompress = FileUtil.createCompressFile(this, photoFile!!)
                val fileCompressPath = fileCompress.absolutePath
                FileUtil.getSizeFile(fileCompress)


                currentFilePath = fileCompressPath
                Log.e("result file","file path: $fileCompressPath")
                prepareUploadFile()

            } else if (requestCode == FILE_PICKER) {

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
                            val outputStream = FileOutputStream(destinationFile!!)

                            val buffer = ByteArray(1024)
                            var bytesRead: Int

                            // The loop ends when read returns -1, and only bytesRead bytes are
                            // written because the last chunk is usually short. A 2500-byte file is
                            // read as 1024, 1024 and 452 bytes, then -1.
                            while (inputStream?.read(buffer).also { bytesRead = it!! } != -1) {
                                outputStream.write(buffer, 0, bytesRead)
                            }

                            outputStream.close()
                            inputStream?.close()
                        } catch (e: Exception) {
                        }


                        // Picked images are compressed before upload, the same as camera photos.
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
                            val outputStream = FileOutputStream(destinationFile!!)

                            val buffer = ByteArray(1024)
                            var bytesRead: Int

                            while (inputStream?.read(buffer).also { bytesRead = it!! } != -1) {
                                outputStream.write(buffer, 0, bytesRead)
                            }

                            outputStream.close()
                            inputStream?.close()
                        } catch (e: Exception) {
                        }
                        // Documents are uploaded as copied, without compression.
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

            // The input check runs after every successful result, whichever picker produced it.
            checkValidInput()
        }
    }

    override fun onClickItemAttachment(url: String) {
        // Attachment clicks do something only in edit mode. Images open full screen. Other files
        // keep the URL in urlDownload and go through a permission check with code 2.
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
        // The URL is removed from both the adapter and pathUrls, so the two lists stay in step.
        attachmentAdapter!!.remove(url)
        pathUrls.remove(url)
    }


}

/*
 * Drives a leave request form that either creates a new request or, when the intent carries a
 * permissionId, loads a stored one and posts it again. On start it requests the profile and the
 * leave types. Once the types arrive, the spinner is filled and, in edit mode, the stored request
 * is fetched and written into the form. Picking a type sets isRange, isFullDay, isNeedAttach,
 * minDate and maxUse, which decide the visible input groups, the date picker bounds and what
 * checkValidInput demands before both send buttons are enabled. Attachments go through a server
 * prepare-upload call, then a picker, then onActivityResult, which records pathUpload;
 * postExchangeShift packs the form into multipart parts for the post presenter.
 */
package com.valrito.lite.cuti

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.cuti.adapter.JatahCutiAdapter
import com.valrito.lite.cuti.adapter.PengajuanCutiAdapter
import com.valrito.lite.cuti.model.Attachment
import com.valrito.lite.cuti.model.QuotaLeave
import com.valrito.lite.cuti.model.ResponEditLeave
import com.valrito.lite.cuti.model.ResponQuotaLeave
import com.valrito.lite.cuti.model.ResponTypeLeave
import com.valrito.lite.cuti.model.TypeLeave
import com.valrito.lite.cuti.presenter.EditLeavePresenter
import com.valrito.lite.cuti.presenter.PostLeavePresenter
import com.valrito.lite.cuti.presenter.QuotaLeavePresenter
import com.valrito.lite.cuti.presenter.TypeLeavePresenter
import com.valrito.lite.cuti.view.EditLeaveView
import com.valrito.lite.cuti.view.PostLeaveView
import com.valrito.lite.cuti.view.QuotaLeaveView
import com.valrito.lite.cuti.view.TypeLeaveView
import com.valrito.lite.global.model.ResponPrepareUpload
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.PrepareUploadPresenter
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.PrepareUploadView
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.profile.model.ResponProfile
import com.valrito.lite.profile.presenter.ProfilePresenter
import com.valrito.lite.profile.view.ProfileView
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.DatePickerFragment
import com.valrito.lite.utils.FilePickerFragment
import com.valrito.lite.utils.FileUtil
import com.valrito.lite.utils.SizeFormatUtil
import com.valrito.lite.utils.TimePickerHelper
import kotlinx.android.synthetic.main.activity_pengajuan_cuti.*
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import okhttp3.RequestBody

/**
 * Implements one view interface per presenter, so each presenter's results and loading calls come
 * back to this activity; the date picker, file picker and adapter listeners feed user choices into
 * the same fields.
 */
class PengajuanCutiActivity : BaseActivity(),
    DatePickerFragment.DatePickerListener,
    PengajuanCutiAdapter.PengajuanCutiListener,
    FilePickerFragment.FilePickerListener,
    ProfileView,
    TypeLeaveView,
    QuotaLeaveView,
    EditLeaveView,
    PostLeaveView,
    PrepareUploadView,
    UpdateTokenView
{

    // Id of the chosen leave type; eventJenisCuti treats 0 as the no-type entry that hides every
    // input group.
    private var perstypeId    : Int = 0
    // Earliest selectable date in epoch milliseconds, or null when the type allows backdating; it
    // is fixed at the moment the type is picked.
    private var minDate       : Long? = null
    // Most days one request may cover, with 0 meaning no limit; it caps both the number of multi
    // dates and how far the range end may go.
    private var maxUse        : Int = 0
    private var isFullDay     : Boolean = false
    private var isRange       : Boolean = false
    private var isReduced     : Boolean = false
    private var isEdit        : Boolean = false
    private var isNeedAttach  : Boolean = false
    // Dates picked one by one for non-range types, in the string form onDateSelect receives;
    // onDateSelect rejects duplicates.
    private var requestLeave  : MutableList<String> = ArrayList()
    // Raw start and end dates as delivered by the picker, sent as date_start and date_end; the
    // edit texts show them as dd MMMM yyyy.
    private var dateStart     : String = ""
    private var dateEnd       : String = ""
    // Id of the request being edited, taken from the intent; empty means a new request, and only a
    // non-empty value triggers the edit load and the permission_id part.
    private var permissionId  : String = ""

    private lateinit var loading                   : Dialog
    private lateinit var profilePresenter          : ProfilePresenter
    private lateinit var typeLeavePresenter        : TypeLeavePresenter
    private lateinit var quotaLeavePresenter       : QuotaLeavePresenter
    private lateinit var editLeavePresenter        : EditLeavePresenter
    private lateinit var postLeavePresenter        : PostLeavePresenter
    private lateinit var prepareUploadPresenter    : PrepareUploadPresenter
    private lateinit var updateTokenPresenter      : UpdateTokenPresenter
    private lateinit var pengajuanCutiAdapter      : PengajuanCutiAdapter
    private lateinit var jatahCutiAdapter          : JatahCutiAdapter
    private lateinit var adapterSpinTypeLeave      : ArrayAdapter<String>
    private lateinit var typeLeave                 : List<TypeLeave>

    // Request codes that tell onActivityResult which source produced a result, so they must stay
    // distinct.
    private val CAMERA_PICKER     = 98
    private val FILE_PICKER       = 99
    private val DOCUMENT_PICKER   = 100
    // Attachment state: empty means none, the marker "edit" means the loaded request already has a
    // stored file, and any other value is a local path to upload.
    private var pathUpload        = ""
    // Stored name of the loaded request's attachment, sent back only when a newly picked file
    // replaces it.
    private var attchOld          = ""
    // Target file handed to the camera app; onActivityResult reads it again after the capture
    // returns.
    private var photoFile         : File? = null
    // Allowed picture and document types and the size limit, all filled by
    // onSuccessGetPrepareUpload just before the picker opens.
    private var mimeTypePicUpload : Array<String> = arrayOf()
    private var mimeTypeDocUpload : Array<String> = arrayOf()
    private var maxSizeUpload     : Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pengajuan_cuti)

        // One dialog serves both pairs of loading callbacks declared near the end of the class.
        loading = getProgLoading(resources.getString(R.string.process), this)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setBackgroundColor(resources.getColor(R.color.transparant))
        val upArrow = toolbar.navigationIcon
        upArrow!!.setColorFilter(resources.getColor(R.color.colorMonocrome100), PorterDuff.Mode.SRC_ATOP)
        tvToolbarTitle.text = getString(R.string.buat_pengajuan)
        tvToolbarTitle.setTextColor(resources.getColor(R.color.colorMonocrome100))

        //Inisialisasi Presenter
        profilePresenter = ProfilePresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        // Every presenter gets the same API service and schedulers and is attached to this
        // activity; onDestroy detaches all seven.
        profilePresenter.attachView(this)
        typeLeavePresenter = TypeLeavePresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        typeLeavePresenter.attachView(this)
        quotaLeavePresenter = QuotaLeavePresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        quotaLeavePresenter.attachView(this)
        editLeavePresenter = EditLeavePresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        editLeavePresenter.attachView(this)
        postLeavePresenter = PostLeavePresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        postLeavePresenter.attachView(this)
        prepareUploadPresenter = PrepareUploadPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        prepareUploadPresenter.attachView(this)
        updateTokenPresenter = UpdateTokenPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        updateTokenPresenter.attachView(this)

        //Check Extra Intent
        if (intent.getStringExtra("permissionId") != null) {
            permissionId = intent.getStringExtra("permissionId")!!
        }

        //Load Data from Server
        loadData()

        //Inisialisasi TimePicker
        timePicker = TimePickerHelper(this, true, false)

        //Set Raw Input Type EditText Alasan
        etAlasan.setRawInputType(InputType.TYPE_CLASS_TEXT)

        //Inisialisasi Adapter dan RecyclerView
        jatahCutiAdapter         = JatahCutiAdapter()
        // The adapter gets this activity as its PengajuanCutiListener, so a date removed in the
        // list comes back through onHapusRequest.
        pengajuanCutiAdapter     = PengajuanCutiAdapter(this)
        rvJatahCuti.layoutManager   = LinearLayoutManager(rvJatahCuti.context, RecyclerView.VERTICAL, false)
        rvJatahCuti.adapter         = jatahCutiAdapter
        rvPengajuanCuti.layoutManager = LinearLayoutManager(rvPengajuanCuti.context, RecyclerView.VERTICAL, false)
        rvPengajuanCuti.adapter       = pengajuanCutiAdapter

        //Inisialisasi Spinner Jenis Cuti
        spinTypeLeave.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>, selectedItemView: View?,
                                        position: Int, id: Long) {
                // Selections made by setSelection in onSuccessGetTypeLeave and
                // onSuccessGetEditLeave also reach this listener when they change the position, so
                // every type change runs through eventJenisCuti.
                eventJenisCuti(position)
            }
            override fun onNothingSelected(parentView: AdapterView<*>) {
            }
        }

        //EventHandler EditText Tanggal Cuti
        setSafeOnClickListener(etTglRentangMulai) {
            // The picker opens at the date already entered, else at minDate, else now; minDate is
            // also its lower bound.
            var currentTime = System.currentTimeMillis()
            if (etTglRentangMulai.text.toString() != "") {
                // Parsed with the same dd MMMM yyyy pattern that onDateSelect uses to display the
                // date, so the text round-trips.
                currentTime = DateFormatUtil.stringToLong(etTglRentangMulai.text.toString(), "dd MMMM yyyy")!!
            } else if (minDate != null) {
                currentTime = minDate!!
            }
            // The tag "rentangMulai" selects the branch of onDateSelect that stores dateStart.
            val timeFrag = DatePickerFragment("rentangMulai", currentTime, minDate, null, this)
            timeFrag.show(supportFragmentManager, timeFrag.tag)
        }
        setSafeOnClickListener(etTglRentangSelesai) {
            if (etTglRentangMulai.text.toString().isEmpty()) {
                showInfo(resources.getString(R.string.fill_start_date_first), false, null)
            } else {
                // The last allowed end date counts the start day itself. With maxUse 3 and a start
                // of 10 March, adding 2 × 86400000 ms gives 12 March, so the range covers at most
                // three days. maxUse 0 leaves the end unbounded.
                val maxDate = if (maxUse != 0) {
                    val endLong = DateFormatUtil.stringToLong(etTglRentangMulai.text.toString(), "dd MMMM yyyy")!!
                    endLong + ((maxUse.minus(1)).toLong() * 86400000)
                } else {
                    null
                }
                val selectedLong = if (etTglRentangSelesai.text.toString() != "") {
                    DateFormatUtil.stringToLong(etTglRentangSelesai.text.toString(), "dd MMMM yyyy")!!
                } else {
                    DateFormatUtil.stringToLong(etTglRentangMulai.text.toString(), "dd MMMM yyyy")!!
                }
                // The start date is the lower bound, so an end before the start cannot be picked.
                val timeFrag = DatePickerFragment("rentangSelesai", selectedLong, DateFormatUtil.stringToLong(etTglRentangMulai.text.toString(), "dd MMMM yyyy"), maxDate, this)
                timeFrag.show(supportFragmentManager, timeFrag.tag)
            }
        }
        setSafeOnClickListener(etTglMulti) {
            var currentTime = System.currentTimeMillis()
            if (minDate != null) {
                currentTime = minDate!!
            }
            // Jika jatah cuti tidak ada max nya, langsung tampilkan dialog date picker, sedangkan jika memiliki max
            // maka check dulu dibawah maxdatenya sudah berapa.
            if (maxUse != 0) {
                // Jika jumlah yang di pilih masih belum mencapai max maka dapat menampilkan date picker
                if (requestLeave.size < maxUse) {
                    val timeFrag = DatePickerFragment("multi", currentTime, minDate, null,this)
                    timeFrag.show(supportFragmentManager, timeFrag.tag)
                } else {
                    // With maxUse 2 and two dates already chosen, a third tap shows this message
                    // instead of a picker; removing a date through the adapter frees a slot again.
                    showInfo(resources.getString(R.string.use_max_info) + " " + maxUse, false, null)
                }
            } else {
                val timeFrag = DatePickerFragment("multi", currentTime, minDate, null,this)
                timeFrag.show(supportFragmentManager, timeFrag.tag)
            }
        }

        //Event Handler EditText Alasan
        etAlasan.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every keystroke in the reason field re-evaluates whether the send buttons may be
                // enabled.
                checkValidInput()
            }
            override fun afterTextChanged(s: Editable) {
            }
        })

        //EventListener Edit Text Waktu
        setSafeOnClickListener(etWaktuMulai) {
            // The start picker opens at the clock time captured when the activity object was
            // built; see hour and minute below.
            timePicker.showDialog(hour, minute, TimeStartCallback(this))
        }
        setSafeOnClickListener(etWaktuSelesai) {
            if (etWaktuMulai.text.toString().isEmpty()) {
                showInfo(resources.getString(R.string.pilih_waktu_awal_dulu), false, null)
            } else {
                // The end picker opens at hourStart and minuteStart, which only TimeStartCallback
                // changes.
                timePicker.showDialog(hourStart, minuteStart, TimeEndCallback(this))
            }
        }

        setSafeOnClickListener(btSubmit) {
            // Both buttons post the same form; only send_type differs, 1 for btSubmit and 2 for
            // btSimpan.
            postExchangeShift(1)
        }
        setSafeOnClickListener(btSimpan) {
            postExchangeShift(2)
        }
        setSafeOnClickListener(btLampiran) {
            // Storage permission comes first; the attachment flow then continues in
            // showFilePicker.
            checkUserPermission()
        }
    }

    // Opens no picker itself. It asks the server for the allowed types and size limit for
    // submitLeave, and onSuccessGetPrepareUpload shows the picker once they arrive, so each
    // attachment tap fetches them again.
    private fun showFilePicker() {
        val hashMap = HashMap<String, Any>()
        hashMap["type"] = "submitLeave"
        prepareUploadPresenter.getPrepareUpload(sessionManager!!.getToken()!!, hashMap)
    }

    private fun checkUserPermission() {
        if (isGrandPermission(getPermissionStorage())) {
            showFilePicker()
        } else {
            // The answer returns to onRequestPermissionsResult with this same request code.
            ActivityCompat.requestPermissions(this, getPermissionStorage(), getPermCodeStorage())
        }
    }

    // The loop stops at the first result that is not granted. Any denial shows a message, and
    // the picker opens only when all are granted.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        var isGranded = true;
        // Results for any other request code are ignored here.
        if (requestCode == getPermCodeStorage()) {
            for (result in grantResults) {
                if (isGranded) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        continue
                    } else {
                        isGranded = false
                    }
                } else {
                    break
                }
            }
            if (isGranded) {
                showFilePicker()
            } else {
                showInfo(getString(R.string.permission_required), false, null)
            }
        }
    }

    // Each branch starts a different source with its own request code, so onActivityResult can
    // tell the results apart.
    override fun onFilePickerSelect(type: String) {
        when (type) {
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
                    // A failure to start the chooser is only printed; the user sees nothing and no
                    // state changes.
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), FILE_PICKER)
                } catch (ex: Exception) {
                    println("browseClick :$ex")
                }
            }
            "kamera" -> {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                // When no camera app resolves the intent, the tap does nothing.
                if (intent.resolveActivity(packageManager) != null) {
                    try {
                        // The file is created before the camera starts so the app can write the
                        // full-size photo into it; a failure stops with the invalid-file message.
                        photoFile = FileUtil.createTempFile(this, "jpg")
                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                        showInfo(resources.getString(R.string.file_invalid), false, null)
                        return
                    }

                    // The authority, packageName plus .fileprovider, must match a FileProvider
                    // declared for the app, or getUriForFile throws.
                    val photoURI = FileProvider.getUriForFile(this, packageName + ".fileprovider", photoFile!!)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

                    startActivityForResult(intent, CAMERA_PICKER)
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
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.upload_file)), DOCUMENT_PICKER)
                } catch (ex: Exception) {
                    println("browseClick :$ex")
                }
            }
        }
    }

    // Acts only on RESULT_OK, so a cancelled pick leaves pathUpload and the preview untouched.
    // Camera and gallery pictures are compressed before the size check, documents are copied and
    // checked uncompressed. Only a file within maxSizeUpload replaces pathUpload.
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_PICKER) {
                // photoFile was set in onFilePickerSelect before the camera started. The size
                // check uses the compressed copy, so a 5,000,000 capture passes a 2,000,000 limit
                // if compression brings it down to 1,500,000.
                val fileCompress = FileUtil.createCompressFile(this, photoFile!!)
                val imagePath = fileCompress.absolutePath
                val sizeFile = FileUtil.getSizeFile(fileCompress)
                if (sizeFile <= maxSizeUpload) {
                    pathUpload = imagePath
                    tvLampiran.text = "File : $pathUpload"
                    Glide.with(this)
                        .load(fileCompress)
                        .apply(RequestOptions().centerInside().error(null))
                        .into(ivLampiran)
                    tvLampiran.visibility = View.VISIBLE
                    ivLampiran.visibility = View.VISIBLE
                } else {
                    // An oversize file leaves any earlier attachment in place.
                    showInfo(getString(R.string.max_file_size) + " : " + SizeFormatUtil.convertToStringRepresentation(maxSizeUpload), false, null)
                }
            } else if (requestCode == FILE_PICKER) {
                if ((data != null) && (data.data != null)) {
                    val attachmentUri = data.data
                    // The extension from getExtensionFromUri names the temp copy; null means the
                    // type could not be read.
                    val mimeType = FileUtil.getExtensionFromUri(this, attachmentUri!!)
                    if (mimeType != null) {
                        // The content is copied to a local file because compression and upload
                        // work from a File. On failure copyToTempFile has already shown a message,
                        // and this return also skips checkValidInput.
                        val file = copyToTempFile(attachmentUri, mimeType) ?: return

                        val fileCompress = FileUtil.createCompressFile(this, file)
                        val imagePath = fileCompress.absolutePath
                        val sizeFile = FileUtil.getSizeFile(fileCompress)
                        if (sizeFile <= maxSizeUpload) {
                            pathUpload = imagePath
                            tvLampiran.text = "File : $pathUpload"
                            Glide.with(this)
                                .load(fileCompress)
                                .apply(RequestOptions().centerInside().error(null))
                                .into(ivLampiran)
                            tvLampiran.visibility = View.VISIBLE
                            ivLampiran.visibility = View.VISIBLE
                        } else {
                            showInfo(getString(R.string.max_file_size) + " : " + SizeFormatUtil.convertToStringRepresentation(maxSizeUpload), false, null)
                        }
                    } else {
                        showInfo(resources.getString(R.string.file_invalid), false, null)
                    }
                } else {
                    showInfo(resources.getString(R.string.file_invalid), false, null)
                }
            } else if (requestCode == DOCUMENT_PICKER) {
                if ((data != null) && (data.data != null)) {
                    val attachmentUri = data.data
                    val mimeType = FileUtil.getExtensionFromUri(this, attachmentUri!!)
                    if (mimeType != null) {
                        val file = copyToTempFile(attachmentUri, mimeType) ?: return

                        val sizeFile = FileUtil.getSizeFile(file)
                        if (sizeFile <= maxSizeUpload) {
                            val imagePath = file.absolutePath
                            pathUpload = imagePath
                            // Documents get no preview: the image is cleared and hidden, and only
                            // the path text stays.
                            ivLampiran.setImageDrawable(null)
                            tvLampiran.text = "File : $pathUpload"
                            tvLampiran.visibility = View.VISIBLE
                            ivLampiran.visibility = View.GONE
                        } else {
                            showInfo(getString(R.string.max_file_size) + " : " + SizeFormatUtil.convertToStringRepresentation(maxSizeUpload), false, null)
                        }
                    } else {
                        showInfo(resources.getString(R.string.file_invalid), false, null)
                    }
                } else {
                    showInfo(resources.getString(R.string.file_invalid), false, null)
                }
            }
            // Runs after every OK result, including rejected files, so the buttons follow whether
            // pathUpload is set.
            checkValidInput()
        }
    }

    /**
     * Copies the picked content into a new temp file with the given extension, so the upload works
     * from a file path. A failed create or copy shows the invalid-file message and gives null.
     */
    private fun copyToTempFile(uri: Uri, extension: String): File? = try {
        val file = FileUtil.createTempFile(this, extension)
        // Streams the content in 1024-byte chunks; use closes both streams even when a read or
        // write throws, and any exception lands in the catch below.
        contentResolver.openInputStream(uri)!!.use { `is` ->
            FileOutputStream(file).use { os ->
                val bytes = ByteArray(1024)
                var read: Int
                // read returns -1 at the end of the stream; also keeps the count so that only the
                // bytes actually read are written.
                while (((`is`.read(bytes)).also { read = it }) != -1) {
                    os.write(bytes, 0, read)
                }
            }
        }
        file
    } catch (e: Exception) {
        showInfo(resources.getString(R.string.file_invalid), false, null)
        null
    }

    // Builds the multipart request from the current form. The dates in requestLeave travel as a
    // separate list with one part per date; the other fields go into the map keyed by form field
    // name.
    private fun postExchangeShift(sendType: Int) {
        val hashMap = HashMap<String, RequestBody>()
        val multiList = ArrayList<RequestBody>()
        for (multi in requestLeave) {
            multiList.add(FileUtil.createPartString(multi))
        }
        hashMap["perstype_id"]  = FileUtil.createPartString(perstypeId.toString())
        hashMap["reason"]       = FileUtil.createPartString(etAlasan.text.toString())
        // Range types send date_start and date_end; other types rely on the date list.
        if (isRange) {
            hashMap["date_start"]   = FileUtil.createPartString(dateStart)
            hashMap["date_end"]     = FileUtil.createPartString(dateEnd)
        }
        hashMap["send_type"]    = FileUtil.createPartString(sendType.toString())
        // permission_id marks the post as an update of the request loaded in edit mode.
        if (permissionId != "") {
            hashMap["permission_id"] = FileUtil.createPartString(permissionId)
        }
        // The old name is sent only when a new local file replaces a stored one: with attchOld set
        // and pathUpload still "edit" nothing is added, while a freshly picked path adds it.
        if (attchOld != "" && pathUpload != "" && pathUpload!="edit") {
            hashMap["attachment_old_filename"] = FileUtil.createPartString(attchOld)
        }
        // Sent for every type, even when the time group is hidden.
        hashMap["time_start"] = FileUtil.createPartString(etWaktuMulai.text.toString())
        hashMap["time_end"] = FileUtil.createPartString(etWaktuSelesai.text.toString())
        // The attachment part is built from pathUpload whatever it holds, including empty or the
        // edit marker.
        postLeavePresenter.postLeave(sessionManager!!.getToken()!!, hashMap, multiList, FileUtil.createPartFile("attachment", pathUpload))
    }

    // Captured once when the activity object is created, so hour and minute hold that moment's
    // clock time, not the time the picker opens.
    private val cal = Calendar.getInstance()
    private val hour = cal.get(Calendar.HOUR_OF_DAY)
    private val minute = cal.get(Calendar.MINUTE)
    // Last picked times as HH:mm strings, written by the callbacks below.
    var timeStart = ""
    var timeEnd = ""
    // Start time as numbers, used as the end picker's initial time.
    internal var hourStart = 0
    internal var minuteStart = 0
    // Set in onCreate before any click listener that uses it can fire.
    lateinit var timePicker: TimePickerHelper

    // Menyimpan waktu mulai yang dipilih dan menampilkannya di etWaktuMulai
    class TimeStartCallback(private val pengajuanCutiActivity: PengajuanCutiActivity) : TimePickerHelper.Callback {
        override fun onTimeSelected(hourOfDay: Int, minute: Int) {
            pengajuanCutiActivity.hourStart = hourOfDay
            pengajuanCutiActivity.minuteStart = minute
            // %02d pads both parts, so hour 9 and minute 5 become 09:05.
            pengajuanCutiActivity.timeStart = String.format("%02d:%02d", hourOfDay, minute)
            pengajuanCutiActivity.etWaktuMulai.setText(pengajuanCutiActivity.timeStart)
            // Each pick re-runs the button check, because part-day types require both times.
            pengajuanCutiActivity.checkValidInput()
        }
    }

    // Menyimpan waktu selesai yang dipilih dan menampilkannya di etWaktuSelesai
    class TimeEndCallback(private val pengajuanCutiActivity: PengajuanCutiActivity) : TimePickerHelper.Callback {
        override fun onTimeSelected(hourOfDay: Int, minute: Int) {
            pengajuanCutiActivity.timeEnd = String.format("%02d:%02d", hourOfDay, minute)
            pengajuanCutiActivity.etWaktuSelesai.setText(pengajuanCutiActivity.timeEnd)
            pengajuanCutiActivity.checkValidInput()
        }
    }

    // Fires two independent requests; neither waits for the other, and the type response drives
    // the rest of the setup.
    private fun loadData() {
        // Mengambil manager session
        val sessionManager = getSessionManager()!!

        // Mendapatkan token autentikasi dari manager session
        val loginToken     = sessionManager.getToken()!!

        // Memuat data profil dari presenter
        profilePresenter.getProfile(loginToken)

        // Mendapatkan token autentikasi dari manager session kembali
        val leaveToken     = sessionManager.getToken()!!

        // Mendapatkan data jenis cuti dari presenter
        typeLeavePresenter.getTypeLeave(leaveToken)
    }

    // pos indexes typeLeave directly because the spinner list was built from it in the same order.
    // A type id of 0 hides every input group; any other type sets the flags and shows the matching
    // groups. resetView runs as the layout changes, so switching type clears the form unless a
    // loaded request is being shown.
    private fun eventJenisCuti(pos: Int) {
        perstypeId = typeLeave[pos].perstypeId!!

        if (perstypeId != 0) {
            // The server flags are integers, and only 1 counts as true. Range types use the start
            // and end pickers, other types the multi-date list.
            isRange = typeLeave[pos].isRange!! == 1
            if (isRange) {
                tglRangeLay.visibility  = View.VISIBLE
                tglMultiLay.visibility  = View.GONE
                resetView()
            } else {
                tglRangeLay.visibility  = View.GONE
                tglMultiLay.visibility  = View.VISIBLE
                resetView()
            }

            isFullDay = typeLeave[pos].isFullDay!! == 1
            // Part-day types also need start and end times.
            if (!isFullDay) {
                tglTimeLay.visibility = View.VISIBLE
                resetView()
            } else {
                tglTimeLay.visibility = View.GONE
                resetView()
            }

            perstypeId  = typeLeave[pos].perstypeId!!
            isReduced   = typeLeave[pos].isQuotaReduce!! == 1
            isNeedAttach = typeLeave[pos].isNeedAttachment!! == 1
            // When backdating is allowed there is no lower bound; otherwise the current time is
            // the minimum, taken now rather than when the picker opens.
            minDate     = if (typeLeave[pos].isAllowBackdate!! == 1) null else System.currentTimeMillis()
            maxUse      = typeLeave[pos].maxDate!!

            // Only quota-reducing types load the remaining quota; the quota panel appears when
            // onSuccessGetQuotaLeave receives entries.
            if (isReduced) {
                sessionManager!!.let { quotaLeavePresenter.getQuotaLeave(it.getToken()!!) }
            } else {
                jatahCutiLay.visibility = View.GONE
            }

            if (isNeedAttach) {
                lampiranLay.visibility = View.VISIBLE
            } else {
                lampiranLay.visibility = View.GONE
            }
            // Because isEdit is cleared here, the first type event after an edit load keeps the
            // loaded values, and any later change of type clears them.
            isEdit = false
        } else {
            tglRangeLay.visibility  = View.GONE
            tglMultiLay.visibility  = View.GONE
            tglTimeLay.visibility   = View.GONE
            lampiranLay.visibility  = View.GONE
            jatahCutiLay.visibility = View.GONE
            resetView()
        }
    }

    // Does nothing while isEdit is true, so a selection event fired while loading a stored request
    // does not wipe the fields just filled in. Otherwise it empties every input, the attachment
    // and both lists, and disables the send buttons.
    private fun resetView() {
        if (!isEdit) {
            etTglRentangMulai.setText("")
            etTglRentangSelesai.setText("")
            etTglMulti.setText("")
            etAlasan.setText("")
            etWaktuMulai.setText("")
            etWaktuSelesai.setText("")
            tvLampiran.setText("")
            ivLampiran.setImageDrawable(null)
            pathUpload = ""
            jatahCutiAdapter.clear()
            pengajuanCutiAdapter.clear()
            requestLeave.clear()
            etAlasan.clearFocus()
            tvLampiran.visibility = View.GONE
            ivLampiran.visibility = View.GONE
            btSimpan.isEnabled = false
            btSubmit.isEnabled = false
        }
    }

    // Enables or disables both buttons together, based on the current type flags. Range types need
    // start, end and reason. Part-day types need at least one date and both times. Full-day types
    // need a date and a reason. With isNeedAttach set, every case also needs a reason and a
    // non-empty pathUpload, and the edit marker counts. Start and end times are never compared.
    internal fun checkValidInput() {
        if (isRange) {
            if (isNeedAttach) {
                if (
                        etTglRentangMulai.text.toString().isNotEmpty() &&
                        etTglRentangSelesai.text.toString().isNotEmpty() &&
                        etAlasan.text.toString().isNotEmpty() &&
                        pathUpload != ""
                   ) {
                    btSimpan.isEnabled = true
                    btSubmit.isEnabled = true
                } else {
                    btSimpan.isEnabled = false
                    btSubmit.isEnabled = false
                }
            } else {
                if (
                        etTglRentangMulai.text.toString().isNotEmpty() &&
                        etTglRentangSelesai.text.toString().isNotEmpty() &&
                        etAlasan.text.toString().isNotEmpty()
                   ) {
                    btSimpan.isEnabled = true
                    btSubmit.isEnabled = true
                } else {
                    btSimpan.isEnabled = false
                    btSubmit.isEnabled = false
                }
            }
        } else {
            if (!isFullDay) {
                if (isNeedAttach) {
                    if (
                        (requestLeave.size != 0) &&
                        etWaktuMulai.text.toString().isNotEmpty() &&
                        etWaktuSelesai.text.toString().isNotEmpty() &&
                        etAlasan.text.toString().isNotEmpty() &&
                        pathUpload != ""
                    ) {
                        btSimpan.isEnabled = true
                        btSubmit.isEnabled = true
                    } else {
                        btSimpan.isEnabled = false
                        btSubmit.isEnabled = false
                    }
                } else {
                    // Without an attachment requirement, this case does not check the reason.
                    if (
                        (requestLeave.size != 0) &&
                        etWaktuMulai.text.toString().isNotEmpty() &&
                        etWaktuSelesai.text.toString().isNotEmpty()
                    ) {
                        btSimpan.isEnabled = true
                        btSubmit.isEnabled = true
                    } else {
                        btSimpan.isEnabled = false
                        btSubmit.isEnabled = false
                    }
                }
            } else {
                if (isNeedAttach) {
                    if (
                        (requestLeave.size != 0) &&
                        etAlasan.text.toString().isNotEmpty() &&
                        pathUpload != ""
                    ) {
                        btSimpan.isEnabled = true
                        btSubmit.isEnabled = true
                    } else {
                        btSimpan.isEnabled = false
                        btSubmit.isEnabled = false
                    }
                } else {
                    if (
                        (requestLeave.size != 0) &&
                        etAlasan.text.toString().isNotEmpty()
                    ) {
                        btSimpan.isEnabled = true
                        btSubmit.isEnabled = true
                    } else {
                        btSimpan.isEnabled = false
                        btSubmit.isEnabled = false
                    }
                }
            }
        }
    }

    // Taps that come sooner than getDefaultInterval after the last accepted one are ignored and
    // return false; lastTimeClicked changes only for accepted taps.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < getDefaultInterval()) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    // type is the tag passed to the DatePickerFragment that produced the date.
    override fun onDateSelect(type: String, date : String) {
        when (type) {
            "rentangMulai" -> {
                dateStart = date
                etTglRentangMulai.setText(DateFormatUtil.formatDisplay(dateStart, "yyyy-MM-dd", "dd MMMM yyyy"))
                // A new start clears any existing end, so the end must be picked again against the
                // new start and the maxUse bound.
                if (dateEnd != "") {
                    dateEnd = ""
                    etTglRentangSelesai.setText("")
                }
            }
            "rentangSelesai" -> {
                dateEnd = date
                etTglRentangSelesai.setText(DateFormatUtil.formatDisplay(dateEnd, "yyyy-MM-dd", "dd MMMM yyyy"))
            }
            "multi" -> {
                // Exact string comparison against the chosen dates; a date already in the list
                // shows a message and leaves the list unchanged.
                var dateNew = true
                for (day in requestLeave) {
                    if (date == day) {
                        dateNew = false
                        break
                    }
                }
                if (dateNew) {
                    requestLeave.add(date)
                    pengajuanCutiAdapter.updateList(requestLeave)
                } else {
                    showInfo(resources.getString(R.string.date_already), false, null)
                }
            }
        }
        checkValidInput()
    }

    // Called back by the adapter after a date is removed. requestLeave takes the adapter's list,
    // so the count used for maxUse and validation reflects the removal.
    override fun onHapusRequest() {
        requestLeave = pengajuanCutiAdapter.list
        checkValidInput()
    }

    // Shows a full-screen dialog that neither back nor an outside touch can cancel; its only
    // button clears the session. msg is rendered as HTML, with the legacy mode flag on API 24 and
    // later.
    fun showUpdateToken(msg : String) {
        val dialogAlert : Dialog = Dialog(this)
        dialogAlert.setContentView(R.layout.dialog_update_token)

        val window: Window = dialogAlert.window!!
        window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialogAlert.setCancelable(false)
        dialogAlert.setCanceledOnTouchOutside(false)

        val ivKonfirmasi : ImageView    = dialogAlert.findViewById(R.id.ivKonfirmasi)
        val tvKonfirmasi : TextView     = dialogAlert.findViewById(R.id.tvKonfirmasi)
        val btKembali    : Button       = dialogAlert.findViewById(R.id.btKembali)
        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY))
        } else {
            tvKonfirmasi.setText(Html.fromHtml(msg))
        }

        setSafeOnClickListener(btKembali) {
            sessionManager!!.clearSession(this)
        }
        dialogAlert.show()
    }

    // Shows the employee name and unit from the profile response.
    override fun onSuccessGetProfile(responProfile: ResponProfile) {
        tvNamaPegawai.text  = responProfile.dataProfile!!.empName
        tvUnit.text         = responProfile.dataProfile!!.empUnit
    }

    override fun onErrorGetProfile(msg: String) {
    }

    // Spinner entries are built in typeLeave order, so a spinner position is also an index into
    // typeLeave. The edit request starts only here, after the types are known, because
    // onSuccessGetEditLeave looks up the stored type in typeLeave and the spinner adapter.
    override fun onSuccessGetTypeLeave(responTypeLeave: ResponTypeLeave) {
        typeLeave                  = responTypeLeave.dataTypeLeave!!.list!!
        val listName: MutableList<String> = ArrayList()
        for (leave in typeLeave) {
            listName.add(leave.pertypeName!!)
        }
        adapterSpinTypeLeave        = ArrayAdapter(this, R.layout.custom_spinner, R.id.tvSpin, listName)
        spinTypeLeave.adapter = adapterSpinTypeLeave
        spinTypeLeave.setSelection(0)

        if (permissionId != "") {
            val hashMap = HashMap<String, Any>()
            hashMap["permission_id"] = permissionId
            editLeavePresenter.getEditLeave(sessionManager!!.getToken()!!, hashMap)
        }
    }

    override fun onErrorGetTypeLeave(msg: String) {
        showInfo(msg, false, null)
    }

    // The quota panel is shown only when the received list is not empty.
    override fun onSuccessGetQuotaLeave(responQuotaLeave: ResponQuotaLeave) {
        val quotaLeave: MutableList<QuotaLeave> = responQuotaLeave.dataQuotaLeave!!.quotaLeave!! as MutableList<QuotaLeave>
        jatahCutiAdapter.updateList(quotaLeave)
        if (jatahCutiAdapter.getList().isNotEmpty()) {
            jatahCutiLay.visibility = View.VISIBLE
        } else {
            jatahCutiLay.visibility = View.GONE
        }
    }

    override fun onErrorGetQuotaLeave(msg: String) {
        showInfo(msg, false, null)
    }

    // Sets isEdit before anything else so the type selection below does not clear the fields it
    // fills. pathUpload becomes the edit marker when the stored request has an attachment, which
    // satisfies the attachment check without a new file.
    override fun onSuccessGetEditLeave(responEditLeave: ResponEditLeave) {
        isEdit = true
        pathUpload = if (responEditLeave.dataEditLeave!!.attachment?.nameOri.isNullOrEmpty()) "" else "edit"
        var name = ""
        // The stored type is found by id and then selected by its display name; with no match,
        // name stays empty.
        for (leave in typeLeave) {
            if (leave.perstypeId == responEditLeave.dataEditLeave!!.perstypeId) {
                name = leave.pertypeName!!
                break
            }
        }
        spinTypeLeave.setSelection(adapterSpinTypeLeave.getPosition(name))

        etTglRentangMulai.setText(DateFormatUtil.formatDisplay(responEditLeave.dataEditLeave!!.dateStart!!, "yyyy-MM-dd", "dd MMMM yyyy"))
        etTglRentangSelesai.setText(DateFormatUtil.formatDisplay(responEditLeave.dataEditLeave!!.dateEnd!!, "yyyy-MM-dd", "dd MMMM yyyy"))

        // Times come only from the first entry of leaveDates.
        if (!responEditLeave.dataEditLeave!!.leaveDates.isNullOrEmpty()) {
            etWaktuMulai.setText(responEditLeave.dataEditLeave!!.leaveDates!![0]!!.timeStart)
            etWaktuSelesai.setText(responEditLeave.dataEditLeave!!.leaveDates!![0]!!.timeEnd)
        }

        etAlasan.setText(responEditLeave.dataEditLeave!!.reason)

        val attachment: Attachment = responEditLeave.dataEditLeave!!.attachment!!
        // A preview appears only when the mime type derived from the stored file's URL contains
        // image; other files show just the name.
        if (attachment.nameOri != "") {
            tvLampiran.setText("File : " + responEditLeave.dataEditLeave!!.attachment!!.nameOri)
            attchOld = responEditLeave.dataEditLeave!!.attachment!!.name!!
            tvLampiran.visibility = View.VISIBLE
            val extType = FileUtil.getExtensionType(attachment.url!!)
            val mimeType = FileUtil.getMimeType(extType!!)
            if (mimeType!=null) {
                if (mimeType.contains("image")) {
                    Glide.with(this)
                        .load(attachment.url)
                        .apply(RequestOptions().centerInside().error(null))
                        .into(ivLampiran)
                    ivLampiran.visibility = View.VISIBLE
                } else {
                    ivLampiran.visibility = View.GONE
                }
            } else {
                ivLampiran.visibility = View.GONE
            }
        } else {
            tvLampiran.visibility = View.GONE
            ivLampiran.visibility = View.GONE
        }

        // The dates fill both the range fields and the multi list, whichever the type uses.
        dateStart = responEditLeave.dataEditLeave!!.dateStart!!
        dateEnd = responEditLeave.dataEditLeave!!.dateEnd!!
        requestLeave.addAll(responEditLeave.dataEditLeave!!.dates!!)
        pengajuanCutiAdapter.updateList(requestLeave)
        // checkValidInput reads the flags that eventJenisCuti sets when the spinner reports the
        // new selection; this check runs after 1000 ms instead of right away.
        Handler().postDelayed({
            checkValidInput()
        }, 1000)
    }

    override fun onErrorGetEditLeave(msg: String) {
        showInfo(msg, false, null)
    }

    override fun onSuccessPostLeave(
        responWithoutSpecificDataClass: ResponWithoutSpecificDataClass
    ) {
        val messages = responWithoutSpecificDataClass.messages!!
        // One message is shown as is. Several are joined as HTML lines: each is prefixed with the
        // &#8226; entity and ends with <br/>.
        val show : String = if (messages.size == 1) {
            messages[0]!!
        } else {
            var showThis = ""
            for (msg in messages) {
                showThis += "&#8226; $msg<br/>"
            }
            showThis
        }

        // The form is cleared before the result dialog appears; the dialog carries an intent to
        // RiwayatCutiActivity with fromSubmit set.
        resetView()

        val intent = Intent(this, RiwayatCutiActivity::class.java)
        intent.putExtra("fromSubmit", true)

        showInfoNew(getString(R.string.pengajuan_terkirim), show,true, false, true, intent)
    }

    override fun onErrorPostLeave(msg: String) {
        showInfoNew(getString(R.string.pengajuan_gagal), msg, false, false, true, null)
    }

    // Sorts each allowed extension by its mime type: a type containing image, such as image/png,
    // goes to the picture list, and anything else, such as application/pdf, goes to the documents.
    // It then sets the size limit and opens FilePickerFragment, finishing the step that
    // showFilePicker started.
    override fun onSuccessGetPrepareUpload(responPrepareUpload: ResponPrepareUpload) {
        val privateImageTypes = ArrayList<String>()
        val privateDocTypes = ArrayList<String>()
        for (ext in responPrepareUpload.dataPrepareUpload!!.fileExtension!!) {
            val mimeType = FileUtil.getMimeType(ext)
            if (mimeType!!.contains("image")) {
                privateImageTypes.add(mimeType)
            } else {
                privateDocTypes.add(mimeType)
            }
        }

        mimeTypePicUpload = privateImageTypes.toTypedArray()
        mimeTypeDocUpload = privateDocTypes.toTypedArray()
        maxSizeUpload = responPrepareUpload.dataPrepareUpload!!.fileMaxSize!!.toLong()
        val fragment: FilePickerFragment = FilePickerFragment(false, this)
        fragment.show(supportFragmentManager, fragment.tag)
    }

    override fun onErrorGetPrepareUpload(msg: String) {
        showInfo(msg, false, null)
    }

    // This pair and the showLoading and dismissLoading pair come from different view interfaces
    // but drive the same dialog.
    override fun dismissLoadingDialog() {
        loading.dismiss()
    }

    override fun showLoadingDialog() {
        loading.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        profilePresenter.detachView()
        typeLeavePresenter.detachView()
        quotaLeavePresenter.detachView()
        editLeavePresenter.detachView()
        postLeavePresenter.detachView()
        prepareUploadPresenter.detachView()
        updateTokenPresenter.detachView()
    }

    override fun dismissLoading() {
        loading.dismiss()
    }

    override fun showLoading() {
        loading.show()
    }

    // Stores the new token with the Bearer prefix for later calls.
    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)

        sessionManager!!.setToken("Bearer " + responseUpdateToken.dataUpdateToken!!.token!!)
    }

    // A failed refresh clears the session.
    override fun onErrorUpdate(msg: String) {
        sessionManager!!.clearSession(this)
    }

    // An unauthorized response shows the blocking session dialog from showUpdateToken.
    override fun onUnAuthorize() {
        showUpdateToken(getString(R.string.update_sesi))
    }
}

/*
 * Shows the signed-in user's profile, lets the user replace the profile photo and log out. Six
 * presenters are built in onActivityCreated, get this fragment as their view through attachView,
 * report back through the View callbacks below, and are detached in onDestroyView. The photo flow
 * runs as a chain: photo tap, storage permission, a prepare-upload request, the picker, the camera
 * or file result, a size check, the upload, and then a profile update that reloads the profile.
 * The prepare-upload reply fills mimeTypeUpload and maxSizeUpload, and the profile reply fills
 * nickname, phone and uploadedFileUrl, which the update sends back.
 */
package com.valrito.lite.profile

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.global.model.ResponPrepareUpload
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.PrepareUploadPresenter
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.PrepareUploadView
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.profile.model.ResponProfile
import com.valrito.lite.profile.model.ResponseUploadFile
import com.valrito.lite.profile.presenter.LogoutPresenter
import com.valrito.lite.profile.presenter.ProfilePresenter
import com.valrito.lite.profile.presenter.UpdateProfilePresenter
import com.valrito.lite.profile.presenter.UploadFilePresenter
import com.valrito.lite.profile.view.LogoutView
import com.valrito.lite.profile.view.ProfileView
import com.valrito.lite.profile.view.UpdateProfileView
import com.valrito.lite.profile.view.UploadFileView
import com.valrito.lite.settings.SettingsActivity
import com.valrito.lite.utils.FilePickerFragment
import com.valrito.lite.utils.FileUtil
import com.valrito.lite.utils.SizeFormatUtil
import com.google.android.material.textfield.TextInputEditText

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Each View interface receives callbacks from the presenter of the same name, and
 * FilePickerListener receives the source chosen in FilePickerFragment.
 */
class ProfileFragment : BaseFragment(), FilePickerFragment.FilePickerListener,
    LogoutView, ProfileView, UpdateProfileView,
    PrepareUploadView, UploadFileView,
    UpdateTokenView
{
    // All presenters stay null until onActivityCreated, and every use goes through !!, so a call
    // before then throws.
    internal var logoutPresenter: LogoutPresenter? = null
    private var updateProfilePresenter: UpdateProfilePresenter? = null
    private var uploadFilePresenter: UploadFilePresenter? = null
    private var prepareUploadPresenter:PrepareUploadPresenter? = null
    private var profilePresenter: ProfilePresenter? = null
    private var rootView: View? = null
    private var updateTokenPresenter: UpdateTokenPresenter? = null
    // Set only in onAttach and only when the host is a MainActivity; onSuccessUpdateProfile
    // dereferences it with !!.
    private var parent: MainActivity? = null


    // This blocking dialog is driven by showLoadingDialog and dismissLoadingDialog, apart from the
    // pull-to-refresh spinner driven by showLoading and dismissLoading.
    private var loading: Dialog? = null
    // Request codes for startActivityForResult, matched in onActivityResult, so the two values
    // must differ.
    private val CAMERA_PICKER = 98
    private val FILE_PICKER = 99
    // The camera app writes into this temp jpg; onFilePickerSelect sets it, and onActivityResult
    // reads it and then deletes it.
    private var photoFile: File? = null
    private var mimeTypeUpload: Array<String> = arrayOf()
    // Compared with the processed file's size before uploading, and compared directly with
    // FileUtil.getSizeFile's result, so both must use the same unit.
    private var maxSizeUpload: Long = 0
    // Holds the current photo from the profile reply until a successful upload replaces it;
    // prepareUpdateProfile sends it as "photo".
    private var uploadedFileUrl: String = ""
    private var nickname: String = ""
    private var phone: String = ""


    /*
    * -----------------------------------------------------------------------------------------
    * ------------------------------- view layer -----------------------------------------------
    * -----------------------------------------------------------------------------------------
    * */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Installs the fragment's toolbar as the action bar, hides its built-in title, and writes
        // the title into the custom TextView instead.
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(this.view?.findViewById<Toolbar>(R.id.toolbar))
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)
        this.view!!.findViewById<TextView>(R.id.tvToolbarTitle).text = getString(R.string.profile)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile, container, false)
        // Kept in a field because onActivityCreated and the presenter callbacks look up views
        // through rootView!!.
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built before any presenter can call showLoadingDialog, since that method uses loading!!.
        loading = getProgLoading(resources.getString(R.string.process), requireContext())

        // Shows the cached session photo at once, before the network profile arrives;
        // onSuccessGetProfile reloads it the same way with fresh data.
        Glide.with(requireContext())
            .load(sessionManager!!.empPhoto)
            .apply(
                RequestOptions().circleCrop()
                    .placeholder(R.drawable.circle_grey_awor)
                    .error(R.drawable.circle_grey_awor)
            )
            .into(rootView!!.findViewById<ImageView>(R.id.ivKaryawan))

        // Every presenter gets the same apiService and schedulers from the base class, and each
        // must be attached before its first request. loadData below needs profilePresenter to
        // exist already.
        logoutPresenter = LogoutPresenter(
            apiService!!,
            subscribeOn!!,
            observeOn!!
        )

        logoutPresenter!!.attachView(this)

        profilePresenter = ProfilePresenter(
            apiService!!,
            subscribeOn!!,
            observeOn!!
        )

        profilePresenter!!.attachView(this)

        updateProfilePresenter = UpdateProfilePresenter(
            apiService!!,
            subscribeOn!!,
            observeOn!!
        )

        updateProfilePresenter!!.attachView(this)

        prepareUploadPresenter = PrepareUploadPresenter(
            apiService!!,
            subscribeOn!!,
            observeOn!!
        )

        prepareUploadPresenter!!.attachView(this)

        uploadFilePresenter = UploadFilePresenter(
            apiService!!,
            subscribeOn!!,
            observeOn!!
        )

        uploadFilePresenter!!.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(
            apiService!!,
            subscribeOn!!,
            observeOn!!
        )

        updateTokenPresenter!!.attachView(this)

        loadData()

        // A pull re-requests the profile, and dismissLoading turns the spinner off again.
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.colorPrimary)

        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            loadData()
        }

        // Logging out goes through a confirmation dialog first.
        rootView!!.findViewById<TextView>(R.id.tvLogout).setSafeOnClickListener {
            showKonfirmasi()
        }

        // A photo tap starts the photo-change chain at the permission check.
        rootView!!.findViewById<ImageView>(R.id.ivKaryawan).setSafeOnClickListener {
            checkUserPermission()
        }

    }

    private fun loadData() {
        // Needs a non-null session token; the reply comes back in onSuccessGetProfile or
        // onErrorGetProfile.
        profilePresenter!!.getProfile(sessionManager!!.token!!)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_settings, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Throttles menu taps. For example, if defaultInterval were 1000, a tap at 5000 ms would
        // be accepted and one at 5600 ms would return false without opening settings.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        if (item.itemId == R.id.mSettings) {
            startActivity(Intent(context, SettingsActivity::class.java))
        }
        // The call falls through to super even after settings start, so this method does not
        // itself report the item as handled.
        return super.onOptionsItemSelected(item)
    }

    private fun showKonfirmasi() {
        // Reuses the dialog_update_token layout, full screen and not cancelable, so only the two
        // buttons close it.
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(R.color.colorMonocrome60_80)
            )
        )
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val btnOke = dialog.findViewById<Button>(R.id.btAksi)
        val btnBatal = dialog.findViewById<Button>(R.id.btKembali)
        val ivIcon = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialog.findViewById<TextView>(R.id.tvKonfirmasi)

        tvKonfirmasi.text = getString(R.string.exit_application)
        btnBatal.setSafeOnClickListener {
            dialog.dismiss()
        }

        ivIcon.setImageResource(R.drawable.ic_alert_error)
        btnOke.text = getString(R.string.ok)
        btnOke.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_rounded_red)
        // Closes the dialog before starting logout; the reply arrives in onSuccessLogout or
        // onErrorLogout.
        btnOke.setSafeOnClickListener {
            dialog.dismiss()
            logoutPresenter!!.logout(sessionManager!!.token!!)
        }
        dialog.show()
    }

    private fun showFilePicker() {
        // Does not open the picker itself. It asks the server for upload rules for type
        // "updateProfile", and onSuccessGetPrepareUpload opens the picker.
        val map = HashMap<String, Any>()
        map["type"] = "updateProfile"
        prepareUploadPresenter!!.getPrepareUpload(sessionManager!!.token!!,map)
    }

    private fun checkUserPermission() {
        // Both branches end in showFilePicker, either at once or through
        // onRequestPermissionsResult once the user grants access.
        if (isGrandPermission(permissionStorage)) {
            showFilePicker()
        } else {
            requestPermissions(permissionStorage, permCodeStorage)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Every entry in grantResults must be granted before the picker flow starts. A denial
        // stops here; tapping the photo again asks again.
        if (requestCode == permCodeStorage) {
            var isAllPermissionGranted = true
            // The loop does not stop early; any single non-granted entry clears the flag.
            for (g in grantResults) {
                if (g != PackageManager.PERMISSION_GRANTED) {
                    isAllPermissionGranted = false
                }
            }
            if (isAllPermissionGranted) {
                showFilePicker()
            }
        }
    }

    // Any result other than RESULT_OK, such as a cancel, is ignored for both request codes.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_PICKER) {
                // Works on the file that FileUtil.createCompressFile returns, not on the camera
                // file. For example, with maxSizeUpload 2097152, a result of 1500000 is uploaded,
                // while 2500000 shows the formatted limit instead.
                val f = FileUtil.createCompressFile(requireContext(),photoFile!!)
                val nama = f.absolutePath
                val sizeFile = FileUtil.getSizeFile(f)

                if (sizeFile <= maxSizeUpload) {
                    uploadFilePresenter!!.uploadFile(
                        sessionManager!!.token!!,
                        FileUtil.createPartFile("file",nama)
                    )
                }else{
                    showInfo(getString(R.string.max_file_size)+" : "+ SizeFormatUtil.convertToStringRepresentation(maxSizeUpload), false)
                }

                // The camera's temp file is deleted whether or not the upload was sent.
                photoFile!!.delete()
            }else if (requestCode == FILE_PICKER) {
                // A missing intent, a missing URI or an extension that cannot be resolved each end
                // in the same file_invalid message.
                if (data != null){
                    if (data.data != null) {
                        val ext: String? =
                            FileUtil.getExtensionFromUri(requireContext(),data.data!!)
                        if (ext != null) {
                            var fileTemp: File? = null
                            try {
                                try {
                                    // If this throws, fileTemp stays null and fileTemp!! below
                                    // throws inside the outer try, so the user also sees
                                    // file_invalid.
                                    fileTemp = FileUtil.createTempFile(requireContext(),ext)
                                } catch (e: IOException) {
                                }

                                // The content URI is copied into a local temp file because the
                                // FileUtil calls below work on a File. Both `use` blocks close
                                // their stream even when the copy fails.
                                val contentResolver = requireActivity().contentResolver
                                contentResolver.openInputStream(data.data!!)!!.use { stream ->
                                FileOutputStream(fileTemp!!).use { out ->
                                val buf = ByteArray(1024)
                                var len: Int
                                // read returns -1 at the end, and `also` stores the count before
                                // the comparison. Writing only len bytes keeps a short last chunk
                                // from adding stale bytes from buf.
                                while (stream.read(buf).also { len = it } != -1) out.write(buf,0,len)
                                }
                                }
                            } catch (e: Exception) {
                                // Any failure while opening or copying, including a null stream
                                // caught by !!, shows file_invalid and ends the method.
                                showInfo(resources.getString(R.string.file_invalid), false)
                                return
                            }

                            // Same processing and size check as the camera branch, applied to the
                            // local copy.
                            val f = FileUtil.createCompressFile(requireContext(),fileTemp!!)
                            val nama = f.absolutePath
                            val sizeFile = FileUtil.getSizeFile(f)

                            if (sizeFile <= maxSizeUpload) {
                                uploadFilePresenter!!.uploadFile(
                                    sessionManager!!.token!!,
                                    FileUtil.createPartFile("file",nama)
                                )
                            }else{
                                showInfo(
                                    getString(R.string.max_file_size) + " : " + SizeFormatUtil.convertToStringRepresentation(
                                        maxSizeUpload
                                    ), false)
                            }
                        }else{
                            val msg = resources.getString(R.string.file_invalid)
                            showInfo(msg,false)
                        }
                    }else{
                        val msg = resources.getString(R.string.file_invalid)
                        showInfo(msg,false)
                    }
                }else{
                    val msg = resources.getString(R.string.file_invalid)
                    showInfo(msg,false)
                }
            }
        }
    }

    override fun onFilePickerSelect(type: String) {
        // Only the strings "kamera" and "gambar" from FilePickerFragment are acted on; any other
        // value does nothing.
        if (type == "kamera") {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // If no app can handle image capture, nothing is launched and the user gets no
            // message.
            if (takePictureIntent.resolveActivity(requireContext().packageManager) != null) {
                try {
                    // The temp file must exist before launch because the camera app writes the
                    // full image into it.
                    photoFile = FileUtil.createTempFile(requireContext(), "jpg")
                } catch (e: IOException) {
                    showInfo(resources.getString(R.string.file_invalid), false)
                    return
                }

                // The authority packageName + ".fileprovider" must match a FileProvider declared
                // for the app, or getUriForFile throws.
                val photoURI = FileProvider.getUriForFile(
                    requireContext(),
                    requireContext().packageName + ".fileprovider",
                    photoFile!!
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, CAMERA_PICKER)
            }
        }else if (type == "gambar") {
            val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
            // The first MIME type becomes the intent type, and the whole array goes into
            // EXTRA_MIME_TYPES so pickers can offer every allowed type. For example, two types
            // give type = the first one plus both in the extra.
            if (mimeTypeUpload.isNotEmpty()){
                chooseFile.type = mimeTypeUpload[0]
                chooseFile.putExtra("android.intent.extra.MIME_TYPES",mimeTypeUpload)
            } else {
                chooseFile.type = "image/*"
            }
            chooseFile.addCategory(Intent.CATEGORY_OPENABLE)
            // A failure to launch the chooser is only printed, and the user sees nothing.
            try {
                startActivityForResult(
                    Intent.createChooser(
                        chooseFile,
                        getString(R.string.choose_image)
                    ),
                    FILE_PICKER
                )
            } catch (e: Exception){
                println("browseClick :$e")
            }
        }
    }

    // Reached only from onSuccessUploadFile, after uploadedFileUrl holds the newly uploaded file.
    private fun prepareUpdateProfile() {
        val map = HashMap<String, Any>()
        map["photo"] = uploadedFileUrl
        // The nickname and phone are the ones onSuccessGetProfile loaded.
        map["nickname"] = nickname
        map["phone"] = phone
        updateProfilePresenter!!.updateProfile(sessionManager!!.token!!, map)
    }


    /*
    * -----------------------------------------------------------------------------------------
    * ------------------------------ presenter layer -------------------------------------------
    * -----------------------------------------------------------------------------------------
    * */

    override fun onSuccessLogout(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        // Joins every message with a trailing space, e.g. ["a","b"] gives "a b ", and passes the
        // result to clearSessionLogout. A null messages list throws.
        var msg = ""
        for (m in responWithoutSpecificDataClass.messages!!){
            msg += "$m "
        }
        sessionManager!!.clearSessionLogout(requireContext(),msg)
    }

    override fun onErrorLogout(msg: String) {
        showInfo(msg, false)
    }

    // These two only toggle the pull-to-refresh spinner; the dialog versions below toggle
    // `loading`.
    override fun dismissLoading() {
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    override fun showLoading() {
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
    }

    override fun onSuccessGetProfile(responProfile: ResponProfile) {
        // update foto jika berubah
        sessionManager!!.empPhoto = responProfile.dataProfile!!.photo!!
        Glide.with(requireContext())
            .load(sessionManager!!.empPhoto)
            .apply(
                RequestOptions().circleCrop()
                    .placeholder(R.drawable.circle_grey_awor)
                    .error(R.drawable.circle_grey_awor)
            )
            .into(rootView!!.findViewById<ImageView>(R.id.ivKaryawan))
        // Resetting to the server's photo means a later update resends the current photo unless an
        // upload replaces it.
        uploadedFileUrl = responProfile.dataProfile!!.photo!!
        // Kept so that prepareUpdateProfile resends the nickname and phone unchanged when only the
        // photo changes.
        phone = responProfile.dataProfile!!.empPhone!!
        nickname = responProfile.dataProfile!!.empNickName!!
        rootView!!.findViewById<TextView>(R.id.tvNamaPegawai).text = responProfile.dataProfile!!.empName!!
        rootView!!.findViewById<EditText>(R.id.etNip).setText(responProfile.dataProfile!!.empNumber)
        rootView!!.findViewById<EditText>(R.id.etPosition).setText(responProfile.dataProfile!!.empPosition)
        rootView!!.findViewById<EditText>(R.id.etUnit).setText(responProfile.dataProfile!!.empUnit)
    }

    override fun onErrorGetProfile(msg: String) {

    }

    override fun dismissLoadingDialog() {
        // Valid only after onActivityCreated has built the dialog.
        loading!!.dismiss()
    }

    override fun showLoadingDialog() {
        loading!!.show()
    }

    override fun onUnAuthorize() {
        // Every unauthorized reply from an attached presenter leads to this dialog, whose only
        // button clears the session.
        val msg = resources.getString(R.string.update_sesi)
        showUpdateToken(msg)
    }

    override fun onSuccessUpdateProfile(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        // A single message is shown as it is. Several become HTML bullet lines, e.g. ["a","b"] ->
        // "&#8226; a<br/>&#8226; b<br/>".
        var msg = ""
        if(responWithoutSpecificDataClass.messages!!.size == 1){
            msg = responWithoutSpecificDataClass.messages!![0]
        }else{
            for(m in responWithoutSpecificDataClass.messages!!){
                msg += "&#8226; $m<br/>"
            }
        }
        // After showing the message, the profile is reloaded so the new photo appears.
        showInfo(msg,true)
        loadData()
        // parent must be non-null here, which holds only when the fragment is attached to a
        // MainActivity.
        parent!!.isUpdateProfile = true
    }

    override fun onErrorUpdateProfile(msg: String) {
        showInfo(msg,false)
    }

    override fun onSuccessGetPrepareUpload(responPrepareUpload: ResponPrepareUpload) {
        // Each extension from the reply maps through FileUtil.getMimeType, keeping its order, so
        // mimeTypeUpload[0] comes from the first extension. A null mapping or a null list throws.
        mimeTypeUpload = Array(responPrepareUpload.dataPrepareUpload!!.fileExtension!!.size)
        {FileUtil.getMimeType(responPrepareUpload.dataPrepareUpload!!.fileExtension!![it])!!}
        maxSizeUpload = responPrepareUpload.dataPrepareUpload!!.fileMaxSize!!.toLong()
        // The picker reports back to onFilePickerSelect because this fragment is passed as its
        // listener. It opens only after the rules above are stored, so maxSizeUpload is set by the
        // time a file returns.
        val filePickerFragment = FilePickerFragment(true,this)
        filePickerFragment.show(requireFragmentManager(),filePickerFragment.tag)
    }

    override fun onErrorGetPrepareUpload(msg: String) {
        showInfo(msg, false)
    }

    override fun onSuccessUploadFile(responseUploadFile: ResponseUploadFile) {
        // A reply with data stores the returned file value and sends the profile update at once; a
        // reply without data is only logged.
        if (responseUploadFile.data != null){
            uploadedFileUrl = responseUploadFile.data!!.file!!
            prepareUpdateProfile()
        }else{
            Log.e("UPLOAD","data empty")
        }
    }

    override fun onErrorUploadFile(msg: String) {
        Log.e("UPLOAD",msg)
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true)
        // Stored with the "Bearer " prefix, so every later sessionManager!!.token!! call passes
        // the prefixed value.
        sessionManager!!.token = "Bearer " + responseUpdateToken.dataUpdateToken!!.token!!
    }

    override fun onErrorUpdate(msg: String) {
        // Any token-refresh failure clears the session.
        sessionManager!!.clearSession(requireContext())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity){
            parent = context
        }
    }

    // Matches the six attachView calls in onActivityCreated; each !! assumes onActivityCreated has
    // run.
    override fun onDestroyView() {
        super.onDestroyView()
        logoutPresenter!!.detachView()
        profilePresenter!!.detachView()
        updateProfilePresenter!!.detachView()
        prepareUploadPresenter!!.detachView()
        uploadFilePresenter!!.detachView()
        updateTokenPresenter!!.detachView()
    }

    // Uses the same layout as the logout dialog, but only the back button is wired, and its only
    // action is clearing the session. The message is parsed as HTML, with FROM_HTML_MODE_LEGACY on
    // Android N and later and the one-argument fromHtml below that.
    fun showUpdateToken(msg :String){
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(R.color.colorMonocrome60_80)
            )
        )
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val ivIcon = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btnKembali = dialog.findViewById<Button>(R.id.btKembali)
        ivIcon.setImageResource(R.drawable.ic_alert_error)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvKonfirmasi.setText(Html.fromHtml(msg))
        }
        btnKembali.setSafeOnClickListener {
            sessionManager!!.clearSession(requireContext())
        }

        dialog.show()
    }
}

/*
 * Lets the user edit their profile photo, nickname and phone. On creation it fetches the profile
 * through a presenter and fills the views. A photo tap checks storage permission, then asks the
 * server for the allowed extensions and maximum size, and only after that reply shows a
 * camera-or-gallery picker. The chosen image is captured or copied into a temp file, compressed,
 * checked against the size limit, cropped and uploaded, and the returned URL is kept for submit.
 * Four presenters are attached in onCreate and detached in onDestroy, and every loading callback
 * toggles the same dialog.
 */
package com.valrito.lite.profile

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponPrepareUpload
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.presenter.PrepareUploadPresenter
import com.valrito.lite.global.view.PrepareUploadView
import com.valrito.lite.profile.model.DataProfile
import com.valrito.lite.profile.model.ResponProfile
import com.valrito.lite.profile.model.ResponseUploadFile
import com.valrito.lite.profile.presenter.ProfilePresenter
import com.valrito.lite.profile.presenter.UpdateProfilePresenter
import com.valrito.lite.profile.presenter.UploadFilePresenter
import com.valrito.lite.profile.view.ProfileView
import com.valrito.lite.profile.view.UpdateProfileView
import com.valrito.lite.profile.view.UploadFileView
import com.valrito.lite.utils.FilePickerFragment
import com.valrito.lite.utils.FileUtil
import com.valrito.lite.utils.SizeFormatUtil
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import kotlinx.android.synthetic.main.activity_edit_profile.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Implements the view callbacks of all four presenters plus the picker listener, so every network
 * result and picker choice comes back into this activity.
 */
class EditProfileActivity : BaseActivity(),
    FilePickerFragment.FilePickerListener,
    ProfileView,
    UploadFileView,
    PrepareUploadView,
    UpdateProfileView {

    /**
     * Built in onCreate before any presenter is created, so the loading callbacks can assert it
     * non-null.
     */
    private var loading: Dialog? = null
    private var profilePresenter: ProfilePresenter? = null
    private var uploadFilePresenter: UploadFilePresenter? = null
    private var updateProfilePresenter: UpdateProfilePresenter? = null
    private var prepareUploadPresenter: PrepareUploadPresenter? = null


    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick; they
     * must differ from each other and from CropImage's request code.
     */
    private val CAMERA_PICKER = 98
    private val FILE_PICKER = 99
    private var mimeTypeUpload: Array<String> = arrayOf()
    /**
     * Starts at 0 and is replaced by the server's limit before the picker opens; compressed files
     * whose FileUtil.getSizeFile value exceeds it are rejected before cropping.
     */
    private var maxSizeUpload: Long? = 0
    /**
     * Seeded with the current photo when the profile loads and replaced after a successful upload,
     * so a submit without a new photo resends the old URL.
     */
    private var uploadedFileUrl: String = ""

    /**
     * Camera output target; it is saved in onSaveInstanceState so it survives the activity being
     * recreated while the camera app is in front.
     */
    private var photoFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before anything else so that a camera result delivered to a recreated activity
        // still finds its file.
        photoFile = savedInstanceState?.getString("photoFile")?.let { File(it) }
        setContentView(R.layout.activity_edit_profile)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.edit_akun)

        val msg = resources.getString(R.string.process)
        loading = getProgLoading(msg, this)


        // Each presenter is built from the base class's apiService and schedulers and has this
        // activity attached before any request is made.
        profilePresenter = ProfilePresenter(apiService!!, subscribeOn!!, observeOn!!)
        profilePresenter!!.attachView(this)

        uploadFilePresenter = UploadFilePresenter(apiService!!, subscribeOn!!, observeOn!!)
        uploadFilePresenter!!.attachView(this)

        updateProfilePresenter = UpdateProfilePresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateProfilePresenter!!.attachView(this)

        prepareUploadPresenter = PrepareUploadPresenter(apiService!!, subscribeOn!!, observeOn!!)
        prepareUploadPresenter!!.attachView(this)

        // The photo card and the change-photo text start the same permission-then-picker flow.
        cvPhoto.setSafeOnClickListener {
            checkUserPermission()
        }

        tvChangePhoto.setSafeOnClickListener {
            checkUserPermission()
        }

        // With an empty nickname or phone the tap does nothing and shows no message.
        btSubmitEdit.setSafeOnClickListener {
            if (isDataValid()) {
                prepareUpdateProfile()
            }
        }


        // Runs on every creation, including recreation, and refills the fields from the server.
        profilePresenter!!.getProfile(sessionManager!!.token!!)


    }

    /**
     * Loaded empty values are shown as "-", so fields filled from the server pass this check
     * unless the user clears them.
     */
    private fun isDataValid(): Boolean {
        if (etNicknameEdit.text.isNullOrEmpty()) {
            return false
        }

        if (etPhoneEdit.text.isNullOrEmpty()) {
            return false
        }


        return true
    }

    /**
     * Does not open the picker itself: it requests the upload rules with type "updateProfile", and
     * onSuccessGetPrepareUpload opens the picker once they arrive.
     */
    private fun showFilePicker() {
        val params: HashMap<String, Any> = HashMap()
        params["type"] = "updateProfile"

        prepareUploadPresenter!!.getPrepareUpload(sessionManager!!.token!!, params)

    }

    /**
     * permissionStorage and permCodeStorage come from the base class; when the permission is not
     * yet granted, the result is handled in onRequestPermissionsResult.
     */
    private fun checkUserPermission() {
        if (isGrandPermission(permissionStorage)) {
            showFilePicker()
        } else {
            requestPermissions(permissionStorage, permCodeStorage)
        }
    }

    /**
     * The photo is stored in the session first; a value that is empty or lacks "http" (checked
     * case-insensitively) gets a default drawable chosen by gender "L" or "P", and any other
     * gender leaves the image unchanged.
     */
    private fun loadDataProfile(data: DataProfile) {
        sessionManager!!.empPhoto = data.photo!!
        if (sessionManager!!.empPhoto.isNullOrEmpty() || !sessionManager!!.empPhoto!!.contains("http", true)) {
            if (sessionManager!!.empGender.equals("L", true)) {
                ivPhotoEdit.setImageResource(R.drawable.ic_default_male)
            } else if (sessionManager!!.empGender.equals("P", true)) {
                ivPhotoEdit.setImageResource(R.drawable.ic_default_female)
            }
        } else {
            Glide.with(this).load(sessionManager!!.empPhoto)
                .placeholder(R.color.grey)
                .error(R.color.grey)
                .into(ivPhotoEdit)
        }

        // Keeps the existing photo URL so that submit works without a new upload.
        uploadedFileUrl = data.photo!!

        tvNameUser.setText(data.empName)
        etNicknameEdit.setText(if (!data.empNickName.isNullOrEmpty()) data.empNickName else "-")
        tvEmailUser.setText(if (!data.empEmail.isNullOrEmpty()) data.empEmail else "-")
        etPhoneEdit.setText(if (!data.empPhone.isNullOrEmpty()) data.empPhone else "-")

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any denied entry breaks the loop with false; an empty grantResults array leaves it true
        // and opens the picker.
        if (requestCode == permCodeStorage) {
            var isAllGranted = true
            for (grant in grantResults) {
                if (isAllGranted && grant == PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = true
                } else {
                    isAllGranted = false
                    break
                }
            }

            if (!isAllGranted) {
                // Points to this app's system settings page, handed to showInfo2 so the user can
                // grant the permission manually.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri: Uri = Uri.fromParts("package", packageName, null)
                intent.data = uri


                showInfo2(
                    getString(R.string.permission_required),
                    getString(R.string.msg_camera),
                    false,
                    intent
                )
            } else {
                showFilePicker()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK or the crop error code get past this gate, so a cancelled camera, gallery
        // or crop screen is ignored silently.
        if (resultCode == RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

            if (requestCode == CAMERA_PICKER) {

                // The captured photo is compressed first, and the size of the compressed copy is
                // what is checked against the limit.
                var fileCompress = FileUtil.createCompressFile(this, photoFile!!)

                fileCompress.absolutePath

                var lengthKb = FileUtil.getSizeFile(fileCompress)

                // For example, with maxSizeUpload 2048, a compressed size of 1500 opens the crop
                // screen while 3000 shows the max-size message.
                if (lengthKb <= maxSizeUpload!!) {
                    val uri: Uri = Uri.fromFile(fileCompress)
                    CropImage.activity(uri).setCropShape(CropImageView.CropShape.RECTANGLE).start(this)

                } else {
                    showInfo(
                        getString(R.string.max_file_size) + " : " + SizeFormatUtil.convertToStringRepresentation(maxSizeUpload!!),
                        false,
                        null
                    )
                }



                // The raw capture is deleted whether or not the size check passed; only the
                // compressed copy is passed on to cropping.
                photoFile!!.delete()


            } else if (requestCode == FILE_PICKER) {
                // A gallery result needs a content URI; its extension becomes the suffix of the
                // temp file that receives the copy.
                if (data != null && data.data != null) {
                    val extension = FileUtil.getExtensionFromUri(this, data.data!!)
                	if (extension != null) {
						var fileTo: File? = null
						// Copying is skipped when the temp file fails with anything but an IOException
						run copy@{
							try {

								fileTo = FileUtil.createTempFile(this, extension)
							} catch(e1: IOException) {
							} catch(e2: Exception) {
								return@copy
							}

							try {
								// Copies in 1024-byte chunks until read returns -1; both streams
								// are closed by use, and any failure shows file_invalid and
								// returns from onActivityResult.
								val iStream: InputStream? = contentResolver.openInputStream(data.data!!)
								iStream.use {
									val oStream: OutputStream = FileOutputStream(fileTo!!)
									oStream.use {
										val buffer = ByteArray(1024)
										var byteRead = 0
										while (iStream!!.read(buffer).also { byteRead = it } != -1) {
											oStream.write(buffer, 0, byteRead)
										}
									}
								}
							} catch (e: Exception) {
								showInfo(resources.getString(R.string.file_invalid), false, null)
								return
							}
						}


						// The copied file then goes through the same compress, size-check and crop
						// path as a camera capture.
						var fileCompress = FileUtil.createCompressFile(this, fileTo!!)

						fileCompress.absolutePath



						val lengthKb = FileUtil.getSizeFile(fileCompress)

						if ( lengthKb <= maxSizeUpload!!) {
							val uri = Uri.fromFile(fileCompress)
							CropImage.activity(uri).setCropShape(CropImageView.CropShape.RECTANGLE).start(this)
						} else {

							showInfo(
								getString(R.string.max_file_size) + " : " + SizeFormatUtil.convertToStringRepresentation(maxSizeUpload!!),
								false,
								null
							)
						}
					} else {
						showInfo(
							resources.getString(R.string.file_invalid),
							false,
							null
						)
					}
				} else {
					showInfo(resources.getString(R.string.file_invalid), false, null)
				}
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The crop screen reports back under CropImage's own request code; on success the
                // cropped file is uploaded.
                val result = CropImage.getActivityResult(data)
                if (resultCode == RESULT_OK) {
                    val resultUri = result.uri
                    Log.e("CHECK" , "ini uri "+FileUtil.getFileAbsolutePath(resultUri))

                    // The file is sent as a multipart part named "file", and the reply arrives in
                    // onSuccessUploadFile or onErrorUploadFile.
                    uploadFilePresenter!!.uploadFile(
                        sessionManager!!.token!!,
                        FileUtil.createPartFile(
                            "file",
                            FileUtil.getFileAbsolutePath(resultUri)
                        )
                    )
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // A crop failure reaches here only because the outer gate also admits the crop
                    // error code.
                    val error = result.error
                    error.toString()
                    showInfo(resources.getString(R.string.file_invalid), false, null)
                }
            }
        }
    }


    /**
     * "kamera" and "gambar" are the values FilePickerFragment passes back; any other value does
     * nothing.
     */
    override fun onFilePickerSelect(type: String) {

        if (type == "kamera") {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Without an app that can handle the capture intent, nothing happens and the user gets
            // no message.
            if (takePictureIntent.resolveActivity(packageManager) != null) {

                try {
                    photoFile = FileUtil.createTempFile(this, "jpg")
                } catch (ex: IOException) {
                }

                // The authority "$packageName.fileprovider" must match the FileProvider authority
                // the app declares, or getUriForFile throws.
                val photoURI: Uri = FileProvider.getUriForFile(
                    this,
                    "$packageName.fileprovider",
                    photoFile!!
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, CAMERA_PICKER)
            }
        } else if (type == "gambar") {
            val intentImageGallery = Intent(Intent.ACTION_GET_CONTENT)
            // The first MIME type becomes the intent type and the full list goes in
            // EXTRA_MIME_TYPES, so the chooser can offer every allowed format.
            if (mimeTypeUpload.isNotEmpty()) {
                intentImageGallery.type = mimeTypeUpload[0]
                intentImageGallery.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypeUpload)
            } else {
                intentImageGallery.type = "image/*"
            }

            intentImageGallery.addCategory(Intent.CATEGORY_OPENABLE)
            // A failure to launch the chooser is only printed, and the user sees nothing.
            try {
                startActivityForResult(
                    Intent.createChooser(
                        intentImageGallery,
                        getString(R.string.choose_image)
                    ), FILE_PICKER
                )
            } catch (e: Exception) {
                println("browseClick :" + e.toString())
            }

        }
    }

    /**
     * Asserts that the reply carries profile data before filling the views.
     */
    override fun onSuccessGetProfile(responProfile: ResponProfile) {
        loadDataProfile(responProfile.dataProfile!!)
    }

    override fun onErrorGetProfile(msg: String) {
        showInfo(msg, false, null)
    }

    /**
     * The photo sent is whatever uploadedFileUrl holds: the newly uploaded URL or the one loaded
     * with the profile.
     */
    private fun prepareUpdateProfile() {
        val params: HashMap<String, Any> = HashMap()

        params["photo"] = uploadedFileUrl
        params["nickname"] = etNicknameEdit.text.toString()
        params["phone"] = etPhoneEdit.text.toString()

        updateProfilePresenter!!.updateProfile(sessionManager!!.token!!, params)

    }

    /**
     * The new URL is shown at once, but the profile keeps the old photo until the user presses
     * submit.
     */
    override fun onSuccessUploadFile(responseUploadFile: ResponseUploadFile) {
        if (responseUploadFile.data != null) {
            uploadedFileUrl = responseUploadFile.data!!.file!!

            Glide.with(this).load(uploadedFileUrl)
                .placeholder(R.color.grey)
                .error(R.color.grey)
                .into(ivPhotoEdit)

        } else {
            Log.e("UPLOAD", "data empty")
        }
    }

    /**
     * Upload errors are only logged, with no message shown to the user.
     */
    override fun onErrorUploadFile(msg: String) {
        Log.e("UPLOAD", msg)
    }

    /**
     * Each allowed extension is turned into a MIME type and the size limit is stored before the
     * picker opens, so both are set whenever a picker choice arrives.
     */
    override fun onSuccessGetPrepareUpload(responPrepareUpload: ResponPrepareUpload) {
        mimeTypeUpload = Array(responPrepareUpload.dataPrepareUpload!!.fileExtension!!.size) { i ->
            FileUtil.getMimeType(responPrepareUpload.dataPrepareUpload!!.fileExtension!![i])!!
        }
        maxSizeUpload  = responPrepareUpload.dataPrepareUpload!!.fileMaxSize!!.toLong()

        val filePicker = FilePickerFragment(true, this)
        filePicker.show(supportFragmentManager, filePicker.tag)
    }

    override fun onErrorGetPrepareUpload(msg: String) {
        showInfo(msg,false, null)
    }

    /**
     * Returning RESULT_OK lets the calling screen know the profile changed.
     */
    override fun onSuccessUpdateProfile(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onErrorUpdateProfile(msg: String) {
showInfo(msg,false, null)
    }

    /**
     * The view interfaces use two naming schemes for loading, and both pairs show or dismiss the
     * same dialog.
     */
    override fun dismissLoadingDialog() {
loading!!.dismiss()
    }

    override fun showLoadingDialog() {
loading!!.show()
    }

    override fun dismissLoading() {
        loading!!.dismiss()
    }

    override fun showLoading() {
        loading!!.show()
    }

    /**
     * An unauthorized reply from any presenter opens the blocking session dialog.
     */
    override fun onUnAuthorize() {
        showUpdateToken(getString(R.string.update_sesi))
    }

    /**
     * Detaching every presenter keeps late replies from reaching a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        profilePresenter!!.detachView()
        uploadFilePresenter!!.detachView()
        updateProfilePresenter!!.detachView()
        prepareUploadPresenter!!.detachView()
    }

    /**
     * Writes the camera target's path under the same key that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoFile?.let { outState.putString("photoFile", it.absolutePath) }
    }


    /**
     * Taps that come within defaultInterval of the last tap return false, using base-class fields,
     * so a quick double tap cannot run finish twice.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows a full-screen dialog that the user cannot dismiss by back press or outside touch; its
     * only button clears the session through sessionManager.
     */
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.colorMonocrome60_80
                )
            )
        )
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val ivKonfirmasi: ImageView = dialog.findViewById(R.id.ivKonfirmasi)
        val tvKonfirmasi: TextView = dialog.findViewById(R.id.tvKonfirmasi)
        val btKembali: Button = dialog.findViewById(R.id.btKembali)

        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)

        // From API 24 the HTML message is parsed with FROM_HTML_MODE_LEGACY, and older versions
        // use the deprecated single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            tvKonfirmasi.text = Html.fromHtml(msg)
        }

        btKembali.setSafeOnClickListener {
            sessionManager!!.clearSession(this)
        }

        dialog.show()
    }

}

/*
 * Shows the signed-in employee's profile and drives logout, profile-photo replacement and session
 * renewal through six presenters, each attached to this activity as its view and reporting back
 * through the callback methods below. At start the avatar comes from the photo URL and gender
 * cached in the session, then a profile fetch rewrites both cached values and fills the screen. A
 * photo change runs in a fixed order: fetch upload rules (allowed extensions, maximum size), open
 * the picker fragment, take a camera or gallery result, compress and size-check it, crop it,
 * upload it, then send a profile update and reload. Any unauthorized response ends in a blocking
 * dialog whose only button clears the session.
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
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import com.bumptech.glide.Glide
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponPrepareUpload
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.PrepareUploadPresenter
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.PrepareUploadView
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.profile.model.ResponProfile
import com.valrito.lite.profile.model.ResponseUploadFile
import com.valrito.lite.profile.model.UploadFileModel
import com.valrito.lite.profile.presenter.LogoutPresenter
import com.valrito.lite.profile.presenter.ProfilePresenter
import com.valrito.lite.profile.presenter.UpdateProfilePresenter
import com.valrito.lite.profile.presenter.UploadFilePresenter
import com.valrito.lite.profile.view.LogoutView
import com.valrito.lite.profile.view.ProfileView
import com.valrito.lite.profile.view.UpdateProfileView
import com.valrito.lite.profile.view.UploadFileView
import com.valrito.lite.settings.ChangeLanguageActivity
import com.valrito.lite.settings.ChangePasswordActivity
import com.valrito.lite.settings.HelpActivity
import com.valrito.lite.utils.FilePickerFragment
import com.valrito.lite.utils.FileUtil
import com.valrito.lite.utils.SizeFormatUtil
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import kotlinx.android.synthetic.main.activity_profile.*
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ProfileActivity : BaseActivity(), FilePickerFragment.FilePickerListener,
	LogoutView, ProfileView, UpdateProfileView, PrepareUploadView, UploadFileView, UpdateTokenView {

	/**
	 * Temp file the camera app writes into through a FileProvider URI; set in onFilePickerSelect
	 * just before the camera launches, then read and deleted in the CAMERA_PICKER branch of
	 * onActivityResult. It stays null until the camera option is chosen.
	 */
	private var photoFile: File? = null
	lateinit var logoutPresenter : LogoutPresenter
	private lateinit var profilePresenter: ProfilePresenter
	private lateinit var updateProfilePresenter: UpdateProfilePresenter
	/**
	 * Modal progress dialog driven by showLoadingDialog/dismissLoadingDialog, separate from the
	 * swipe-refresh spinner that showLoading/dismissLoading toggle.
	 */
	private lateinit var loading: Dialog
	private lateinit var uploadFilePresenter : UploadFilePresenter
	private lateinit var prepareUploadPresenter : PrepareUploadPresenter
	private lateinit var updateTokenPresenter : UpdateTokenPresenter

	/**
	 * Request codes that onActivityResult tests before the cropper's own request code, so none of
	 * them may equal CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
	 */
	companion object{
		private const val CAMERA_PICKER = 98
		private const val FILE_PICKER = 99
		private const val EDIT_PROFILE = 100
	}

	private var mimeTypeUpload = arrayOf<String>()
	/**
	 * Compared directly with FileUtil.getSizeFile and printed through SizeFormatUtil. The picker
	 * only opens from onSuccessGetPrepareUpload, so this is already filled from the server before
	 * any picked file is checked.
	 */
	private var maxSizeUpload : Long = 0L

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_profile)
		setSupportActionBar(toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowTitleEnabled(false)
		tvToolbarTitle.text = getString(R.string.profile)
		tvVersionName.text = getString(R.string.version) + " 1.0.5"

		// Built once here; it must exist before any presenter call, since a presenter may call
		// showLoadingDialog.
		loading = getProgLoading(this.resources.getString(R.string.process), this@ProfileActivity)

		// The cached photo is loaded as a URL only when it is non-empty and contains "http" in any
		// case; otherwise gender "L" or "P" picks a default drawable, and any other gender leaves
		// the image set by the layout.
		if (!sessionManager!!.empPhoto.isNullOrEmpty() && sessionManager!!.empPhoto!!.contains("http", true)) {
			Glide.with(this)
				.load(sessionManager!!.empPhoto)
				.placeholder(R.color.grey)
				.error(R.color.grey)
				.into(ivKaryawan)
		} else {
			if (sessionManager!!.empGender.equals("L", true)) {
				ivKaryawan.setImageResource(R.drawable.ic_default_male)
			} else if (sessionManager!!.empGender.equals("P", true)) {
				ivKaryawan.setImageResource(R.drawable.ic_default_female)
			}
		}

		// Every presenter shares the same apiService and schedulers and is attached before
		// loadData runs below, because getProfile reports back through this activity's ProfileView
		// callbacks.
		logoutPresenter = LogoutPresenter(apiService!!,getSubscribeOn()!!, getObserveOn()!!)
		logoutPresenter.attachView(this)

		profilePresenter = ProfilePresenter(apiService!!, getSubscribeOn()!!,getObserveOn()!!)
		profilePresenter.attachView(this)

		updateProfilePresenter = UpdateProfilePresenter(apiService!!,getSubscribeOn()!!,getObserveOn()!!)
		updateProfilePresenter.attachView(this)

		uploadFilePresenter = UploadFilePresenter(apiService!!,getSubscribeOn()!!,getObserveOn()!!)
		uploadFilePresenter.attachView(this)

		prepareUploadPresenter = PrepareUploadPresenter(apiService!!,getSubscribeOn()!!,getObserveOn()!!)
		prepareUploadPresenter.attachView(this)

		updateTokenPresenter = UpdateTokenPresenter(apiService!!,getSubscribeOn()!!,getObserveOn()!!)
		updateTokenPresenter.attachView(this)

		//initial view
		loadData()
		swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
		// Pull-to-refresh repeats the profile fetch; showLoading and dismissLoading drive this
		// same spinner during the request.
		swipeRefresh.setOnRefreshListener {
			loadData()
		}

		val language = sessionManager!!.language
		// Only the codes "in" and "en" set the language label; any other value leaves the layout's
		// text.
		if (language == "in") {
			tvBahasa.text = this.resources.getString(R.string.bahasa_indonesia)
		} else if (language == "en") {
			tvBahasa.text = this.resources.getString(R.string.english)
		}


		tvEditProfile.setSafeOnClickListener {
			val intent = Intent(this@ProfileActivity, EditProfileActivity::class.java)
			// Started for a result so that a RESULT_OK return with EDIT_PROFILE reloads the
			// profile in onActivityResult.
			startActivityForResult(intent, EDIT_PROFILE)
		}

		btChangePas.setSafeOnClickListener {
			val intent = Intent(this@ProfileActivity, ChangePasswordActivity::class.java)
			startActivity(intent)
		}

		btChangeLang.setSafeOnClickListener {
			val intent = Intent(this@ProfileActivity, ChangeLanguageActivity::class.java)
			startActivity(intent)
		}

		btHelp.setSafeOnClickListener {
			val intent = Intent(this@ProfileActivity, HelpActivity::class.java)
			startActivity(intent)
		}
	}

	private fun loadData() {
		// The session token is required here; a null token throws from the !! before any request
		// is made.
		val token = sessionManager!!.token!!
		profilePresenter.getProfile(token)
	}


	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_logout, menu)
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Taps within defaultInterval of the previous one (both fields from BaseActivity) return
		// false without handling, so a double tap cannot open two dialogs or two screens.
		if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
			return false
		}
		lastTimeClicked = SystemClock.elapsedRealtime()
		when(item.itemId) {
			android.R.id.home -> {
				// Up navigation, like onBackPressed, restarts MainActivity with CLEAR_TOP and
				// NEW_TASK and finishes this screen rather than popping back.
				val intent = Intent(this@ProfileActivity, MainActivity::class.java)
				intent.addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP
							or Intent.FLAG_ACTIVITY_NEW_TASK
				)
				startActivity(intent)
				finish()
			}

			R.id.mLogouts -> {
				showKonfirmasi()
			}
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onBackPressed() {
		val intent = Intent(this@ProfileActivity, MainActivity::class.java)
		intent.addFlags(
			Intent.FLAG_ACTIVITY_CLEAR_TOP
					or Intent.FLAG_ACTIVITY_NEW_TASK
		)
		startActivity(intent)
		finish()
	}

	/**
	 * Full-screen confirmation that cannot be cancelled by back or an outside touch, so the user
	 * has to pick one of its two buttons.
	 */
	private fun showKonfirmasi(){

		val dialog = Dialog(this)
		dialog.setContentView(R.layout.dialog_konfirmasi)
		dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
		dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		dialog.setCancelable(false)
		dialog.setCanceledOnTouchOutside(false)

		val btAksi : Button = dialog.findViewById(R.id.btAksi)
		val btKembali : Button = dialog.findViewById(R.id.btKembali)
		val iKonfirmasi : ImageView = dialog.findViewById(R.id.ivKonfirmasi)
		val tvKonfirmasi : TextView = dialog.findViewById(R.id.tvKonfirmasi)

		tvKonfirmasi.text = getString(R.string.exit_application)


		btKembali.setSafeOnClickListener {
			dialog.dismiss()
		}
		iKonfirmasi.setImageResource(R.drawable.ic_alert_error)
		btAksi.text = getString(R.string.ok)
		btAksi.setSafeOnClickListener {
			dialog.dismiss()
			// The dialog is dismissed first; the logout result then arrives in onSuccessLogout or
			// onErrorLogout.
			logoutPresenter.logout(sessionManager!!.token!!)
		}

		dialog.show()
	}

	/**
	 * Does not open the picker itself: it asks the server for the "updateProfile" upload rules,
	 * and the picker is shown from onSuccessGetPrepareUpload once they arrive.
	 */
	private fun showFilePicker(){
		val map = HashMap<String, Any>()
		map["type"] = "updateProfile"
		val token = sessionManager!!.token!!
		prepareUploadPresenter.getPrepareUpload(token, map)
	}

	private fun checkUserPermission() {
		// With storage permission already granted the upload flow starts at once; otherwise the
		// answer arrives in onRequestPermissionsResult.
		if (isGrandPermission(permissionStorage)) {
			showFilePicker()
		} else {
			requestPermissions(permissionStorage, permCodeStorage)
		}
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		when (requestCode) {
			permCodeStorage -> {
				// Any denied entry sends the user to a dialog carrying an app-details settings
				// intent. An empty grantResults array counts as all granted for all(), so it also
				// reaches showFilePicker.
				if (!grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
					val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
					val uri = Uri.fromParts("package", packageName, null)
					intent.data = uri
					showInfo2(getString(R.string.permission_required), getString(R.string.msg_camera),false,intent)
				} else {
					showFilePicker()
				}
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Crop results pass this check even without RESULT_OK so that the cropper's error code can
		// reach its branch below; camera, gallery and edit-profile results are only handled on
		// RESULT_OK, so a cancel does nothing.
		if (resultCode == Activity.RESULT_OK || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			//photo Profile
			if (requestCode == CAMERA_PICKER) {
				// The captured photo is compressed first and the compressed file's size is checked
				// against maxSizeUpload; only a file within the limit goes on to the rectangle
				// cropper, whose result returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
				val compresFile = FileUtil.createCompressFile(this@ProfileActivity, photoFile!!)
				val path = compresFile.absolutePath
				if (FileUtil.getSizeFile(compresFile) <= maxSizeUpload) {
					Log.e("CHECK","ini path $path")
					Log.e("CHECK","ini uri ${(compresFile.toUri())}")

					CropImage.activity(compresFile.toUri())
						.setCropShape(CropImageView.CropShape.RECTANGLE)
						.start(this)
				}else{
					showInfo(
						getString(R.string.max_file_size) + " : " + SizeFormatUtil.convertToStringRepresentation(maxSizeUpload),
						false, null)
				}

				// The raw capture is deleted on both branches of the size check; the cropper is
				// given the compressed file's URI.
				photoFile!!.delete()


				} else if (requestCode == FILE_PICKER) {
				if (data != null && data.data != null) {
					// The extension read from the content URI names the temp copy; a null
					// extension ends in the file_invalid message.
					val ext = FileUtil.getExtensionFromUri(this, data.data!!)
					if (ext != null) {
						var file: File? = null
						try {
							file = FileUtil.createTempFile(this, ext)
						} catch (e: IOException) {
							showInfo(this.resources.getString(R.string.file_invalid),false, null)
							return
						}
						// copy the picked content into the temp file
						try {
							// Copies the picked content in 1024-byte chunks until read returns -1,
							// with also assigning len inside the loop condition. A null stream
							// fails the !!, which the catch below turns into the file_invalid
							// message, as it does any read or write error.
							this.contentResolver.openInputStream(data.data!!)!!.use { fis ->
								FileOutputStream(file!!).use { fos ->
									val buf = ByteArray(1024)
									var len: Int
									while (fis.read(buf).also { len = it } != -1) {
										fos.write(buf, 0, len)
									}
								}
							}
						} catch (e: Exception) {
							showInfo(this.resources.getString(R.string.file_invalid),false, null)
							return
						}

						// This runs only after the copy completed.
						val compresFile = FileUtil.createCompressFile(this@ProfileActivity, file!!)
						val path = compresFile.absolutePath

						// Same size rule as the camera branch: a compressed copy over
						// maxSizeUpload shows the limit in readable form instead of cropping.
						if (FileUtil.getSizeFile(compresFile) <= maxSizeUpload) {
							CropImage.activity(compresFile.toUri())
								.setCropShape(CropImageView.CropShape.RECTANGLE)
								.start(this)
						}else{
							showInfo(
								getString(R.string.max_file_size) + " : " + SizeFormatUtil.convertToStringRepresentation(maxSizeUpload),
								false, null)
						}
					} else {
						showInfo(this.resources.getString(R.string.file_invalid),false, null)
					}
				} else {
					showInfo(this.resources.getString(R.string.file_invalid),false, null)
				}
			} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
				//for result crop from activity
				val result = CropImage.getActivityResult(data)
				// Only success and the cropper's error code are handled; any other result code,
				// such as a cancel, ends without action.
				when (resultCode) {
					Activity.RESULT_OK -> {
						val resultUri = result.uri

						Log.e("CHECK","ini uri ${FileUtil.getFileAbsolutePath(resultUri)}")
						val token = sessionManager!!.token!!
						// The cropped file is sent as a multipart part named "file"; the server's
						// answer continues the flow in onSuccessUploadFile.
						uploadFilePresenter.uploadFile(token, FileUtil.createPartFile("file", FileUtil.getFileAbsolutePath(resultUri)))
					}
					CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
						// handle error
						val exception = result.error
						// Uses the cropper's exception message when there is one, otherwise the
						// generic file_invalid text.
						showInfo(exception?.message ?: this.resources.getString(R.string.file_invalid), false, null)

					}
				}
			} else if(requestCode == EDIT_PROFILE) {
				loadData()
			}
		}
	}

	/**
	 * Final step of the photo flow: the uploaded file reference returned by the server goes in as
	 * "photo", together with the nickname and phone currently displayed on screen.
	 */
	private fun prepareUpdateProfile(photoUrl: UploadFileModel) {
		val map = HashMap<String, Any>()
		map["photo"] = photoUrl.file!!
		map["nickname"] = etNickname.text.toString()
		map["phone"] = etTelp.text

		val token = sessionManager!!.token!!
		updateProfilePresenter.updateProfile(token, map)
	}

	override fun onFilePickerSelect(type: String) {
		// "kamera" and "gambar" are the two choices sent by FilePickerFragment; any other value is
		// ignored.
		if (type == "kamera") {
			val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
			// Runs only when some app can handle image capture; otherwise the choice does nothing.
			if (takePictureIntent.resolveActivity(this.packageManager) != null) {
				try {
					photoFile = FileUtil.createTempFile(this, "jpg")
				} catch (ex: IOException) {
					showInfo(this.resources.getString(R.string.file_invalid),false, null)
					return
				}

				// The authority "$packageName.fileprovider" has to match a FileProvider declared
				// for this package, or getUriForFile throws.
				val photoURI: Uri = FileProvider.getUriForFile(
					this,
					"$packageName.fileprovider",
					photoFile!!
				)
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
				startActivityForResult(takePictureIntent, CAMERA_PICKER)
			}
		} else if (type == "gambar") {

			val intent = Intent(Intent.ACTION_GET_CONTENT)
			// The first allowed MIME type becomes the intent type and the whole list goes in
			// EXTRA_MIME_TYPES, so the picker can offer every type the server allows.
			if (mimeTypeUpload.isNotEmpty()) {
				intent.type = mimeTypeUpload[0]
				intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypeUpload)
			}else{
				intent.type = "image/*"
			}
			intent.addCategory(Intent.CATEGORY_OPENABLE)
			try {
				startActivityForResult(
					Intent.createChooser(intent, this.getString(R.string.choose_image)),
					FILE_PICKER
				)
			} catch (ex: Exception) {
				println("browseClick :$ex")
			}
		}
	}

	/**
	 * Joins the server messages, each followed by a space, so ["a","b"] gives "a b ", and hands
	 * the result to clearSessionLogout.
	 */
	override fun onSuccessLogout(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
		var msg = ""
		responWithoutSpecificDataClass.messages!!.forEach { message ->
			msg += "$message "
		}
		sessionManager!!.clearSessionLogout(this@ProfileActivity, msg)
	}

	override fun onErrorLogout(msg: String) {
		showInfo(msg,false, null)
	}

	override fun onSuccessGetProfile(responProfile: ResponProfile) {
		Log.d("KENALOG","profiel ${responProfile.toString()}")
		// Refreshes the cached photo and gender before drawing, so the avatar rule below, and the
		// one in onCreate on later launches, use the server's values.
		sessionManager!!.empPhoto = responProfile.dataProfile!!.photo!!
		sessionManager!!.empGender = responProfile.dataProfile!!.empGender!!

		if (!sessionManager!!.empPhoto.isNullOrEmpty() && sessionManager!!.empPhoto!!.contains("http", true)) {
			Glide.with(this)
				.load(sessionManager!!.empPhoto)
				.placeholder(R.color.grey)
				.error(R.color.grey)
				.into(ivKaryawan)
		} else {
			if (sessionManager!!.empGender.equals("L", true)) {
				ivKaryawan.setImageResource(R.drawable.ic_default_male)
			} else if (sessionManager!!.empGender.equals("P", true)) {
				ivKaryawan.setImageResource(R.drawable.ic_default_female)
			}
		}

		// Wraps every occurrence of the nickname inside the full name in bold, e.g. name "Alpha
		// Beta" with nickname "Beta" becomes "Alpha <b>Beta</b>".
		val setHtmlText = responProfile.dataProfile!!.empName!!.replace(responProfile.dataProfile!!.empNickName!!, "<b>${responProfile.dataProfile!!.empNickName}</b>")
		tvNamaPegawai.text = Html.fromHtml(setHtmlText)

		// Each field shows "-" when the server value is null or empty.
		etNickname.text = if (!responProfile.dataProfile!!.empNickName.isNullOrEmpty()) { responProfile.dataProfile!!.empNickName} else { "-" }
		tvJoinDate.text = if (!responProfile.dataProfile!!.empJoinDate.isNullOrEmpty()) { "${resources.getString(R.string.joined)} ${responProfile.dataProfile!!.empJoinDate}"} else { "-" }
		etPosition.text = if (!responProfile.dataProfile!!.empPosition.isNullOrEmpty()) { responProfile.dataProfile!!.empPosition}else{ "-"}
		etUnit.text = if (!responProfile.dataProfile!!.empUnit.isNullOrEmpty()) { responProfile.dataProfile!!.empUnit}else{ "-"}
		etPlacement.text = if (!responProfile.dataProfile!!.areaName.isNullOrEmpty()) { responProfile.dataProfile!!.areaName}else{ "-"}
		etEmail.text = if (!responProfile.dataProfile!!.empEmail.isNullOrEmpty()) { responProfile.dataProfile!!.empEmail}else{ "-"}
		etTelp.text = if (!responProfile.dataProfile!!.empPhone.isNullOrEmpty()) { responProfile.dataProfile!!.empPhone}else{ "-"}

	}

	override fun onErrorGetProfile(msg: String) {
	}

	override fun onSuccessUpdateProfile(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
		var allMsg: String
		var msg = ""
		// One message is shown as is. Several become HTML bullet lines, e.g. ["a","b"] gives
		// "&#8226; a<br/>&#8226; b<br/>".
		if (responWithoutSpecificDataClass.messages!!.size == 1) {
			allMsg = responWithoutSpecificDataClass.messages!![0]
		} else {
			responWithoutSpecificDataClass.messages!!.forEach { message ->
				msg += "&#8226; $message<br/>"
			}
			allMsg = msg
		}
		showInfo(allMsg, true, null)
		// Reloads the profile so the new photo and fields appear after the success message.
		loadData()
	}

	override fun onErrorUpdateProfile(msg: String) {
		showInfo(msg,false, null)
	}

	override fun onSuccessGetPrepareUpload(responPrepareUpload: ResponPrepareUpload) {
		// Turns each allowed extension from the server into a MIME type through
		// FileUtil.getMimeType, one per entry in the same order; a null result throws when the
		// non-null array is built below.
		val mime = arrayOfNulls<String>(responPrepareUpload.dataPrepareUpload!!.fileExtension!!.size)

		for (i in 0 until responPrepareUpload.dataPrepareUpload!!.fileExtension!!.size) {
			mime[i] = FileUtil.getMimeType(responPrepareUpload.dataPrepareUpload!!.fileExtension!![i])
		}

		mimeTypeUpload = Array(mime.size) { mime[it]!! }
		maxSizeUpload = responPrepareUpload.dataPrepareUpload!!.fileMaxSize!!.toLong()
		// The picker opens only here, after mimeTypeUpload and maxSizeUpload are set, so every
		// later size check and gallery filter uses the current server rules.
		val filePickerFragment = FilePickerFragment(true,this)
		filePickerFragment.show(supportFragmentManager, filePickerFragment.tag)
	}

	override fun onErrorGetPrepareUpload(msg: String) {
		showInfo(msg,false, null)
	}

	override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
		showInfo("Token Updated", true, null)
		// Stores the new token with a "Bearer " prefix; every later request here reads it from
		// sessionManager.token.
		sessionManager!!.token = "Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}"
	}

	override fun onErrorUpdate(msg: String) {
		// A failed token renewal clears the session instead of retrying.
		sessionManager!!.clearSession(this)
	}

	override fun onSuccessUploadFile(responseUploadFile: ResponseUploadFile) {
		// A null data field only logs; no profile update is sent.
		responseUploadFile.data?.let {
            prepareUpdateProfile(it)
		} ?: run {
			Log.e("UPLOAD", "data empty")
		}
	}

	override fun onErrorUploadFile(msg: String) {
		// Upload errors are only logged, so the user sees no dialog for them.
		Log.e("UPLOAD", msg)
	}

	override fun showLoading() {
		swipeRefresh.isRefreshing = true
	}

	override fun dismissLoading() {
		swipeRefresh.isRefreshing = false
	}

	override fun showLoadingDialog() {
		loading.show()
	}

	override fun dismissLoadingDialog() {
		loading.dismiss()
	}

	/**
	 * Reached when a presenter reports an unauthorized response; it opens the blocking session
	 * dialog.
	 */
	override fun onUnAuthorize() {
		showUpdateToken(getString(R.string.update_sesi))
	}

	override fun onDestroy() {
		super.onDestroy()
		// Detaches this view from all six presenters after the activity is destroyed.
		logoutPresenter.detachView()
		profilePresenter.detachView()
		updateProfilePresenter.detachView()
		prepareUploadPresenter.detachView()
		uploadFilePresenter.detachView()
		updateTokenPresenter.detachView()
	}

	/**
	 * Blocking full-screen dialog whose single button clears the session. The message is parsed as
	 * HTML, using FROM_HTML_MODE_LEGACY on Android N and later and the one-argument call before
	 * that.
	 */
	fun showUpdateToken(msg: String){
		val dialog = Dialog(this)
		dialog.setContentView(R.layout.dialog_update_token)
		dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
		dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		dialog.setCancelable(false)
		dialog.setCanceledOnTouchOutside(false)

		val tvKonfirmasi : TextView = dialog.findViewById(R.id.tvKonfirmasi)
		val iKonfirmasi : ImageView = dialog.findViewById(R.id.ivKonfirmasi)
		val btUpdate : Button = dialog.findViewById(R.id.btKembali)

			iKonfirmasi.setImageResource(R.drawable.ic_alert_error)

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
		} else {
			tvKonfirmasi.text = Html.fromHtml(msg)
		}
		btUpdate.setSafeOnClickListener {
			sessionManager!!.clearSession(this)
		}

		dialog.show()
	}
}

/*
 * Shows one leave request fetched by the id in the launching intent and lets the user cancel it or
 * open its attachment. onCreate keeps the layout hidden, attaches three presenters to this
 * activity as their view, and asks DetailLeavePresenter for the record; onSuccessDetailLeave then
 * fills and reveals the layout. The cancel dialog sends the id and a typed reason through
 * CancelLeavePresenter, and both detail errors and cancel success send the user to
 * RiwayatCutiActivity. Image attachments open in a full-image dialog; other files are downloaded
 * from urlDownload, which the detail callback sets and the storage-permission path reads later.
 * All three presenters are detached in onDestroy.
 */
package com.valrito.lite.cuti

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.cuti.adapter.StatusInfoCutiAdapter
import com.valrito.lite.cuti.adapter.TglCutiDetailAdapter
import com.valrito.lite.cuti.model.Dates
import com.valrito.lite.cuti.model.InformationStatus
import com.valrito.lite.cuti.model.ResponDetailLeave
import com.valrito.lite.cuti.presenter.CancelLeavePresenter
import com.valrito.lite.cuti.presenter.DetailLeavePresenter
import com.valrito.lite.cuti.view.CancelLeaveView
import com.valrito.lite.cuti.view.DetailLeaveView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.utils.DownloadUtil
import com.valrito.lite.utils.FileUtil
import com.valrito.lite.utils.StatusInfoUtil
import kotlinx.android.synthetic.main.activity_detail_cuti.*

class DetailCutiActivity : BaseActivity(), DetailLeaveView, CancelLeaveView, UpdateTokenView {

    // Replaced only when the intent carries "permissionId"; if it does not, the empty string is
    // sent as permission_id in both the detail and cancel requests.
    private var leaveId: String? = ""
    private var detailLeavePresenter: DetailLeavePresenter? = null
    private var cancelLeavePresenter: CancelLeavePresenter? = null
    private var updateTokenPresenter : UpdateTokenPresenter? = null
    private var loading: Dialog? = null
    private var statusInfoCutiAdapter: StatusInfoCutiAdapter? = null
    private var tglCutiDetailAdapter: TglCutiDetailAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_cuti)
        // Stays GONE until onSuccessDetailLeave sets it VISIBLE, so a failed load never shows an
        // empty form.
        mainLay.visibility = View.GONE
        loading = getProgLoading(resources.getString(R.string.process), this)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setBackgroundColor(resources.getColor(R.color.transparant))
        // navigationIcon is only non-null because setDisplayHomeAsUpEnabled(true) ran above;
        // moving this before that call makes the !! throw.
        toolbar.navigationIcon!!.setColorFilter(
            resources.getColor(R.color.colorPrimary),
            PorterDuff.Mode.SRC_ATOP
        )
        tvToolbarTitle.text = getString(R.string.detail_cuti)
        tvToolbarTitle.setTextColor(resources.getColor(R.color.colorMonocrome90))
        // apiService, subscribeOn and observeOn come from BaseActivity and must already be set,
        // otherwise each !! here throws.
        detailLeavePresenter = DetailLeavePresenter(apiService!!, subscribeOn!!, observeOn!!)
        detailLeavePresenter!!.attachView(this)
        cancelLeavePresenter = CancelLeavePresenter(apiService!!, subscribeOn!!, observeOn!!)
        cancelLeavePresenter!!.attachView(this)
        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter!!.attachView(this)

        if (intent.getStringExtra("permissionId") != null) {
            leaveId = intent.getStringExtra("permissionId")
        }
        val params = hashMapOf<String, Any>()
        params["permission_id"] = leaveId!!
        // onSuccessDetailLeave dereferences both adapters with !!, so the response must not be
        // delivered before they are assigned a few lines below.
        detailLeavePresenter!!.detailLeave(sessionManager!!.getToken()!!, params)

        statusInfoCutiAdapter = StatusInfoCutiAdapter()
        rvInfoStatus.run {
            layoutManager = LinearLayoutManager(rvInfoStatus.context, LinearLayoutManager.VERTICAL, false)
            adapter = statusInfoCutiAdapter

        }
        tglCutiDetailAdapter = TglCutiDetailAdapter()
        rvTglCuti.run {
            layoutManager = LinearLayoutManager(rvTglCuti.context, LinearLayoutManager.VERTICAL, false)
            adapter = tglCutiDetailAdapter

        }
        btPembatalan.setSafeOnClickListener {
            val msg = resources.getString(R.string.confirm_cancel_leave)
            showPembatalan(msg)
        }
    }

    private fun backScreen() {
        // With "fromPush" true the history screen is started with NEW_TASK|CLEAR_TOP before
        // finishing, so leaving lands on the history list; otherwise the activity just finishes
        // and returns to its caller.
        if (intent.getBooleanExtra("fromPush", false)) {
            val intent = Intent(this, RiwayatCutiActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        } else finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A tap within defaultInterval of the last accepted one returns false without updating
        // lastTimeClicked, so the window is measured from the last tap that got through.
        if ((SystemClock.elapsedRealtime() - lastTimeClicked) < defaultInterval) return false
        lastTimeClicked = SystemClock.elapsedRealtime()
        if (item.itemId == android.R.id.home) {
            backScreen()
        }
        // super still runs after backScreen has called finish for the home item.
        return super.onOptionsItemSelected(item)
    }

    // Hardware back and the toolbar up arrow share the same exit logic in backScreen.
    override fun onBackPressed() {
        backScreen()
    }

    // The dialog fills the screen and ignores back and outside touches; only btKembali or sending
    // the cancellation closes it.
    private fun showPembatalan(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_pembatalan)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val btCancel = dialog.findViewById<Button>(R.id.btCancel)
        val btKembali = dialog.findViewById<Button>(R.id.btKembali)

        val tvInfo = dialog.findViewById<TextView>(com.prineria.worxspace.R.id.tvInfo)
        val etAlasan = dialog.findViewById<EditText>(com.prineria.worxspace.R.id.etAlasan)
        etAlasan.setRawInputType(InputType.TYPE_CLASS_TEXT)
        tvInfo.text = msg

        etAlasan.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable) {}
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                // btCancel is enabled only while the reason is non-empty; its state before the
                // first keystroke is whatever the layout gives it, since the watcher fires only on
                // changes.
                btCancel.isEnabled = etAlasan.text.toString().isNotEmpty()
            }
        })

        btCancel.setSafeOnClickListener {
            val params = hashMapOf<String, Any>()
            params["permission_id"] = leaveId!!
            params["status_note"] = etAlasan.text.toString()
            cancelLeavePresenter!!.cancelLeave(sessionManager!!.getToken()!!, params)
            // The dialog closes as soon as the request is sent; the outcome arrives later in
            // onSuccessCancelLeave or onErrorCancelLeave.
            dialog.dismiss()
        }
        btKembali.setSafeOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun checkUserPermission() {

        // When storage permission is already granted the download starts at once; otherwise the
        // request's answer is handled in onRequestPermissionsResult, which starts the same
        // download.
        if (isGrandPermission(permissionStorage)) {
            DownloadUtil(this).execute(urlDownload)
        } else {
            ActivityCompat.requestPermissions(this, permissionStorage, permCodeStorage)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only permCodeStorage is handled; any other request code is ignored.
        when (requestCode) {
            permCodeStorage -> {
                var isAllGranted = true
                // One non-granted entry is enough to set isAllGranted false; an empty grantResults
                // array leaves it true, so the download starts.
                for (grant in grantResults) {
                    if (isAllGranted && grant != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false
                    }
                }
                // Any denial stops here with a message; tapping the attachment again asks once
                // more.
                if (!isAllGranted) {
                    showInfo(getString(R.string.permission_required), false, null)
                } else {
                    DownloadUtil(this).execute(urlDownload)
                }
            }

        }
    }


    // Written only in the non-image attachment branches of onSuccessDetailLeave, so it stays ""
    // for image attachments or before the detail arrives.
    private var urlDownload = ""
    // dataDetailLeave, employee, dates, informationStatus, cancelButton and attachment (with its
    // url) are all dereferenced with !! or cast, so any of them being null throws here.
    override fun onSuccessDetailLeave(responDetailLeave: ResponDetailLeave) {
        mainLay.visibility = View.VISIBLE
        tvNumber.text = responDetailLeave.dataDetailLeave!!.permissionNumber
        tvTglSubmit.text = responDetailLeave.dataDetailLeave!!.permissionDateRequest.toString()

        val permissionStatus = responDetailLeave.dataDetailLeave!!.permissionStatus
        // StatusInfoUtil maps the same status code to both a string resource and a background
        // drawable; both lookups must return an id or the !! throws.
        tvStatus.text = resources.getString(StatusInfoUtil.getStatusLabel(permissionStatus)!!)
        tvStatus.background = ContextCompat.getDrawable(
            this,
            StatusInfoUtil.getBackgroundStatusLabel(permissionStatus)!!
        )

        tvNamaPengaju.text = responDetailLeave.dataDetailLeave!!.employee!!.name
        tvUnitPengaju.text = responDetailLeave.dataDetailLeave!!.employee!!.unit
        tvAlasan.text = responDetailLeave.dataDetailLeave!!.permissionReason


        // Only an exact empty string hides the range row; any other value is shown as the text.
        if (responDetailLeave.dataDetailLeave!!.dateRange != "") {
            tvTgl.text = responDetailLeave.dataDetailLeave!!.dateRange
            tvTgl.visibility = View.VISIBLE
        } else {
            tvTgl.visibility = View.GONE
        }
        if (responDetailLeave.dataDetailLeave!!.dates!!.isNotEmpty()) {

            // The dates list is cast to MutableList before it is handed to the adapter, so it must
            // be a mutable list at runtime.
            tglCutiDetailAdapter!!.updateList(responDetailLeave.dataDetailLeave!!.dates as MutableList<Dates>)
            rvTglCuti.visibility = View.VISIBLE
        } else {
            rvTglCuti.visibility = View.GONE
        }

        // The photo is loaded as a URL only when it contains "http" in any case; otherwise it is
        // read as a code where "L" gives the male default, "P" the female default, and anything
        // else, including null or empty, the male default.
        if (responDetailLeave.dataDetailLeave!!.employee!!.photo.isNullOrEmpty() ||
            !responDetailLeave.dataDetailLeave!!.employee!!.photo!!.contains("http", true)
        ) {
            when (responDetailLeave.dataDetailLeave!!.employee!!.photo) {
                "L" -> ivKaryawanPengaju.setImageResource(R.drawable.ic_default_male)
                "P" -> ivKaryawanPengaju.setImageResource(R.drawable.ic_default_female)
                else -> ivKaryawanPengaju.setImageResource(R.drawable.ic_default_male)
            }
        } else {
            // Both disk and memory caching are turned off, so the photo is fetched again on every
            // load; grey is shown while loading and on failure.
            Glide
                .with(this)
                .load(responDetailLeave.dataDetailLeave!!.employee!!.photo)
                .placeholder(R.color.grey)
                .error(R.color.grey)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(ivKaryawanPengaju)
        }

        statusInfoCutiAdapter!!.updateList(responDetailLeave.dataDetailLeave!!.informationStatus as MutableList<InformationStatus>)
        // The cancellation panel appears only when the note is neither "" nor "-"; for example a
        // note of "-" hides it just like an empty one.
        if (responDetailLeave.dataDetailLeave!!.cancelNote != "") {
            if (responDetailLeave.dataDetailLeave!!.cancelNote != "-") {
                cancelInfoLay.visibility = View.VISIBLE
                tvInfoPembatalan.text = responDetailLeave.dataDetailLeave!!.cancelNote
            } else cancelInfoLay.visibility = View.GONE
        } else {
            cancelInfoLay.visibility = View.GONE
        }
        // The server's cancelButton flag alone decides whether the user may cancel.
        if (responDetailLeave.dataDetailLeave!!.cancelButton!!) {
            btPembatalan.visibility = View.VISIBLE
        } else {
            btPembatalan.visibility = View.GONE
        }

        // A non-empty original file name is what marks an attachment as present.
        if (responDetailLeave.dataDetailLeave!!.attachment!!.nameOri != "") {
            lampiranLay.visibility = View.VISIBLE
            tvLampiran.text = responDetailLeave.dataDetailLeave!!.attachment!!.nameOri
            val typeExt =
                FileUtil.getExtensionType(responDetailLeave.dataDetailLeave!!.attachment!!.url!!)
            // The MIME type is derived from the URL's extension; typeExt must be non-null for the
            // !! to pass. An image type opens the full-image dialog, while any other type, or no
            // known type, falls back to the file icon and download.
            val typeMime = FileUtil.getMimeType(typeExt!!)
            if (typeMime != null) {
                if (typeMime.contains("image")) {
                    tvLampiran.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this, R.drawable.ic_photo_library),
                        null,
                        null,
                        null
                    )
                    tvLampiran.setSafeOnClickListener {
                        fullImageDialog(responDetailLeave.dataDetailLeave!!.attachment!!.url!!)
                    }
                } else {
                    tvLampiran.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this, R.drawable.ic_file),
                        null,
                        null,
                        null
                    )
                    urlDownload = responDetailLeave.dataDetailLeave!!.attachment!!.url!!
                    tvLampiran.setSafeOnClickListener {
                        checkUserPermission()
                    }
                }
            } else {
                // An unknown MIME type is treated the same as a non-image file.
                tvLampiran.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.drawable.ic_file),
                    null,
                    null,
                    null
                )
                urlDownload = responDetailLeave.dataDetailLeave!!.attachment!!.url!!
                tvLampiran.setSafeOnClickListener {
                    checkUserPermission()
                }
            }
        } else {
            lampiranLay.visibility = View.GONE
        }
    }

    // On a detail error the message is shown without success styling and the history-screen intent
    // is passed along with it.
    override fun onErrorDetailLeave(msg: String) {
        val intent = Intent(this, RiwayatCutiActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        showInfo(msg, false, intent)
    }

    override fun onSuccessCancelLeave(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        // A single message is shown as-is. Two or more are joined as an HTML bullet list; for
        // example, ["A","B"] becomes "&#8226; A<br/>&#8226; B<br/>", which showInfo is expected to
        // render as HTML.
        val msg =
            if (responWithoutSpecificDataClass.messages!!.size == 1) responWithoutSpecificDataClass.messages!![0]!! else {
                var string = ""
                for (words in responWithoutSpecificDataClass.messages!!) {
                    string += "&#8226; $words<br/>"
                }
                string
            }
        // Success passes an intent back to the history list, while the error path below passes
        // null and leaves the user on this screen.
        val intent = Intent(this, RiwayatCutiActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        showInfo(msg, true, intent)
    }

    override fun onErrorCancelLeave(msg: String) {
        showInfo(msg, false, null)
    }

    // The new token is stored with a "Bearer " prefix; for example a returned token "abc" is saved
    // as "Bearer abc".
    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        sessionManager!!.setToken("Bearer " + responseUpdateToken.dataUpdateToken!!.token!!)
    }

    // Any failure to refresh the token clears the session.
    override fun onErrorUpdate(msg: String) {
        sessionManager!!.clearSession(this)
    }

    // loading is created in onCreate, so presenters may call this and showLoading only after that
    // point or the !! throws.
    override fun dismissLoading() {
        loading!!.dismiss()
    }

    override fun showLoading() {
        loading!!.show()
    }

    // An unauthorized response opens the blocking dialog whose only button clears the session.
    override fun onUnAuthorize() {
        showUpdateToken(getString(R.string.update_sesi))
    }

    // Each presenter attached in onCreate is detached here, which assumes onCreate got far enough
    // to create all three.
    override fun onDestroy() {
        super.onDestroy()
        detailLeavePresenter!!.detachView()
        cancelLeavePresenter!!.detachView()
        updateTokenPresenter!!.detachView()
    }

    // msg is parsed as HTML: API 24 and newer use the FROM_HTML_MODE_LEGACY flag, older versions
    // use the single-argument overload.
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val ivKonfirmasi = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btKembali = dialog.findViewById<Button>(R.id.btKembali)

        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvKonfirmasi.text = Html.fromHtml(msg)
        }
        // This dialog cannot be cancelled, so clearing the session through this button is its only
        // way out.
        btKembali.setSafeOnClickListener {
            sessionManager!!.clearSession(this)
        }
        dialog.show()
    }
}

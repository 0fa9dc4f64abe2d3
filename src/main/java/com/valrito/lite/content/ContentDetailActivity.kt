/*
 * Shows the detail screen for one content item. It reads a content id and title from the launching
 * intent, asks ContentDetailPresenter for the detail, and fills in the title, date, HTML body,
 * header image and attachment list when onSuccessContentDetail calls back. A tapped attachment is
 * sent by mime type to a full-screen image dialog, a PDF viewer, or a storage-permission check
 * followed by DownloadUtil; urlDownload keeps the URL across the permission prompt. Three
 * presenters share the inherited apiService and schedulers, are attached in onCreate and are
 * detached in onDestroy. An unauthorized callback opens a blocking dialog whose button clears the
 * session.
 */
package com.valrito.lite.content

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.bumptech.glide.Glide
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.content.adapter.ContentAttachmentAdapter
import com.valrito.lite.content.presenter.ContentDetailPresenter
import com.valrito.lite.content.view.ContentDetailView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.content.model.ResponseContentDetail
import com.valrito.lite.notifikasi.presenter.UpdateReadNotificationPresenter
import com.valrito.lite.notifikasi.view.UpdateReadNotificationView
import com.valrito.lite.utils.DownloadUtil
import com.rajat.pdfviewer.PdfViewerActivity
import kotlinx.android.synthetic.main.activity_content_detail.*

class ContentDetailActivity: BaseActivity(), UpdateTokenView, UpdateReadNotificationView,
    ContentDetailView {

    // Progress dialog built in onCreate. Both pairs of show/dismiss callbacks use it through !!,
    // so they rely on onCreate having run first.
    private var loading: Dialog? = null
    private var updateTokenPresenter: UpdateTokenPresenter? = null
    private var updateReadNotificationPresenter: UpdateReadNotificationPresenter? = null
    private var contentDetailPresenter: ContentDetailPresenter? = null

    private var contentAttachmentAdapter: ContentAttachmentAdapter? = null

    // Read from the "fromPush" extra. It decides both how the "title" extra is read and where
    // backScreen navigates.
    private var fromPush = false

    // URL of the attachment waiting to be downloaded. The attachment click handler sets it before
    // checkUserPermission, so it is still there when onRequestPermissionsResult runs after the
    // system prompt.
    private var urlDownload = ""
    // Only assigned on the push path; the non-push path puts the extra straight into the toolbar.
    private var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_detail)
        // Created before any presenter is attached, so the loading callbacks never find it null.
        loading = getProgLoading(resources.getString(R.string.process), this@ContentDetailActivity)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Push intents carry a key in "title" that must be present: "pengumuman" and "berita" are
        // keys, any other value is the title text itself.
        fromPush = intent.getBooleanExtra("fromPush", false)
        if (fromPush) {
            // The !! throws if a push intent arrives without a "title" extra.
            title = intent.getStringExtra("title")!!
            if (title == "pengumuman") {
                tvToolbarTitle.text = getString(R.string.pengumuman)
            } else if (title == "berita") {
                tvToolbarTitle.text = getString(R.string.news)
            } else {
                tvToolbarTitle.text = title
            }
        } else {
            // Non-push callers pass display text directly. A missing extra sets null, which leaves
            // the toolbar title blank.
            tvToolbarTitle.text = intent.getStringExtra("title")
        }

        // The inherited apiService, subscribeOn and observeOn must already be non-null here, or
        // the !! throws.
        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter!!.attachView(this)

        updateReadNotificationPresenter = UpdateReadNotificationPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateReadNotificationPresenter!!.attachView(this)

        /** Presenter Inisialisasi untuk get contentDetailPresenter  */
        contentDetailPresenter = ContentDetailPresenter(apiService!!, subscribeOn!!, observeOn!!)
        contentDetailPresenter!!.attachView(this)

        // Receives the tapped attachment and its mime type. A null mime falls back to the URL: one
        // containing ".pdf" opens the viewer, so "report.pdf" is viewed while "report.docx" is
        // downloaded. A non-null mime containing "image" opens the image dialog. One containing
        // "pdf" opens the viewer. Anything else is downloaded.
        contentAttachmentAdapter = ContentAttachmentAdapter { response, mime ->
            Log.d("KENALOG", "mime $mime")
            if (mime == null) {
                urlDownload = response.attachmentUrl!!
                if (urlDownload.contains(".pdf")) {
                    // Opens the remote file in the PDF library's viewer activity instead of saving
                    // it through DownloadUtil.
                    startActivity(PdfViewerActivity.launchPdfFromUrl(this@ContentDetailActivity,
                        urlDownload, response.attachmentFilename, "", true))
                } else {
                    checkUserPermission()
                }
            } else if (mime.contains("image")) {
                fullImageDialog(response.attachmentUrl!!)
            } else if (mime.contains("pdf")) {
                startActivity(PdfViewerActivity.launchPdfFromUrl(this@ContentDetailActivity,
                    response.attachmentUrl, response.attachmentFilename, "", true))
            } else {
                urlDownload = response.attachmentUrl!!
                checkUserPermission()
            }
        }
        rvLampiran.adapter = contentAttachmentAdapter
        tvEmpty.text = getString(R.string.empty_content)

        Log.d("KENALOG", "contentId ${intent.getIntExtra("contentId", 0)}")

        /** Inisialisasi method pass data */
        if (intent.getIntExtra("contentId", 0) != 0) {
            // Only reached for a non-zero id. getIntExtra returns the default 0 when the extra is
            // absent, so a missing id takes the else branch and shows the empty layout without
            // sending any request.
            onDataPass(intent.getIntExtra("contentId", 0))
        } else {
            cvContent.visibility = View.GONE
            emptyLay.visibility = View.VISIBLE
        }

        // Both a present extra and a non-empty value are needed. The read update's result is
        // ignored, because both of its callbacks are empty.
        if (intent.hasExtra("notification_id")) {
            val tmp = intent.getStringExtra("notification_id")
            if (!tmp.isNullOrEmpty()) {
                val param = HashMap<String, String>()
                param["notification_id"] = intent.getStringExtra("notification_id").toString()
                updateReadNotificationPresenter!!.updateNotification(sessionManager!!.token!!, param)
            }
        }
    }

    private fun checkUserPermission() {
        // Downloads at once if the permission is already granted. Otherwise the download continues
        // in onRequestPermissionsResult, using the stored urlDownload.
        if (isGrandPermission(permissionStorage)) {
            DownloadUtil(this@ContentDetailActivity).execute(urlDownload)
        } else {
            ActivityCompat.requestPermissions(this, permissionStorage, permCodeStorage)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == permCodeStorage) {
            // Counts as granted only if every entry is PERMISSION_GRANTED, and the loop stops at
            // the first denial. An empty grantResults array leaves it true.
            var isGranted = true
            for (grantResult in grantResults) {
                if (isGranted && grantResult == PackageManager.PERMISSION_GRANTED)
                    isGranted = true
                else {
                    isGranted = false
                    break
                }
            }

            if (isGranted) {
                DownloadUtil(this@ContentDetailActivity).execute(urlDownload)
            } else {
                // Any denied entry asks for the permission again instead of downloading, unless the
                // denial is permanent.
                if (permissionStorage.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
                    ActivityCompat.requestPermissions(this, permissionStorage, permCodeStorage)
                }
            }
        }
    }

    private fun backScreen() {
        // From a push, MainActivity is started with the tabMain extra set to 0. NEW_TASK and
        // CLEAR_TOP are set, so any activities above an existing MainActivity in its task are
        // removed before this screen finishes.
        if (fromPush) {
            val intent = Intent(this@ContentDetailActivity, MainActivity::class.java)
            intent.putExtra("tabMain", 0)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Debounce on the inherited lastTimeClicked, in elapsedRealtime milliseconds. With an
        // interval of 1000 and a last click at 5000, a tap at 5600 returns false and is ignored. A
        // tap at 6100 is handled and becomes the new lastTimeClicked.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        when (item.itemId) {
            android.R.id.home -> {
                backScreen()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        backScreen()
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // Stores the refreshed token with a "Bearer " prefix. This is the form every presenter
        // call in this screen reads from sessionManager.token.
        sessionManager!!.token = "Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}"
    }

    override fun onErrorUpdate(msg: String) {
        // A failed token refresh clears the session, the same result as the button in
        // showUpdateToken.
        sessionManager!!.clearSession(this@ContentDetailActivity)
    }

    /** For detail */
    override fun onSuccessContentDetail(responseContentDetail: ResponseContentDetail) {
        cvContent.visibility = View.VISIBLE
        emptyLay.visibility = View.GONE

        // Every field is read with !!, so a missing title, date, body, image URL or attachment
        // list throws instead of rendering part of the screen.
        tvTitleDetail.text = responseContentDetail.data!!.contentTitle!!
        tvDateContent.text = responseContentDetail.data!!.contentDate!!

        // API 24 and above take the flag-based overload; older versions use the single-argument
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvDescDetail.text = Html.fromHtml(responseContentDetail.data!!.contentBodyHtml!!, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvDescDetail.text = Html.fromHtml(responseContentDetail.data!!.contentBodyHtml!!)
        }

        // LinkMovementMethod makes the anchors in the parsed HTML tappable; the link colour is
        // then forced to blue.
        tvDescDetail.movementMethod = LinkMovementMethod.getInstance()
        tvDescDetail.setLinkTextColor(Color.BLUE)

        Glide.with(this@ContentDetailActivity)
            .load(responseContentDetail.data!!.contentImageUrl!!)
            .into(ivDetail)

        // Tapping the header image opens the same URL in the full-image dialog.
        ivDetail.setSafeOnClickListener { fullImageDialog(responseContentDetail.data!!.contentImageUrl!!) }

        if (responseContentDetail.data!!.contentAttachment!!.isNotEmpty()) {
            llLampiran.visibility = View.VISIBLE
            // Null entries are dropped before the list is handed to the adapter.
            contentAttachmentAdapter!!.addAll(responseContentDetail.data!!.contentAttachment?.filterNotNull().orEmpty())
        } else {
            llLampiran.visibility = View.GONE
        }
    }

    // Hides the content card, shows the empty layout and the server's message.
    override fun onErrorContentDetail(msg: String) {
        cvContent.visibility = View.GONE
        emptyLay.visibility = View.VISIBLE
        showInfo(msg, false, null)
    }

    override fun onSuccessUpdateNotification(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        // nothing happen
    }

    override fun onErrorUpdateNotification(msg: String) {
        // nothing happen
    }

    // This pair and showLoading/dismissLoading come from different view interfaces, but they all
    // drive the same loading dialog.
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

    // An unauthorized response from any attached presenter opens the session dialog instead of
    // retrying.
    override fun onUnAuthorize() {
        showUpdateToken(getString(R.string.update_sesi))
    }

    override fun onDestroy() {
        super.onDestroy()
        // All three presenters are detached after super.onDestroy. The !! assumes onCreate created
        // each of them.
        contentDetailPresenter!!.detachView()
        updateReadNotificationPresenter!!.detachView()
        updateTokenPresenter!!.detachView()
    }

    fun showUpdateToken(msg: String) {
        // Full-screen dialog that cannot be cancelled. The back key and outside taps do not close
        // it, so its button, which clears the session, is the only way out.
        val dialog = Dialog(this@ContentDetailActivity)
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
        val ivKonfirmasi = dialog.findViewById(R.id.ivKonfirmasi) as ImageView
        val tvKonfirmasi = dialog.findViewById(R.id.tvKonfirmasi) as TextView
        val btKembali = dialog.findViewById(R.id.btKembali) as Button

        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The message is parsed as HTML, so markup in the update_sesi string is rendered
            // rather than shown as text.
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvKonfirmasi.text = Html.fromHtml(msg)
        }

        btKembali.setSafeOnClickListener {
            sessionManager!!.clearSession(this@ContentDetailActivity)

        }

        dialog.show()
    }

    private fun onDataPass(data: Int) {
        // The request carries a single "content_id" key; the token comes from the session.
        val param = HashMap<String, Int>()
        param["content_id"] = data

        contentDetailPresenter!!.getDetail(sessionManager!!.token!!, param)
    }


}

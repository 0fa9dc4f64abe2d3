/*
 * Loads one content item by the id passed in the intent, then shows its title, date and HTML body,
 * with its attachments listed in a bottom sheet. The presenter is attached in onCreate and
 * detached in onDestroy, and it reports back through the ContentDetailView callbacks. Tapping an
 * attachment picks an image dialog, the PDF viewer or a download, based on the mime type or the
 * URL. urlDownload carries the chosen file across the storage permission request, so the download
 * can still start once the permission is granted.
 */
package com.valrito.lite.about

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat

import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.content.adapter.ContentAttachmentAdapter
import com.valrito.lite.content.model.ResponseContentDetail
import com.valrito.lite.content.presenter.ContentDetailPresenter
import com.valrito.lite.content.view.ContentDetailView
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.DownloadUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.rajat.pdfviewer.PdfViewerActivity

import kotlinx.android.synthetic.main.activity_policy.*

@SuppressLint("NewApi")
class PolicyActivity : BaseActivity(), ContentDetailView {
    // Created and attached in onCreate and detached in onDestroy, so any callback in between
    // reaches this activity.
    private var contentDetailPresenter: ContentDetailPresenter?         = null
    private var loading                 : Dialog?                       = null
    private var contentAttachmentAdapter: ContentAttachmentAdapter?     = null
    lateinit var dialogPdf          : Dialog
    // Set before every checkUserPermission call, because onRequestPermissionsResult receives no
    // URL and downloads whatever is stored here.
    private var urlDownload: String     = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)

        //progress bar loading
        loading = getProgLoading(resources.getString(R.string.process), this)

        //dialog preview pdf document
        dialogPdf = Dialog(this)

        // The attachment sheet starts collapsed, with 250 pixels (setPeekHeight takes px) left
        // visible.
        val bottomSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomLampiran)
        bottomSheetBehavior.setPeekHeight(250)
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)

        //setup toolbar
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        // Read after setDisplayHomeAsUpEnabled(true) has given the toolbar its navigation icon;
        // the !! throws if the icon is absent.
        val upArrow = toolbar.navigationIcon
        upArrow!!.setColorFilter(
            resources.getColor(R.color.colorMonocrome10),
            PorterDuff.Mode.SRC_ATOP
        )
        tvToolbarTitle.text = getString(R.string.policy)
        tvToolbarTitle.setTextColor(resources.getColor(R.color.colorMonocrome10))

        //init content detail presenter
        contentDetailPresenter =
            ContentDetailPresenter(apiService!!, subscribeOn!!, observeOn!!)
        // Attached before getDetail is called, so the loading and result callbacks have a view to
        // update.
        contentDetailPresenter!!.attachView(this)

        //init content attachment adapter
        contentAttachmentAdapter = ContentAttachmentAdapter { item, mime ->
            Log.d("KENALOG", "mime $mime")
            // Matching is by substring. For example, "image/png" opens the full image dialog,
            // "application/pdf" opens the PDF viewer, and any other type goes to the download
            // path.
            if (mime != null) {
                if (mime.contains("image")) {
                    fullImageDialog(item.attachmentUrl!!)
                } else if (mime.contains("pdf")) {
                    startActivity(
                        PdfViewerActivity.launchPdfFromUrl(
                            this,
                            item.attachmentUrl,
                            item.attachmentFilename,
                            "",
                            true
                        )
                    )
                } else {
                    // Any non-image, non-PDF type is downloaded rather than previewed.
                    urlDownload = item.attachmentUrl!!
                    checkUserPermission()
                }
            } else {
                // With no mime type, the choice falls back to the URL text; attachmentUrl must be
                // non-null or the !! throws.
                urlDownload = item.attachmentUrl!!
                // Matches ".pdf" anywhere in the URL, so "…/doc.pdf?v=2" counts too.
                if (urlDownload.contains(".pdf")) {
                    // Names longer than 30 characters are cut to their first 30 plus "...". For
                    // example, a 42-character name shows as 33 characters.
                    startActivity(
                        PdfViewerActivity.launchPdfFromUrl(
                            this,
                            urlDownload,
                            if (item.attachmentFilename!!.length > 30) item.attachmentFilename!!.substring(0, 30) + "..." else item.attachmentFilename!!,
                            "",
                            true
                        )
                    )
                } else {
                    checkUserPermission()
                }
            }
        }

        rvLampiran.adapter = contentAttachmentAdapter

        //get detail content
        val params = HashMap<String, Any>()
        // A missing "contentId" extra sends 0.
        params["content_id"]         = intent.getIntExtra("contentId", 0)
        // Requires a stored session token; the !! throws when there is none.
        contentDetailPresenter!!.getDetail(sessionManager!!.token!!, params)
    }

    // Shows the URL in a full-screen WebView dialog. Back cancels it, but touching outside does
    // not, and the download button reuses the permission flow.
    private fun showPdfPreview(url: String, name: String) {
        Log.e("LOG", "url = $url")
        Log.e("LOG", "name = $name")
        dialogPdf.setContentView(R.layout.dialog_pdf_preview)
        dialogPdf.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogPdf.window!!.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialogPdf.setCancelable(true)
        dialogPdf.setCanceledOnTouchOutside(false)

        val pdfViewer = dialogPdf.findViewById<WebView>(R.id.pdfView)
        val btDownload = dialogPdf.findViewById<ImageView>(R.id.btDownload)

        val uri = Uri.parse(url)
        pdfViewer.webViewClient = WebViewClient()
        pdfViewer.loadUrl(url)
        pdfViewer.settings.javaScriptEnabled = true
        pdfViewer.settings.setSupportZoom(true)
        btDownload.setSafeOnClickListener {
            urlDownload = url
            checkUserPermission()
        }
        dialogPdf.show()
    }

    // Downloads at once if storage is already granted; otherwise the download continues in
    // onRequestPermissionsResult after the user answers.
    private fun checkUserPermission() {
        if (isGrandPermission(permissionStorage)) {
            DownloadUtil(this).execute(urlDownload)
        } else {
            ActivityCompat.requestPermissions(this, permissionStorage, permCodeStorage)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permCodeStorage) {
            var result = true
            // result stays true only if each entry equals PERMISSION_GRANTED.
            for (i in grantResults) result = result && i == PackageManager.PERMISSION_GRANTED
            if (!result) {
                // On denial, asks again only while the system would still show a rationale for at
                // least one permission, so a permanent denial ends silently.
                if (permissionStorage.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
                    ActivityCompat.requestPermissions(this, permissionStorage, permCodeStorage)
                }
            } else {
                DownloadUtil(this).execute(urlDownload)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // prevent 2 times clicked
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) return false
        lastTimeClicked = SystemClock.elapsedRealtime()

        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onUnAuthorize() {

    }

    override fun onSuccessContentDetail(responseContentDetail: ResponseContentDetail) {
        //set detail content
        tvTitleDetail.text = responseContentDetail.data!!.contentTitle!!
        // Reformats the raw date string using the two patterns given; a null contentDate throws
        // through the !!.
        tvDateContent.text = DateFormatUtil.formatDisplay(responseContentDetail.data!!.contentDate!!, "dd MMMM yyyy HH:mm", "dd MMMM yyyy")

        // API 24 and later need the flag-taking overload; older versions use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvDescDetail.text = Html.fromHtml(responseContentDetail.data!!.contentBodyHtml!!, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvDescDetail.text = Html.fromHtml(responseContentDetail.data!!.contentBodyHtml!!)
        }

        // Lets links in the rendered HTML body respond to taps.
        tvDescDetail.movementMethod = LinkMovementMethod.getInstance()
        tvDescDetail.setLinkTextColor(Color.BLUE)

        //add attachment to list
        if (responseContentDetail.data!!.contentAttachment!!.isNotEmpty()) {
            contentAttachmentAdapter!!.addAll(responseContentDetail.data!!.contentAttachment?.filterNotNull() ?: listOf())
            tvTitleAttachmentDialog.text = String.format("%s (%s)", resources.getString(R.string.download_attachment), contentAttachmentAdapter!!.getList().size.toString())
        }
    }

    override fun onErrorContentDetail(msg: String) {
        showInfo(msg, false, null)
    }

    override fun dismissLoading() {
        loading!!.dismiss()
    }

    override fun showLoading() {
        loading!!.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached so the presenter no longer calls back into a destroyed activity.
        contentDetailPresenter!!.detachView()
    }
}
